package com.example.jackbot

import android.content.Intent

/**
 * A tap on a device opens its type's control (a camera's full view); a plain relay light (or any
 * other type) toggles.
 */
fun MainActivity.openDevice(device: Device) {
    when {
        device.type == DeviceType.LIGHT && device.isDimmer -> showLightControl(device)
        device.type == DeviceType.CLIMATE -> showClimateControl(device)
        device.type == DeviceType.SHADE -> showShadeControl(device)
        device.type == DeviceType.DOOR_LOCK -> showDoorLockControl(device)
        device.type == DeviceType.MEDIA -> showTvRemote(device)
        device.type == DeviceType.FAN -> showFanRemote(device)
        device.type == DeviceType.SENSOR -> showSensorDetail(device)
        device.type == DeviceType.CCTV -> startActivity(Intent(this, CameraActivity::class.java)
            .putExtra("camera_name", device.name).putExtra("stream_url", device.streamUrl))
        else -> toggleDevice(device)
    }
}
