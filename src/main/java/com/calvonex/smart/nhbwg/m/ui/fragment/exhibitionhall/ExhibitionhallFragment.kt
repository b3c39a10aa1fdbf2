/*
 * A fragment for the exhibition hall that pages through themes in a ViewPager with a
 * ViewPagerIndicator, and turns the header button into an entry to a search screen. BaseFragment
 * decides when getLayoutId, initListeners, initArgs and initData run. initData's success callback
 * uses adapter and indicator, so initListeners must create them before that callback fires, or the
 * lateinit access throws.
 */
package com.calvonex.smart.nhbwg.m.ui.fragment.exhibitionhall

import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.adapter.ViewPageAdapter
import com.calvonex.smart.nhbwg.m.adapter.ViewPagerIndicator
import com.calvonex.smart.nhbwg.m.base.BaseFragment
import com.calvonex.smart.nhbwg.m.bean.Exhibition
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber
import com.calvonex.smart.nhbwg.m.tool.showCenterToast
import com.calvonex.smart.nhbwg.m.ui.ac.exhibitionhall.SearchActivity_H

class ExhibitionhallFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_exhibitionhall
    }

    companion object {
        fun newInstance(): ExhibitionhallFragment {
            // The bundle stays empty, and no shown code reads arguments in this fragment.
            var bundle = Bundle()

            val exhibitionhallFragment = ExhibitionhallFragment()
            exhibitionhallFragment.arguments = bundle
            return exhibitionhallFragment
        }
    }

    lateinit var adapter: ViewPageAdapter
    lateinit var indicator: ViewPagerIndicator

    override fun initData() {
        // The request uses the literal arguments "a" and "1" and hands this fragment's lifecycle
        // to HttpSubscriber.
        HttpManager.loadAllExhibiton(HttpSubscriber(object : OnResultCallBack<Exhibition> {
            override fun onSuccess(t: Exhibition) {
                adapter.setThems(t.theme)

                // The indicator is sized from the same theme list given to the adapter, so the
                // number of marks matches the number of pages.
                indicator.setSize(t.theme.size)
                indicator.drawAll()

            }

            override fun onError(code: Int, errorMsg: String) {
                // On failure only a toast appears, and the pager keeps whatever themes it already
                // had.
                showCenterToast(_mActivity, errorMsg)
            }
        }, this.lifecycle), "a", "1")
    }

    override fun initListeners() {
        super.initListeners()

        adapter = ViewPageAdapter(_mActivity)
        // The indicator gets both the pager and the ll_indicator container, and it is also
        // registered below as the pager's page change listener.
        indicator = ViewPagerIndicator(context, view!!.findViewById<ViewPager>(R.id.vp_exhibitionhall), view!!.findViewById<LinearLayout>(R.id.ll_indicator))
        view!!.findViewById<ViewPager>(R.id.vp_exhibitionhall).adapter = adapter
        view!!.findViewById<ViewPager>(R.id.vp_exhibitionhall).setOnPageChangeListener(indicator)
    }

    override fun initArgs() {
        super.initArgs()

        // The shared backBtn view is reused as a search button: it is made visible, given the
        // ehibition_search image, and set to open SearchActivity_H.
        view!!.findViewById<ImageView>(R.id.backBtn).visibility = View.VISIBLE
        view!!.findViewById<ImageView>(R.id.backBtn).setImageResource(R.mipmap.ehibition_search)

        view!!.findViewById<ImageView>(R.id.backBtn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(_mActivity, SearchActivity_H::class.java))
            }
        })

    }


}
