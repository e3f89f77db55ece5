/*
 * Makes sure the automations channel exists on Android 8 and later, then posts with the given id.
 * Posting again with the same id replaces the earlier notification.
 */
package com.example.jackbot

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import androidx.core.app.NotificationCompat

/**
 * Posts a notification of the app's automations channel; an ongoing one stays until cleared.
 */
fun MainActivity.showNotification(id: Int, title: String, text: String, ongoing: Boolean) {
    val manager = getSystemService(NotificationManager::class.java)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // Creating a channel id that already exists leaves that channel in place, so this can run
        // on every call.
        manager.createNotificationChannel(NotificationChannel("automations", "Automations", NotificationManager.IMPORTANCE_DEFAULT))
    }
    val notification = NotificationCompat.Builder(this, "automations")
        .setSmallIcon(R.mipmap.ic_launcher)
        .setContentTitle(title)
        .setContentText(text)
        .setOngoing(ongoing)
        .build()
    manager.notify(id, notification)
}
