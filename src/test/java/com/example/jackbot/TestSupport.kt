package com.example.jackbot

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until the condition holds, while the app's IO threads do their part. */
fun waitUntil(what: String = "condition", condition: () -> Boolean) {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    fail("timed out waiting for $what")
}

/** The text of one view in each row that a RecyclerView shows. */
fun RecyclerView.rowTexts(viewId: Int): List<String> =
    (0 until childCount).map { getChildAt(it).findViewById<TextView>(viewId).text.toString() }

fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView
