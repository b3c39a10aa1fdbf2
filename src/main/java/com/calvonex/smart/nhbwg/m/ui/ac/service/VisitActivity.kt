/*
 * Shows the visit-guide page. It asks the server for the guide's HTML path, and on success builds
 * an AgentWeb view inside webContainer that loads BASE_URL_HTML plus that path. The shared
 * WebViewClient uses the isError flag to switch va_web between child 0, the page, and child 1, the
 * error view. mAgentWeb exists only after that request succeeds, so each lifecycle hook checks
 * that it is initialized before forwarding the call to AgentWeb.
 */
package com.calvonex.smart.nhbwg.m.ui.ac.service

import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout

import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BASE_URL_HTML
import com.calvonex.smart.nhbwg.m.base.BaseActivity
import com.calvonex.smart.nhbwg.m.bean.Intro
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber
import com.just.agentweb.AgentWeb

import kotlinx.android.synthetic.main.activity_visit.*

import org.jetbrains.anko.toast

/**
 * 参观指南
 */
class VisitActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_visit

    lateinit var mAgentWeb: AgentWeb
    lateinit var mWebView: WebView
    var isError = false

    override fun initArgs() {
        tvTitle.text = "参观指南"

    }

    override fun initData() {
        getCgzn()
    }

    override fun initListeners() {
        ivLeft.setOnClickListener {
            finish()
        }
    }

    fun initWeb(url: String) {
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(webContainer, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(ContextCompat.getColor(this, R.color.colorPrimary), 0)
                .setWebViewClient(mWebViewClient)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .createAgentWeb()
                .ready()
                .go(url)
        // The WebView is read back from AgentWeb after creation, so the transparency and
        // overscroll settings apply to the view that actually shows the page.
        mWebView = mAgentWeb.webCreator.webView
        mWebView.setBackgroundColor(Color.TRANSPARENT)//设置背景透明
        mWebView.overScrollMode = WebView.OVER_SCROLL_NEVER//去除滑动到网页底部会上拉的效果
        webContainer.setBackgroundColor(Color.TRANSPARENT)//容器背景透明
    }

    /**
     * webViewClient与webView
     */
    val mWebViewClient = object : WebViewClient() {
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            // isError is never cleared, so after one failed load later finished pages keep the
            // error child showing. Only the page itself counts, not a failed image or icon.
            if (request?.isForMainFrame == true) {
                va_web.displayedChild = 1
                isError = true
            }
        }

        // Showing child 0 only while isError is false keeps a load that finished after a
        // main-frame failure on the error view.
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            if (!isError) {//不断网时，加载成功的时候才显示WebView内容
                va_web.displayedChild = 0
            }
        }
    }

    private fun getCgzn() {
        // If this fails, only the toast appears: initWeb is never called, so mAgentWeb and
        // mWebView stay uninitialized and va_web keeps the child the layout shows first.
        HttpManager.getCgzn(HttpSubscriber(object : OnResultCallBack<Intro> {
            override fun onSuccess(t: Intro) {
                //HTML请求地址
                initWeb(BASE_URL_HTML + t.intro_html)
            }

            override fun onError(code: Int, errorMsg: String) {
                toast(errorMsg)
            }

        }, lifecycle))
    }

    override fun onResume() {
        // Undoes the pause below when the screen comes back.
        if (::mAgentWeb.isInitialized) {
            mAgentWeb.webLifeCycle.onResume()
        }
        super.onResume()
    }

    override fun onPause() {
        // These checks matter when the screen pauses or closes before the guide request succeeds,
        // because reading the unset lateinit mAgentWeb would throw
        // UninitializedPropertyAccessException.
        if (::mAgentWeb.isInitialized) {
            mAgentWeb.webLifeCycle.onPause() //暂停WebView
        }
        super.onPause()
    }

    override fun onDestroy() {
        if (::mAgentWeb.isInitialized) {
            mAgentWeb.webLifeCycle.onDestroy() //调用onDestroy之后，AgentWeb不可用。
        }
        super.onDestroy()
    }

}
