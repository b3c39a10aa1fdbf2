/*
 * Pager adapter that shows one prebuilt View per page. Each view is added to the pager on
 * instantiate and removed on destroy, and it also serves as its own page key.
 */
package com.calvonex.smart.nhbwg.m.adapter

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

/**
 * 每页一个现成的 View。
 */
class CulturalViewPagerAdapter(private val views: ArrayList<View>) : PagerAdapter() {
    override fun getCount(): Int = views.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(views[position])
        return views[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
