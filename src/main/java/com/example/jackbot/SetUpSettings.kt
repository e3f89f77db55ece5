/*
 * Wires the settings controls once. Each switch starts from its stored value and writes it back on
 * every change. Each button opens a dialog, a screen or a document picker.
 */
package com.example.jackbot

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.SwitchCompat

/**
 * The settings part of the main screen: hub address and remote mode, app lock, hubs, health,
 * sync, and config export and import.
 */
fun MainActivity.setUpSettings() {
    // Runs once at setup. The remote switch and the hub address dialog call it again after they
    // change the stored values.
    applyHubAddress()
    findViewById<View>(R.id.tv_hub_ips).setOnClickListener { showHubAddressDialog() }
    findViewById<SwitchCompat>(R.id.switch_remote_mode).apply {
        isChecked = DataManager.isRemoteMode(context)
        setOnCheckedChangeListener { _, remote ->
            DataManager.setRemoteMode(context, remote)
            applyHubAddress()
            // Runs after the new mode is stored and applied, the same order the hub address dialog
            // uses.
            startInitialSync()
        }
    }
    findViewById<SwitchCompat>(R.id.switch_biometric_lock).apply {
        isChecked = DataManager.isBiometricLockEnabled(context)
        setOnCheckedChangeListener { _, enabled -> DataManager.setBiometricLockEnabled(context, enabled) }
    }
    findViewById<View>(R.id.btn_manage_hubs).setOnClickListener { showManageHubs() }
    findViewById<View>(R.id.btn_system_health).setOnClickListener {
        // Copying the values into an ArrayList gives putExtra a Serializable list. The opened
        // screen sees the statuses as they were at the tap.
        startActivity(Intent(this, HubHealthActivity::class.java).putExtra("hub_statuses", ArrayList(hubStatuses.values)))
    }
    findViewById<View>(R.id.btn_manual_sync).setOnClickListener { triggerConfigSync() }
    findViewById<View>(R.id.btn_export_config).setOnClickListener { exportConfig() }
    findViewById<View>(R.id.btn_import_config).setOnClickListener { pickDocument(MainActivity.REQUEST_IMPORT, "application/json") }
}
