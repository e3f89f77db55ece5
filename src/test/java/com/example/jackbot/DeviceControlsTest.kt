/*
 * Drives each kind of device control through MainActivity's list and dialogs, then checks two
 * things: the control requests the fake hub received and the device state the activity keeps. Each
 * test calls launch first. It saves one room holding the given devices as the app's hub data,
 * starts the activity and waits until hub1 answers its status check. Controls are compared by path
 * and query, with the API key cut off. Config pushes are counted as POSTs to /rooms.
 */
package com.example.jackbot

import android.app.TimePickerDialog
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

/** Each device control, through MainActivity, against a hub played by MockWebServer. */
@RunWith(RobolectricTestRunner::class)
class DeviceControlsTest {
    /**
     * The hub answers /status with hub1 and accepts /control, /rooms, /scenes and /invert. Every
     * test can therefore send controls and push config without setting up its own routes.
     */
    private val hub = FakeHub().apply {
        answer("/status", """{"hub_id":"hub1"}""")
        accept("/control", "/rooms", "/scenes", "/invert")
    }
    /**
     * Set by launch, so tests must call launch before touching it.
     */
    private lateinit var activity: MainActivity

    /**
     * The room is marked selected so its devices fill rv_devices. Waiting for hub1 in hubStatuses
     * means the initial status check has finished before the test starts clicking.
     */
    private fun launch(vararg devices: Device): RecyclerView {
        hub.saveAsAppHub(listOf(Room("r1", "Living", true, devices.toMutableList())))
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil("hub known") { "hub1" in activity.hubStatuses }
        return activity.findViewById(R.id.rv_devices)
    }

    /**
     * Keeps only the query up to "&apikey", so expectations read like
     * "device=dim&state=DIM:127&pin=18&hub_id=hub1" and stay the same whatever the key is.
     */
    private fun controls() = hub.paths("/control").map { it.requestUrl!!.query!!.substringBefore("&apikey") }

    /**
     * Clones the body before reading it, so repeated polls inside waitUntil can read the same
     * recorded request again.
     */
    private fun pushedRooms() = hub.paths("/rooms").filter { it.method == "POST" }.map { it.body.clone().readUtf8() }

    @After
    fun tearDown() = hub.close()

    @Test
    fun dimmerSendsThePwmOfTheReleasedBrightnessThenSyncs() {
        // A tap on a dimmer row opens the brightness dialog, not a plain toggle.
        launch(Device("dim", "Dimmer", DeviceType.LIGHT, "On", "hub1", gpioPin = 18, isDimmer = true)).row(0).performClick()
        val seekBar = latestDialog().findViewById<SeekBar>(R.id.sb_brightness)
        // Only releasing the bar sends anything, so each percent is followed by
        // onStopTrackingTouch. The wait expects one config push per release: 50 / 50 = 1 push
        // after the first, 100 / 50 = 2 after the second.
        listOf(50, 100).forEach { percent ->
            seekBar.progress = percent
            shadowOf(seekBar).onSeekBarChangeListener.onStopTrackingTouch(seekBar)
            waitUntil("config sync") { pushedRooms().size == percent / 50 }
        }

        // The PWM is the percent scaled to 255 and truncated: 50 gives 127 (from 127.5) and 100
        // gives 255. Each value goes out on the device's pin 18.
        assertEquals(listOf(127, 255).map { "device=dim&state=DIM:$it&pin=18&hub_id=hub1" }, controls())
        assertEquals(100, activity.roomList[0].devices[0].brightness)
    }

    @Test
    fun climateStepsTheSetPointSendsLearnedCodesAndSavesTheStatus() {
        // Only the plus button has a learned IR code (0xA1). The minus button has none.
        launch(Device("ac", "A/C", DeviceType.CLIMATE, "Off", "hub1", irCodePlus = "0xA1")).row(0).performClick()
        val dialog = latestDialog()
        // Plus, minus, plus leaves a net one step up, which the check below reads back as 16.5.
        dialog.click(R.id.btn_temp_plus)
        dialog.click(R.id.btn_temp_minus)
        dialog.click(R.id.btn_temp_plus)
        dialog.findViewById<EditText>(R.id.et_ir_on).setText("0xB2")
        dialog.click(R.id.btn_climate_on)
        dialog.click(R.id.btn_save_climate)

        waitUntil("dialog closed") { !dialog.isShowing }
        val ac = activity.roomList[0].devices[0]
        // The code typed into et_ir_on is stored on the device when the dialog is saved.
        assertEquals(listOf(16.5f, "On", "0xB2"), listOf(ac.targetTemp, ac.status, ac.irCodeOn))
        waitUntil("status sent") { "device=ac&state=On&hub_id=hub1" in controls() }
        // Two IR sends match the two plus presses. The minus press sends nothing because it has no
        // code.
        assertEquals(2, controls().count { it == "device=ac&state=IR:0xA1&hub_id=hub1" })
    }

