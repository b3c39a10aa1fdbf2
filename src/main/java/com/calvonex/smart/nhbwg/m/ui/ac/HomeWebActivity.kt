/*
 * Loads a web page inside AgentWeb, taking the title and a relative path from the launching intent
 * and appending the path to BASE_URL_HTML. initData sets the title and calls initWeb, which builds
 * the AgentWeb into webContainer with mWebViewClient attached. That client switches va_web between
 * the content view and the error view, and its two callbacks share the isError flag. The resume,
 * pause and destroy overrides forward to AgentWeb's lifecycle, so they need initWeb to have
 * assigned mAgentWeb first, or the lateinit access throws.
 */
package com.calvonex.smart.nhbwg.m.ui.ac

import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout

import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BASE_URL_HTML
import com.calvonex.smart.nhbwg.m.base.BaseActivity
import com.just.agentweb.AgentWeb

import kotlinx.android.synthetic.main.activity_book_web.*

class HomeWebActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_book_web
    }


    lateinit var mAgentWeb: AgentWeb
    lateinit var mWebView: WebView

    override fun initData() {
        ivLeft.setOnClickListener {
            finish()
        }

        tvTitle.text = intent.getStringExtra(TITLE)
        val url = intent.getStringExtra(URL)
        initWeb(BASE_URL_HTML + url)
    }


    fun initWeb(url: String) {
        mAgentWeb = AgentWeb.with(this)
            .setAgentWebParent(webContainer, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))//传入AgentWeb的父控件。
            .useDefaultIndicator(ContextCompat.getColor(this, R.color.colorPrimary), 0)//使用默认进度条
            .setWebViewClient(mWebViewClient)
            .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
            .createAgentWeb()
            .ready()
            .go(url)

        // The WebView exists only after createAgentWeb, so its transparent background and disabled
        // overscroll are set here rather than in the builder chain.
        mWebView = mAgentWeb.webCreator.webView
        mWebView.setBackgroundColor(Color.TRANSPARENT)
        mWebView.overScrollMode = View.OVER_SCROLL_NEVER
        webContainer.setBackgroundColor(Color.TRANSPARENT)

    }

    var isError = false

    // This is built when the activity object is constructed, so it already exists when initWeb
    // hands it to AgentWeb.
    val mWebViewClient = object : WebViewClient() {

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            // Only the page itself failing shows the error view; a failed image or script in it
            // does not. Child 1 of va_web is the error view and child 0 is the web content.
            if (request?.isForMainFrame == false) return
            va_web.displayedChild = 1
            isError = true

        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // Once a main-frame error has set isError, this no longer switches back to the content
            // view, even when a later page finishes.
            if (!isError) {
                va_web.displayedChild = 0
            }
        }

    }


    override fun onResume() {
        mAgentWeb.webLifeCycle.onResume() //恢复
        super.onResume()

    }

    override fun onPause() {
        mAgentWeb.webLifeCycle.onPause() //暂停
        super.onPause()

    }


    override fun onDestroy() {
        mAgentWeb.webLifeCycle.onDestroy()

        super.onDestroy()

    }


    companion object {
        val TITLE = "HomeWebViewActivity:TITLE"
        val URL = "HomeWebViewActivity:URL"
    }
}
