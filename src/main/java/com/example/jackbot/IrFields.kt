package com.example.jackbot

import android.view.View
import android.widget.EditText
import kotlin.reflect.KMutableProperty0

/** The IR learning fields of a remote's dialog, each bound to one of the device's codes. */
object IrFields {
    /** Shows each learned code in its field (field id to the device's code). */
    fun fill(view: View, fields: Map<Int, KMutableProperty0<String?>>) {
        fields.forEach { (id, code) -> view.findViewById<EditText>(id).setText(code.get() ?: "") }
    }

    /** Stores what the fields hold on the device; an empty field forgets its code. */
    fun store(view: View, fields: Map<Int, KMutableProperty0<String?>>) {
        fields.forEach { (id, code) -> code.set(view.findViewById<EditText>(id).text.toString().trim().ifBlank { null }) }
    }
}
