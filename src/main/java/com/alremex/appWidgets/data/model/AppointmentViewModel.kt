/*
 * One widget row: title, joined attendee names, and whether it is still upcoming.
 */
package com.alremex.appWidgets.data.model

data class AppointmentViewModel(val id: Long, val title: String, val attendees: String, val upcoming: Boolean)
