/*
 * Buttons and learning fields are bound through property references, so reads and writes go
 * straight to the device. Saving the learning fields hides the panel again and syncs the config.
 */
package com.example.jackbot

import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import kotlin.reflect.KMutableProperty0

/**
 * A remote whose every button sends the device's code for it; the settings button shows the
 * learning fields, and their save button stores them on the device.
 */
fun MainActivity.showIrRemote(
    device: Device,
    layoutId: Int,
    buttons: Map<Int, KMutableProperty0<String?>>,
    learning: Map<Int, KMutableProperty0<String?>>,
    ids: IntArray
) {
    // Destructures in a fixed order: settings button, learning panel, save button, close button.
    // An array with fewer than four ids throws here.
    val (settingsId, learningId, saveId, closeId) = ids.toList()
    val view = layoutInflater.inflate(layoutId, null)
    val dialog = AlertDialog.Builder(this).setTitle(device.name).setView(view).create()
    buttons.forEach { (buttonId, code) ->
        view.findViewById<Button>(buttonId).setOnClickListener {
            // code.get() reads the property at tap time, so a code saved a moment ago is the one
            // sent.
            if (!sendIrCode(device, code.get())) Toast.makeText(this, "No IR code learned for this button", Toast.LENGTH_SHORT).show()
        }
    }
    val learningLayout = view.findViewById<View>(learningId)
    view.findViewById<Button>(settingsId).setOnClickListener {
        // The fields are refilled from the device on each toggle, so they show stored codes, not
        // unsaved edits.
        IrFields.fill(view, learning)
        learningLayout.visibility = if (learningLayout.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }
    view.findViewById<Button>(saveId).setOnClickListener {
        IrFields.store(view, learning)
        learningLayout.visibility = View.GONE
        triggerConfigSync()
        Toast.makeText(this, "IR codes saved", Toast.LENGTH_SHORT).show()
    }
    view.findViewById<Button>(closeId).setOnClickListener { dialog.dismiss() }
    dialog.show()
}