    @Test
    fun shadeOpensThroughTheSecondPinWhenItsMotorIsInverted() {
        // The motor is inverted, so opening goes out on gpioPin2 (26) instead of gpioPin (25).
        launch(Device("blind", "Blind", DeviceType.SHADE, "Closed", "hub1", gpioPin = 25, gpioPin2 = 26, isMotorInverted = true)).row(0).performClick()
        val dialog = latestDialog()
        dialog.click(R.id.btn_shade_open)

        waitUntil("dialog closed") { !dialog.isShowing }
        // The row text must show the new status once the dialog closes.
        assertEquals(listOf("device=blind&state=Open&pin=26&hub_id=hub1"), controls())
        assertEquals(listOf("Open"), activity.findViewById<RecyclerView>(R.id.rv_devices).rowTexts(R.id.tv_device_status))
    }

    @Test
    fun doorLockUnlocksThroughItsSecondPin() {
        // Unlocking uses the second pin, 32.
        launch(Device("door", "Door", DeviceType.DOOR_LOCK, "Locked", "hub1", gpioPin = 27, gpioPin2 = 32)).row(0).performClick()
        latestDialog().click(R.id.btn_unlock_device)

        waitUntil("unlock sent") { controls().isNotEmpty() }
        assertEquals(listOf("device=door&state=Unlocked&pin=32&hub_id=hub1"), controls())
        assertEquals("Unlocked", activity.roomList[0].devices[0].status)

        // With the server down, the lock request fails and the user sees the "Hub unreachable"
        // toast.
        hub.server.shutdown()
        activity.findViewById<RecyclerView>(R.id.rv_devices).row(0).performClick()
        latestDialog().click(R.id.btn_lock_device)
        waitUntil("failure shown") { ShadowToast.getTextOfLatestToast() == "Hub unreachable" }
    }

    @Test
    fun tvRemoteSendsLearnedCodesAndLearnsNewOnes() {
        // Only the power button has a learned code.
        launch(Device("tv", "TV", DeviceType.MEDIA, "Off", "hub1", irTvPower = "0x20DF10EF")).row(0).performClick()
        val dialog = latestDialog()
        dialog.click(R.id.btn_tv_mute)
        // A button with no learned code shows this toast and sends nothing.
        assertEquals("No IR code learned for this button", ShadowToast.getTextOfLatestToast())
        dialog.click(R.id.btn_tv_power)
        // Settings has no code either, so the single IR control asserted below comes from power
        // alone.
        dialog.click(R.id.btn_tv_settings)
        dialog.findViewById<EditText>(R.id.et_ir_tv_source).setText("0x20DFD02F")
        dialog.click(R.id.btn_save_tv_ir)

        waitUntil("codes pushed") { pushedRooms().any { "0x20DFD02F" in it } }
        // Only the power press reached the hub. The learned source code is kept on the device and
        // pushed in the room config.
        assertEquals(listOf("device=tv&state=IR:0x20DF10EF&hub_id=hub1"), controls())
        assertEquals("0x20DFD02F", activity.roomList[0].devices[0].irTvSource)
    }

    @Test
    fun deviceSettingsSaveNameAndInversionAndTellTheHub() {
        // A long press opens the item menu. Item 0 there is the device settings dialog.
        launch(Device("blind", "Shade", DeviceType.SHADE, "Open", "hub1", gpioPin = 25, gpioPin2 = 26)).row(0).performLongClick()
        chooseItem(0)
        val dialog = latestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.edit_text_name)!!.setText("Blind")
        dialog.findViewById<SwitchCompat>(R.id.switch_invert_motor)!!.isChecked = true
        pressPositive(dialog)

