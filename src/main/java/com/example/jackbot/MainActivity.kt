/*
 * Holds the shared state that the extension functions read and change: rooms, scenes, hub statuses
 * and versions, and auto-light timers. It also owns the coroutine scope that those functions
 * launch into. onCreate loads the saved rooms and scenes, sets up RetrofitClient, wires four
 * RecyclerViews to their adapters, applies the biometric lock and starts the first sync. While the
 * activity is resumed, a loop polls every hub; pausing cancels it. The lists show changes to
 * roomList or sceneList only after refreshUIs runs.
 */
package com.example.jackbot

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The app's one screen: rooms, the selected room's devices, scenes and the terminal log. It
 * joins the parts; the work itself lives in the small files that take this activity.
 */
class MainActivity : AppCompatActivity() {
    /**
     * selectRoom leaves exactly one room flagged isSelected, and onCreate selects the first room
     * when none is; the device list shows only the selected room's devices.
     */
    val roomList = mutableListOf<Room>()
    val sceneList = mutableListOf<Scene>()
    /** Hub id to the config version last pulled from that hub. */
    val hubVersions = mutableMapOf<String, Int>()
    /** Target device id to its running auto-light timeout. */
    val autoLightTimers = mutableMapOf<String, Job>()
    /**
     * Keyed by hub id. pollHubs adds enabled manual hubs and sets their addresses, and a failed
     * poll marks matching entries offline.
     */
    val hubStatuses = mutableMapOf<String, HubStatus>()
    /**
     * MainScope runs on the main dispatcher; onDestroy cancels it, which stops the poll loop,
     * pushes, timers and any other work launched into it.
     */
    val scope = MainScope()
    val consoleStream = ConsoleStreamManager()
    /** The hub whose restore or firmware file is being picked. */
    var pendingHub: HubStatus? = null

    private lateinit var roomAdapter: RoomAdapter
    private lateinit var deviceAdapter: DeviceAdapter
    private lateinit var sceneAdapter: SceneAdapter
    private lateinit var automationAdapter: AutomationListAdapter
    /**
     * The polling loop started in onResume, kept so that onPause can cancel it.
     */
    private var pollJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        roomList.addAll(DataManager.loadRooms(this))
        sceneList.addAll(DataManager.loadScenes(this))
        // Saved data may have no room selected; the first room is then selected, and an empty list
        // is left as it is.
        if (roomList.none { it.isSelected }) roomList.firstOrNull()?.isSelected = true
        RetrofitClient.init(this)
        setContentView(R.layout.activity_main)

        roomAdapter = RoomAdapter(roomList, { selectRoom(it) }, { showRoomMenu(it) })
        deviceAdapter = DeviceAdapter(emptyList(), { openDevice(it) }, { showDeviceMenu(it) })
        sceneAdapter = SceneAdapter(sceneList, { runSceneFromList(it) }, { showSceneMenu(it) })
        findViewById<RecyclerView>(R.id.rv_rooms).apply {
            layoutManager = LinearLayoutManager(this@MainActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = roomAdapter
        }
        findViewById<RecyclerView>(R.id.rv_devices).apply {
            layoutManager = LinearLayoutManager(this@MainActivity)
            adapter = deviceAdapter
        }
        findViewById<RecyclerView>(R.id.rv_scenes).apply {
            layoutManager = LinearLayoutManager(this@MainActivity)
            adapter = sceneAdapter
        }
        // Resolves a device id to its name by searching every room, giving "?" when no device
        // matches. A toggle changes the rule in place and syncs without redrawing, since the
        // switch already shows the new state; a delete removes the rule, redraws and syncs.
        automationAdapter = AutomationListAdapter(emptyList(), { id -> roomList.flatMap { it.devices }.find { it.id == id }?.name ?: "?" },
            onToggle = { rule, enabled ->
                rule.isEnabled = enabled
                triggerConfigSync()
            },
            onDelete = { device, rule ->
                device.automations?.remove(rule)
                refreshUIs()
                triggerConfigSync()
            })
        findViewById<RecyclerView>(R.id.rv_global_automations).apply {
            layoutManager = LinearLayoutManager(this@MainActivity)
            adapter = automationAdapter
        }
        setUpSettings()
        // Runs after every view is wired, so only the visibility of the root view changes while
        // the prompt is up.
        lockUntilAuthenticated(findViewById(R.id.main))
        findViewById<View>(R.id.fab_add).setOnClickListener { showAddMenu(it) }
        findViewById<View>(R.id.btn_open_monitor).setOnClickListener { showCameraGrid() }
        findViewById<View>(R.id.fab_voice).setOnClickListener { startVoiceCommand() }
        val terminal = findViewById<TextView>(R.id.tv_terminal_output)
        // The logger is called from background threads too.
        TerminalLogger.setListener { text -> runOnUiThread { terminal.text = text } }

        // The saved config is drawn first, before startInitialSync starts talking to the hubs.
        refreshUIs()
        startInitialSync()
    }

