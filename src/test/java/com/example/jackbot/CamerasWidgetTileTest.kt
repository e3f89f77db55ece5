/*
 * Robolectric tests for camera viewing and settings, the favourites widget and the quick settings
 * tile. Each test instance gets a FakeHub that answers /status with hub1 and accepts control, room
 * and scene requests. launch saves the given devices as the app's hub config before starting
 * MainActivity; the widget and tile tests save config without starting an activity. The checks
 * cover what the camera dialog stores, how ExoPlayer instances are created and released, and which
 * control queries reach the hub.
 */
package com.example.jackbot

import android.content.Intent
import android.net.Uri
import android.service.quicksettings.Tile
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Cameras, the home-screen widget and the quick settings tile. */
@RunWith(RobolectricTestRunner::class)
class CamerasWidgetTileTest {
    private val hub = FakeHub().apply {
        answer("/status", """{"hub_id":"hub1"}""")
        accept("/control", "/rooms", "/scenes")
    }
    private val porch = Device("porch", "Porch", DeviceType.CCTV, "Active", "hub1", streamUrl = "rtsp://127.0.0.1:8554/porch")
    /**
     * Porch uses an RTSP address and garden an HTTP one, so playback is covered for both schemes.
     */
    private val garden = Device("garden", "Garden", DeviceType.CCTV, "Active", "hub1", streamUrl = "http://127.0.0.1:9/garden.mp4")

