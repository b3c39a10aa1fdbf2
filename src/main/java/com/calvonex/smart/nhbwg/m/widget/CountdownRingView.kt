/*
 * Ring view for a playback countdown. countdownTime holds the total in milliseconds.
 * setCurrentAngle turns a played position into the arc's sweep, and startCountDownTime sets the
 * played time used for the centre text, so callers update both on each tick. Each setter only
 * invalidates; onDraw does the drawing.
 */
package com.calvonex.smart.nhbwg.m.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * 播放倒计时圆环：圆弧为已播放比例，中间为剩余时间（单位毫秒）。
 */
class CountdownRingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        View(context, attrs, defStyleAttr) {
    // 总时长，Int 与 Long 都会赋值
    var countdownTime: Number = 0
        set(value) {
            field = value
            invalidate()
        }
    private var angle = 0f
    private var elapsed = 0L

    private val density = resources.displayMetrics.density
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3 * density
        color = Color.parseColor("#CCCCCC")
    }
    private val arcPaint = Paint(trackPaint).apply { color = Color.parseColor("#FF8A00") }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#FF8A00")
        textSize = 12 * density
        textAlign = Paint.Align.CENTER
    }
    private val oval = RectF()

    fun setCurrentAngle(progress: Long) {
        val total = countdownTime.toLong()
        // E.g. a total of 120000 and progress of 30000 give 90 degrees. A zero or negative total
        // draws no arc.
        angle = if (total > 0) 360f * progress / total else 0f
        invalidate()
    }

    fun startCountDownTime(progress: Long) {
        elapsed = progress
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val half = trackPaint.strokeWidth / 2
        // Inset by half the stroke so the ring is not clipped at the view edges.
        oval.set(half, half, width - half, height - half)
        canvas.drawOval(oval, trackPaint)
        // The arc starts at -90 degrees, which is twelve o'clock, and sweeps clockwise.
        canvas.drawArc(oval, -90f, angle, false, arcPaint)
        // Remaining whole seconds, floored at zero. E.g. a total of 125000 with 30000 elapsed
        // gives 95, shown as 01:35.
        val left = Math.max(0L, countdownTime.toLong() - elapsed) / 1000
        val text = String.format("%02d:%02d", left / 60, left % 60)
        // Shifting by half of ascent plus descent centres the text vertically.
        canvas.drawText(text, width / 2f, height / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint)
    }
}
