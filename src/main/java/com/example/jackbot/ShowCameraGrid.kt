/*
 * Collects the CCTV devices from every room into a two-column grid inside a full-screen dialog.
 */
package com.example.jackbot

import android.app.Dialog
import android.widget.Button
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Every camera's stream at once, one player each; closing releases them all. */
fun MainActivity.showCameraGrid() {
    val grid = Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    grid.setContentView(R.layout.activity_camera_grid)
    val adapter = CameraGridAdapter(roomList.flatMap { it.devices }.filter { it.type == DeviceType.CCTV })
    grid.findViewById<RecyclerView>(R.id.rv_camera_grid).apply {
        layoutManager = GridLayoutManager(this@showCameraGrid, 2)
        this.adapter = adapter
    }
    // Releasing in the dismiss listener covers the close button and every other way the dialog can
    // be dismissed.
    grid.setOnDismissListener { adapter.releaseAll() }
    grid.findViewById<Button>(R.id.btn_close_grid).setOnClickListener { grid.dismiss() }
    grid.show()
}