        waitUntil("inversion sent") { hub.paths("/invert").isNotEmpty() }
        // The inversion goes to /invert as a form body carrying device, inverted, hub_id and
        // apikey.
        assertEquals("device=blind&inverted=true&hub_id=hub1&apikey=YOUR_API_KEY", hub.paths("/invert")[0].body.readUtf8())
        val blind = activity.roomList[0].devices[0]
        assertEquals(listOf("Blind", true), listOf(blind.name, blind.isMotorInverted))
        waitUntil("config pushed") { pushedRooms().any { "Blind" in it } }
    }

    @Test
    fun deviceSettingsRefuseAReservedPinAndWarnOfAStrappingOne() {
        // The device id "13" matches its pin 13, so the later check can show the id following the
        // pin.
        launch(Device("13", "Lamp", DeviceType.LIGHT, "Off", "hub1", gpioPin = 13)).row(0).performLongClick()
        chooseItem(0)
        val settings = latestDialog() as AlertDialog
        settings.findViewById<EditText>(R.id.edit_text_pin)!!.setText("7")
        pressPositive(settings)
        // Pin 7 is refused with the restricted-pin error, and the device keeps pin 13.
        assertEquals(activity.getString(R.string.gpio_restricted_error), latestDialog().findViewById<TextView>(android.R.id.message).text)
        assertEquals(13, activity.roomList[0].devices[0].gpioPin)

        // Pin 5 is accepted, but only after a warning dialog. The first press brings up the
        // warning, and the second press confirms it.
        settings.findViewById<EditText>(R.id.edit_text_pin)!!.setText("5")
        pressPositive(settings)
        pressPositive()
        // After the confirmation the device is on pin 5, and its id, which matched the old pin,
        // now reads "5". The settings dialog closes too.
        assertEquals(listOf(5, "5"), listOf(activity.roomList[0].devices[0].gpioPin, activity.roomList[0].devices[0].id))
        assertFalse(settings.isShowing)
    }

    @Test
    fun roomsAndDevicesAreAddedFavouredAndRemoved() {
        launch(Device("lamp", "Lamp", DeviceType.LIGHT, "Off", "hub1"))
        val addMenu = { id: Int ->
            activity.findViewById<android.view.View>(R.id.fab_add).performClick()
            ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(id, 0)
        }
        // A new room becomes the selected one, so the fan added next goes into Kitchen and not
        // Living.
        addMenu(R.id.add_room)
        latestDialog().findViewById<EditText>(R.id.edit_text_name).setText("Kitchen")
        pressPositive()
        addMenu(R.id.add_fan)
        val kitchen = activity.roomList.single { it.isSelected }
        assertEquals("Kitchen", kitchen.name)
        val fan = kitchen.devices.single()
        // A device added from the menu starts Off and is bound to hub1, the hub the app knows.
        assertEquals(listOf(DeviceType.FAN, "Off", "hub1"), listOf(fan.type, fan.status, fan.hubId))

        val devices = activity.findViewById<RecyclerView>(R.id.rv_devices)
        devices.row(0).performLongClick()
        // In the long-press menu, item 2 marks the device as a favourite and item 3 removes it.
        chooseItem(2)
        assertTrue(fan.isFavorite)
        devices.row(0).performLongClick()
        chooseItem(3)
        assertTrue(kitchen.devices.isEmpty())
        waitUntil("config pushed") { pushedRooms().any { "Kitchen" in it } }
        // Living and Kitchen are both saved locally, even though Kitchen's only device was
        // deleted.
        assertEquals(listOf("Living", "Kitchen"), DataManager.loadRooms(activity).map { it.name })
    }

    @Test
    fun schedulesAreAddedAndSwitchedOff() {
        // Twenty existing schedules make the list long enough that the new one sits at row 20, out
        // of view until the list is scrolled.
        launch(Device("lamp", "Lamp", DeviceType.LIGHT, "Off", "hub1", schedules = MutableList(20) { Schedule("s$it", "05:00", "Off") }))
            .row(0).performLongClick()
        chooseItem(1)
        val scheduler = latestDialog()
        scheduler.click(R.id.btn_add_schedule)
        (latestDialog() as TimePickerDialog).updateTime(6, 30)
        pressPositive()
        chooseItem(0)
        val schedules = activity.roomList[0].devices[0].schedules!!
        val schedule = schedules.last()
        // New schedules start enabled.
        assertEquals(listOf("06:30", "On", true), listOf(schedule.time, schedule.action, schedule.isEnabled))

        val rows = scheduler.findViewById<RecyclerView>(R.id.rv_schedules)
        rows.row(0).findViewById<SwitchCompat>(R.id.switch_schedule).performClick()
        // Scrolls far past the end so that row 20 is laid out before its switch is pressed.
        rows.scrollBy(0, 100_000)
        rows.row(20).findViewById<SwitchCompat>(R.id.switch_schedule).performClick()
        // Only the two switches that were pressed change: schedule 0 and the new last one.
        // Schedule 1 stays enabled.
        assertEquals(listOf(false, true, false), listOf(schedules[0].isEnabled, schedules[1].isEnabled, schedule.isEnabled))
        waitUntil("config pushed") { pushedRooms().any { "\"enabled\":false" in it } }
    }
}
