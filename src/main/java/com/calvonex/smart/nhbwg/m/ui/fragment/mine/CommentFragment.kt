/*
 * Shows a screen whose RecyclerView, found by id rv in the inflated layout, gets a vertical
 * LinearLayoutManager. The overridden hooks give BaseFragment the layout id and the setup step.
 */
package com.calvonex.smart.nhbwg.m.ui.fragment.mine

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BaseFragment

class CommentFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_footstep
    }


    companion object {
        /**
         * Sets an empty Bundle as arguments, so arguments is non-null although it carries no keys.
         */
        fun newInstance(): CommentFragment {
            val bundle = Bundle()
            val mFragment = CommentFragment()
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

        // The view!! needs the layout to be inflated already, and throws a NullPointerException if
        // initArgs runs before that.
        var recyclerView = view!!.findViewById<RecyclerView>(R.id.rv)
        recyclerView.layoutManager = LinearLayoutManager(activity)
    }


    override fun initListeners() {
    }
}
