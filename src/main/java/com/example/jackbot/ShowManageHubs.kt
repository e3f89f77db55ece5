package com.example.jackbot

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The hubs the app knows, each with reboot, console, backup, restore, firmware and rename; and
 * the manual hubs, added and removed here (a removed one leaves the hub list too).
 */
fun MainActivity.showManageHubs() {
    // Shows two lists in one dialog: live hub statuses from hubStatuses and the manual hubs stored
    // by DataManager. Actions that need a file store the hub in pendingHub and open a picker with
    // a request code, so the result is handled outside this function. Removing a manual hub also
    // drops its status and refreshes the status list; adding one only saves it.
    val view = layoutInflater.inflate(R.layout.dialog_manage_hubs, null)
    // A snapshot of hubStatuses, rebuilt after each removal so a later rename redraws from the
    // current list.
    var hubs = hubStatuses.values.toList()
    view.findViewById<View>(R.id.tv_empty_hubs).visibility = if (hubs.isEmpty()) View.VISIBLE else View.GONE
    // lateinit lets the rename callback refer to the adapter it is passed into.
    lateinit var hubAdapter: HubStatusAdapter
    hubAdapter = HubStatusAdapter(hubs,
        onRebootClick = { hub ->
            AlertDialog.Builder(this).setTitle("Reboot ${hub.alias ?: hub.hubId}?")
                .setPositiveButton("Reboot") { _, _ -> scope.launch(Dispatchers.IO) { remoteRebootHub(hub) } }
                .setNegativeButton(R.string.cancel, null).show()
        },
        onConsoleClick = { showHubConsole(it) },
        onBackupClick = { hub -> scope.launch(Dispatchers.IO) { PerformHubBackup(hub, this@showManageHubs).run() } },
        onRestoreClick = { hub ->
            pendingHub = hub
            pickDocument(MainActivity.REQUEST_RESTORE, "application/json")
        },
        onOtaClick = { hub ->
            pendingHub = hub
            pickDocument(MainActivity.REQUEST_OTA, "application/octet-stream")
        },
        onRenameClick = { hub ->
            DeviceSettingsDialog.showRenameDialog(this, "Rename hub", hub.alias ?: hub.hubId) { alias ->
                DataManager.saveHubAlias(this, hub.hubId, alias)
                // The alias is saved to storage and also set on the shown status object, then the
                // list is redrawn.
                hub.alias = alias
                hubAdapter.updateHubs(hubs)
            }
        })
    view.findViewById<RecyclerView>(R.id.rv_hub_status).apply {
        layoutManager = LinearLayoutManager(this@showManageHubs)
        adapter = hubAdapter
    }

    // A mutable copy that is edited here and written back in full after each add or remove.
    val manualHubs = DataManager.loadManualHubs(this).toMutableList()
    lateinit var manualAdapter: ManualHubAdapter
    manualAdapter = ManualHubAdapter(manualHubs) { hub ->
        manualHubs.remove(hub)
        DataManager.saveManualHubs(this, manualHubs)
        manualAdapter.notifyDataSetChanged()
        // Dropping the status as well takes the removed manual hub off the status list.
        hubStatuses.remove(hub.hubId)
        hubs = hubStatuses.values.toList()
        hubAdapter.updateHubs(hubs)
    }
    view.findViewById<RecyclerView>(R.id.rv_manual_hubs).apply {
        layoutManager = LinearLayoutManager(this@showManageHubs)
        adapter = manualAdapter
    }
    val field = { id: Int -> view.findViewById<EditText>(id) }
    view.findViewById<Button>(R.id.btn_add_manual_hub).setOnClickListener {
        val hubId = field(R.id.et_new_hub_id).text.toString().trim()
        val local = field(R.id.et_new_hub_local).text.toString().trim()
        val public = field(R.id.et_new_hub_public).text.toString().trim()
        // An ID plus at least one address is required; either address alone is enough.
        if (hubId.isEmpty() || (local.isEmpty() && public.isEmpty())) {
            Toast.makeText(this, "A hub needs an ID and an address", Toast.LENGTH_SHORT).show()
            return@setOnClickListener
        }
        // A blank or non-numeric port falls back to 80. For example, "8080" stays 8080 and "abc"
        // becomes 80.
        manualHubs.add(ManualHub(hubId, local, field(R.id.et_new_hub_local_port).text.toString().toIntOrNull() ?: 80,
            public, field(R.id.et_new_hub_public_port).text.toString().toIntOrNull() ?: 80))
        DataManager.saveManualHubs(this, manualHubs)
        manualAdapter.notifyDataSetChanged()
        // The inputs clear only after a successful add; a rejected add keeps what was typed.
        listOf(R.id.et_new_hub_id, R.id.et_new_hub_local, R.id.et_new_hub_local_port, R.id.et_new_hub_public, R.id.et_new_hub_public_port)
            .forEach { field(it).setText("") }
    }
    AlertDialog.Builder(this).setView(view).setPositiveButton(R.string.close, null).show()
}
