package com.example.jackbot

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.util.Date
import java.util.Locale

object AnalyticsManager {
    private val gson = Gson()

    private const val MAX_POINTS = 5000 // Hard Cap: 5,000 points

    // Saves a data point to a local JSON file
    fun logData(context: Context, deviceId: String, value: Float) {
        // Must match the file name in loadHistory, or logged points are never read back.
        val file = File(context.filesDir, "analytics_$deviceId.json")

        // 1. Load existing history
        val history = loadHistory(context, deviceId).toMutableList()

        // 2. Add new point
        history.add(DataPoint(System.currentTimeMillis(), value))

        // 3. Rolling Window: Filter out anything older than 7 days (604800000 ms)
        val sevenDaysAgo = System.currentTimeMillis() - (7 * 24 * 60 * 60 * 1000L)
        // A point exactly seven days old is dropped; the point just added always passes the
        // filter.
        var filteredHistory = history.filter { it.timestamp > sevenDaysAgo }

        // 4. Hard Cap: If still over 5000, remove the oldest ones
        if (filteredHistory.size > MAX_POINTS) {
            // Points are appended at the end, so takeLast drops the oldest: of 5,003 points, the
            // first 3 go.
            filteredHistory = filteredHistory.takeLast(MAX_POINTS)
        }

        // 5. Save back to file
        file.writeText(gson.toJson(filteredHistory))
    }

    // Generates a CSV file for export
    fun exportToCsv(context: Context, deviceId: String, deviceName: String): File? {
        val history = loadHistory(context, deviceId)
        // Empty history yields null and writes no file, so callers must handle null.
        if (history.isEmpty()) return null

        // 1. Create the CSV file
        val file = File(context.cacheDir, "${deviceName.replace(" ", "_")}_History.csv")
        // Date format for readable timestamps inside the CSV
        val dateFormat = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

        file.bufferedWriter().use { writer ->
            // Header
            writer.write("Timestamp,Date/Time,Value\n")

            // Data Rows
            for (point in history) {
                val dateString = dateFormat.format(Date(point.timestamp))
                // The date pattern has no commas, so fields are written without CSV quoting.
                writer.write("${point.timestamp},$dateString,${point.value}\n")
            }
        }
        return file
    }

    fun loadHistory(context: Context, deviceId: String): List<DataPoint> {
        val file = File(context.filesDir, "analytics_$deviceId.json")
        if (!file.exists()) return emptyList()
        return try {
            val type = object : TypeToken<List<DataPoint>>() {}.type
            gson.fromJson(file.readText(), type)
        } catch (e: Exception) { emptyList() }
    }
}
