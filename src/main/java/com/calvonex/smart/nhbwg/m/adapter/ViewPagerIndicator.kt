/*
 * Draws a row of round dots in the container, one per page, with the pager's current page in
 * orange and the rest in grey. The page count comes only from setSize, so setSize must be called
 * before drawAll. The class itself does not register on the pager, so its caller must add it as a
 * page change listener for selections to redraw the dots.
 */
package com.calvonex.smart.nhbwg.m.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.LinearLayout

/**
 * 在 container 里为每页画一个圆点，当前页高亮。
 */
class ViewPagerIndicator(context: Context?, private val viewPager: ViewPager, private val container: LinearLayout) : ViewPager.OnPageChangeListener {
    private val context: Context = context ?: container.context
    private var size = 0

    fun setSize(size: Int) {
        this.size = size
    }

    fun drawAll() {
        container.removeAllViews()
        // Each dot is 8 dp in pixels with half that as margin on each side, e.g. 16 px dots set 16
        // px apart at density 2.
        val dot = (8 * context.resources.displayMetrics.density).toInt()
        for (i in 0 until size) {
            container.addView(View(context).apply {
                background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(Color.parseColor(if (i == viewPager.currentItem) "#FF8A00" else "#CCCCCC"))
                }
                layoutParams = LinearLayout.LayoutParams(dot, dot).apply { setMargins(dot / 2, 0, dot / 2, 0) }
            })
        }
    }

    override fun onPageSelected(position: Int) = drawAll()

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}
}
