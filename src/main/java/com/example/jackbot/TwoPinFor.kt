package com.example.jackbot

/**
 * The pin of a two-pin device (shade, lock) for its first or second direction, swapped when the
 * motor is inverted.
 */
fun twoPinFor(device: Device, firstDirection: Boolean): Int? =
    if (firstDirection != device.isMotorInverted) device.gpioPin else device.gpioPin2
