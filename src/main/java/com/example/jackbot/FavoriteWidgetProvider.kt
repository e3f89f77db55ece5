package com.example.jackbot

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * FavoriteWidgetProvider — AppWidgetProvider for the favorites home screen grid.
 *
 * Lifecycle:
 *  - onUpdate()   → wires GridView adapter + pending-intent template + refresh button
 *  - onReceive()  → catches ACTION_TOGGLE from tapped device items
 *  - toggleDevice() → calls Retrofit directly
 */
class FavoriteWidgetProvider : AppWidgetProvider() {

    companion object {
        /** Broadcast action fired when a device item in the widget is tapped. */
        const val ACTION_TOGGLE = "com.example.jackbot.ACTION_TOGGLE"

        /** Extra key on the broadcast intent carrying the tapped device's ID. */
        const val EXTRA_DEVICE_ID = "com.example.jackbot.EXTRA_DEVICE_ID"
    }

    // ── Lifecycle ──

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
    ) {
        for (appWidgetId in appWidgetIds) {

            // ── 1. Bind GridView to the RemoteViewsService ──
            val serviceIntent = Intent(context, FavoriteWidgetService::class.java).apply {
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                // Embed widget ID in URI so each instance binds uniquely
                data = Uri.parse(toUri(Intent.URI_INTENT_SCHEME))
            }

            val views = RemoteViews(context.packageName, R.layout.widget_favorites_grid).apply {
                setRemoteAdapter(R.id.widget_grid_view, serviceIntent)
                setEmptyView(R.id.widget_grid_view, android.R.id.empty)

                // ── 2. Pending-intent template for per-item toggle clicks ──
                // Each item fills in EXTRA_DEVICE_ID via setOnClickFillInIntent in
                // FavoriteWidgetFactory.  MUTABLE is required for fill-in intents.
                val toggleIntent = Intent(context, FavoriteWidgetProvider::class.java).apply {
                    action = ACTION_TOGGLE
                }
                // Request code 0 is shared by every instance; the intents are identical, so that
                // is enough. MUTABLE lets the host merge in each item's fill-in extras.
                val templatePendingIntent = PendingIntent.getBroadcast(
                    context,
                    0,
                    toggleIntent,
                    PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
                setPendingIntentTemplate(R.id.widget_grid_view, templatePendingIntent)

                // ── 3. Refresh button ──
                val refreshIntent = Intent(context, FavoriteWidgetProvider::class.java).apply {
                    action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                    // Only this instance is refreshed; the base onReceive routes this action to
                    // onUpdate.
                    putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(appWidgetId))
                }
                // The request code is the widget id because PendingIntent identity ignores extras.
                // A shared code would make FLAG_UPDATE_CURRENT overwrite the id list for every
                // instance.
                val refreshPendingIntent = PendingIntent.getBroadcast(
                    context,
                    appWidgetId,
                    refreshIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                setOnClickPendingIntent(R.id.btn_widget_refresh, refreshPendingIntent)
            }

            appWidgetManager.updateAppWidget(appWidgetId, views)
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }

    /**
     * onReceive() is called for ANY broadcast targeting this AppWidgetProvider,
     * including ACTION_TOGGLE fired by tapping a device item in the grid.
     *
     * We intercept our custom action and handle the toggle here directly —
     * no startActivity() required, so it works from the home screen.
     */
    override fun onReceive(context: Context, intent: Intent) {
        // ACTION_TOGGLE is not a lifecycle action, so the base class ignores it and it reaches the
        // check below.
        super.onReceive(context, intent)   // lets super dispatch any remaining lifecycle events

        if (intent.action == ACTION_TOGGLE) {
            // Taps without a device id are dropped.
            val deviceId = intent.getStringExtra(EXTRA_DEVICE_ID) ?: return
            toggleDevice(context, deviceId)
        }
    }

    // ── Device toggle ──

    private fun toggleDevice(context: Context, deviceId: String) {
        // Make sure Retrofit is initialised before use
        RetrofitClient.init(context)

        // Find the device from persisted data — no Activity/ViewModel required
        val rooms = DataManager.loadRooms(context)
        // An id no longer in the stored data ends the toggle without a request.
        val device = rooms.flatMap { it.devices }.firstOrNull { it.id == deviceId } ?: return

        // Any status other than "On" or "Active" counts as off and toggles to "On", matching the
        // factory's green states.
        val newState = if (device.status == "On" || device.status == "Active") "Off" else "On"

        // The request runs off the main thread; onReceive returns before it completes, and goAsync
        // keeps the broadcast alive until it has.
        val pendingResult = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Use the correct Retrofit service for the device's hub
                val service = device.hubId?.let { RetrofitClient.getServiceForHub(it) }
                    ?: RetrofitClient.instance

                val response = service.controlDevice(
                    device.id,
                    newState,
                    device.gpioPin,
                    device.hubId,
                )

                // Status is changed and saved only on an HTTP success. Failures and exceptions
                // leave the stored state as it was.
                if (response.isSuccessful) {
                    // Persist the updated state so the next onUpdate picks it up
                    device.status = newState

                    // saveData takes both lists, so scenes are reloaded and written back
                    // unchanged.
                    DataManager.saveData(
                        context,
                        rooms,
                        DataManager.loadScenes(context),
                    )

                    // Tell the GridView adapter to reload its data set
                    val appWidgetManager = AppWidgetManager.getInstance(context)
                    val widgetComponent  = ComponentName(context, FavoriteWidgetProvider::class.java)
                    // Every instance is notified, and each factory then reruns onDataSetChanged.
                    val widgetIds        = appWidgetManager.getAppWidgetIds(widgetComponent)
                    appWidgetManager.notifyAppWidgetViewDataChanged(
                        widgetIds,
                        R.id.widget_grid_view
                    )
                }
            } catch (_: Exception) {
                // Errors on widget toggles are ignored
            } finally {
                pendingResult.finish()
            }
        }
    }
}
