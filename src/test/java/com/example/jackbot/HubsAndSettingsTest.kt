/*
 * Covers hub management and app-wide settings, driven through MainActivity's buttons and dialogs:
 * hub reboot, backup, rename, restore and firmware update, the hub console, manually added hubs,
 * remote mode, the health screen, config export and import, and the biometric app lock. fakeHub
 * creates hubs that answer status and backup and accept the admin routes. It adds each hub to a
 * list so that tearDown closes all of them, even when a test makes several. launch saves one room
 * with a lamp on hub1 against the given hub and starts the activity.
 */
package com.example.jackbot

import android.content.Intent
import android.hardware.biometrics.BiometricPrompt
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowToast

/** Hub management, console, manual hubs and remote mode, health, config export and import, app lock. */
@RunWith(RobolectricTestRunner::class)
class HubsAndSettingsTest {
    /**
     * Every hub made by fakeHub is added here, so tests with two or three hubs still close them
     * all.
     */
    private val hubs = mutableListOf<FakeHub>()
    private lateinit var activity: MainActivity

    /**
     * The backup answer is fixed, so the backup test can compare the saved file with it byte for
     * byte.
     */
    private fun fakeHub(id: String, port: Int = 0) = FakeHub(port).apply {
        answer("/status", """{"hub_id":"$id"}""")
        answer("/backup", """{"deviceStates":{"lamp":"On"}}""")
        accept("/reboot", "/restore", "/update", "/rooms", "/scenes")
        hubs += this
    }

    private fun launch(hub: FakeHub = fakeHub("hub1")): MainActivity {
        // The hub id is always hub1 in the saved room, whichever hub is passed in.
        hub.saveAsAppHub(listOf(Room("r1", "Living", true, mutableListOf(Device("lamp", "Lamp", DeviceType.LIGHT, "Off", "hub1")))))
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return activity
    }

    /** Opens manage hubs and presses one button of the first hub's row. */
    private fun pressHubButton(buttonId: Int) {
        activity.findViewById<View>(R.id.btn_manage_hubs).performClick()
        latestDialog().findViewById<RecyclerView>(R.id.rv_hub_status).row(0).findViewById<View>(buttonId).performClick()
    }

