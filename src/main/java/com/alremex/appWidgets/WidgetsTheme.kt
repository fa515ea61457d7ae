/*
 * Theme is dark only when the app bar mode is "dark". The background parses the summary color
 * string, or else falls back to the brand default.
 */
package com.alremex.appWidgets

import android.graphics.Color

class WidgetsTheme {
    private var appBar: AppBar? = null
    private var summary: Summary? = null

    fun isDark(): Boolean = appBar?.mode == "dark"

    fun backgroundColor(): Int =
        summary?.backgroundColor?.let { Color.parseColor(it) } ?: WidgetsConfigProvider.Colors.defaultBrandColor

    class AppBar(val mode: String?)

    class Summary(val backgroundColor: String?)
}
