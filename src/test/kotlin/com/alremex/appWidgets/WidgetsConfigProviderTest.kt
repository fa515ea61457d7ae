/*
 * Checks that WidgetsConfigProvider reads the config JSON from shared preferences, caches it until
 * asked to reload, and reports light-theme colors.
 */
package com.alremex.appWidgets

import android.content.Context
import android.graphics.Color
import com.google.gson.JsonSyntaxException
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WidgetsConfigProviderTest {
    @Test
    fun appConfigIsReadCachedAndReloaded() {
        val context = RuntimeEnvironment.getApplication()
        val prefs = context.getSharedPreferences("group.com.alremex.lifetime", Context.MODE_PRIVATE)
        // commit writes at once, so the reload that follows sees the value.
        prefs.edit().putString("config_json", """{"userId":7,"isLoggedIn":true,"isTrainer":true}""").commit()
        val config = WidgetsConfigProvider.appConfig(context, reload = true)
        assertEquals(7L, config.getUserId())
        assertTrue(config.isLoggedIn() && config.isTrainer())

        prefs.edit().remove("config_json").commit()
        // With the key gone, a call without reload still returns the same cached object.
        assertSame(config, WidgetsConfigProvider.appConfig(context))
        // Reloading with nothing stored gives a config whose flags keep their false defaults.
        val missing = WidgetsConfigProvider.appConfig(context, reload = true)
        assertFalse(missing.isLoggedIn() || missing.isTrainer())
        // A string where userId needs a number makes Gson throw instead of using a default.
        assertThrows(JsonSyntaxException::class.java) { WidgetsConfigProvider.parseConfig("""{"userId":"seven"}""") }
    }

    @Test
    fun lightThemeColors() {
        // No theme is stored here, and both the plain and the branded background come out white.
        assertEquals(Color.WHITE, WidgetsConfigProvider.backgroundColor())
        assertEquals(Color.WHITE, WidgetsConfigProvider.backgroundColor(isBrandedWidget = true))
        assertEquals(Color.parseColor("#303133"), WidgetsConfigProvider.textColor())
        assertEquals(Color.parseColor("#797C80"), WidgetsConfigProvider.warningTextColor())
    }
}
