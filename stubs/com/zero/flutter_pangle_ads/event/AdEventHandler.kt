// Replacement for the flutter_pangle_ads plugin's events (not served): each event goes to the log.
package com.zero.flutter_pangle_ads.event

import android.util.Log

open class AdEvent(val posId: String, val action: String)

class AdErrorEvent(posId: String, val code: Int, val message: String?) : AdEvent(posId, "onAdError")

object AdEventHandler {
    fun getInstance() = this

    fun sendEvent(event: AdEvent) {
        val error = if (event is AdErrorEvent) " code=${event.code} message=${event.message}" else ""
        Log.i("AdEventHandler", "posId=${event.posId} action=${event.action}$error")
    }
}
