/*
 * Hides the given view and shows the platform biometric prompt when the lock setting is on.
 * Success shows the view again, while the cancel button or any authentication error finishes the
 * activity.
 */
package com.example.jackbot

import android.hardware.biometrics.BiometricPrompt
import android.os.Build
import android.os.CancellationSignal
import android.view.View

/**
 * With the app lock on, the content stays hidden until a biometric prompt succeeds; cancelling
 * it closes the app.
 */
fun MainActivity.lockUntilAuthenticated(content: View) {
    // This BiometricPrompt class exists only from API 28 (P), so on older devices, or with the
    // setting off, the content is left visible.
    if (!DataManager.isBiometricLockEnabled(this) || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
    // INVISIBLE hides the content but keeps its layout space, so nothing moves when it reappears.
    content.visibility = View.INVISIBLE
    BiometricPrompt.Builder(this)
        .setTitle(getString(R.string.app_name))
        .setSubtitle(getString(R.string.biometric_lock_label))
        .setNegativeButton(getString(R.string.cancel), mainExecutor) { _, _ -> finish() }
        .build()
        .authenticate(CancellationSignal(), mainExecutor, object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult?) {
                content.visibility = View.VISIBLE
            }

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
                finish()
            }
        })
}
