/*
 * Retrofit interface for a suspending POST to "appointments", resolved against the base URL passed
 * to create. Gson converts bodies both ways. Retrofit rejects a base URL that does not end in a
 * slash.
 */
package com.alremex.appWidgets.data.api.service

import com.alremex.appWidgets.data.api.entity.ApiRequest
import com.alremex.appWidgets.data.api.entity.ApiResponse
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiService {
    @POST("appointments")
    suspend fun getAppointmentList(@Body request: ApiRequest.GetAppointments): ApiResponse.GetAppointments

    companion object {
        fun create(baseUrl: String): ApiService = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