    private fun launch(vararg devices: Device): MainActivity {
        hub.saveAsAppHub(listOf(Room("r1", "Living", true, devices.toMutableList())))
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Cuts each query at the apikey parameter, leaving device, state, optional pin and hub_id.
     */
    private fun controls() = hub.paths("/control").map { it.requestUrl!!.query!!.substringBefore("&apikey") }

    @After
    fun tearDown() = hub.close()

    @Test
    fun cameraSettingsStoreWhatIsTyped() {
        val activity = launch(porch)
        // A long press opens the device menu, and item 4 opens the camera settings dialog.
        activity.findViewById<RecyclerView>(R.id.rv_devices).row(0).performLongClick()
        chooseItem(4)
        val dialog = latestDialog()
        dialog.findViewById<EditText>(R.id.et_stream_url).setText("rtsp://127.0.0.1:8554/door")
        dialog.findViewById<EditText>(R.id.et_camera_user).setText("admin")
        dialog.findViewById<EditText>(R.id.et_camera_password).setText("secret")
        dialog.findViewById<SwitchCompat>(R.id.switch_ai_alerts).isChecked = true
        pressPositive(dialog)

        val camera = activity.roomList[0].devices[0]
        // cameraProtocol is never typed; it comes out RTSP for the rtsp address that was entered.
        assertEquals(listOf("rtsp://127.0.0.1:8554/door", "RTSP", "admin", "secret", true),
            listOf(camera.streamUrl, camera.cameraProtocol, camera.cameraUser, camera.cameraPassword, camera.aiAlertsEnabled))
        waitUntil("pushed") { hub.paths("/rooms").any { it.method == "POST" && "8554/door" in it.body.clone().readUtf8() } }
    }

    @Test
    fun aTapOnACameraPlaysItsStreamAndReleasesThePlayerOnClose() {
        val activity = launch(porch, garden)
        val devices = activity.findViewById<RecyclerView>(R.id.rv_devices)
        for ((row, url) in listOf(0 to porch.streamUrl, 1 to garden.streamUrl)) {
            // Tapping a camera row starts CameraActivity, and the captured intent is then used to
            // build that activity.
            devices.row(row).performClick()
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(CameraActivity::class.java.name, started.component!!.className)
            val controller = Robolectric.buildActivity(CameraActivity::class.java, started).setup()
            val camera = controller.get()
            assertEquals(started.getStringExtra("camera_name"), camera.findViewById<TextView>(R.id.tv_camera_name).text)
            val player = camera.player!!
            assertEquals(Uri.parse(url), player.currentMediaItem!!.localConfiguration!!.uri)
            // The address can't really be played, so the test accepts a player that left the idle
            // state or one that reported an error.
            assertTrue(player.playbackState != ExoPlayer.STATE_IDLE || player.playerError != null)

            camera.findViewById<View>(R.id.btn_close_camera).performClick()
            assertTrue(camera.isFinishing)
            // Destroying the activity releases the player and clears its field.
            controller.destroy()
            assertNull(camera.player)
            assertTrue(player.isReleased)
        }
    }

    @Test
    fun theGridHoldsOnePlayerACameraAndReleasesThemAllOnClose() {
        val activity = launch(porch, garden, Device("lamp", "Lamp", DeviceType.LIGHT, "Off", "hub1"))
        activity.findViewById<View>(R.id.btn_open_monitor).performClick()
        val grid = latestDialog()
        val rows = grid.findViewById<RecyclerView>(R.id.rv_camera_grid).apply { row(0) }
        // Only the two cameras get tiles; the lamp is left out.
        assertEquals(listOf("Porch", "Garden"), rows.rowTexts(R.id.tv_grid_camera_name))
        val players = (0 until rows.childCount).map { rows.getChildAt(it).findViewById<PlayerView>(R.id.grid_player_view).player as ExoPlayer }
        // Each tile holds its own player.
        assertEquals(2, players.distinct().size)

        grid.click(R.id.btn_close_grid)
        // Release may happen after the click returns, so the test waits for it.
        waitUntil("released") { players.all { it.isReleased } }
    }

    @Test
    fun theWidgetListsTheFavouritesAndTogglesOneAtItsHub() {
        val context = RuntimeEnvironment.getApplication()
        hub.saveAsAppHub(listOf(Room("r1", "Living", true, mutableListOf(
            Device("lamp", "Lamp", DeviceType.LIGHT, "Off", "hub1", isFavorite = true, gpioPin = 13), Device("fan", "Fan", DeviceType.FAN, "Off", "hub1")))))
        val factory = Robolectric.buildService(FavoriteWidgetService::class.java).create().get().onGetViewFactory(Intent())
        factory.onDataSetChanged()
        assertEquals(1, factory.count)
        // The RemoteViews are applied to a real parent so the name can be read from an inflated
        // view.
        assertEquals("Lamp", factory.getViewAt(0).apply(context, FrameLayout(context)).findViewById<TextView>(R.id.tv_widget_device_name).text)

        context.sendBroadcast(Intent(FavoriteWidgetProvider.ACTION_TOGGLE).setClass(context, FavoriteWidgetProvider::class.java)
            .putExtra(FavoriteWidgetProvider.EXTRA_DEVICE_ID, "lamp"))
        // The broadcast toggles the lamp, saves the new status and sends exactly one control
        // request to the lamp's hub.
        waitUntil("saved") { DataManager.loadRooms(context)[0].devices[0].status == "On" }
        assertEquals(listOf("device=lamp&state=On&pin=13&hub_id=hub1"), controls())
    }

    @Test
    fun theTileShowsTheFirstFavouriteAndItsClickSwitchesIt() {
        val context = RuntimeEnvironment.getApplication()
        hub.saveAsAppHub(listOf(Room("r1", "Living", true, mutableListOf(
            Device("fan", "Fan", DeviceType.FAN, "Off", "hub1"), Device("lamp", "Lamp", DeviceType.LIGHT, "Off", "hub1", isFavorite = true)))))
        val tile = Robolectric.buildService(JackbotTileService::class.java).create().get()
        tile.onStartListening()
        assertEquals(listOf("Lamp", Tile.STATE_INACTIVE), listOf(tile.qsTile.label, tile.qsTile.state))

        // A click switches the lamp on. The query has no pin because the lamp has none, and the
        // saved status at index 1 becomes On.
        tile.onClick()
        waitUntil("switched") { tile.qsTile.state == Tile.STATE_ACTIVE }
        assertEquals(listOf("device=lamp&state=On&hub_id=hub1"), controls())
        assertEquals("On", DataManager.loadRooms(context)[0].devices[1].status)
    }
}
