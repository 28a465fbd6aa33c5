/*
 * Gives a runnable walk-through of the whole flow. A MainActivity is built and Umeng consent is
 * granted over its channel. Then showSplash is called with posId, timeoutSeconds and
 * countdownSeconds taken from JVM system properties. Any splash page this starts is run second by
 * second until it finishes, and each answer and skip label is printed.
 */
package com.zalrabex.tool_pavilion

import android.os.Looper
import android.widget.TextView
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** The Dart side calling a MainActivity channel; returns the answer. */
fun callChannel(main: MainActivity, channel: String, method: String, arguments: Any? = null): String {
    // The answer is read as soon as send returns, which works only because the messenger shown
    // calls the handler synchronously; a handler that answered later would leave the empty string.
    var answer = ""
    main.flutterEngine!!.dartExecutor.binaryMessenger.send(channel, MethodCall(method, arguments),
        object : MethodChannel.Result {
            override fun success(result: Any?) { answer = "$result" }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer = "$errorCode: $errorMessage" }
            override fun notImplemented() { answer = "notImplemented" }
        })
    return answer
}

/** The start (README). */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        // Sends log output, including the ad and event lines, to standard out.
        ShadowLog.stream = System.out
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        println("grantConsent -> ${callChannel(main, "tool_pavilion/umeng", "grantConsent")}")
        val args = HashMap<String, Any>()
        System.getProperty("posId")?.let { args["posId"] = it }
        for (name in listOf("timeoutSeconds", "countdownSeconds")) {
            // A value that parses as an Int is kept as an Int, otherwise it becomes a Double, so
            // "2.5" passes as 2.5; a non-numeric value throws NumberFormatException.
            System.getProperty(name)?.let { args[name] = it.toIntOrNull() ?: it.toDouble() }
        }
        println("showSplash $args -> ${callChannel(main, "tool_pavilion/csj", "showSplash", args)}")
        // If showSplash started no activity, the run ends here.
        val intent = shadowOf(main).nextStartedActivity ?: return
        val splash = Robolectric.buildActivity(CsjSplashActivity::class.java, intent).setup().get()
        while (!splash.isFinishing) {
            println("skip label: ${splash.findViewById<TextView>(R.id.csj_splash_skip).text}")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        println("CsjSplashActivity finished")
    }
}
