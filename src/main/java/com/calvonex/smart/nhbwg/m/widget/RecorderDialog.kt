/*
 * Reusable recording prompt built once as a dialog around a padded, centred text view. showDialog
 * sets the text and cancelability, then shows the dialog if it is not already visible.
 */
package com.calvonex.smart.nhbwg.m.widget

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.Window
import android.widget.TextView

/**
 * 按住说话时显示的“正在录音”提示框。
 */
class RecorderDialog(context: Activity) {
    private val textView = TextView(context).apply {
        gravity = Gravity.CENTER
        textSize = 16f
        val p = (24 * context.resources.displayMetrics.density).toInt()
        setPadding(p, p, p, p)
    }
    private val dialog = Dialog(context).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(textView)
    }

    fun showDialog(activity: Activity, cancelable: Boolean, msg: String?) {
        // Skips an activity that is finishing, since its window can no longer show a dialog.
        if (activity.isFinishing) return
        textView.text = msg ?: "正在录音…"
        dialog.setCancelable(cancelable)
        if (!dialog.isShowing) dialog.show()
    }

    fun hideDialog() {
        if (dialog.isShowing) dialog.dismiss()
    }
}
