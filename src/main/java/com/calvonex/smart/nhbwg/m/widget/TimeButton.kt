/*
 * Countdown button for verification codes. onClick disables the button and ticks once per second
 * on the main looper, showing the seconds left followed by textAfter. When the count ends it
 * re-enables the button and restores textBefore. Setters chain, and pending ticks are cancelled by
 * onCreate, on detach, and before a new countdown.
 */
package com.calvonex.smart.nhbwg.m.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.Button

/**
 * 验证码倒计时按钮。点击只走外部设置的 OnClickListener；
 * onClick(v) 只负责开始倒计时（发送成功后由调用方调用）。
 */
class TimeButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.buttonStyle) :
        Button(context, attrs, defStyleAttr), View.OnClickListener {
    private var textAfter = ""
    private var textBefore = ""
    /**
     * The default length is 60 seconds. It is kept in milliseconds, and only whole seconds are
     * counted.
     */
    private var length = 60 * 1000L
    private var remaining = 0L
    // 不依赖是否已 attach（调用方在 onCreate 里就可能开始倒计时）
    private val timer = Handler(Looper.getMainLooper())

    private val tick = object : Runnable {
        override fun run() {
            if (remaining > 0) {
                // Shows the count before decrementing. With 60 s it shows 60 down to 1, and the
                // 61st run, sixty seconds after the start, restores the button.
                text = "$remaining$textAfter"
                remaining--
                timer.postDelayed(this, 1000)
            } else {
                isEnabled = true
                text = textBefore
            }
        }
    }

    // 重置为可点击状态
    fun onCreate() {
        timer.removeCallbacks(tick)
        // Cancels the countdown and re-enables the button without resetting its text.
        isEnabled = true
    }

    fun setTextAfter(textAfter: String): TimeButton {
        this.textAfter = textAfter
        return this
    }

    fun setTextBefore(textBefore: String): TimeButton {
        this.textBefore = textBefore
        // During a countdown the button is disabled, so new text appears only after the countdown
        // ends.
        if (isEnabled) text = textBefore
        return this
    }

    fun setLenght(length: Long): TimeButton {
        this.length = length
        return this
    }

    override fun onClick(v: View) {
        timer.removeCallbacks(tick)
        isEnabled = false
        remaining = length / 1000
        tick.run()
    }

    override fun onDetachedFromWindow() {
        timer.removeCallbacks(tick)
        super.onDetachedFromWindow()
    }
}
