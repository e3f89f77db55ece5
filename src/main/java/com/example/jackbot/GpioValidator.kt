package com.example.jackbot

object GpioValidator {

    enum class ValidationResult {
        SAFE,                  // Safe to use
        WARNING_STRAPPING,     // Use with caution (may cause boot glitches)
        WARNING_SERIAL,        // Debugging pins (may cause spam)
        DANGER_RESERVED,       // DO NOT USE (Crashes ESP32)
        INVALID_INPUT_ONLY     // Cannot be used as output
    }

    /**
     * Analyzes the GPIO pin and returns the safety status.
     */
    fun validate(pin: Int?): ValidationResult {
        // No pin assigned counts as SAFE, so getMessage gives no warning for it.
        if (pin == null) return ValidationResult.SAFE

        // The branches do not overlap, so their order does not change the result.
        return when (pin) {
            // --- DANGEROUS / RESERVED (SPI Flash on ESP32 Dev Module) ---
            // GPIO 6-11 are connected to the SPI flash chip. Using them crashes the board.
            in 6..11 -> ValidationResult.DANGER_RESERVED

            // --- INPUT ONLY (No Internal Pull-ups/Pull-downs) ---
            34, 35, 36, 39 -> ValidationResult.INVALID_INPUT_ONLY

            // --- STRONG STRAPPING PINS (High Risk of Relay Glitches) ---
            // GPIO 0 (Boot): Low = Flash Mode, High = Normal. Relay toggle often crashes boot.
            // GPIO 2 (Boot): Must be Low/Float for normal boot. Often connected to onboard LED.
            // GPIO 5 (Boot): Outputs PWM at boot. Keep high for normal operation.
            // GPIO 12 (Boot): Sets flash voltage. Must be Low at boot. Relay might cause high.
            // GPIO 15 (Boot): Outputs PWM at boot. Can silence debug logs if forced low.
            // (Use these for buttons instead)
            0, 2, 5, 12, 15 -> ValidationResult.WARNING_STRAPPING

            // --- SERIAL / DEBUG PINS (Toggling causes log spam) ---
            // GPIO 1 (TX) and 3 (RX). Often used for serial communication.
            // Toggling them creates noise but usually won't crash the ESP32.
            1, 3 -> ValidationResult.WARNING_SERIAL
            
            // Standard safe pins
            else -> ValidationResult.SAFE
        }
    }

    /**
     * SAFE maps to null, which means there is no warning to show.
     */
    fun getMessage(result: ValidationResult): String? {
        return when (result) {
            ValidationResult.DANGER_RESERVED -> "Pin is reserved for SPI Flash. Using it WILL crash the ESP32!"
            ValidationResult.INVALID_INPUT_ONLY -> "Pin is Input-Only. It cannot drive a relay or output."
            ValidationResult.WARNING_STRAPPING -> "Strapping Pin: May cause glitches or boot failure if connected to a relay."
            ValidationResult.WARNING_SERIAL -> "Serial Pin: Will toggle rapidly during boot/debug. Relay may click."
            else -> null
        }
    }
    
    /**
     * Returns a list of recommended pins.
     */
    fun getRecommendedPins(): List<Int> {
        // None of these hit a warning branch in validate, so each validates as SAFE.
        return listOf(13, 16, 17, 18, 19, 21, 22, 23, 25, 26, 27, 32, 33)
    }
}
