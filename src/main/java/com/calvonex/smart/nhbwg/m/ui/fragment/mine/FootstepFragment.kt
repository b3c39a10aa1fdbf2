/*
 * Shows a screen whose RecyclerView, found by id rv, lays its items out in a grid of three
 * columns. The overridden hooks give BaseFragment the layout id and the setup step.
 */
package com.calvonex.smart.nhbwg.m.ui.fragment.mine

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView

import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BaseFragment

class FootstepFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_footstep
    }


    companion object {
        /**
         * Sets an empty Bundle as arguments, so arguments is non-null although it holds no values.
         */
        fun newInstance(): FootstepFragment {
            val bundle = Bundle()
            val mFragment = FootstepFragment()
            mFragment.arguments = bundle
            return mFragment
        }
    }

    val imgStr = "http://imgsrc.baidu.com/imgad/pic/item/267f9e2f07082838b5168c32b299a9014c08f1f9.jpg"

    override fun initData() {}


    override fun initArgs() {
        val list = mutableListOf<String>(imgStr, imgStr, imgStr, imgStr,
                imgStr, imgStr, imgStr, imgStr, imgStr, imgStr, imgStr, imgStr,
                imgStr, imgStr, imgStr, imgStr, imgStr, imgStr, imgStr, imgStr,
                imgStr, imgStr, imgStr, imgStr, imgStr, imgStr, imgStr, imgStr,
                imgStr, imgStr)

        var recyclerView = view!!.findViewById<RecyclerView>(R.id.rv)
        // The 3 is the span count. With single-span items, items 0 to 2 fill the first row and
        // items 3 to 5 fill the second.
        recyclerView.layoutManager = GridLayoutManager(activity, 3)
    }


    override fun initListeners() {
    }

}
