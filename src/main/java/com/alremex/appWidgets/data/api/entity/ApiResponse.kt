/*
 * Gson reply shapes. The appointments list may be null, and each appointment holds its type name
 * and attendees' first and last names.
 */
package com.alremex.appWidgets.data.api.entity

class ApiResponse {
    class GetAppointments(val appointments: List<Appointment>?)

    class Appointment(
        val id: Long,
        val startDate: String,
        val endDate: String,
        val appointmentType: AppointmentType,
        val attendents: List<Attendent>
    )

    class AppointmentType(val name: String)

    class Attendent(val firstName: String, val lastName: String)
}
