package com.example.jackbot

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start example (README), not part of the test run: the host's part. It saves the hub's
 * address through the app's own settings, and the one room that a user would have set up, with
 * the hub's devices, then starts MainActivity, runs it for -Dseconds (one poll by default) and
 * prints what the screen shows (a sensor's readings as its detail shows them when tapped).
 *   mvn -q test -Dtest=StartApp -Dhub=http://127.0.0.1:8080/ -Dhub.id=hub1 [-Dseconds=6]
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val hub = System.getProperty("hub") ?: error("give the hub's address: -Dhub=http://127.0.0.1:PORT/")
        val hubId = System.getProperty("hub.id", "hub1")
        val context = RuntimeEnvironment.getApplication()
        DataManager.saveIps(context, hub, hub, false)
        DataManager.saveBaseUrl(context, hub)
        DataManager.saveData(context, listOf(Room("living", "Living room", true, mutableListOf(
            Device("lamp", "Lamp", DeviceType.LIGHT, "Off", hubId, gpioPin = 13),
            Device("thermo", "Thermometer", DeviceType.SENSOR, "Active", hubId, gpioPin = 16)))), emptyList())

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val looper = shadowOf(Looper.getMainLooper())
        repeat((System.getProperty("seconds", "6").toDouble() * 10).toInt()) {
            Thread.sleep(100)
            looper.idleFor(Duration.ofMillis(100))
        }

        val rooms = activity.findViewById<RecyclerView>(R.id.rv_rooms)
        val devices = activity.findViewById<RecyclerView>(R.id.rv_devices)
        println("== Rooms: " + rooms.rowTexts(R.id.tv_room_name).zip(activity.roomList) { name, room -> if (room.isSelected) "[$name]" else name })
        println("== Devices:")
        (0 until devices.childCount).map { devices.getChildAt(it) }.forEach { row ->
            val text = listOf(R.id.tv_device_type, R.id.tv_device_name, R.id.tv_device_status)
                .joinToString("  ") { row.findViewById<TextView>(it).text }
            println("   $text")
            if (activity.roomList.flatMap { it.devices }.find { it.name == row.findViewById<TextView>(R.id.tv_device_name).text }?.type == DeviceType.SENSOR) {
                row.performClick()
                val detail = org.robolectric.shadows.ShadowDialog.getLatestDialog()
                println("     " + listOf(R.id.tv_reading_1, R.id.tv_reading_2, R.id.tv_reading_3).joinToString("  ") { detail.findViewById<TextView>(it).text })
                detail.dismiss()
            }
        }
        println("== Scenes: " + activity.findViewById<RecyclerView>(R.id.rv_scenes).rowTexts(R.id.tv_scene_name))
        println("== Terminal:\n" + activity.findViewById<TextView>(R.id.tv_terminal_output).text)
    }
}
