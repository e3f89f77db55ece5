/*
 * Builds two edit dialogs on one shared layout: a full settings form for a device and a name-only
 * rename form. showDeviceSettings fills the form from the Device and shows pin fields and labels
 * by device type. It keeps the ID following the first pin while the two match, and lists hubs in a
 * spinner. Its save button checks the input with GpioValidator, then passes the values to onSave
 * at once, after a warning is accepted, or not at all. showRenameDialog hides the ID and pin
 * fields of the same layout and passes any non-blank name to onConfirm.
 */
package com.example.jackbot

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.isVisible

object DeviceSettingsDialog {

    fun showDeviceSettings(
        context: Context,
        device: Device,
        availableHubs: List<String>,
        onSave: (newName: String, newId: String, newPin: Int?, newPin2: Int?, isMotorInverted: Boolean, isDimmer: Boolean, hubId: String) -> Unit
    ) {
        val builder = AlertDialog.Builder(context, androidx.appcompat.R.style.Theme_AppCompat_Dialog_Alert)
        builder.setTitle(context.getString(R.string.save_settings))

        val view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_text, null)
        val etName = view.findViewById<EditText>(R.id.edit_text_name)
        val etId = view.findViewById<EditText>(R.id.edit_text_id)
        val etPin = view.findViewById<AutoCompleteTextView>(R.id.edit_text_pin)
        val tvLabelPin = view.findViewById<TextView>(R.id.tv_label_pin)
        val spinnerHub = view.findViewById<Spinner>(R.id.spinner_hub_selection)
        
        // Dual Pin / Shade / Lock / Sensor extension
        val layoutShade = view.findViewById<View>(R.id.layout_shade_extension)
        val etPin2 = view.findViewById<AutoCompleteTextView>(R.id.edit_text_pin2)
        val switchInvert = view.findViewById<SwitchCompat>(R.id.switch_invert_motor)

        // Light Mode extension
        val layoutLightMode = view.findViewById<View>(R.id.layout_light_mode_selection)
        val rgLightMode = view.findViewById<RadioGroup>(R.id.rg_light_mode)
        val rbRelay = view.findViewById<RadioButton>(R.id.rb_relay_mode)
        val rbPwm = view.findViewById<RadioButton>(R.id.rb_pwm_mode)

        // Only lights show the relay/PWM choice, with the checked button taken from isDimmer;
        // rbPwm is still read on save for every device type.
        if (device.type == DeviceType.LIGHT) {
            layoutLightMode.isVisible = true
            if (device.isDimmer) rbPwm.isChecked = true else rbRelay.isChecked = true
        }

        // Show dual pins and specific labels for Shade, Lock, and Sensor
        if (device.type == DeviceType.SHADE || device.type == DeviceType.DOOR_LOCK || device.type == DeviceType.SENSOR) {
            layoutShade.isVisible = true
            val tvLabelPin2 = view.findViewById<TextView>(R.id.tv_label_pin2)
            
            // Shades and locks relabel both pin fields and the switch. Sensors relabel the pins
            // and hide the invert switch, though the switch's checked state is still loaded from
            // the device below.
            when (device.type) {
                DeviceType.SHADE -> {
                    tvLabelPin.text = context.getString(R.string.open_pin_label)
                    tvLabelPin2.text = context.getString(R.string.close_pin_label)
                    switchInvert.text = context.getString(R.string.invert_motor_label)
                }
                DeviceType.DOOR_LOCK -> {
                    tvLabelPin.text = context.getString(R.string.lock_pin_label)
                    tvLabelPin2.text = context.getString(R.string.unlock_pin_label)
                    switchInvert.text = context.getString(R.string.invert_logic_label)
                }
                DeviceType.SENSOR -> {
                    tvLabelPin.text = context.getString(R.string.sensor_tx_pin_label)
                    tvLabelPin2.text = context.getString(R.string.sensor_rx_pin_label)
                    switchInvert.isVisible = false
                }
                else -> {}
            }
            // A null second pin shows as an empty field, which toIntOrNull turns back into null on
            // save.
            etPin2.setText(device.gpioPin2?.toString() ?: "")
            switchInvert.isChecked = device.isMotorInverted
        }

