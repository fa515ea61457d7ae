/*
 * Saves appointments JSON to the shared preferences file. A null value removes the key.
 */
package com.alremex.appWidgets.data.prefs

import android.content.Context

class WidgetsPrefs(context: Context) {
    private val prefs = context.getSharedPreferences("group.com.alremex.lifetime", Context.MODE_PRIVATE)

    fun setAppointments(json: String?) {
        prefs.edit().putString("appointments", json).apply()
    }
}
