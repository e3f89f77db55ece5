/*
 * Robolectric tests that drive MainActivity against a FakeHub, which answers /status with hub1 and
 * accepts control, room and scene requests. launch saves one room with the given devices as the
 * app's hub config, starts the activity and waits for the first status to be applied. controls
 * reads back the control queries the hub received. poll swaps the status reply, then advances the
 * main looper by one poll interval so the activity fetches it. Most tests act through dialogs and
 * lists and check requests, notifications and saved state; the rule and window checks call
 * AutomationRules directly.
 */
package com.example.jackbot

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import java.util.Calendar
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Rules, motion auto-light, sensor detail and analytics. */
@RunWith(RobolectricTestRunner::class)
class AutomationsTest {
    /**
     * Nullable because some tests never call launch, so tearDown closes a hub only if one was
     * made.
     */
    private var hub: FakeHub? = null
    private lateinit var activity: MainActivity
    private val looper get() = shadowOf(Looper.getMainLooper())

    private fun launch(vararg devices: Device, port: Int = 0, console: WebSocketListener? = null): RecyclerView {
        val fake = FakeHub(port).apply {
            answer("/status", """{"hub_id":"hub1"}""")
            accept("/control", "/rooms", "/scenes")
            // When a listener is given, the root path answers with a WebSocket upgrade, which
            // gives the activity's console stream a live socket that can push messages.
            console?.let { listener -> routes["/"] = { MockResponse().withWebSocketUpgrade(listener) } }
        }
        hub = fake
        fake.saveAsAppHub(listOf(Room("r1", "Living", true, devices.toMutableList())))
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waiting until hub1 appears in hubStatuses means a /status reply has been applied before
        // the test acts.
        waitUntil("hub known") { "hub1" in activity.hubStatuses }
        return activity.findViewById(R.id.rv_devices)
    }

    /**
     * Cuts each query at the apikey parameter, so assertions compare only the device, state,
     * optional pin and hub_id part, in that order.
     */
    private fun controls() = hub!!.paths("/control").map { it.requestUrl!!.query!!.substringBefore("&apikey") }

    private fun poll(reading: String) {
        hub!!.answer("/status", """{"hub_id":"hub1","reading1":"$reading"}""")
        // Advancing by exactly POLL_INTERVAL_MS lets the next scheduled poll pick up the new
        // reply.
        looper.idleFor(Duration.ofMillis(MainActivity.POLL_INTERVAL_MS))
    }

    @After
    fun tearDown() {
        hub?.close()
    }

    @Test
    fun aRuleMadeInTheDialogFiresAboveItsThresholdAndItsElseBelow() {
        // A tap on the sensor row opens its detail dialog. The fan's gpioPin 21 later shows up as
        // pin=21 in its control queries.
        launch(Device("thermo", "Thermo", DeviceType.SENSOR, "Active", "hub1"), Device("fan", "Fan", DeviceType.FAN, "Standby", "hub1", gpioPin = 21)).row(0).performClick()
        latestDialog().click(R.id.btn_sensor_automation)
        val rule = latestDialog()
        rule.findViewById<EditText>(R.id.et_threshold).setText("warm")
        rule.click(R.id.btn_save_automation)
        // A non-numeric threshold for a sensor is refused with a toast, and single() below shows
        // that this attempt saved nothing.
        assertEquals("Threshold must be a number (a state for non-sensors)", ShadowToast.getTextOfLatestToast())
        rule.findViewById<EditText>(R.id.et_threshold).setText("25")
        // The control queries below show that these positions choose the fan as target and Off as
        // the else action.
        rule.findViewById<Spinner>(R.id.spinner_target_device).setSelection(1)
        rule.findViewById<Spinner>(R.id.spinner_else_action).setSelection(2)
        rule.click(R.id.btn_save_automation)
        assertEquals(25f, activity.roomList[0].devices[0].automations!!.single().threshold)

        // 26.5 is above 25 and switches the fan on; 20 is below, so the else action sends Off.
        poll("26.5")
        waitUntil("fan on") { "device=fan&state=On&pin=21&hub_id=hub1" in controls() }
        poll("20")
        waitUntil("fan off") { "device=fan&state=Off&pin=21&hub_id=hub1" in controls() }
        // body.clone() reads a copy of the recorded body; the saved rule reaches the hub's room
        // config with the threshold written as 25.0.
        assertTrue(hub!!.paths("/rooms").any { it.method == "POST" && "\"threshold\":25.0" in it.body.clone().readUtf8() })
    }

