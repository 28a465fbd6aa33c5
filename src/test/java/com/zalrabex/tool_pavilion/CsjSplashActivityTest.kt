/*
 * Drives CsjSplashActivity under Robolectric with intents that carry posId, a timeoutSeconds of
 * 2.5 and a countdownSeconds, then reads what the page reports from the TTAdSdk and AdEventHandler
 * log lines. The tests expect the placeholder ad to have loaded, rendered and shown by the time
 * setup() returns. Every exit path must leave its event as the last log line and the page
 * finishing. The countdown moves only when the main looper is idled, one second at a time.
 */
package com.zalrabex.tool_pavilion

import android.content.Intent
import android.os.Looper
import android.view.*
import android.widget.TextView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CsjSplashActivityTest {
    private fun open(posId: String, countdownSeconds: Int = 3): CsjSplashActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), CsjSplashActivity::class.java)
            .putExtra("posId", posId).putExtra("timeoutSeconds", 2.5).putExtra("countdownSeconds", countdownSeconds)
        return Robolectric.buildActivity(CsjSplashActivity::class.java, intent).setup().get()
    }

    private fun events() = ShadowLog.getLogsForTag("AdEventHandler").map { it.msg }

    private fun idleSecond() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun check(page: CsjSplashActivity, event: String) {
        // Only the last logged event is compared, so earlier events on the same page don't matter,
        // and the expected line is rebuilt from the page's own posId extra.
        assertEquals("posId=${page.intent.getStringExtra("posId")} action=$event", events().last())
        assertTrue(page.isFinishing)
    }

    private val CsjSplashActivity.skip get() = findViewById<TextView>(R.id.csj_splash_skip)

    @Test
    @Config(qualifiers = "w320dp-h470dp-xhdpi")
    fun pageGoesFullScreenShowsTheRequestedAdAndCountsDownToItsEnd() {
        val page = open("887")
        assertTrue(page.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION != 0)
        assertTrue(page.window.attributes.flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS != 0)
        // 24dp status bar + 12dp, at 2 px a dp.
        assertEquals(72, (page.skip.layoutParams as ViewGroup.MarginLayoutParams).topMargin)
        // The timeoutSeconds of 2.5 is expected as 2500 ms. The image size 640x940 is the 320x470
        // dp screen at 2 px a dp, while the express size stays in dp.
        assertEquals("loadSplashAd codeId=887 imageSize=640x940 expressSize=320.0x470.0 timeoutMs=2500",
            ShadowLog.getLogsForTag("TTAdSdk").single().msg)
        assertEquals(listOf("onAdLoaded", "onAdPresent", "onAdExposure").map { "posId=887 action=$it" }, events())
        // With countdownSeconds 3 the label reads 3s, 2s and then 1s, one second apart, and the
        // page finishes only after the third second is idled.
        for (seconds in 3 downTo 1) {
            assertEquals("跳过 ${seconds}s", "${page.skip.text}")
            assertFalse(page.isFinishing)
            idleSecond()
        }
        check(page, "onAdClosed")
    }

    @Test
    fun backDoesNotCloseTheShortestCountdownOrTheSkipLabelDo() {
        // A countdown of 0 is raised to one second, as the label shows.
        val page = open("887", countdownSeconds = 0)
        assertEquals("跳过 1s", "${page.skip.text}")
        // A full back press, down and then up, is swallowed, so the page keeps running until its
        // one second runs out.
        page.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        page.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertFalse(page.isFinishing)
        idleSecond()
        check(page, "onAdClosed")
        // Clicking the skip label closes the page at once with onAdClosed.
        check(open("887").apply { skip.performClick() }, "onAdClosed")
    }

    @Test
    fun adClickCloseFailureAndLateRenderSendTheirEventAndFinish() {
        val clicked = open("887")
        clicked.findViewById<ViewGroup>(R.id.csj_splash_ad_container).getChildAt(0).performClick()
        check(clicked, "onAdClicked")
        // The close, load-failure and render-failure callbacks are called directly as listener
        // methods; a null error is reported as code -1 with message null.
        check(open("887").apply { onSplashAdClose(null, 1) }, "onAdClosed")
        check(open("887").apply { onSplashLoadFail(null) }, "onAdError code=-1 message=null")
        check(open("887").apply { onSplashRenderFail(null, null) }, "onAdError code=-1 message=null")
        // Rendered after the page began finishing.
        check(open("887").apply { finish(); onSplashRenderSuccess(null) }, "onAdClosed")
        // A blank posId reaches the ad loader, which fails with code 400, and the page passes that
        // error on.
        check(open(" "), "onAdError code=400 message=code id is blank")
    }
}
