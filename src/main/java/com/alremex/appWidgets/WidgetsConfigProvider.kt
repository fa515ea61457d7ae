/*
 * Gives widget code the app's configuration, a fixed color theme and colors chosen from that
 * theme. The configuration is JSON read from shared preferences and the theme is JSON held in
 * code; Gson parses both, and the object's fields keep the results so later calls reuse them. Each
 * color helper calls appTheme() and picks a light or a dark value from Colors based on the theme's
 * dark flag.
 */
package com.alremex.appWidgets

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import com.google.gson.GsonBuilder

object WidgetsConfigProvider {
    /**
     * Cached result of appConfig; it stays null until the first call and is replaced only when
     * reload is true.
     */
    private var config: WidgetsConfig? = null
    private var theme: WidgetsTheme? = null

    /**
     * Re-reads the stored JSON on the first call or when reload is true; otherwise it returns the
     * cached object, so changes saved since then are not seen.
     */
    fun appConfig(context: Context, reload: Boolean = false): WidgetsConfig {
        if (config == null || reload) {
            // A missing key falls back to an empty JSON object, which Gson turns into a
            // WidgetsConfig with its fields unset.
            val json = context.getSharedPreferences("group.com.alremex.lifetime", Context.MODE_PRIVATE)
                .getString("config_json", "{}") ?: "{}"
            config = parseConfig(json)
        }
        return config!!
    }

    fun parseConfig(json: String): WidgetsConfig {
        val gson = GsonBuilder().create()
        return gson.fromJson(json, WidgetsConfig::class.java)
    }

    /**
     * The theme string never changes, so it is parsed on first use only and the cached result is
     * returned after that.
     */
    fun appTheme(): WidgetsTheme {
        if (theme == null) {
            val json =
                """{"colorPalette":{"red":"#C93325","blue":"#0078AA","green":"#76BD23","yellow":"#FFB400","black":"#000000","darkGrey":"#606366","lightGray":"#DAE0E5"},"themeColor":{"accentColor":"#f4f6f9","accentColorDisabled":"#8e8e8e","inactiveColor":"#8e8e8e","linkColor":"#0078aa"},"login":{"mode":"light","button":{"backgroundColor":"#0078aa","backgroundColorDisabled":"rgba(255, 255, 255, 0.3)","textColor":"#ffffff"}},"loginSequence":{"mode":"light","progressBar":{"barColor":"#0078aa"},"backgroundColor":"#f5f5f5"},"filterBadge":{"backgroundColor":"#0078aa","disabledBackgroundColor":"#F5F5F5"},"notificationBadge":{"backgroundColor":"#ff5366","disabledBackgroundColor":"#A2AAAD"},"buttons":{"generalColor":"#0078aa","generalDisabledColor":"#A2AAAD"},"icons":{"color":"#0078aa","disabledColor":"#A2AAAD"},"bottomBar":{"button":{"textColor":"#0078aa"},"backgroundColor":"#F5F5F5"},"progressBar":{"barColor":"#0078aa"},"graph":{"color":"#0078aa","button":{"backgroundColor":"#0078aa"}},"appBar":{"mode":"light","backgroundColor":"#f4f6f9","button":{"textColor":"#444444","disabledColor":"#ADADAD"},"title":{"textColor":"#444444"}},"summary":{"backgroundColor":"#0078aa"},"accomplishment":{"badge":{"backgroundColor":"#0078aa","textColor":"#373737"}}}"""
            val gson = GsonBuilder().create()
            theme = gson.fromJson(json, WidgetsTheme::class.java)
        }
        return theme!!
    }

    /**
     * With a dark theme, a branded widget gets the theme's own background and any other widget
     * gets the fixed dark background; a light theme always gives white, whatever isBrandedWidget
     * is.
     */
    fun backgroundColor(isBrandedWidget: Boolean = false): Int {
        val appTheme = appTheme()
        return if (appTheme.isDark()) {
            if (isBrandedWidget) {
                appTheme.backgroundColor()
            } else {
                Colors.darkBackgroundColor
            }
        } else {
            Colors.whiteColor
        }
    }

    fun textColor(): Int {
        return if (appTheme().isDark()) {
            Colors.whiteColor
        } else {
            Colors.lightTextColor
        }
    }

    fun warningTextColor(): Int {
        return if (appTheme().isDark()) {
            Colors.warningDarkColor
        } else {
            Colors.lightSecondaryTextColor
        }
    }

    /**
     * URI strings attached to widget actions, each naming an app area and a verb such as open or
     * add.
     */
    object Action {
        const val actionOpenDash = "alremex://widget.dash.open"
        const val actionOpenMessenger = "alremex://widget.messenger.open"
        const val actionAddClient = "alremex://widget.clients.add"
        const val actionOpenNutrition = "alremex://widget.nutrition.open"
        const val actionOpenCalories = "alremex://widget.caloric_burn.open"
        const val actionOpenSteps = "alremex://widget.steps.open"
        const val actionAddCalendar = "alremex://widget.calendar.add"
        const val actionAddWorkout = "alremex://widget.workout.add"
        const val actionAddCardio = "alremex://widget.cardio.add"
        const val actionAddMeal = "alremex://widget.meal.open"
        const val actionAddBodyStat = "alremex://widget.body_stats.add"
        const val actionAddAppt = "alremex://widget.appointment.add"
        const val actionOpenAppt = "alremex://widget.appointment.open"
    }

    /**
     * These colors are parsed into ARGB ints once, when Colors is first used.
     */
    object Colors {
        val defaultBrandColor = Color.parseColor("#06A9F6")

        val whiteColor = Color.parseColor("#FFFFFF")

        val warningDarkColor = Color.parseColor("#AAAEB3")
        val darkBackgroundColor = Color.parseColor("#121212")
        val lightTextColor = Color.parseColor("#303133")

        val lightSecondaryTextColor = Color.parseColor("#797C80")
    }
}
