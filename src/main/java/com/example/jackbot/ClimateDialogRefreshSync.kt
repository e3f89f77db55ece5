/*
 * Refreshes the activity's UIs, starts a config sync, and only then dismisses the dialog.
 */
package com.example.jackbot

import androidx.appcompat.app.AlertDialog

class ClimateDialogRefreshSync(
    private val activity: MainActivity,
    private val dialog: AlertDialog
) {
    fun execute() {
        activity.refreshUIs()
        activity.triggerConfigSync()
        dialog.dismiss()
    }
}
