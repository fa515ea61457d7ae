// Stand-in for the app's appointments API, which can't be had here: a loopback HTTP server that
// holds appointments per trainer id and answers POST /appointments with the asking trainer's
// appointments that overlap the requested window.
package com.alremex.appWidgets.stubs

import com.alremex.appWidgets.data.api.entity.ApiRequest
import com.alremex.appWidgets.data.api.entity.ApiResponse
import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

class AppointmentsServer : AutoCloseable {
    private val appointments = mutableMapOf<String, MutableList<ApiResponse.Appointment>>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/appointments", ::answer)
        start()
    }

    val url = "http://${server.address.hostString}:${server.address.port}/"

    fun add(userId: String, id: Long, startDate: String, endDate: String, type: String, vararg attendees: String) {
        appointments.getOrPut(userId) { mutableListOf() } += ApiResponse.Appointment(
            id, startDate, endDate, ApiResponse.AppointmentType(type),
            attendees.map { it.split(" ").let { (first, last) -> ApiResponse.Attendent(first, last) } }
        )
    }

    // Dates in "yyyy-MM-dd HH:mm:ss" compare as strings in time order.
    private fun answer(exchange: HttpExchange) {
        val request = Gson().fromJson(exchange.requestBody.reader(), ApiRequest.GetAppointments::class.java)
        val found = appointments[request.userId].orEmpty()
            .filter { it.startDate <= request.endDate && it.endDate > request.startDate }
        val body = Gson().toJson(ApiResponse.GetAppointments(found)).toByteArray()
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    override fun close() = server.stop(0)
}
