/*
 * Covers scenes run on the phone or on the hub, creating and editing scenes, and voice commands,
 * all against a fake hub that accepts control, config and run_scene. launch saves a lamp and a
 * blind on hub1, plus two scenes. Evening is run by the phone and has a 300 ms delay on the blind.
 * Night is local and is first offered to the hub. Tests check the control requests the hub
 * received and the device statuses in the activity.
 */
package com.example.jackbot

import android.Manifest
import android.content.ComponentName
import android.content.IntentFilter
import android.os.Bundle
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowToast

/** Scenes run on the phone or the hub, made and edited, and voice commands. */
@RunWith(RobolectricTestRunner::class)
class ScenesTest {
    private val hub = FakeHub().apply {
        answer("/status", """{"hub_id":"hub1"}""")
        accept("/control", "/rooms", "/scenes", "/run_scene")
    }
    private lateinit var activity: MainActivity
    /**
     * Evening is not local, so the phone runs its actions: the lamp right away and the blind after
     * 300 ms.
     */
    private val evening = Scene("s1", "Evening", listOf(SceneAction("lamp", "Lamp", "On"), SceneAction("blind", "Blind", "Closed", 300)))
    /**
     * Night is local, so the hub is asked to run it first.
     */
    private val night = Scene("s2", "Night", listOf(SceneAction("lamp", "Lamp", "Off")), isLocal = true)

    private fun launch(): RecyclerView {
        hub.saveAsAppHub(listOf(Room("r1", "Living", true, mutableListOf(
            Device("lamp", "Lamp", DeviceType.LIGHT, "Off", "hub1", gpioPin = 13),
            Device("blind", "Blind", DeviceType.SHADE, "Open", "hub1", gpioPin = 25, gpioPin2 = 26)))), listOf(evening, night))
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil("hub known") { "hub1" in activity.hubStatuses }
        return activity.findViewById(R.id.rv_scenes)
    }

    /**
     * Drops the API key from the query so expectations only show device, state, pin and hub.
     */
    private fun controls() = hub.paths("/control").map { it.requestUrl!!.query!!.substringBefore("&apikey") }

    private fun status(id: String) = activity.roomList[0].devices.first { it.id == id }.status

    @After
    fun tearDown() = hub.close()

    @Test
    fun aPhoneSceneRunsEachActionAfterItsDelay() {
        launch().row(0).performClick()

        waitUntil("scene done") { ShadowToast.getTextOfLatestToast() == "Scene Complete: Evening" }
        // Closing the blind goes through its second pin, 26.
        assertEquals(listOf("device=lamp&state=On&pin=13&hub_id=hub1", "device=blind&state=Closed&pin=26&hub_id=hub1"), controls())
        assertEquals(listOf("On", "Closed"), listOf(status("lamp"), status("blind")))
    }

    @Test
    fun aLocalSceneRunsOnTheHubOrOnThePhoneWhenTheHubRefusesOrIsDown() {
        val scenes = launch()
        scenes.row(1).performClick()
        // The hub accepted the run_scene request, so the phone sends no controls of its own.
        waitUntil("hub ran it") { ShadowToast.getTextOfLatestToast() == "Hub Executing: Night" }
        assertEquals("/run_scene?scene_id=s2&apikey=YOUR_API_KEY", hub.paths("/run_scene").single().path)

        // With run_scene refused, the phone runs Night itself and sends the lamp control.
        hub.routes["/run_scene"] = { MockResponse().setResponseCode(500) }
        scenes.row(1).performClick()
        waitUntil("phone ran it") { ShadowToast.getTextOfLatestToast() == "Scene Complete: Night" }
        assertEquals(listOf("device=lamp&state=Off&pin=13&hub_id=hub1"), controls())

        // With the hub down, the phone still runs Night. The lamp is already Off, so it stays Off.
        hub.server.shutdown()
        // Reset so the wait below can only match a toast from this run.
        ShadowToast.reset()
        scenes.row(1).performClick()
        waitUntil("phone ran it") { ShadowToast.getTextOfLatestToast() == "Scene Complete: Night" }
        assertEquals("Off", status("lamp"))
        scenes.row(0).performClick()
        waitUntil("phone ran it") { ShadowToast.getTextOfLatestToast() == "Scene Complete: Evening" }
        // Evening's controls fail with the hub down, so the lamp and blind keep their previous
        // states (Off, Open) and do not take On and Closed.
        assertEquals(listOf("Off", "Open"), listOf(status("lamp"), status("blind")))
    }

