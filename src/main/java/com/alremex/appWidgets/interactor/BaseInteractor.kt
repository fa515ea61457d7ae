/*
 * Base for widget loaders: callers check shouldUpdate, then call updateData. appConfig asks
 * WidgetsConfigProvider on every access, while prefs is built once.
 */
package com.alremex.appWidgets.interactor

import android.content.Context
import com.alremex.appWidgets.WidgetsConfigProvider
import com.alremex.appWidgets.data.api.service.ApiService
import com.alremex.appWidgets.data.prefs.WidgetsPrefs

abstract class BaseInteractor(protected val context: Context, protected val api: ApiService) {
    protected val appConfig
        get() = WidgetsConfigProvider.appConfig(context)

    protected val prefs = WidgetsPrefs(context)

    abstract suspend fun shouldUpdate(): Boolean

    abstract suspend fun updateData()
}
