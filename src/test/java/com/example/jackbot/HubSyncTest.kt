/*
 * Covers the data flow between MainActivity and a fake hub: the first sync at start, the periodic
 * poll, pushes after local changes, and the console WebSocket. Each test calls start, which builds
 * a new FakeHub that answers status, rooms, scenes and version 3. It saves the given local rooms
 * as the app's data and launches the activity. Tests wait on hubVersions to learn when a sync has
 * finished. They then move the main looper forward by POLL_INTERVAL_MS to run polls on demand.
 */
package com.example.jackbot

import android.os.Looper
import java.time.Duration
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Sync, poll, push and the console stream, against a hub played by MockWebServer. */
@RunWith(RobolectricTestRunner::class)
class HubSyncTest {
    private lateinit var hub: FakeHub
    /**
     * The lamp is bound to hub1, so sync and poll count it as one of that hub's devices.
     */
    private fun lamp() = Device("lamp", "Lamp", DeviceType.LIGHT, "Off", "hub1", gpioPin = 13)

    /**
     * If a console listener is given, the root path is answered with a WebSocket upgrade. The hub
     * id, scenes and version 3 are always the same, and only the rooms JSON changes from test to
     * test.
     */
    private fun start(port: Int = 0, rooms: String = "[]", console: WebSocketListener? = null, vararg local: Room): MainActivity {
        hub = FakeHub(port)
        console?.let { hub.routes["/"] = { MockResponse().withWebSocketUpgrade(it) } }
        hub.answer("/status", """{"hub_id":"hub1"}""")
        hub.answer("/rooms", rooms)
        hub.answer("/scenes", """[{"id":"s1","name":"Morning","actions":[]}]""")
        hub.answer("/version", """{"version":3}""")
        hub.saveAsAppHub(local.toList())
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = hub.close()

    @Test
    fun initialSyncMergesTheHubsRoomsAndScenes() {
        val activity = start(rooms = """[{"id":"r1","name":"Living","devices":[{"id":"kettle","name":"Kettle","type":"LIGHT","status":"Off"}]}]""",
            local = arrayOf(Room("r1", "Living", true, mutableListOf(lamp()))))
        // hubVersions reaching 3 means both the rooms and the version have been fetched.
        waitUntil("sync") { activity.hubVersions["hub1"] == 3 }

        // Local and hub devices are merged inside the same room r1, with the local lamp first and
        // the hub's kettle after it. The kettle came from the hub without a hubId and is tagged
        // hub1.
        assertEquals(listOf("lamp", "kettle"), activity.roomList.single().devices.map { it.id })
        assertEquals("hub1", activity.roomList[0].devices[1].hubId)
        assertEquals(listOf("Morning"), activity.sceneList.map { it.name })
        assertEquals(3, activity.hubVersions["hub1"])
        // The merged room is also written to local storage.
        assertEquals(2, DataManager.loadRooms(activity)[0].devices.size)
    }

    @Test
    fun anEmptyHubGetsThePhonesDevicesOfThatHub() {
        // The hub reports no rooms, so the phone pushes its own devices. It only pushes those
        // bound to hub1, so "other" on hub2 stays out.
        start(local = arrayOf(Room("r1", "Living", true, mutableListOf(lamp(), Device("other", "Fan", DeviceType.FAN, "Off", "hub2")))))
        // The test waits for the scenes POST, and only then reads the single rooms POST.
        waitUntil("push") { hub.paths("/scenes").any { it.method == "POST" } }

        val pushed = hub.paths("/rooms").single { it.method == "POST" }.body.readUtf8()
        assertTrue(pushed, pushed.contains("\"lamp\"") && !pushed.contains("\"other\""))
    }

    @Test
    fun pollMovesReadingsStatesAndHubHealthAndRefetchesOnANewVersion() {
        val sensor = Device("thermo", "Thermo", DeviceType.SENSOR, "Active", "hub1")
        val activity = start(rooms = """[{"id":"r1","name":"Living","devices":[]}]""", local = arrayOf(Room("r1", "Living", true, mutableListOf(lamp(), sensor))))
        waitUntil("sync") { activity.hubVersions["hub1"] == 3 }
        // The new status carries one reading, radio and memory figures, and a state for the lamp.
        // A higher version should trigger a fresh fetch of the rooms.
        hub.answer("/status", """{"hub_id":"hub1","reading1":"26.5","rssi":-61,"uptime":90,"memory":4096,"deviceStates":{"lamp":"On"}}""")
        hub.answer("/version", """{"version":4}""")

        // Idling the main looper for exactly one interval runs one poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.POLL_INTERVAL_MS))
        waitUntil("refetch") { activity.hubVersions["hub1"] == 4 }

        val thermo = activity.roomList[0].devices.first { it.id == "thermo" }
        // reading1 goes to the sensor device and is also added to its stored history as 26.5.
        assertEquals("26.5", thermo.sensorReading1)
        assertEquals(26.5f, AnalyticsManager.loadHistory(activity, "thermo").last().value)
        assertEquals("On", activity.roomList[0].devices.first { it.id == "lamp" }.status)
        val health = activity.hubStatuses.getValue("hub1")
        // The device count is 2 because both local devices belong to hub1.
        assertEquals(listOf(true, -61, 90L, 4096L, 2), listOf(health.isOnline, health.rssi, health.uptime, health.memory, health.deviceCount))
        // Two GETs: one from the initial sync and one from the refetch that version 4 triggered.
        assertEquals(2, hub.paths("/rooms").count { it.method == "GET" })
    }

    @Test
    fun afterAPushTheNextPollsPullNothingAndTheDevicesStay() {
        val activity = start(rooms = """[{"id":"r1","name":"Living","devices":[{"id":"lamp","name":"Lamp","type":"LIGHT","status":"Off"}]}]""")
        waitUntil("sync") { activity.hubVersions["hub1"] == 3 }
        // The reported version is 3 plus the number of room pushes, as a hub would bump its
        // version after each write.
        hub.routes["/version"] = { MockResponse().setBody("""{"version":${3 + hub.paths("/rooms").count { it.method == "POST" }}}""") }
        activity.findViewById<android.view.View>(R.id.btn_manual_sync).performClick()
        // After the manual push the app records version 4 as already pulled, so it does not fetch
        // its own change back.
        waitUntil("push counted as pulled") { activity.hubVersions["hub1"] == 4 }
        val appLamp = activity.roomList[0].devices[0]

        // Each round idles the looper for 100 ms and checks again. Four version requests show that
        // polls ran after the push.
        waitUntil("two polls") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            hub.paths("/version").size >= 4
        }
        // Only the initial GET happened, and the later polls pulled nothing.
        assertEquals(1, hub.paths("/rooms").count { it.method == "GET" })
        // assertSame shows the lamp object was not replaced by a fresh copy from the hub.
        assertSame(appLamp, activity.roomList[0].devices[0])
    }

