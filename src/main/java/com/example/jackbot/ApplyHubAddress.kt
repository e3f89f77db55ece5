package com.example.jackbot

import android.widget.TextView

/**
 * Points the app at the saved local or public address of its hub, as remote mode picks, and
 * shows which one is in use.
 */
fun MainActivity.applyHubAddress() {
    val remote = DataManager.isRemoteMode(this)
    val chosen = (if (remote) DataManager.loadPublicIp(this) else DataManager.loadLocalIp(this)).trim()
    if (chosen.isNotEmpty()) {
        val url = (if (chosen.startsWith("http")) chosen else "http://$chosen").let { if (it.endsWith("/")) it else "$it/" }
        DataManager.saveBaseUrl(this, url)
        RetrofitClient.updateBaseUrl(url)
    }
    findViewById<TextView>(R.id.tv_network_status).text = "${if (remote) "Remote" else "Local"} mode: ${DataManager.loadBaseUrl(this)}"
    findViewById<TextView>(R.id.tv_hub_ips).text =
        "Local: ${DataManager.loadLocalIp(this).ifBlank { "-" }} | Public: ${DataManager.loadPublicIp(this).ifBlank { "-" }} (tap to change)"
}
