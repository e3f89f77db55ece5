/*
 * Opens the TV remote by passing showIrRemote the TV layout and two maps: one from buttons to the
 * device's IR code properties, one from learning fields to the same properties. It also passes
 * four further view ids. The property references are bound to this device, so every read and write
 * reaches it. Mute, back and home have buttons but no entry in the field map.
 */
package com.example.jackbot

fun MainActivity.showTvRemote(device: Device) = showIrRemote(
    device, R.layout.dialog_tv_remote,
    mapOf(R.id.btn_tv_power to device::irTvPower, R.id.btn_tv_source to device::irTvSource, R.id.btn_tv_mute to device::irTvMute,
        R.id.btn_tv_vol_plus to device::irTvVolPlus, R.id.btn_tv_vol_minus to device::irTvVolMinus,
        R.id.btn_tv_ch_plus to device::irTvChPlus, R.id.btn_tv_ch_minus to device::irTvChMinus,
        R.id.btn_tv_up to device::irTvUp, R.id.btn_tv_down to device::irTvDown, R.id.btn_tv_left to device::irTvLeft,
        R.id.btn_tv_right to device::irTvRight, R.id.btn_tv_ok to device::irTvOk, R.id.btn_tv_back to device::irTvBack,
        R.id.btn_tv_home to device::irTvHome),
    mapOf(R.id.et_ir_tv_power to device::irTvPower, R.id.et_ir_tv_source to device::irTvSource,
        R.id.et_ir_tv_vol_plus to device::irTvVolPlus, R.id.et_ir_tv_vol_minus to device::irTvVolMinus,
        R.id.et_ir_tv_ch_plus to device::irTvChPlus, R.id.et_ir_tv_ch_minus to device::irTvChMinus,
        R.id.et_ir_tv_up to device::irTvUp, R.id.et_ir_tv_down to device::irTvDown, R.id.et_ir_tv_left to device::irTvLeft,
        R.id.et_ir_tv_right to device::irTvRight, R.id.et_ir_tv_ok to device::irTvOk),
    intArrayOf(R.id.btn_tv_settings, R.id.layout_ir_learning, R.id.btn_save_tv_ir, R.id.btn_close_remote)
)
