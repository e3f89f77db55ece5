package com.example.jackbot

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until the condition holds, while the app's IO threads do their part. */
fun waitUntil(what: String = "condition", condition: () -> Boolean) {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
        if (condition()) return
        Thread.sleep(10)
    }
    fail("timed out waiting for $what\n" + TerminalLogger.getAllLogs().takeLast(1500))
}

/** The text of one view in each row that a RecyclerView shows. */
fun RecyclerView.rowTexts(viewId: Int): List<String> =
    (0 until childCount).map { getChildAt(it).findViewById<TextView>(viewId).text.toString() }

fun RecyclerView.row(position: Int): View {
    shadowOf(Looper.getMainLooper()).idle()
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** A hub played by MockWebServer: each path answers what its route gives; the app is pointed at it through its saved settings. */
class FakeHub(port: Int = 0) {
    val server = MockWebServer()
    val routes = mutableMapOf<String, () -> MockResponse>()
    val requests = CopyOnWriteArrayList<RecordedRequest>()

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests += request
                return routes[request.requestUrl!!.encodedPath]?.invoke() ?: MockResponse().setResponseCode(404)
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), port)
    }

    fun answer(path: String, json: String) {
        routes[path] = { MockResponse().setBody(json) }
    }

    /** Paths that the hub takes with a plain 200. */
    fun accept(vararg paths: String) = paths.forEach { answer(it, "{}") }

    /** Ends the test's hub; the app's logger stops posting to the test's activity, which outlives it. */
    fun close() {
        TerminalLogger.setListener {}
        server.shutdown()
    }

    fun paths(path: String) = requests.filter { it.requestUrl!!.encodedPath == path }

    /** Saves the app's rooms and this hub's address, as the app's settings would. */
    fun saveAsAppHub(rooms: List<Room>, scenes: List<Scene> = emptyList()) {
        val context = RuntimeEnvironment.getApplication()
        val url = server.url("/").toString()
        DataManager.saveData(context, rooms, scenes)
        DataManager.saveBaseUrl(context, url)
        RetrofitClient.updateBaseUrl(url)
        RetrofitClient.clearServiceMap()
        // FileProvider keeps the first test's data folder in a static cache; each test has its own.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }
}

fun latestDialog(): android.app.Dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()

fun android.app.Dialog.click(viewId: Int) = findViewById<View>(viewId).performClick()

/** Picks an item of the latest list dialog, as a tap on it would. */
fun chooseItem(which: Int) {
    (latestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, which, 0)
    shadowOf(Looper.getMainLooper()).idle()
}

/** Presses the latest (or given) dialog's positive button; its listener runs through the main looper. */
fun pressPositive(dialog: android.app.Dialog = latestDialog()) {
    val button = when (dialog) {
        is androidx.appcompat.app.AlertDialog -> dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE)
        else -> (dialog as android.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE)
    }
    button.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
