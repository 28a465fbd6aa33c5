/*
 * Checks MainActivity's two Flutter channels through callChannel. The tool_pavilion/umeng channel
 * answers grantConsent, and tool_pavilion/csj answers showSplash by starting CsjSplashActivity.
 * Each channel answers notImplemented to the other's method.
 */
package com.zalrabex.tool_pavilion

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun showSplash(arguments: Any?) = callChannel(main, "tool_pavilion/csj", "showSplash", arguments)

    /**
     * Renders the next started activity as its short class name followed by its extra values
     * ordered by key (countdownSeconds, posId, timeoutSeconds), or null when nothing was started.
     */
    private fun started() = shadowOf(main).nextStartedActivity?.run {
        "${component!!.shortClassName} ${extras!!.run { keySet().sorted().map { get(it) } }}"
    }

    @Test
    fun grantConsentAnswersTrueAndUmengRecordsTheGrant() {
        assertEquals("true", callChannel(main, "tool_pavilion/umeng", "grantConsent"))
        val prefs = main.getSharedPreferences("um_policy_grant", 0)
        // written a little later, on Umeng's own thread
        for (i in 1..100) if (!prefs.contains("policyGrantResult")) Thread.sleep(50)
        assertEquals(1, prefs.all["policyGrantResult"])
    }

    @Test
    fun showSplashStartsTheSplashPageWithItsArgumentsOrTheirDefaults() {
        assertEquals("true", showSplash(mapOf("posId" to "887", "timeoutSeconds" to 5, "countdownSeconds" to 4)))
        assertEquals(".CsjSplashActivity [4, 887, 5.0]", started())
        showSplash(mapOf("posId" to "887"))
        // With only posId given, the defaults appear as countdown 8 and timeout 3.5, and the Int
        // timeout of 5 above arrives as 5.0.
        assertEquals(".CsjSplashActivity [8, 887, 3.5]", started())
    }

    @Test
    fun badArgumentsAndUnknownMethodsStartNothing() {
        // A blank posId, a missing posId, a non-map argument and null all get the same
        // invalid_args error.
        for (arguments in listOf(mapOf("posId" to " "), mapOf("countdownSeconds" to 3), "887", null)) {
            assertEquals("invalid_args: posId is required", showSplash(arguments))
        }
        assertEquals("notImplemented", callChannel(main, "tool_pavilion/umeng", "showSplash"))
        assertEquals("notImplemented", callChannel(main, "tool_pavilion/csj", "grantConsent"))
        assertNull(started())
    }
}
