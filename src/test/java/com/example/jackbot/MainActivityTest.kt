/*
 * Covers MainActivity's basic start and one device toggle against a fake hub that refuses every
 * control with 500. setUp saves a room with a lamp on pin 13 and no hub id. Each test then starts
 * the activity itself. The tests check the initial sync, the delay of a row's fade-in far down a
 * long list, and the optimistic toggle that is rolled back when the hub refuses.
 */
package com.example.jackbot

import androidx.recyclerview.widget.RecyclerView
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val hub = FakeHub()

    @Before
    fun setUp() {
        hub.answer("/status", """{"hub_id":"hub1"}""")
        // Every control gets a 500 answer, so a toggle can never succeed in this class.
        hub.routes["/control"] = { MockResponse().setResponseCode(500) }
        hub.saveAsAppHub(listOf(Room("r1", "Living", true, mutableListOf(Device("d1", "Lamp", DeviceType.LIGHT, "Off", gpioPin = 13)))))
    }

    @After
    fun tearDown() = hub.close()

    @Test
    fun startShowsSavedRoomAndSyncsWithTheSavedHub() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil("initial sync") { "hub1" in activity.hubStatuses }
        assertTrue(TerminalLogger.getAllLogs().contains("Initial Sync Complete (Hub: hub1)"))

        assertEquals(listOf("Living"), activity.findViewById<RecyclerView>(R.id.rv_rooms).rowTexts(R.id.tv_room_name))
        assertEquals(listOf("Lamp"), activity.findViewById<RecyclerView>(R.id.rv_devices).rowTexts(R.id.tv_device_name))
        // The first request is the status check at start, with the API key in the query.
        assertEquals("/status?apikey=YOUR_API_KEY", hub.requests[0].path)
    }

    @Test
    fun aRowScrolledToFarDownALongDeviceListStartsFadingInWithinHalfASecond() {
        // Thirty devices, so that row 29 is far below the first screen.
        hub.saveAsAppHub(listOf(Room("r1", "Living", true, MutableList(30) { Device("d$it", "Lamp $it", DeviceType.LIGHT, "Off") })))
        val devices = Robolectric.buildActivity(MainActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.rv_devices)
        devices.scrollToPosition(29)
        // The fade-in delay of a far row stays under half a second and does not keep growing with
        // the row's position.
        assertTrue(devices.row(29).animate().startDelay < 500)
    }

    @Test
    fun toggleShowsNewStateThenRollsBackWhenHubRefuses() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val devices = activity.findViewById<RecyclerView>(R.id.rv_devices)
        val device = activity.roomList[0].devices[0]

        devices.row(0).performClick()
        // The new status shows at once, before the hub has answered.
        assertEquals("On", device.status)
        waitUntil("rollback") { ShadowToast.getTextOfLatestToast() == "Server Error: 500" }

        assertEquals("Off", device.status)
        assertEquals(listOf("Off"), devices.rowTexts(R.id.tv_device_status))
        // The device has no hub id, so the query has no hub_id. There is one attempt and no retry.
        assertEquals("/control?device=d1&state=On&pin=13&apikey=YOUR_API_KEY", hub.paths("/control").single().path)
    }
}
