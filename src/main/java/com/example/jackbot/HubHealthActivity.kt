/*
 * Shows the hubs passed in the launching intent under "hub_statuses" as a fixed list with a
 * detailed card for each. The adapter's callbacks lead back here. Reboot asks for confirmation,
 * then calls that hub's service on the IO dispatcher. Console only shows a toast. A reboot failure
 * returns to the main thread as a toast, while success shows nothing.
 */
package com.example.jackbot

import android.os.Bundle
import android.widget.ImageButton
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.io.IOException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HubHealthActivity : AppCompatActivity() {

    private lateinit var rvHubs: RecyclerView
    private lateinit var adapter: HubDetailedStatusAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hub_health)

        findViewById<ImageButton>(R.id.btn_back_health).setOnClickListener { finish() }

        rvHubs = findViewById(R.id.rv_hub_detailed_status)
        rvHubs.layoutManager = LinearLayoutManager(this)

        // If the extra is missing or not a List, the safe cast gives null and the screen shows an
        // empty list. The element type is not checked, which is why the unchecked warning is
        // suppressed.
        @Suppress("UNCHECKED_CAST")
        val hubs = intent.getSerializableExtra("hub_statuses") as? List<HubStatus> ?: emptyList()
        
        adapter = HubDetailedStatusAdapter(hubs, 
            onReboot = { hub -> performReboot(hub) },
            onConsole = { hub -> 
                Toast.makeText(this, "Open Console for ${hub.hubId} in Settings", Toast.LENGTH_SHORT).show()
            }
        )
        rvHubs.adapter = adapter
    }

    /**
     * Nothing is sent to the hub until REBOOT is tapped; CANCEL just closes the dialog.
     */
    private fun performReboot(hub: HubStatus) {
        AlertDialog.Builder(this)
            .setTitle("Confirm Reboot")
            .setMessage("Reboot ${hub.alias ?: hub.hubId}?")
            .setPositiveButton("REBOOT") { _, _ ->
                CoroutineScope(Dispatchers.IO).launch {
                    // Runs on the IO dispatcher off the main thread; a refused or failed reboot is
                    // shown in a toast.
                    try {
                        val response = RetrofitClient.getServiceForHub(hub.hubId).rebootHub(hub.hubId)
                        // A non-2xx reply is turned into an exception so it reaches the same catch
                        // as network errors, for example a 500 becomes "Reboot failed: HTTP 500".
                        if (!response.isSuccessful) throw IOException("HTTP ${response.code()}")
                    } catch (e: Exception) {
                        // The toast is shown after switching back to the main dispatcher, because
                        // the block is running on IO.
                        withContext(Dispatchers.Main) {
                            Toast.makeText(this@HubHealthActivity, "Reboot failed: ${e.message}", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
            .setNegativeButton("CANCEL", null)
            .show()
    }
}
