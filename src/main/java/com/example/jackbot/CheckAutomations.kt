package com.example.jackbot

import java.util.Calendar
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Runs the enabled rules of a device that has just changed. Inside a rule's time window and days
 * (when set), its condition (with its AND device, when set) picks targetAction, or elseAction
 * when false; after the rule's delay it goes to executeAutomationAction, and its message (if
 * any) to a notification, ongoing when the rule is sticky. A target already in that state is
 * left alone.
 */
fun MainActivity.checkAutomations(device: Device) {
    val allDevices = roomList.flatMap { it.devices }
    device.automations?.filter { it.isEnabled }?.forEach { rule ->
        if (!AutomationRules.isInsideWindow(rule, Calendar.getInstance())) return@forEach
        val andDevice = rule.andDeviceId?.let { id -> allDevices.find { it.id == id } }
        val andMet = rule.andDeviceId == null || andDevice?.status.equals(rule.andDeviceState, ignoreCase = true)
        val action = (if (andMet && AutomationRules.isConditionMet(rule, device)) rule.targetAction else rule.elseAction) ?: return@forEach
        if (allDevices.find { it.id == rule.targetDeviceId }?.status == action) return@forEach
        scope.launch {
            delay(rule.delaySeconds * 1000L)
            rule.lastFired = System.currentTimeMillis()
            executeAutomationAction(rule.targetDeviceId, action, "Rule ${rule.id} on ${device.name}")
            rule.notificationMessage?.takeIf { it.isNotBlank() }?.let { showNotification(rule.id.hashCode(), device.name, it, rule.isSticky) }
        }
    }
}
