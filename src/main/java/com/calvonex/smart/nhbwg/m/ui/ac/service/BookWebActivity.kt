/*
 * Shows a booking page in an AgentWeb-managed WebView, loading the URL passed in the starting
 * intent, and turns JavaScript alerts from that page into app actions. initData sets the header
 * and calls initWeb, which builds the web view with the two client objects declared as properties
 * below. onResume, onPause and onDestroy pass through to AgentWeb via mAgentWeb, which is only
 * assigned in initWeb. A main-frame load error switches va_web to its error child.
 */
package com.calvonex.smart.nhbwg.m.ui.ac.service

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.view.View
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout

import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BaseActivity
import com.calvonex.smart.nhbwg.m.ui.ac.mine.MyBookingActivity
import com.just.agentweb.AgentWeb

import kotlinx.android.synthetic.main.activity_book_web.*
import org.jetbrains.anko.startActivity

class BookWebActivity : BaseActivity() {
    lateinit var mWebView: WebView
    lateinit var mAgentWeb: AgentWeb

    override fun initData() {
        tvTitle.text = "讲解预约"
        ivLeft.setOnClickListener { finish() }
        // The starting intent must carry a "URL" extra; a missing one comes back null and fails
        // the non-null url parameter.
        initWeb(intent.getStringExtra("URL"))
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_book_web
    }

     /**
      * Puts a full-size web view into webContainer with a primary-colour progress bar, both
      * clients and strict security checks, then starts loading url at once.
      */
     fun initWeb(url: String) {

        mAgentWeb = AgentWeb.with(this)//传入Activity or Fragment
                .setAgentWebParent(webContainer, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))//传入AgentWeb 的父控件
                .useDefaultIndicator(ContextCompat.getColor(this, R.color.colorPrimary), 0)// 使用默认进度条
                .setWebChromeClient(mWebChromeClient)
                .setWebViewClient(mWebViewClient)// 设置 WebViewClient
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .createAgentWeb()
                .ready()
                .go(url)

        mWebView = mAgentWeb.webCreator.webView

        // Transparent, so the container's own background shows behind the page.
        mWebView.setBackgroundColor(Color.TRANSPARENT)
        // Turns off the glow when scrolling past either end of the page.
        mWebView.overScrollMode = View.OVER_SCROLL_NEVER
        webContainer.setBackgroundColor(Color.TRANSPARENT)

    }

    override fun onResume() {
        mAgentWeb.webLifeCycle.onResume()
        super.onResume()

    }

    override fun onPause() {
        mAgentWeb.webLifeCycle.onPause()
        super.onPause()

    }

    override fun onDestroy() {
        mAgentWeb.webLifeCycle.onDestroy()
        super.onDestroy()
    }

    val mWebViewClient = object : WebViewClient() {
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            // Child 1 is the error view, shown when the page itself fails (a failed image or icon
            // leaves the page). Nothing in this class switches back to the page, even if later
            // loads succeed.
            if (request?.isForMainFrame == true) va_web.displayedChild = 1

        }
    }

    /**
     * 页面通过 alert 通知：1 返回结果并关闭，2 打开我的预约
     */
    val mWebChromeClient = object : WebChromeClient() {
        // Returning true marks the alert as handled here, so no dialog appears; cancel() still
        // ends the page's pending alert call.
        override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
            if (message == "1") {
                var intent = Intent()
                intent.putExtra("MESSAGE", message)
                // The caller gets RESULT_OK with the message as the "MESSAGE" extra, so alert("1")
                // yields "1".
                setResult(Activity.RESULT_OK, intent)
                finish()
                result?.cancel()
                return true
            } else if (message == "2") {
                // This activity stays open beneath the booking list.
                startActivity<MyBookingActivity>()
                result?.cancel()
                return true
            } else {
                result?.cancel()
                return false
            }
        }
    }


}
