/*
 * Fetches one XJHD record by the id in the starting intent and shows it. Title, date, time and
 * price go to text views, the HTML content loads in an AgentWeb view, and the image loads into
 * ivTop with Glide. Control runs from initData to getXjhdDetail, then to setData on success, which
 * calls initWeb. On failure only a toast appears and no web view is created. va_web switches
 * between the page (child 0) and the error view (child 1), driven by mWebViewClient and the
 * isError flag.
 */
package com.calvonex.smart.nhbwg.m.ui.ac.service

import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BASE_URL_HTML
import com.calvonex.smart.nhbwg.m.base.BASE_URL_IMAGE
import com.calvonex.smart.nhbwg.m.base.BaseActivity
import com.calvonex.smart.nhbwg.m.bean.XJHD
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber
import com.jaeger.library.StatusBarUtil
import com.just.agentweb.AgentWeb

import kotlinx.android.synthetic.main.activity_boost_detail.*
import org.jetbrains.anko.toast

class BoostDetailActivity : BaseActivity() {

    lateinit var mWebView: WebView
    lateinit var mAgentWeb: AgentWeb
    /**
     * Set on the first main-frame error and never cleared, so once it is true the error view stays
     * for the rest of this activity's life.
     */
    var isError: Boolean = false

    override fun initArgs() {
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        backBtn.visibility = View.VISIBLE
        backBtn.setImageResource(R.mipmap.ic_common_back)
        backBtn.setOnClickListener { finish() }
    }

    override fun initData() {
        // With no "ID" extra, the record with id 1 is requested.
        val id = intent.getIntExtra("ID", 1)
        getXjhdDetail(id)
    }

    private fun getXjhdDetail(id: Int) {
        showLoading()
        HttpManager.xjhdDetail(HttpSubscriber(object : OnResultCallBack<XJHD> {
            override fun onSuccess(t: XJHD) {
                dissmissLoading()
                setData(t)
            }

            override fun onError(code: Int, errorMsg: String) {
                dissmissLoading()
                toast(errorMsg)
            }

        }, lifecycle), id)
    }

    /**
     * Same setup as the booking page's web view, except that no chrome client of its own is set.
     */
    fun initWeb(url: String) {

        mAgentWeb = AgentWeb.with(this)//传入Activity or Fragment
                .setAgentWebParent(webContainer, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))//传入AgentWeb 的父控件
                .useDefaultIndicator(ContextCompat.getColor(this, R.color.colorPrimary), 0)// 使用默认进度条
                .setWebViewClient(mWebViewClient)// 设置 WebViewClient
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .createAgentWeb()
                .ready()
                .go(url)

        mWebView = mAgentWeb.webCreator.webView

        mWebView.setBackgroundColor(Color.TRANSPARENT)
        mWebView.overScrollMode = View.OVER_SCROLL_NEVER
        webContainer.setBackgroundColor(Color.TRANSPARENT)

    }

    private fun setData(t: XJHD) {
        tvTitle.text = t.title
        tvTime.text = t.active_date
        tvLong.text = t.active_time
        tvPrice.text = t.active_price

        // The record's content path is appended to BASE_URL_HTML to form the page URL.
        initWeb(BASE_URL_HTML + t.active_content_html)

        // The detail arrives asynchronously, so the activity may already be destroyed; in that
        // case the image load is skipped.
        if (!this.isDestroyed) {
            Glide.with(this@BoostDetailActivity).load(BASE_URL_IMAGE + t.img)
                    .apply(
                            RequestOptions()
                                    .centerCrop()
                                    .placeholder(R.mipmap.default_type1)
                                    .error(R.mipmap.default_type1)
                    )
                    .into(ivTop)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_boost_detail
    }

    val mWebViewClient = object : WebViewClient() {
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            // Only the page itself counts, not a failed image or icon.
            if (request?.isForMainFrame == true) {
                va_web.displayedChild = 1
                isError = true
            }
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // onPageFinished also fires after a failed load, so the page is shown only if no
            // main-frame error was recorded.
            if (!isError) va_web.displayedChild = 0
        }
    }

}