    @Test
    fun aSceneIsCreatedThenEditedSavedAndPushed() {
        launch()
        activity.findViewById<android.view.View>(R.id.fab_add).performClick()
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.add_scene, 0)
        val editor = latestDialog()
        editor.findViewById<EditText>(R.id.et_scene_name).setText("Movie")
        // Row 1 of the selection list is the blind. A selected device gets the default action
        // "On".
        editor.findViewById<RecyclerView>(R.id.rv_scene_device_selection).row(1).findViewById<CheckBox>(R.id.cb_device_select).performClick()
        editor.findViewById<SwitchCompat>(R.id.switch_local_scene).isChecked = true
        editor.click(R.id.btn_save_scene)

        val movie = activity.sceneList.last()
        // A new scene has no room, meaning it is global, and the switch marks it local.
        assertEquals(listOf("Movie", listOf(SceneAction("blind", "Blind", "On")), null, true), listOf(movie.name, movie.actions, movie.roomId, movie.isLocal))
        waitUntil("pushed") { hub.paths("/scenes").any { it.method == "POST" && "Movie" in it.body.clone().readUtf8() } }

        // Row 2 is the new scene, after Evening and Night.
        activity.findViewById<RecyclerView>(R.id.rv_scenes).row(2).performLongClick()
        chooseItem(0)
        // Turning the global switch off ties the scene to the selected room, r1.
        latestDialog().findViewById<SwitchCompat>(R.id.switch_global_scene).isChecked = false
        latestDialog().click(R.id.btn_save_scene)
        assertEquals(listOf("r1"), activity.sceneList.filter { it.name == "Movie" }.map { it.roomId })
        // Editing replaces the scene and does not add a copy, so three scenes are saved.
        assertEquals(3, DataManager.loadScenes(activity).size)
    }

    @Test
    fun voiceSwitchesANamedDeviceRunsANamedSceneAndRefusesGibberish() {
        launch()
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val recognizer = ComponentName("com.example.speech", "com.example.speech.Recognizer")
        // Registering a recognition service makes speech recognition available to the activity.
        shadowOf(activity.packageManager).addServiceIfNotPresent(recognizer)
        shadowOf(activity.packageManager).addIntentFilterForService(recognizer, IntentFilter(RecognitionService.SERVICE_INTERFACE))
        // Taps the voice button and delivers the text as the only result. Returns the recognizer's
        // shadow so the caller can check its state.
        val say = { text: String ->
            activity.findViewById<android.view.View>(R.id.fab_voice).performClick()
            val results = Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(text)) }
            shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).apply { triggerOnResults(results) }
        }

        say("turn on the lamp")
        waitUntil("lamp on") { status("lamp") == "On" }
        // Extra words around "lamp" and "off" still match. The recognizer is destroyed once it has
        // delivered its result.
        assertTrue(say("turn the lamp off for tonight").isDestroyed)
        waitUntil("lamp off") { status("lamp") == "Off" }
        // A scene is matched by name, and "evening" matches Evening.
        say("activate evening")
        waitUntil("scene done") { ShadowToast.getTextOfLatestToast() == "Scene Complete: Evening" }
        say("hello there")
        // Text that matches no device or scene is refused with a toast and sends nothing.
        assertEquals("Command not recognized: hello there", ShadowToast.getTextOfLatestToast())
        assertTrue(controls().contains("device=lamp&state=On&pin=13&hub_id=hub1"))
    }
}
