/*
 * Runs AppointmentInteractor and WidgetAppointmentsProvider against a local AppointmentsServer
 * under Robolectric. Each test stores a config JSON in the shared preferences file, reloads the
 * cached config and seeds appointments. It then checks what lands under the "appointments" key.
 * The last two tests drive the full path from an update broadcast through onUpdate to the stored
 * JSON.
 */
package com.alremex.appWidgets.interactor

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.alremex.appWidgets.WidgetsConfigProvider
import com.alremex.appWidgets.data.api.service.ApiService
import com.alremex.appWidgets.data.model.AppointmentViewModel
import com.alremex.appWidgets.stubs.AppointmentsServer
import com.alremex.appWidgets.ui.appointments.WidgetAppointmentsProvider
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.*

@RunWith(RobolectricTestRunner::class)
class AppointmentInteractorTest {
    private val context = RuntimeEnvironment.getApplication()
    // Same file name that WidgetsPrefs writes to and the config is read from.
    private val prefs = context.getSharedPreferences("group.com.alremex.lifetime", Context.MODE_PRIVATE)
    // JUnit builds a fresh instance for each test, so each test gets its own server on a free
    // loopback port.
    private val server = AppointmentsServer()

    @Before
    fun setUp() {
        // A fixed locale and zone make the AM and PM text and the UTC day boundary the same on
        // every machine.
        Locale.setDefault(Locale.US)
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"))
        // apiUrl points at this test's server, so onUpdate does not return early.
        storeConfig("""{"userId":7,"isLoggedIn":true,"isTrainer":true,"apiUrl":"${server.url}"}""")
    }

    @After
    fun tearDown() = server.close()

    private fun storeConfig(json: String) {
        prefs.edit().putString("config_json", json).commit()
        // Reloading replaces the provider's cached config, which would otherwise keep the JSON
        // from an earlier test.
        WidgetsConfigProvider.appConfig(context, reload = true)
    }

    // Binds widget id 1 to the provider, so AppWidgetManager reports a placed appointments widget.
    private fun placeWidget() = shadowOf(AppWidgetManager.getInstance(context))
        .bindAppWidgetId(1, ComponentName(context, WidgetAppointmentsProvider::class.java))

    private fun interactor() = AppointmentInteractor(context, ApiService.create(server.url))

    // Local time today. Milliseconds are left as they are, and the UTC format below drops them.
    private fun today(hour: Int, minute: Int): Date = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, minute)
        set(Calendar.SECOND, 0)
    }.time

    private fun addAppointment(userId: String, id: Long, start: Date, end: Date, type: String, vararg attendees: String) {
        // Times go out as UTC text, so today(9, 0) in GMT+2 is sent as 07:00:00 of the same date.
        val utc = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        server.add(userId, id, utc.format(start), utc.format(end), type, *attendees)
    }

    @Test
    fun shouldUpdateOnlyForLoggedInTrainerWithPlacedWidget() = runBlocking {
        // A logged-in trainer with no placed widget still gets false.
        assertFalse(interactor().shouldUpdate())
        placeWidget()
        assertTrue(interactor().shouldUpdate())
        // Without isTrainer the flag defaults to false, so there is no update; the next config
        // lacks isLoggedIn instead.
        storeConfig("""{"userId":7,"isLoggedIn":true}""")
        assertFalse(interactor().shouldUpdate())
        storeConfig("""{"userId":7,"isTrainer":true}""")
        assertFalse(interactor().shouldUpdate())
    }

    // In UTC+2, 0:30 is the day before in UTC; 14:00 is 12:00 UTC, read as 0:00 by a 12-hour parse.
    @Test
    fun updateDataStoresTodaysAppointmentsSortedByStart() = runBlocking {
        addAppointment("7", 3, today(14, 0), today(14, 30), "Training", "Ann Lee", "Bob Ray")
        addAppointment("7", 2, today(9, 0), today(10, 30), "Consultation", "Cid Moe")
        addAppointment("7", 1, today(0, 30), today(1, 0), "Intro", "Dan Fox")
        // User 8's appointment must not appear, because only user 7's are expected.
        addAppointment("8", 4, today(10, 0), today(11, 0), "Other", "Eve Kim")
        interactor().updateData()
        // now is taken after the fetch. An appointment counts as upcoming while now is before its
        // start.
        val now = Date()
        // The expected order is by start time, the reverse of the order added. Whole hours drop
        // ":00", and a shared AM or PM appears once.
        val expected = listOf(
            AppointmentViewModel(1, "12:30 - 1 AM Intro", "Dan Fox", now.before(today(0, 30))),
            AppointmentViewModel(2, "9 - 10:30 AM Consultation", "Cid Moe", now.before(today(9, 0))),
            AppointmentViewModel(3, "2 - 2:30 PM Training", "Ann Lee, Bob Ray", now.before(today(14, 0)))
        )
        // Comparing Gson output checks the field order and the attendee join as well.
        assertEquals(Gson().toJson(expected), prefs.getString("appointments", null))
    }

    @Test
    fun updateDataStoresNullWhenServerIsUnreachable() = runBlocking {
        // Seeding "[]" shows that a failed fetch overwrites old data rather than leaving it.
        prefs.edit().putString("appointments", "[]").commit()
        server.close()
        interactor().updateData()
        assertNull(prefs.getString("appointments", null))
    }

    // The start: the host's update reaches the provider by the manifest.
    private fun sendWidgetUpdate() {
        placeWidget()
        context.sendBroadcast(
            Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(1))
        )
        // Idling the main looper delivers the broadcast, so onUpdate runs before this returns.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun widgetUpdateWhenLoggedOutFetchesNothing() {
        // "{}" has no apiUrl, so onUpdate returns before any fetch starts.
        storeConfig("{}")
        sendWidgetUpdate()
        assertFalse(prefs.contains("appointments"))
    }

    @Test
    fun widgetUpdateBroadcastRefreshesAppointments() {
        addAppointment("7", 2, today(12, 0), today(13, 0), "Training", "Bob Ray")
        addAppointment("7", 1, today(9, 0), today(10, 0), "Consultation", "Ann Lee")
        sendWidgetUpdate()
        // The fetch runs on Dispatchers.IO, outside the looper, so this polls every 50 ms for up
        // to 10 seconds.
        val deadline = System.currentTimeMillis() + 10_000
        while (!prefs.contains("appointments") && System.currentTimeMillis() < deadline) Thread.sleep(50)
        val stored = Gson().fromJson(prefs.getString("appointments", null), Array<AppointmentViewModel>::class.java)
        assertEquals(listOf("9 - 10 AM Consultation", "12 - 1 PM Training"), stored.map { it.title })
    }
}
