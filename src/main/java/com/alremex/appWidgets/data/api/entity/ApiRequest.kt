/*
 * Request body carrying a user id and a start and end date, all as strings.
 */
package com.alremex.appWidgets.data.api.entity

class ApiRequest {
    class GetAppointments(val userId: String, val startDate: String, val endDate: String)
}
