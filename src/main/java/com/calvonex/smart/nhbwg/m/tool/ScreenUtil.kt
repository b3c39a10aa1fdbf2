/*
 * Returns the current display width in pixels.
 */
package com.calvonex.smart.nhbwg.m.tool

import android.content.Context

object ScreenUtil {
    // 屏幕宽度（px）
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
