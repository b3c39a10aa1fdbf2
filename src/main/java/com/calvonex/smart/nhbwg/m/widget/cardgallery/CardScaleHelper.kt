/*
 * Turns a horizontal RecyclerView into a snapping card gallery. A LinearSnapHelper centres the
 * nearest card. On each scroll, every visible card's height shrinks by its distance from the
 * centre, and currentItemPos tracks the closest card. The side width set here reaches
 * CardAdapterHelper through a shared map keyed by the list.
 */
package com.calvonex.smart.nhbwg.m.widget.cardgallery

import android.support.v7.widget.LinearSnapHelper
import android.support.v7.widget.RecyclerView
import java.util.WeakHashMap

/**
 * 横向卡片画廊：居中吸附，两侧卡片按离中心的距离缩小到 scale。
 */
class CardScaleHelper {
    var currentItemPos = 0
        private set
    private var mScale = 0.9f
    private var mShowLeftCardWidth: Int? = null

    // 两侧卡片露出的宽度（px），CardAdapterHelper 计算卡片宽度时使用
    fun setShowLeftCardWidth(width: Int) {
        mShowLeftCardWidth = width
    }

    fun setScale(scale: Float) {
        mScale = scale
    }

    fun attachToRecyclerView(recyclerView: RecyclerView) {
        // Set the side width before attaching, and attach before cards are created. Otherwise
        // CardAdapterHelper falls back to 15 dp.
        mShowLeftCardWidth?.let { showLeftWidths[recyclerView] = it }
        LinearSnapHelper().attachToRecyclerView(recyclerView)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) = update(rv)
        })
    }

    private fun update(rv: RecyclerView) {
        val center = rv.width / 2f
        var nearest = Float.MAX_VALUE
        for (i in 0 until rv.childCount) {
            val child = rv.getChildAt(i)
            val distance = Math.abs((child.left + child.right) / 2f - center)
            // Distance is measured in card widths and capped at one. E.g. scale 0.9 with distance
            // 450 px and width 900 gives scaleY 0.95.
            val fraction = Math.min(1f, distance / Math.max(1, child.width))
            child.scaleY = 1 - (1 - mScale) * fraction
            if (distance < nearest) {
                nearest = distance
                // Updated only by scrolling, so it stays 0 until the first scroll.
                currentItemPos = rv.getChildAdapterPosition(child)
            }
        }
    }

    companion object {
        const val SHOW_LEFT_DP = 15
        /**
         * Weak keys let a list that is no longer referenced elsewhere drop out of the map.
         */
        internal val showLeftWidths = WeakHashMap<RecyclerView, Int>()
    }
}
