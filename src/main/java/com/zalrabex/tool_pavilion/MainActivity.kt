/*
 * Registers two method channels on the Flutter engine so that Dart code can call into Android. The
 * umeng channel submits privacy consent and returns whether the call completed without throwing.
 * The csj channel checks the splash-ad arguments and launches CsjSplashActivity. Both handlers
 * answer any other method name with notImplemented.
 */
package com.zalrabex.tool_pavilion

import android.content.Intent

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)

        val umengChannel = MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "tool_pavilion/umeng"
        )
        umengChannel.setMethodCallHandler { call, result ->
            when (call.method) {
                "grantConsent" -> {
                    var ok = false
                    // Reached through reflection; a missing Umeng class reports false
                    try {
                        val cls = Class.forName("com.umeng.commonsdk.UMConfigure")
                        // Takes the first public method with this name that has two parameters. It
                        // is invoked statically with the application context and true.
                        val method = cls.methods.firstOrNull {
                            it.name == "submitPolicyGrantResult" && it.parameterTypes.size == 2
                        }
                        method?.invoke(null, applicationContext, true)
                        ok = true
                    } catch (e: Throwable) {
                        // Exceptions thrown by the invoked method also land here, so they too
                        // report false.
                        ok = false
                    }
                    result.success(ok)
                }
                else -> result.notImplemented()
            }
        }

        val csjChannel = MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "tool_pavilion/csj"
        )
        csjChannel.setMethodCallHandler { call, result ->
            when (call.method) {
                "showSplash" -> {
                    val args = call.arguments as? Map<*, *>
                    val posId = args?.get("posId") as? String
                    // Any numeric Dart value is accepted. A missing or non-number value falls back
                    // to the 3.5-second timeout, or to an 8-second countdown.
                    val timeoutSeconds = (args?.get("timeoutSeconds") as? Number)?.toDouble()
                        ?: CsjSplashActivity.DEFAULT_TIMEOUT_SECONDS
                    val countdownSeconds = (args?.get("countdownSeconds") as? Number)?.toInt() ?: 8
                    // A null, empty or whitespace-only posId fails the call with invalid_args and
                    // launches nothing.
                    if (posId.isNullOrBlank()) {
                        result.error("invalid_args", "posId is required", null)
                        return@setMethodCallHandler
                    }
                    // The extra names must match the keys that CsjSplashActivity.onCreate reads.
                    val intent = Intent(this, CsjSplashActivity::class.java).apply {
                        putExtra("posId", posId)
                        putExtra("timeoutSeconds", timeoutSeconds)
                        putExtra("countdownSeconds", countdownSeconds)
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    startActivity(intent)
                    // Success means only that the activity was started. The ad's outcome reaches
                    // Dart later, through the AdEventHandler events that CsjSplashActivity sends.
                    result.success(true)
                }
                else -> result.notImplemented()
            }
        }
    }
}
