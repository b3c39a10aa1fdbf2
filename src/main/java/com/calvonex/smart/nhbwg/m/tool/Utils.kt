/*
 * Converts between dp and pixels. px2dip rounds by adding 0.5 before truncating, e.g. 47 px at
 * density 3 gives 16.
 */
package com.calvonex.smart.nhbwg.m.tool

import android.content.Context

object Utils {
    fun dip2px(context: Context, dpValue: Float): Int = CommonUtil.dip2px(context, dpValue)

    // px to dp
    fun px2dip(context: Context, pxValue: Float): Int =
            (pxValue / context.resources.displayMetrics.density + 0.5f).toInt()
}