    @Test
    fun conditionComparesTheNamedReadingOrTheStatus() {
        val sensor = Device("s", "S", DeviceType.SENSOR, "Active", sensorReading2 = "30")
        val rule = Automation("a", sensorReadingIndex = 2, condition = ">", threshold = 25f, targetDeviceId = "t", targetAction = "On")
        assertTrue(AutomationRules.isConditionMet(rule, sensor))
        assertFalse(AutomationRules.isConditionMet(rule.copy(condition = "<"), sensor))
        // Only reading 2 is set, so the same rule on reading 1 is not met.
        assertFalse(AutomationRules.isConditionMet(rule.copy(sensorReadingIndex = 1), sensor))
        // With a trigger value the status is compared instead. "on" matches "On", so the
        // comparison ignores case, and "!=" holds against "Off".
        val state = Automation("b", condition = "=", triggerValue = "on", targetDeviceId = "t", targetAction = "On")
        assertTrue(AutomationRules.isConditionMet(state, Device("l", "L", DeviceType.LIGHT, "On")))
        assertTrue(AutomationRules.isConditionMet(state.copy(condition = "!="), Device("l", "L", DeviceType.LIGHT, "Off")))
    }

    @Test
    fun windowHoldsItsHoursAcrossMidnightAndItsDaysOnly() {
        // Builds a calendar in the current week on the given day and hour, at minute 0.
        val at = { day: Int, hour: Int -> Calendar.getInstance().apply { set(Calendar.DAY_OF_WEEK, day); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 0) } }
        val night = Automation("a", targetDeviceId = "t", targetAction = "On", startTime = "22:00", endTime = "06:00", daysOfWeek = "Mon, Tue")
        // The 22:00–06:00 window wraps midnight. Monday 23:00 and Tuesday 05:00 are inside,
        // Tuesday noon is outside the hours, and Sunday 23:00 fits the hours but not the listed
        // days.
        assertTrue(AutomationRules.isInsideWindow(night, at(Calendar.MONDAY, 23)))
        assertTrue(AutomationRules.isInsideWindow(night, at(Calendar.TUESDAY, 5)))
        assertFalse(AutomationRules.isInsideWindow(night, at(Calendar.TUESDAY, 12)))
        assertFalse(AutomationRules.isInsideWindow(night, at(Calendar.SUNDAY, 23)))
    }

    @Test
    fun andConditionElseDelayDisabledRulesAndStickyNotification() {
        val rule = Automation("r", condition = "=", triggerValue = "On", targetDeviceId = "fan", targetAction = "On", elseAction = "Off",
            delaySeconds = 2, notificationMessage = "Lamp on", isSticky = true, andDeviceId = "door", andDeviceState = "Locked")
        // A disabled copy that targets Closed; the count of two controls below shows it never
        // fires.
        val lamp = Device("lamp", "Lamp", DeviceType.LIGHT, "On", "hub1", automations = mutableListOf(rule, rule.copy(id = "off", isEnabled = false, targetAction = "Closed")))
        val door = Device("door", "Door", DeviceType.DOOR_LOCK, "Unlocked", "hub1")
        launch(lamp, door, Device("fan", "Fan", DeviceType.FAN, "Standby", "hub1"))
        val (appLamp, appDoor) = activity.roomList[0].devices

        // The door is still Unlocked, so the AND condition fails and the else action is queued
        // behind the 2-second delay.
        activity.checkAutomations(appLamp)
        // 1.9 s is just short of the delay, so nothing has been sent yet.
        looper.idleFor(Duration.ofMillis(1900))
        assertTrue(controls().isEmpty())
        waitUntil("else after the delay") { "device=fan&state=Off&hub_id=hub1" in controls() }
        // Locking the door satisfies the AND condition, so the next check fires the main action.
        appDoor.status = "Locked"
        activity.checkAutomations(appLamp)
        waitUntil("action") { "device=fan&state=On&hub_id=hub1" in controls() }
        assertEquals(2, controls().size)
        assertTrue(appLamp.automations!![0].lastFired > 0)
        val notification = shadowOf(activity.getSystemService(NotificationManager::class.java)).allNotifications.last()
        // isSticky makes the rule's notification an ongoing one.
        assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
    }

    @Test
    fun motionSwitchesTheTargetOnUntilTheTimeoutAndAlertsFromACamera() {
        val console = object : WebSocketListener() {
            // On connect the console reports motion from the PIR sensor and from the camera.
            override fun onOpen(webSocket: WebSocket, response: Response) {
                webSocket.send("""{"type":"motion","device":"pir","detected":"person"}""")
                webSocket.send("""{"type":"motion","device":"cam","detected":"person"}""")
            }
        }
        // The PIR sensor targets the lamp with a 30-second timeout; the camera has AI alerts on.
        launch(Device("pir", "Hall PIR", DeviceType.SENSOR, "Active", "hub1", autoLightTargetId = "lamp", autoLightTimeout = 30),
            Device("lamp", "Lamp", DeviceType.LIGHT, "Off", "hub1"), Device("cam", "Porch", DeviceType.CCTV, "Active", "hub1", aiAlertsEnabled = true),
            port = 81, console = console)

        // Motion switches the lamp on and leaves a pending timer under the lamp's id.
        waitUntil("light on") { "device=lamp&state=On&hub_id=hub1" in controls() && "lamp" in activity.autoLightTimers }
        // Motion from a camera with AI alerts posts a notification with the detected text.
        assertEquals("person detected", shadowOf(activity.getSystemService(NotificationManager::class.java)).allNotifications.last()
            .extras.getString(Notification.EXTRA_TEXT))
        // Advancing 30 s runs out the timeout: the lamp is switched off and its timer removed.
        looper.idleFor(Duration.ofSeconds(30))
        waitUntil("light off") { "device=lamp&state=Off&hub_id=hub1" in controls() }
        assertFalse("lamp" in activity.autoLightTimers)
    }

    @Test
    fun theRuleListSwitchesAndDeletesRules() {
        val rule = Automation("r", threshold = 25f, targetDeviceId = "fan", targetAction = "On")
        launch(Device("thermo", "Thermo", DeviceType.SENSOR, "Active", "hub1", automations = mutableListOf(rule)), Device("fan", "Fan", DeviceType.FAN, "Off", "hub1"))
        val list = activity.findViewById<RecyclerView>(R.id.rv_global_automations)
        // Each row is labelled with the sensor's name, an arrow and the target's name.
        assertEquals(listOf("Thermo → Fan"), list.rowTexts(R.id.tv_auto_name))

        // The switch writes straight to the rule object held in the room list.
        list.row(0).findViewById<SwitchCompat>(R.id.switch_auto_enabled).performClick()
        assertFalse(activity.roomList[0].devices[0].automations!![0].isEnabled)
        list.row(0).findViewById<android.view.View>(R.id.btn_delete_auto).performClick()
        // Idling lets the list update and the empty-state change run before the checks.
        looper.idle()
        assertEquals(0, list.childCount)
        assertEquals(android.view.View.VISIBLE, activity.findViewById<TextView>(R.id.tv_empty_automations).visibility)
        // Deleting the last rule pushes the rooms to the hub with an empty automations array.
        waitUntil("pushed") { hub!!.paths("/rooms").any { it.method == "POST" && "\"automations\":[]" in it.body.clone().readUtf8() } }
    }

    @Test
    fun analyticsChartsTheLoggedReadingsAndExportsThemAsCsv() {
        launch(Device("thermo", "Thermo", DeviceType.SENSOR, "Active", "hub1"), Device("empty", "Empty", DeviceType.SENSOR, "Active", "hub1"))
        // Readings are logged directly, without polling the hub.
        listOf(21.5f, 22f, 23.5f).forEach { AnalyticsManager.logData(activity, "thermo", it) }
        val devices = activity.findViewById<RecyclerView>(R.id.rv_devices)
        devices.row(0).performClick()
        latestDialog().click(R.id.btn_sensor_analytics)
        val chart = latestDialog().findViewById<HistoryChartView>(R.id.chart_history)
        // The chart's points are read from a private field by reflection.
        val points = HistoryChartView::class.java.getDeclaredField("dataPoints").apply { isAccessible = true }.get(chart) as List<*>
        assertEquals(listOf(21.5f, 22f, 23.5f), points.map { (it as DataPoint).value })

        latestDialog().click(R.id.btn_export_csv)
        // The started intent carries the actual send intent in EXTRA_INTENT.
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        // The CSV is shared through the FileProvider's exports path, and the file takes its name
        // from the device name.
        assertEquals("content://com.example.jackbot.fileprovider/exports/Thermo_History.csv", share.getParcelableExtra(Intent.EXTRA_STREAM, android.net.Uri::class.java).toString())
        val csv = java.io.File(activity.cacheDir, "Thermo_History.csv").readLines()
        // A header and then one line per reading; only the value after the last comma is compared,
        // because the timestamps vary.
        assertEquals(listOf("Timestamp,Date/Time,Value", "21.5", "22.0", "23.5"), listOf(csv[0]) + csv.drop(1).map { it.substringAfterLast(",") })

        // The second sensor has no logged data, so its export only shows a toast.
        devices.row(1).performClick()
        latestDialog().click(R.id.btn_sensor_analytics)
        latestDialog().click(R.id.btn_export_csv)
        assertEquals("No data to export yet", ShadowToast.getTextOfLatestToast())
    }
}
