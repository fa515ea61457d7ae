/*
 * Fetches today's appointments for a logged-in trainer and stores them as JSON for the
 * appointments widget. shouldUpdate allows the work only when at least one
 * WidgetAppointmentsProvider widget is placed. updateData sends the day's bounds to the API, then
 * sorts and filters the reply. It turns each kept appointment into an AppointmentViewModel with a
 * label from getAppointmentTimeText and writes the list to prefs.
 */
package com.alremex.appWidgets.interactor

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import com.google.gson.Gson
import com.alremex.appWidgets.data.api.entity.ApiRequest
import com.alremex.appWidgets.data.api.service.ApiService
import com.alremex.appWidgets.data.model.AppointmentViewModel
import com.alremex.appWidgets.ui.appointments.WidgetAppointmentsProvider
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CancellationException

class AppointmentInteractor(context: Context, api: ApiService) :
    BaseInteractor(context, api) {
    override suspend fun shouldUpdate(): Boolean =
        appConfig.isLoggedIn() && appConfig.isTrainer() && AppWidgetManager.getInstance(context).getAppWidgetIds(
            ComponentName(context, WidgetAppointmentsProvider::class.java)
        ).isNotEmpty()

    override suspend fun updateData() {
        // The day's bounds are taken in the device time zone but sent as UTC text; in UTC+2, for
        // example, local midnight is sent as 22:00:00 on the previous day.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        val calendarStart = Calendar.getInstance()
        calendarStart.set(Calendar.HOUR_OF_DAY, 0)
        calendarStart.set(Calendar.MINUTE, 0)
        calendarStart.set(Calendar.SECOND, 0)
        val startDate = sdf.format(calendarStart.time)

        val calendarEnd = Calendar.getInstance()
        calendarEnd.set(Calendar.HOUR_OF_DAY, 23)
        calendarEnd.set(Calendar.MINUTE, 59)
        calendarEnd.set(Calendar.SECOND, 59)
        val endDate = sdf.format(calendarEnd.time)
        // A failed request leaves the response null, so null is stored in place of the appointment
        // list.
        val response = try {
            api.getAppointmentList(ApiRequest.GetAppointments(appConfig.getUserId().toString(), startDate, endDate))
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine still stops; any other error leaves a null
            // response.
            if (e is CancellationException) throw e
            null
        }

        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        val result = response?.appointments?.sortedBy {
            formatter.parse(it.startDate)
        }?.mapNotNull {
            val startDate = formatter.parse(it.startDate) ?: Date()
            val endDate = formatter.parse(it.endDate) ?: Date()

            // Keep every appointment that ends after the start of today
            if (endDate.after(calendarStart.time)) {
                // The subtitle joins the attendees' full names with commas. The last flag is true
                // only while the appointment has not started yet.
                AppointmentViewModel(
                    it.id,
                    "${getAppointmentTimeText(startDate, endDate)} " +
                            it.appointmentType.name,
                    it.attendents.joinToString(transform = { attendent -> "${attendent.firstName} ${attendent.lastName}" }),
                    Date().before(startDate)
                )
            } else {
                null
            }
        }

        // Null is stored when the reply has no list. An empty JSON array is stored when no
        // appointment ends after the start of today.
        prefs.setAppointments(result?.let { Gson().toJson(it) })
    }

    /**
     * Minutes that are zero are left out, and only the end time carries the AM/PM marker. In an
     * English locale, 14:00 to 15:30 gives "2 - 3:30 PM" and 9:00 to 10:00 gives "9 - 10 AM".
     */
    private fun getAppointmentTimeText(startDate: Date, endDate: Date): String {
        val cal = GregorianCalendar.getInstance()
        cal.time = startDate
        val minutes = cal[Calendar.MINUTE]

        val startPattern = if (minutes == 0) "h" else "h:mm"
        cal.time = endDate
        val endPattern = if (cal[Calendar.MINUTE] == 0) "h a" else "h:mm a"

        val startFormat = SimpleDateFormat(startPattern, Locale.getDefault())
        val endFormat = SimpleDateFormat(endPattern, Locale.getDefault())
        val result = "${startFormat.format(startDate)} - ${endFormat.format(endDate)}"
        return result.uppercase(Locale.getDefault())
    }
}
