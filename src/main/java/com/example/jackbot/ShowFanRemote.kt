/*
 * Configures showIrRemote for the fan layout. Button ids map to the device's code properties, and
 * learning field ids map to the same properties. The four control ids come in the order settings,
 * learning panel, save, close.
 */
package com.example.jackbot

/**
 * Both maps point at the same nine properties, so a code saved in a field is the one its button
 * then sends.
 */
fun MainActivity.showFanRemote(device: Device) = showIrRemote(
    device, R.layout.dialog_fan_remote,
    mapOf(R.id.btn_fan_power to device::irFanPower, R.id.btn_fan_speed_1 to device::irFanSpeed1,
        R.id.btn_fan_speed_2 to device::irFanSpeed2, R.id.btn_fan_speed_3 to device::irFanSpeed3,
        R.id.btn_fan_speed_4 to device::irFanSpeed4, R.id.btn_fan_speed_5 to device::irFanSpeed5,
        R.id.btn_fan_boost to device::irFanBoost, R.id.btn_fan_timer to device::irFanTimer, R.id.btn_fan_sleep to device::irFanSleep),
    mapOf(R.id.et_ir_fan_power to device::irFanPower, R.id.et_ir_fan_speed1 to device::irFanSpeed1,
        R.id.et_ir_fan_speed2 to device::irFanSpeed2, R.id.et_ir_fan_speed3 to device::irFanSpeed3,
        R.id.et_ir_fan_speed4 to device::irFanSpeed4, R.id.et_ir_fan_speed5 to device::irFanSpeed5,
        R.id.et_ir_fan_boost to device::irFanBoost, R.id.et_ir_fan_timer to device::irFanTimer, R.id.et_ir_fan_sleep to device::irFanSleep),
    intArrayOf(R.id.btn_fan_settings, R.id.layout_fan_ir_learning, R.id.btn_save_fan_ir, R.id.btn_close_fan_remote)
)
