// Stand-in for the CSJ ad SDK (an ad service, not rebuilt): a placeholder ad, or a failure for a blank code id.
package com.bytedance.sdk.openadsdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

enum class TTAdLoadType { LOAD }

class CSJAdError(val code: Int, val msg: String?)

class AdSlot {
    var codeId = ""
    var image = ""
    var express = ""

    class Builder {
        private val slot = AdSlot()
        fun setCodeId(id: String) = apply { slot.codeId = id }
        fun setSupportDeepLink(support: Boolean) = this
        fun setImageAcceptedSize(width: Int, height: Int) = apply { slot.image = "${width}x$height" }
        fun setExpressViewAcceptedSize(width: Float, height: Float) = apply { slot.express = "${width}x$height" }
        fun setAdLoadType(type: TTAdLoadType) = this
        fun build() = slot
    }
}

interface CSJSplashAd {
    fun showSplashView(container: ViewGroup)
    fun setSplashAdListener(listener: SplashAdListener?)

    interface SplashAdListener {
        fun onSplashAdShow(ad: CSJSplashAd?)
        fun onSplashAdClick(ad: CSJSplashAd?)
        fun onSplashAdClose(ad: CSJSplashAd?, closeType: Int)
    }
}

class TTAdNative(private val context: Context) {
    interface CSJSplashAdListener {
        fun onSplashLoadSuccess(ad: CSJSplashAd?)
        fun onSplashLoadFail(error: CSJAdError?)
        fun onSplashRenderSuccess(ad: CSJSplashAd?)
        fun onSplashRenderFail(ad: CSJSplashAd?, error: CSJAdError?)
    }

    /**
     * This stub fetches nothing over the network and ignores the timeout, unlike the real SDK.
     * After logging, it posts to the main looper and then either fails with code 400 for a blank
     * code id or loads and renders a local placeholder at once.
     */
    fun loadSplashAd(slot: AdSlot, listener: CSJSplashAdListener, timeout: Int) {
        Log.i("TTAdSdk", "loadSplashAd codeId=${slot.codeId} imageSize=${slot.image} expressSize=${slot.express} timeoutMs=$timeout")
        Handler(Looper.getMainLooper()).post {
            if (slot.codeId.isBlank()) return@post listener.onSplashLoadFail(CSJAdError(400, "code id is blank"))
            val ad = PlaceholderAd(context)
            listener.onSplashLoadSuccess(ad)
            listener.onSplashRenderSuccess(ad)
        }
    }
}

private class PlaceholderAd(private val context: Context) : CSJSplashAd {
    private var listener: CSJSplashAd.SplashAdListener? = null

    override fun showSplashView(container: ViewGroup) {
        val view = TextView(context).apply { text = "AD"; textSize = 48f; gravity = Gravity.CENTER }
        view.setBackgroundColor(0xFFFFB300.toInt())
        view.setOnClickListener { listener?.onSplashAdClick(this) }
        container.addView(view, -1, -1)
        view.post { listener?.onSplashAdShow(this) }
    }

    override fun setSplashAdListener(listener: CSJSplashAd.SplashAdListener?) {
        this.listener = listener
    }
}

object TTAdSdk {
    fun getAdManager() = this

    fun createAdNative(context: Context) = TTAdNative(context)
}