        etName.setText(device.name)
        etId.setText(device.id)
        etPin.setText(device.gpioPin?.toString() ?: "")

        // Automatically update ID when Pin1 changes if the ID mirrors the GPIO pin
        var mirroredPin = device.gpioPin?.toString()
        // Example: pin 4 with ID "4". Clearing the pin leaves the ID alone. Typing "1" finds the
        // ID equal to mirroredPin "4", so the ID becomes "1". Typing "12" then finds "1" equal to
        // the new mirroredPin, so the ID becomes "12". An ID the user typed by hand stops matching
        // and is left as it is.
        etPin.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val newPin = s.toString()
                // Blank pin text is skipped, so clearing the pin never clears the ID. mirroredPin
                // keeps its old value, so the next pin typed still replaces the ID.
                if (newPin.isNotBlank()) {
                    val currentId = etId.text.toString()
                    // Update ID if it was previously empty or mapped to the old pin
                    if (currentId.isBlank() || currentId == mirroredPin) {
                        etId.setText(newPin)
                        mirroredPin = newPin
                    }
                }
            }
        })

        // Setup Hub Spinner
        val hubsList = availableHubs.toMutableList()
        // An empty hub list gets the single entry "active_main", which is also the default
        // selection for a device with no hub.
        if (hubsList.isEmpty()) {
            hubsList.add("active_main")
        }
        // A device whose hub is missing from the available list has that hub appended, so its
        // current assignment stays selectable.
        if (device.hubId != null && !hubsList.contains(device.hubId)) {
            hubsList.add(device.hubId!!)
        }
        
        val hubAdapterSpinner = ArrayAdapter(context, android.R.layout.simple_spinner_item, hubsList)
        hubAdapterSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerHub.adapter = hubAdapterSpinner
        
        // indexOf returns -1 when the looked-up hub is absent. For example, with hubs ["hubA"] and
        // a null hubId, "active_main" is not found, so the first entry (index 0) is selected.
        val initialHubIndex = hubsList.indexOf(device.hubId ?: "active_main").coerceAtLeast(0)
        spinnerHub.setSelection(initialHubIndex)

        // Setup Autocomplete with recommended GPIO pins
        val gpioSuggestions = GpioValidator.getRecommendedPins().map { it.toString() }
        // Both pin fields share one adapter of recommended pins. These are suggestions only, and
        // any typed number is accepted into the field.
        val adapter = ArrayAdapter(context, android.R.layout.simple_dropdown_item_1line, gpioSuggestions)
        etPin.setAdapter(adapter)
        etPin2.setAdapter(adapter)

        // Show dropdown on focus when the field is empty
        val focusListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus && (v as AutoCompleteTextView).text.isEmpty()) {
                v.showDropDown()
            }
        }
        etPin.onFocusChangeListener = focusListener
        etPin2.onFocusChangeListener = focusListener
        
        // Show dropdown on click even if hasFocus is already true
        etPin.setOnClickListener { etPin.showDropDown() }
        etPin2.setOnClickListener { etPin2.showDropDown() }

        builder.setView(view)
        builder.setPositiveButton(context.getString(R.string.save_settings), null) // Set to null initially to override
        builder.setNegativeButton(context.getString(R.string.cancel), null)

        val dialog = builder.create()
        // getButton is called only after show(), once the dialog has shown its buttons. The
        // listener set next replaces the default handler, which would otherwise dismiss the dialog
        // on every click.
        dialog.show()

        // Override Positive Button to prevent auto-dismissal on invalid input (e.g. warnings)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            val newName = etName.text.toString()
            val newId = etId.text.toString()
            // Empty or non-numeric pin text becomes null, and that null is what
            // GpioValidator.validate receives.
            val newPinInt = etPin.text.toString().toIntOrNull()
            val newPin2Int = etPin2.text.toString().toIntOrNull()
            val isMotorInverted = switchInvert.isChecked
            val isDimmer = rbPwm.isChecked
            val hubId = spinnerHub.selectedItem.toString()

            // Returning from here keeps the dialog open with the user's input intact, because the
            // default dismiss handler was replaced.
            if (newName.isBlank() || newId.isBlank()) {
                Toast.makeText(context, "Name and ID cannot be empty", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Validate GPIO assignments
            val res1 = GpioValidator.validate(newPinInt)
            val res2 = GpioValidator.validate(newPin2Int)
            
            // Checks run from most to least severe. A reserved or input-only result on either pin
            // blocks saving outright, with no option to proceed, before any softer warning is
            // considered.
            if (res1 == GpioValidator.ValidationResult.DANGER_RESERVED || res2 == GpioValidator.ValidationResult.DANGER_RESERVED) {
                AlertDialog.Builder(context)
                    .setTitle("CRITICAL ERROR")
                    .setMessage(context.getString(R.string.gpio_restricted_error))
                    .setPositiveButton("OK", null)
                    .show()
                return@setOnClickListener
            }

            if (res1 == GpioValidator.ValidationResult.INVALID_INPUT_ONLY || res2 == GpioValidator.ValidationResult.INVALID_INPUT_ONLY) {
                AlertDialog.Builder(context)
                    .setTitle("INVALID PIN")
                    .setMessage(context.getString(R.string.gpio_input_only_error))
                    .setPositiveButton("OK", null)
                    .show()
                return@setOnClickListener
            }

            // Only shades and door locks have their second pin checked for warnings. For other
            // types, a non-SAFE second pin passes unless it hit one of the blocking results above.
            val isDualPin = device.type == DeviceType.SHADE || device.type == DeviceType.DOOR_LOCK

            if (res1 != GpioValidator.ValidationResult.SAFE || (isDualPin && res2 != GpioValidator.ValidationResult.SAFE)) {
                // When both pins produce warnings, only the first pin's message is shown.
                val warningMsg = when {
                    res1 != GpioValidator.ValidationResult.SAFE -> GpioValidator.getMessage(res1)
                    else -> GpioValidator.getMessage(res2)
                }

                AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.gpio_warning_title))
                    .setMessage(warningMsg)
                    .setPositiveButton(context.getString(R.string.proceed)) { _, _ ->
                        onSave(newName, newId, newPinInt, newPin2Int, isMotorInverted, isDimmer, hubId)
                        // The main dialog closes only through Proceed. Cancelling the warning
                        // leaves the form open so the pins can be edited.
                        dialog.dismiss()
                    }
                    .setNegativeButton(context.getString(R.string.cancel), null)
                    .show()
                
                // Keep the original dialog open until the warning is handled or cancelled
            } else {
                // No warning applies here, so the values are saved and the dialog closes without a
                // prompt.
                onSave(newName, newId, newPinInt, newPin2Int, isMotorInverted, isDimmer, hubId)
                dialog.dismiss()
            }
        }
    }

    fun showRenameDialog(
        context: Context,
        title: String,
        currentName: String,
        onConfirm: (newName: String) -> Unit
    ) {
        val builder = AlertDialog.Builder(context, androidx.appcompat.R.style.Theme_AppCompat_Dialog_Alert)
        builder.setTitle(title)

        // Reuses the settings layout and hides its ID and pin views, leaving only the name field.
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_text, null)
        val etName = view.findViewById<EditText>(R.id.edit_text_name)
        
        // Minimal settings for rename
        view.findViewById<View>(R.id.tv_label_id).isVisible = false
        view.findViewById<View>(R.id.edit_text_id).isVisible = false
        view.findViewById<View>(R.id.tv_instruction_id).isVisible = false
        view.findViewById<View>(R.id.tv_label_pin).isVisible = false
        view.findViewById<View>(R.id.edit_text_pin).isVisible = false

        etName.setText(currentName)

        builder.setView(view)
        // This uses the builder's normal listener, so the dialog closes on every click. A blank
        // name closes it without calling onConfirm.
        builder.setPositiveButton(context.getString(R.string.save_settings)) { _, _ ->
            val newName = etName.text.toString()
            if (newName.isNotBlank()) {
                onConfirm(newName)
            }
        }
        builder.setNegativeButton(context.getString(R.string.cancel), null)
        builder.show()
    }
}