    override fun onResume() {
        super.onResume()
        // Each resume starts a new loop, and onPause cancels it, so polling runs only while the
        // screen is in front. The delay comes before pollHubs, so the first poll waits one full
        // interval of 5 s.
        pollJob = scope.launch {
            while (true) {
                delay(POLL_INTERVAL_MS)
                pollHubs()
            }
        }
    }

    override fun onPause() {
        pollJob?.cancel()
        super.onPause()
    }

    override fun onDestroy() {
        // The console stream is stopped before the scope is cancelled, and both happen before the
        // activity is torn down.
        consoleStream.stopStream()
        scope.cancel()
        super.onDestroy()
    }

    private fun selectRoom(room: Room) {
        // The check uses identity, so two rooms with equal contents are never both selected.
        roomList.forEach { it.isSelected = it === room }
        refreshUIs()
    }

    fun saveConfigLocally() {
        DataManager.saveData(this, roomList, sceneList)
    }

    fun refreshUIs() {
        roomAdapter.updateRooms(roomList)
        deviceAdapter.updateDevices(roomList.find { it.isSelected }?.devices ?: emptyList())
        sceneAdapter.updateScenes(sceneList)
        // Each device's rules are paired with that device in room and device order; two devices
        // with 2 and 1 rules give 3 rows, and null automations count as none.
        val rules = roomList.flatMap { it.devices }.flatMap { device -> device.automations.orEmpty().map { device to it } }
        automationAdapter.updateRules(rules)
        findViewById<View>(R.id.tv_empty_automations).visibility = if (rules.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Annotating this override as deprecated silences the warning for overriding the deprecated
     * platform method.
     */
    @Deprecated("Results of the pickers that pickDocument starts")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled picker, or a result without a URI, is ignored.
        if (resultCode != RESULT_OK || uri == null) return
        when (requestCode) {
            // pendingHub is set before the picker starts; if it is null, a restore or firmware
            // result is dropped.
            REQUEST_RESTORE -> pendingHub?.let { restoreHubBackup(it, uri) }
            REQUEST_OTA -> pendingHub?.let { flashHubFirmware(it, uri) }
            REQUEST_IMPORT -> importConfig(uri)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Once audio permission is granted, the voice command is started again; a denial does
        // nothing.
        if (requestCode == REQUEST_RECORD_AUDIO && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) startVoiceCommand()
    }

    companion object {
        /**
         * 5000 ms, so the hubs are polled every 5 s while the activity is resumed.
         */
        const val POLL_INTERVAL_MS = 5000L
        const val REQUEST_RECORD_AUDIO = 1
        const val REQUEST_NOTIFICATIONS = 2
        const val REQUEST_RESTORE = 3
        const val REQUEST_OTA = 4
        const val REQUEST_IMPORT = 5
    }
}
