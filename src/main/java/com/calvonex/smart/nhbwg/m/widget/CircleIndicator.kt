/*
 * Horizontal row of dots that tracks a ViewPager: the current page's dot is white and the others
 * are half-transparent white. The dots are rebuilt on each page selection. The count comes from
 * the adapter at setViewPager time or on selection, so the adapter should be set first.
 */
package com.calvonex.smart.nhbwg.m.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * ViewPager 圆点指示器：每页一个点，当前页高亮。
 */
class CircleIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var viewPager: ViewPager? = null
    private val listener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) = drawDots()
    }

    init {
        orientation = HORIZONTAL
    }

    fun setViewPager(viewPager: ViewPager) {
        // Unhooks the listener from any earlier pager, so only the latest pager drives the dots.
        this.viewPager?.removeOnPageChangeListener(listener)
        this.viewPager = viewPager
        viewPager.addOnPageChangeListener(listener)
        drawDots()
    }

    private fun drawDots() {
        removeAllViews()
        val pager = viewPager ?: return
        val count = pager.adapter?.count ?: 0
        // Dots are 6 dp with 3 dp margins on each side, e.g. 18 px dots set 18 px apart at density
        // 3.
        val size = (6 * resources.displayMetrics.density).toInt()
        for (i in 0 until count) {
            addView(View(context).apply {
                background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(if (i == pager.currentItem) Color.WHITE else Color.parseColor("#80FFFFFF"))
                }
                layoutParams = LayoutParams(size, size).apply { setMargins(size / 2, 0, size / 2, 0) }
            })
        }
    }
}
