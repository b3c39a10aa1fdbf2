/*
 * Shows short, screen-centred toasts from a plain function or a Context extension; the JvmName
 * keeps their JVM signatures apart.
 */
package com.calvonex.smart.nhbwg.m.tool

import android.content.Context
import android.view.Gravity
import android.widget.Toast

var toastStart: Toast? = null

fun showCenterToast(context: Context, msg: String) {
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).apply {
        setGravity(Gravity.CENTER, 0, 0)
    }.show()
}

@JvmName("showCenterToastExt")
fun Context.showCenterToast(msg: String) = showCenterToast(this, msg)
