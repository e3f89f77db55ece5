package com.example.jackbot

import android.content.Intent

/** Lets the user pick a file; MainActivity.onActivityResult takes it by its request code. */
fun MainActivity.pickDocument(requestCode: Int, type: String) {
    @Suppress("DEPRECATION")
    startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType(type), requestCode)
}
