/*
 * Fetches exhibition themes for the saved language and shows them as horizontally scrolling cards
 * scaled by a CardScaleHelper. The start button opens a WebActivity for the theme on the current
 * card. The helper only exists after a successful load, and the click handler checks for it before
 * indexing datas.
 */
package com.calvonex.smart.nhbwg.m.ui.ac

import android.support.v7.widget.LinearLayoutManager

import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.adapter.StudyAdapter
import com.calvonex.smart.nhbwg.m.base.BASE_URL_IMAGE
import com.calvonex.smart.nhbwg.m.base.BaseActivity
import com.calvonex.smart.nhbwg.m.bean.Exhibition
import com.calvonex.smart.nhbwg.m.bean.Theme
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber
import com.calvonex.smart.nhbwg.m.tool.SP
import com.calvonex.smart.nhbwg.m.tool.UserInfo
import com.calvonex.smart.nhbwg.m.widget.cardgallery.CardScaleHelper

import kotlinx.android.synthetic.main.activity_xxd.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class XxdActivity : BaseActivity() {
    private var datas: MutableList<Theme> = mutableListOf()

    override fun getLayoutId(): Int {
        return R.layout.activity_xxd
    }


    override fun initData() {
        tvTitle.text = "学习单"
        ivLeft.setImageResource(R.drawable.ic_arrow_back_black_24dp)
        ivLeft.setOnClickListener { finish() }

        recyclerView.layoutManager = LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)

        loadAllExhibiton()

        startBtn.setOnClickListener {
            // nothing to open until the themes have been loaded
            if (!::mCardScaleHelper.isInitialized || datas.isEmpty()) return@setOnClickListener
            // currentItemPos indexes datas directly, so with the third card current, datas[2] is
            // opened.
            val theme = datas[mCardScaleHelper.currentItemPos]
            // learn_url is joined to BASE_URL_IMAGE as-is, and the token is appended with "&"
            // rather than "?".
            startActivity<WebActivity>(WebActivity.TITLE to theme.exhibition_name,WebActivity.URL to "$BASE_URL_IMAGE${theme.learn_url}&api_token=${UserInfo.api_token}")
        }

    }

    private fun loadAllExhibiton() {
        showLoading()
        HttpManager.loadAllExhibiton(HttpSubscriber(object : OnResultCallBack<Exhibition> {
            override fun onSuccess(t: Exhibition) {
                dissmissLoading()
                // Clearing first makes a repeated load replace the list rather than append to it.
                datas.clear()
                datas.addAll(t.theme)
                recyclerView.adapter = StudyAdapter(datas)
                // Assigning the helper here is what lets the start button's isInitialized check
                // pass.
                mCardScaleHelper = CardScaleHelper()
                mCardScaleHelper.attachToRecyclerView(recyclerView)
            }

            // On failure the helper stays uninitialised, so the start button does nothing.
            override fun onError(code: Int, errorMsg: String) {
                dissmissLoading()
                toast(errorMsg)
            }

        }, lifecycle), "a", SP.language.toString())
    }
    /**
     * Set only in onSuccess, so reading it before a successful load would throw.
     */
    private lateinit var mCardScaleHelper: CardScaleHelper

}
