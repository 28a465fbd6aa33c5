// Replacement for the flutter_pangle_ads plugin's UIUtils and StatusBarUtils (not served).
@file:Suppress("DEPRECATION")

package com.zero.flutter_pangle_ads.utils

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager

object UIUtils {
    fun hideBottomUIMenu(activity: Activity) {
        activity.window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    fun getStatusBarHeight(context: Context) = context.resources.run {
        getDimensionPixelSize(getIdentifier("status_bar_height", "dimen", "android")).toFloat()
    }

    private fun metrics(context: Context) = context.resources.displayMetrics

    fun dp2px(context: Context, dp: Float) = (dp * metrics(context).density + 0.5f).toInt()

    fun px2dip(context: Context, px: Float) = px / metrics(context).density

    fun getScreenWidthInPx(context: Context) = metrics(context).widthPixels

    fun getScreenWidthDp(context: Context) = px2dip(context, getScreenWidthInPx(context).toFloat())

    fun getRealHeight(context: Context) = DisplayMetrics().also {
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealMetrics(it)
    }.heightPixels
}

object StatusBarUtils {
    fun setTranslucent(activity: Activity) = activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
}
