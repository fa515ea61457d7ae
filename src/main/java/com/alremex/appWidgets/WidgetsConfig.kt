/*
 * Holds the widget user's settings from JSON. Fields stay 0, false or null unless the JSON sets
 * them.
 */
package com.alremex.appWidgets

class WidgetsConfig {
    private var userId: Long = 0
    private var isLoggedIn: Boolean = false
    private var isTrainer: Boolean = false
    private var apiUrl: String? = null

    fun getUserId(): Long = userId

    fun isLoggedIn(): Boolean = isLoggedIn

    fun isTrainer(): Boolean = isTrainer

    fun getApiUrl(): String? = apiUrl
}
