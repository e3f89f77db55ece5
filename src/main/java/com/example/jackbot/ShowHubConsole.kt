/*
 * Each console dialog owns its own ConsoleStreamManager. The stream opens on the hub's IP and each
 * line goes into the text view. The dismiss listener stops it, so every way of closing ends the
 * stream.
 */
package com.example.jackbot

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

/**
 * One hub's live console: its log streams into the view, a typed command goes to the hub, and
 * closing stops the stream.
 */
fun MainActivity.showHubConsole(hub: HubStatus) {
    val view = layoutInflater.inflate(R.layout.dialog_hub_console, null)
    view.findViewById<TextView>(R.id.tv_console_title).text = "${getString(R.string.esp32_console_title)}: ${hub.alias ?: hub.hubId}"
    val output = view.findViewById<TextView>(R.id.tv_console_output)
    val scroll = view.findViewById<ScrollView>(R.id.console_scroll)
    val stream = ConsoleStreamManager()
    val dialog = AlertDialog.Builder(this).setView(view).setOnDismissListener { stream.stopStream() }.create()
    stream.startStream(hub.ipAddress) { line ->
        runOnUiThread {
            output.append(line + "\n")
            // The scroll is posted so it runs after the appended text has been laid out.
            scroll.post { scroll.fullScroll(View.FOCUS_DOWN) }
        }
    }
    val command = view.findViewById<EditText>(R.id.et_terminal_command)
    view.findViewById<Button>(R.id.btn_send_terminal).setOnClickListener {
        val text = command.text.toString().trim()
        if (text.isNotEmpty()) stream.sendCommand(text)
        // The field is cleared even when the text was blank and nothing was sent.
        command.setText("")
    }
    view.findViewById<Button>(R.id.btn_close_console).setOnClickListener { dialog.dismiss() }
    dialog.show()
}