    @Test
    fun aSyncMessageOnTheConsoleSetsTheDevicesStatusAndRunsItsRules() {
        val console = object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                // A plain text line goes to the terminal log. The JSON "sync" message after it
                // updates a device.
                webSocket.send("boot ok")
                webSocket.send("""{"type":"sync","device":"door","state":"Unlocked"}""")
            }
        }
        // The rule fires when the door's status equals "Unlocked", switching the lamp On. The
        // elseAction Off covers the other case.
        val rule = Automation("r", condition = "=", triggerValue = "Unlocked", targetDeviceId = "lamp", targetAction = "On", elseAction = "Off")
        val door = Device("door", "Door", DeviceType.DOOR_LOCK, "Locked", "hub1", automations = mutableListOf(rule))
        val activity = start(port = 81, console = console, local = arrayOf(Room("r1", "Living", true, mutableListOf(lamp(), door))))
        // Control is accepted only after start, so that the rule's command to the lamp gets an
        // answer.
        hub.accept("/control")

        waitUntil("sync message") { activity.roomList[0].devices[1].status == "Unlocked" }
        waitUntil("console line") { TerminalLogger.getAllLogs().contains("HUB: boot ok") }
        waitUntil("the door's rule") { hub.paths("/control").any { "device=lamp&state=On" in it.requestUrl!!.query!! } }
    }
}
