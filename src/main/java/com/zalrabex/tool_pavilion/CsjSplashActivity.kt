/*
 * Shows a full-screen splash ad and reports each step of its life as an event. onCreate reads the
 * placement id, load timeout and countdown length from the launching intent, sizes an ad request
 * to the screen and asks the ad SDK to load it, with this activity as the load listener. The load
 * and render callbacks send each outcome to AdEventHandler as an event tagged with posId. A
 * successful render puts the ad into adContainer, registers this activity for show, click and
 * close callbacks, and starts the skip countdown. Every exit path ends in finishPage, and the
 * timer field also records whether the ad has been shown.
 */
package com.zalrabex.tool_pavilion

import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.view.KeyEvent
import android.widget.FrameLayout
import android.widget.TextView

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.zero.flutter_pangle_ads.event.AdErrorEvent
import com.zero.flutter_pangle_ads.event.AdEvent
import com.zero.flutter_pangle_ads.event.AdEventHandler
import com.zero.flutter_pangle_ads.utils.StatusBarUtils
import com.zero.flutter_pangle_ads.utils.UIUtils

class CsjSplashActivity : Activity(), TTAdNative.CSJSplashAdListener, CSJSplashAd.SplashAdListener {
    private lateinit var adContainer: FrameLayout
    private lateinit var skipView: TextView
    private var timer: CountDownTimer? = null
    private var posId: String = ""
    /**
     * Length of the skip countdown in seconds; onCreate replaces it with the intent value, raised
     * to at least 1.
     */
    private var countdownSeconds: Int = 8

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UIUtils.hideBottomUIMenu(this)
        StatusBarUtils.setTranslucent(this)
        setContentView(R.layout.activity_csj_splash)

        adContainer = findViewById(R.id.csj_splash_ad_container)
        skipView = findViewById(R.id.csj_splash_skip)
        // Places the skip label the status bar's height plus 12 dp from the top, so it sits below
        // the translucent status bar.
        val skipMargin = UIUtils.getStatusBarHeight(this).toInt() + UIUtils.dp2px(this, 12f)
        (skipView.layoutParams as FrameLayout.LayoutParams).topMargin = skipMargin
        // Assigning the params back makes the view apply the changed margin.
        skipView.layoutParams = skipView.layoutParams

        posId = intent.getStringExtra("posId") ?: ""
        val timeoutSeconds = intent.getDoubleExtra("timeoutSeconds", DEFAULT_TIMEOUT_SECONDS)
        // A zero or negative count becomes 1, so the countdown always lasts at least one second.
        countdownSeconds = intent.getIntExtra("countdownSeconds", 8).coerceAtLeast(1)
        // The timeout arrives in seconds as a Double; for example, the default 3.5 becomes 3500 ms
        // for loadSplashAd.
        val timeout = (timeoutSeconds * 1000).toInt()

        updateSkipText(countdownSeconds)
        skipView.setOnClickListener {
            // No timer: the ad isn't shown yet, and a late render sends onAdClosed.
            if (timer == null) finishPage() else onSplashAdClose(null, 0)
        }

        val width = UIUtils.getScreenWidthInPx(this)
        val expressWidth = UIUtils.getScreenWidthDp(this).toInt()
        val realHeight = UIUtils.getRealHeight(this)
        val adNative = TTAdSdk.getAdManager().createAdNative(this)
        val adSlot = AdSlot.Builder()
            .setCodeId(posId)
            .setSupportDeepLink(true)
            .setImageAcceptedSize(width, realHeight)
            .setExpressViewAcceptedSize(expressWidth.toFloat(), UIUtils.px2dip(this, realHeight.toFloat()))
            .setAdLoadType(TTAdLoadType.LOAD)
            .build()
        adNative.loadSplashAd(adSlot, this, timeout)
    }

    private fun updateSkipText(seconds: Int) {
        skipView.text = "跳过 ${seconds}s"
    }

    private fun startCountdown() {
        timer?.cancel()
        val totalMs = countdownSeconds * 1000L
        timer = object : CountDownTimer(totalMs, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds up to whole seconds: 7001 ms left gives (7001+999)/1000 = 8s, and 7000 ms
                // gives 7s; the floor of 1 keeps "0s" from showing.
                val seconds = ((millisUntilFinished + 999) / 1000).toInt().coerceAtLeast(1)
                updateSkipText(seconds)
            }

            override fun onFinish() {
                // Running out of time is handled the same as a close, so it reports onAdClosed.
                onSplashAdClose(null, 0)
            }
        }.start()
    }

    private fun finishPage() {
        timer?.cancel()
        // Clearing the field matters because the skip handler reads a null timer as "ad not
        // presented yet".
        timer = null
        finish()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onDestroy() {
        timer?.cancel()
        timer = null
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes Back and Home key events, so they don't close the splash; all
        // other keys get the default handling.
        return if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    companion object {
        const val DEFAULT_TIMEOUT_SECONDS = 3.5
    }

    override fun onSplashLoadSuccess(csjSplashAd: CSJSplashAd?) {
        AdEventHandler.getInstance().sendEvent(AdEvent(posId, "onAdLoaded"))
    }

    override fun onSplashLoadFail(error: CSJAdError?) {
        // A null error is reported with code -1.
        val code = error?.code ?: -1
        AdEventHandler.getInstance().sendEvent(AdErrorEvent(posId, code, error?.msg))
        finishPage()
    }

    override fun onSplashRenderSuccess(csjSplashAd: CSJSplashAd?) {
        // A render that finishes after the page began closing, such as after an early skip, is
        // reported as closed and not shown. This is the late onAdClosed the skip handler relies
        // on.
        if (isFinishing) {
            AdEventHandler.getInstance().sendEvent(AdEvent(posId, "onAdClosed"))
            finishPage()
            return
        }
        if (csjSplashAd == null) {
            finishPage()
            return
        }
        csjSplashAd.showSplashView(adContainer)
        csjSplashAd.setSplashAdListener(this)
        AdEventHandler.getInstance().sendEvent(AdEvent(posId, "onAdPresent"))
        // The countdown starts only here, so timer becomes non-null only once the ad is on screen.
        startCountdown()
    }

    override fun onSplashRenderFail(csjSplashAd: CSJSplashAd?, error: CSJAdError?) {
        val code = error?.code ?: -1
        AdEventHandler.getInstance().sendEvent(AdErrorEvent(posId, code, error?.msg))
        finishPage()
    }

    override fun onSplashAdShow(csjSplashAd: CSJSplashAd?) {
        AdEventHandler.getInstance().sendEvent(AdEvent(posId, "onAdExposure"))
    }

    override fun onSplashAdClick(csjSplashAd: CSJSplashAd?) {
        AdEventHandler.getInstance().sendEvent(AdEvent(posId, "onAdClicked"))
        // A click ends the splash at once and sends no onAdClosed.
        finishPage()
    }

    override fun onSplashAdClose(csjSplashAd: CSJSplashAd?, closeType: Int) {
        AdEventHandler.getInstance().sendEvent(AdEvent(posId, "onAdClosed"))
        finishPage()
    }
}
