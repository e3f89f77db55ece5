package com.example.jackbot

import androidx.recyclerview.widget.RecyclerView
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val server = MockWebServer()
    private val lamp = Device("d1", "Lamp", DeviceType.LIGHT, "Off", gpioPin = 13)

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.requestUrl!!.encodedPath) {
                "/status" -> MockResponse().setBody("""{"hub_id":"hub1"}""")
                "/control" -> MockResponse().setResponseCode(500)
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start()
        val context = RuntimeEnvironment.getApplication()
        DataManager.saveData(context, listOf(Room("r1", "Living", true, mutableListOf(lamp))), emptyList())
        DataManager.saveBaseUrl(context, server.url("/").toString())
        RetrofitClient.updateBaseUrl(server.url("/").toString())
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun startShowsSavedRoomAndSyncsWithTheSavedHub() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil("initial sync") { TerminalLogger.getAllLogs().contains("Initial Sync Complete (Hub: hub1)") }

        assertEquals(listOf("Living"), activity.findViewById<RecyclerView>(R.id.rv_rooms).rowTexts(R.id.tv_room_name))
        assertEquals(listOf("Lamp"), activity.findViewById<RecyclerView>(R.id.rv_devices).rowTexts(R.id.tv_device_name))
        assertEquals("/status?apikey=YOUR_API_KEY", server.takeRequest().path)
    }

    @Test
    fun toggleShowsNewStateThenRollsBackWhenHubRefuses() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val devices = activity.findViewById<RecyclerView>(R.id.rv_devices)
        val device = activity.roomList[0].devices[0]

        devices.row(0).performClick()
        assertEquals("On", device.status)
        waitUntil("rollback") { ShadowToast.getTextOfLatestToast() == "Server Error: 500" }

        assertEquals("Off", device.status)
        assertEquals(listOf("Off"), devices.rowTexts(R.id.tv_device_status))
        val paths = List(server.requestCount) { server.takeRequest().path!! }
        assertTrue(paths.toString(), paths.any { it.startsWith("/control?device=d1&state=On&pin=13") })
    }
}
