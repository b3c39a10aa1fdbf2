/*
 * Sizes and spaces cards for the gallery driven by CardScaleHelper. onCreateViewHolder sets each
 * card's width from the parent list and the side width stored for that list. onBindViewHolder
 * gives the first and last cards a wide outer margin so they can sit centred.
 */
package com.calvonex.smart.nhbwg.m.widget.cardgallery

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

/**
 * 卡片画廊的条目尺寸：卡片宽 = 列表宽 - 2 * (间距 + 两侧露出宽度)，首尾条目加边距以便居中。
 */
class CardAdapterHelper {
    private var pagePadding = 0
    private var showLeft = 0

    fun onCreateViewHolder(parent: ViewGroup, itemView: View) {
        val density = parent.resources.displayMetrics.density
        pagePadding = (PAGE_PADDING_DP * density).toInt()
        showLeft = CardScaleHelper.showLeftWidths[parent] ?: (CardScaleHelper.SHOW_LEFT_DP * density).toInt()
        // E.g. width 1080 at density 3 gives padding 45 and side 45, so a card is 1080 - 180 = 900
        // px. Inner margins are 22 px and the two ends get 90.
        itemView.layoutParams.width = parent.width - 2 * (pagePadding + showLeft)
    }

    fun onBindViewHolder(itemView: View, position: Int, itemCount: Int) {
        val outer = pagePadding + showLeft
        val lp = itemView.layoutParams as RecyclerView.LayoutParams
        lp.setMargins(if (position == 0) outer else pagePadding / 2, 0,
                if (position == itemCount - 1) outer else pagePadding / 2, 0)
        itemView.layoutParams = lp
    }

    companion object {
        const val PAGE_PADDING_DP = 15
    }
}
