package com.example.jackbot

import java.util.Calendar
import java.util.Locale

/** The parts of a rule that checkAutomations weighs: its condition and its time window. */
object AutomationRules {
    /** A threshold compares the reading that sensorReadingIndex names; otherwise the status is compared with triggerValue. */
    fun isConditionMet(rule: Automation, device: Device): Boolean {
        val threshold = rule.threshold
        if (threshold != null) {
            val reading = when (rule.sensorReadingIndex) {
                2 -> device.sensorReading2
                3 -> device.sensorReading3
                else -> device.sensorReading1
            }?.toFloatOrNull() ?: return false
            return when (rule.condition) {
                ">" -> reading > threshold
                "<" -> reading < threshold
                ">=" -> reading >= threshold
                "<=" -> reading <= threshold
                "!=" -> reading != threshold
                else -> reading == threshold
            }
        }
        val same = device.status.equals(rule.triggerValue, ignoreCase = true)
        return if (rule.condition == "!=") !same else same
    }

    /** startTime and endTime are "HH:mm" (a window may pass midnight); daysOfWeek lists days as "Mon,Tue,...". */
    fun isInsideWindow(rule: Automation, now: Calendar): Boolean {
        val days = rule.daysOfWeek?.takeIf { it.isNotBlank() }
        if (days != null) {
            val today = now.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.ENGLISH)!!
            if (days.split(",").none { it.trim().equals(today, ignoreCase = true) }) return false
        }
        val start = rule.startTime?.let { minutesOf(it) } ?: return true
        val end = rule.endTime?.let { minutesOf(it) } ?: return true
        val minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)
        return if (start <= end) minute in start..end else minute >= start || minute <= end
    }

    private fun minutesOf(time: String): Int? {
        val parts = time.trim().split(":")
        val hours = parts.getOrNull(0)?.toIntOrNull() ?: return null
        return hours * 60 + (parts.getOrNull(1)?.toIntOrNull() ?: 0)
    }
}
