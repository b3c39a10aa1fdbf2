/*
 * Loads the list of XJHD activities from the server and shows it in rvBoost, and a tap on an item
 * opens BoostDetailActivity for that item. The loading indicator is shown before the request and
 * dismissed in both the success and the error callback. On error, a toast is the only feedback and
 * the list stays unset.
 */
package com.calvonex.smart.nhbwg.m.ui.ac.service

import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.adapter.BoostAdapter
import com.calvonex.smart.nhbwg.m.base.BaseActivity
import com.calvonex.smart.nhbwg.m.bean.XJHD
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber

import kotlinx.android.synthetic.main.activity_boost.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * 宣教活动
 */
class BoostActivity : BaseActivity() {

    /**
     * Shared by the adapter and the click handler, so an adapter position indexes the same item
     * here.
     */
    var mList: MutableList<XJHD> = mutableListOf()

    override fun initData() {
        tvTitle.text = "宣教活动"
        ivLeft.setOnClickListener { finish() }
        getXjhdList()
    }

    private fun getXjhdList() {
        showLoading()
        HttpManager.xjhdList(HttpSubscriber(object : OnResultCallBack<List<XJHD>> {
            override fun onSuccess(t: List<XJHD>) {
                dissmissLoading()
                mList.addAll(t)
                rvBoost.layoutManager = LinearLayoutManager(this@BoostActivity)
                rvBoost.adapter = BoostAdapter(R.layout.item_rv_boost, mList)
                rvBoost.addOnItemTouchListener(object : OnItemClickListener() {
                    override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                        // BoostDetailActivity reads "ID" with getIntExtra and falls back to 1 when
                        // it is absent.
                        startActivity<BoostDetailActivity>("ID" to mList[position].id)
                    }

                })
            }

            override fun onError(code: Int, errorMsg: String) {
                dissmissLoading()
                toast(errorMsg)
            }

        }, lifecycle))
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_boost
    }
}