    /**
     * Collects every EditText under a view, depth first, in child order. The remote-mode test
     * relies on that order to tell the local field from the public one.
     */
    private fun editTexts(view: View): List<EditText> = when (view) {
        is EditText -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { editTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @After
    fun tearDown() = hubs.forEach { it.close() }

    @Test
    fun manageHubsRebootsBacksUpAndRenamesAHub() {
        val hub = fakeHub("hub1")
        launch(hub)
        waitUntil("hub known") { "hub1" in activity.hubStatuses }
        pressHubButton(R.id.btn_reboot_hub)
        // Reboot asks for confirmation before sending anything.
        pressPositive()
        waitUntil("reboot sent") { hub.paths("/reboot").isNotEmpty() }
        // The reboot request is a form body holding the hub id and API key.
        assertEquals("hub_id=hub1&apikey=YOUR_API_KEY", hub.paths("/reboot")[0].body.readUtf8())

        // The test closes the manage dialog so that the next button press opens it fresh.
        latestDialog().dismiss()
        pressHubButton(R.id.btn_hub_backup)
        waitUntil("backup saved") { ShadowToast.getTextOfLatestToast()?.startsWith("Backup saved") == true }
        // Only one backup file for hub1 is expected in filesDir, holding the /backup answer
        // exactly as received.
        val backup = activity.filesDir.listFiles()!!.single { it.name.startsWith("backup_hub1_") }
        assertEquals("""{"deviceStates":{"lamp":"On"}}""", backup.readText())

        pressHubButton(R.id.btn_hub_rename)
        latestDialog().findViewById<EditText>(R.id.edit_text_name).setText("Attic")
        pressPositive()
        // The new name is stored as an alias under the hub id, so the id itself stays the same.
        assertEquals("Attic", DataManager.getHubAlias(activity, "hub1"))
    }

    @Test
    fun restoreAndFirmwareSendPickedFilesToTheHub() {
        val hub = fakeHub("hub1")
        launch(hub)
        waitUntil("hub known") { "hub1" in activity.hubStatuses }
        // Presses a hub button and checks that it asks for a document. It then writes the content
        // to a cache file and hands that file back as the picked result.
        val pick = { buttonId: Int, content: ByteArray ->
            pressHubButton(buttonId)
            val request = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
            val file = File(activity.cacheDir, "picked").apply { writeBytes(content) }
            shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }

        pick(R.id.btn_hub_restore, """{"version":7}""".toByteArray())
        waitUntil("restored") { ShadowToast.getTextOfLatestToast() == "Restore successful! Hub is rebooting." }
        // The restore file goes to /restore as the raw request body.
        assertEquals("""{"version":7}""", hub.paths("/restore").single().body.readUtf8())

        // A 1024-byte firmware image.
        pick(R.id.btn_hub_ota, ByteArray(1024) { it.toByte() })
        waitUntil("flashed") { ShadowToast.getTextOfLatestToast() == "Update successful! Hub is rebooting." }
        val upload = hub.paths("/update").single()
        assertTrue(upload.getHeader("Content-Type")!!.startsWith("multipart/form-data"))
        // The body is larger than the 1024-byte file because it is sent as multipart, whose part
        // headers and boundaries add bytes.
        assertTrue(upload.bodySize > 1024)
        // The temporary firmware_ copy in the cache is gone once the upload is done.
        assertTrue(activity.cacheDir.listFiles()!!.none { it.name.startsWith("firmware_") })
    }

    @Test
    fun theHubConsoleStreamsItsLogAndSendsCommands() {
        val hub = fakeHub("hub1", port = 81)
        // The hub's WebSocket greets the client when it opens and echoes every line it receives,
        // so both directions of the console can be checked.
        hub.routes["/"] = {
            MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) {
                    webSocket.send("hello from hub")
                }

                override fun onMessage(webSocket: WebSocket, text: String) {
                    webSocket.send("echo: $text")
                }
            })
        }
        launch(hub)
        waitUntil("hub known") { "hub1" in activity.hubStatuses }
        pressHubButton(R.id.btn_hub_console)
        val console = latestDialog()
        val output = console.findViewById<TextView>(R.id.tv_console_output)
        waitUntil("log line") { "hello from hub" in output.text }
        console.findViewById<EditText>(R.id.et_terminal_command).setText("status")
        console.click(R.id.btn_send_terminal)
        waitUntil("answer") { "echo: status" in output.text }
        console.click(R.id.btn_close_console)
    }

    @Test
    fun aManualHubIsListedPolledAndRemovedAndRemoteModeSwitchesTheAddress() {
        val main = fakeHub("hub1")
        val second = fakeHub("hub2")
        val remote = fakeHub("hub1")
        launch(main)
        activity.findViewById<View>(R.id.btn_manage_hubs).performClick()
        val manage = latestDialog()
        manage.click(R.id.btn_add_manual_hub)
        // Pressing add with empty fields is refused with this toast.
        assertEquals("A hub needs an ID and an address", ShadowToast.getTextOfLatestToast())
        manage.findViewById<EditText>(R.id.et_new_hub_id).setText("hub2")
        manage.findViewById<EditText>(R.id.et_new_hub_local).setText("127.0.0.1")
        manage.findViewById<EditText>(R.id.et_new_hub_local_port).setText(second.server.port.toString())
        manage.click(R.id.btn_add_manual_hub)
        // Calling row(0) first makes sure the row is laid out before its texts are read.
        assertEquals(listOf("hub2"), manage.findViewById<RecyclerView>(R.id.rv_manual_hubs).apply { row(0) }.rowTexts(R.id.tv_hub_id))

        // One poll interval is enough for the new manual hub to be polled and marked online.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(MainActivity.POLL_INTERVAL_MS))
        waitUntil("manual hub polled") { activity.hubStatuses["hub2"]?.isOnline == true }

        activity.findViewById<View>(R.id.tv_hub_ips).performClick()
        // The IP dialog's first EditText is the local address and the second is the public one.
        val (local, public) = editTexts(latestDialog().window!!.decorView)
        // The local address is the main hub's URL, and the public address is the URL of the third
        // hub, which also answers as hub1.
        local.setText(main.server.url("/").toString())
        public.setText(remote.server.url("/").toString())
        pressPositive()
        activity.findViewById<View>(R.id.switch_remote_mode).performClick()
        // In remote mode the stored base URL becomes the public address.
        assertEquals(remote.server.url("/").toString(), DataManager.loadBaseUrl(activity))
        assertTrue(activity.findViewById<TextView>(R.id.tv_network_status).text.startsWith("Remote"))
        waitUntil("sync with the public address") { remote.paths("/status").isNotEmpty() }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(MainActivity.POLL_INTERVAL_MS))
        // After the next poll, hub1's status shows the public address.
        waitUntil("main hub at the public address") { activity.hubStatuses["hub1"]?.ipAddress == remote.server.url("/").toString() }

        activity.findViewById<View>(R.id.btn_manage_hubs).performClick()
        // The hub rows are taken before the removal, so the count below reads the same adapter
        // after it has been updated.
        val hubRows = latestDialog().findViewById<RecyclerView>(R.id.rv_hub_status)
        latestDialog().findViewById<RecyclerView>(R.id.rv_manual_hubs).row(0).findViewById<View>(R.id.btn_remove_hub).performClick()
        assertTrue("hub2" !in activity.hubStatuses)
        // Only hub1 is left in the hub list.
        assertEquals(1, hubRows.adapter!!.itemCount)
    }

    @Test
    fun theHealthScreenListsTheHubs() {
        launch()
        waitUntil("hub known") { "hub1" in activity.hubStatuses }
        activity.findViewById<View>(R.id.btn_system_health).performClick()
        // The health screen is started from the intent the button sent, since Robolectric does not
        // start activities by itself.
        val health = Robolectric.buildActivity(HubHealthActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val rows = health.findViewById<RecyclerView>(R.id.rv_hub_detailed_status)
        assertEquals(listOf("hub1"), rows.apply { row(0) }.rowTexts(R.id.tv_det_hub_id))
        assertEquals(listOf("● ONLINE"), rows.rowTexts(R.id.tv_det_hub_status))
    }

    @Test
    fun anExportedConfigImportsBackIntoAnEmptiedApp() {
        val hub = fakeHub("hub1")
        val (local, public) = hub.server.url("/").toString().let { it to it.replace("localhost", "127.0.0.1") }
        DataManager.saveIps(RuntimeEnvironment.getApplication(), local, public, false)
        launch(hub).findViewById<View>(R.id.btn_export_config).performClick()
        // The export goes out through a chooser, which wraps the ACTION_SEND intent in
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.action)
        // The exported file is copied out of the cache so it can be imported later.
        val exported = File(activity.cacheDir, "jackbot_config.json").copyTo(File(activity.filesDir, "config.json"))
        // A JSON array is valid JSON but not a config, which checks that the import looks at the
        // shape of the file and not only at whether it parses.
        val bad = File(activity.filesDir, "bad.json").apply { writeText("[1, 2]") }

        // Saved rooms, scenes and IPs are wiped, so everything the new activity shows must come
        // from the import.
        DataManager.saveData(RuntimeEnvironment.getApplication(), emptyList(), emptyList())
        DataManager.saveIps(RuntimeEnvironment.getApplication(), "", "", false)
        val emptied = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val importFile = { file: File ->
            emptied.findViewById<View>(R.id.btn_import_config).performClick()
            val request = shadowOf(emptied).nextStartedActivityForResult
            shadowOf(emptied).receiveResult(request.intent, android.app.Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        importFile(bad)
        assertEquals("Not a config file", ShadowToast.getTextOfLatestToast())
        importFile(exported)
        assertEquals(listOf("Lamp"), emptied.roomList.single().devices.map { it.name })
        assertEquals(listOf("Living"), DataManager.loadRooms(emptied).map { it.name })
        // The import also restores both IP addresses, as shown in the header label.
        assertEquals("Local: $local | Public: $public (tap to change)", emptied.findViewById<TextView>(R.id.tv_hub_ips).text.toString())
    }

    @Test
    fun theAppLockHoldsTheContentUntilThePromptSucceedsAndClosesOnCancel() {
        // Turning the lock on is saved at once.
        launch().findViewById<View>(R.id.switch_biometric_lock).performClick()
        assertTrue(DataManager.isBiometricLockEnabled(activity))

        val locked = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // An activity started while the lock is on keeps its main view invisible until the prompt
        // succeeds.
        assertEquals(View.INVISIBLE, locked.findViewById<View>(R.id.main).visibility)
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        waitUntil("unlocked") { locked.findViewById<View>(R.id.main).visibility == View.VISIBLE }

        val cancelled = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Cancelling the prompt closes the activity and does not leave it hidden behind the lock.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_CANCELED, "cancelled")
        waitUntil("closed") { cancelled.isFinishing }
    }
}
