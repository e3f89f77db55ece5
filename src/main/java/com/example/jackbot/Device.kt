/*
 * Holds the whole state of one device as a single flat record that Gson reads and writes as JSON,
 * and that Java serialization can also write. Each property has its own JSON key, so a property
 * can be renamed in Kotlin, but changing a key string changes the stored and exchanged format.
 * Fields for all device kinds sit side by side, grouped under the section comments. Any field a
 * device does not set keeps its default, which is mostly null. Schedules, automations and macros
 * are nested inside the device as two lists and a map.
 */
package com.example.jackbot

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only type is a val, so every other property can be changed in place after loading. A data
 * class's equals and hashCode use all constructor properties. Changing any of them, such as status
 * or brightness, therefore changes the hash, and a Device kept in a HashSet or used as a HashMap
 * key can then no longer be found. copy() is shallow, so schedules, automations and macroMap are
 * shared between the copy and the original. Serializing a Device also writes its DeviceType and
 * each Schedule and Automation, so those types must be Serializable too, or writing fails with
 * NotSerializableException.
 */
data class Device(
    @SerializedName("id") var id: String,
    @SerializedName("name") var name: String,
    @SerializedName("type") val type: DeviceType,
    @SerializedName("status") var status: String,
    @SerializedName("hub_id") var hubId: String? = null,
    @SerializedName("favorite") var isFavorite: Boolean = false,

    // --- De Planning opslag ---
    @SerializedName("schedules") var schedules: MutableList<Schedule>? = mutableListOf(),

    // --- AI CAMERA CONFIGURATIE ---
    @SerializedName("stream_url") var streamUrl: String? = null,
    @SerializedName("camera_protocol") var cameraProtocol: String? = "RTSP",
    @SerializedName("camera_user") var cameraUser: String? = null,
    @SerializedName("camera_password") var cameraPassword: String? = null,
    @SerializedName("ai_alerts") var aiAlertsEnabled: Boolean = false,

    // --- THERMOSTAAT ---
    @SerializedName("target_temp") var targetTemp: Float = 16.0f,
    @SerializedName("current_temp") var currentTemp: Float? = null,
    @SerializedName("humidity") var humidity: Float? = null,

    // --- UNIVERSELE AC (A/C) ---
    @SerializedName("ir_on") var irCodeOn: String? = null,
    @SerializedName("ir_off") var irCodeOff: String? = null,
    @SerializedName("ir_plus") var irCodePlus: String? = null,
    @SerializedName("ir_minus") var irCodeMinus: String? = null,

    // --- TV MASTER AFSTAND ---
    @SerializedName("ir_tv_power") var irTvPower: String? = null,
    @SerializedName("ir_tv_source") var irTvSource: String? = null,
    @SerializedName("ir_tv_mute") var irTvMute: String? = null,
    @SerializedName("ir_tv_vol_plus") var irTvVolPlus: String? = null,
    @SerializedName("ir_tv_vol_minus") var irTvVolMinus: String? = null,
    @SerializedName("ir_tv_ch_plus") var irTvChPlus: String? = null,
    @SerializedName("ir_tv_ch_minus") var irTvChMinus: String? = null,
    @SerializedName("ir_tv_up") var irTvUp: String? = null,
    @SerializedName("ir_tv_down") var irTvDown: String? = null,
    @SerializedName("ir_tv_left") var irTvLeft: String? = null,
    @SerializedName("ir_tv_right") var irTvRight: String? = null,
    @SerializedName("ir_tv_ok") var irTvOk: String? = null,
    @SerializedName("ir_tv_back") var irTvBack: String? = null,
    @SerializedName("ir_tv_home") var irTvHome: String? = null,

    // --- UNIVERSAL FAN REMOTE (VENTILATOR POWER) ---
    @SerializedName("ir_fan_power") var irFanPower: String? = null,
    @SerializedName("ir_fan_speed1") var irFanSpeed1: String? = null,
    @SerializedName("ir_fan_speed2") var irFanSpeed2: String? = null,
    @SerializedName("ir_fan_speed3") var irFanSpeed3: String? = null,
    @SerializedName("ir_fan_speed4") var irFanSpeed4: String? = null,
    @SerializedName("ir_fan_speed5") var irFanSpeed5: String? = null,
    @SerializedName("ir_fan_boost") var irFanBoost: String? = null,
    @SerializedName("ir_fan_timer") var irFanTimer: String? = null,
    @SerializedName("ir_fan_sleep") var irFanSleep: String? = null,

    // --- SENSOREN (Weerstation & Milieu) ---
    @SerializedName("sensor_model") var sensorModel: String? = null,
    @SerializedName("sensor_category") var sensorCategory: String? = null,
    @SerializedName("reading1") var sensorReading1: String? = null,
    @SerializedName("reading2") var sensorReading2: String? = null,
    @SerializedName("reading3") var sensorReading3: String? = null,
    @SerializedName("last_updated") var lastUpdated: Long = 0,

    // --- AI-Lichtregie ---
    @SerializedName("auto_light_target") var autoLightTargetId: String? = null,
    @SerializedName("auto_light_timeout") var autoLightTimeout: Int = 0,

    // --- Hardware configuratie ---
    @SerializedName("pin") var gpioPin: Int? = null,
    @SerializedName("pin2") var gpioPin2: Int? = null,
    @SerializedName("inverted") var isMotorInverted: Boolean = false,

    // --- Automatiseringen & Macro Regels ---
    @SerializedName("automations") var automations: MutableList<Automation>? = mutableListOf(),
    @SerializedName("macros") var macroMap: MutableMap<String, String>? = mutableMapOf(),

    @SerializedName("dimmer") var isDimmer: Boolean = false,
    @SerializedName("brightness") var brightness: Int = 100
) : Serializable
