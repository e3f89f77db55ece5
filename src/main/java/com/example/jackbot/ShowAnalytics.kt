/*
 * Opens showing the last 24 hours. Each span button filters the sensor's full stored history
 * against a cutoff time. Export writes a CSV through AnalyticsManager and shares it through the
 * app's FileProvider, granting read access to the chosen app.
 */
package com.example.jackbot

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider

/**
 * A sensor's logged readings over the last hour, day or week, and their export as CSV.
 */
fun MainActivity.showAnalytics(sensor: Device) {
    val view = layoutInflater.inflate(R.layout.dialog_analytics, null)
    val dialog = AlertDialog.Builder(this).setView(view).create()
    view.findViewById<TextView>(R.id.tv_analytics_title).text = sensor.name
    val chart = view.findViewById<HistoryChartView>(R.id.chart_history)
    // Reloads the history on each call and keeps readings at or after now minus the span. For
    // example, 24 hours is 86,400,000 ms before now.
    val showSpan = { hours: Long ->
        val since = System.currentTimeMillis() - hours * 3_600_000L
        chart.setData(AnalyticsManager.loadHistory(this, sensor.id).filter { it.timestamp >= since })
    }
    showSpan(24)
    mapOf(R.id.btn_time_1h to 1L, R.id.btn_time_24h to 24L, R.id.btn_time_7d to 168L).forEach { (id, hours) ->
        view.findViewById<Button>(id).setOnClickListener { showSpan(hours) }
    }
    view.findViewById<Button>(R.id.btn_export_csv).setOnClickListener {
        val file = AnalyticsManager.exportToCsv(this, sensor.id, sensor.name)
        if (file == null) {
            Toast.makeText(this, "No data to export yet", Toast.LENGTH_SHORT).show()
            return@setOnClickListener
        }
        // The authority must match the FileProvider declared as the package name plus
        // .fileprovider, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        val share = Intent(Intent.ACTION_SEND).setType("text/csv").putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(share, "Export ${sensor.name}"))
    }
    view.findViewById<Button>(R.id.btn_close_analytics).setOnClickListener { dialog.dismiss() }
    dialog.show()
}
