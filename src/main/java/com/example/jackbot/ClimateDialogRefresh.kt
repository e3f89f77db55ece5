/*
 * Refreshes the activity's UIs first, then dismisses the given dialog.
 */
package com.example.jackbot

import androidx.appcompat.app.AlertDialog

class ClimateDialogRefresh(
    private val activity: MainActivity,
    private val dialog: AlertDialog
) {
    fun execute() {
        activity.refreshUIs()
        dialog.dismiss()
    }
}
