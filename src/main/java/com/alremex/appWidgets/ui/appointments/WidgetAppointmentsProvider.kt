/*
 * Refreshes appointment data when the widget host sends an update. It reloads the stored config so
 * that changes are seen, builds an interactor for the config's API URL, and fetches only when
 * shouldUpdate agrees.
 */
package com.alremex.appWidgets.ui.appointments

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import com.alremex.appWidgets.WidgetsConfigProvider
import com.alremex.appWidgets.data.api.service.ApiService
import com.alremex.appWidgets.interactor.AppointmentInteractor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WidgetAppointmentsProvider : AppWidgetProvider() {
    // A config without an API URL (logged out) fetches nothing.
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val apiUrl = WidgetsConfigProvider.appConfig(context, reload = true).getApiUrl() ?: return
        val interactor = AppointmentInteractor(context, ApiService.create(apiUrl))
        // goAsync keeps the broadcast alive after onUpdate returns. The IO coroutine must reach
        // finish in the finally block, even when the fetch throws.
        val pendingResult = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                if (interactor.shouldUpdate()) {
                    interactor.updateData()
                }
            } finally {
                pendingResult.finish()
            }
        }
    }
}
