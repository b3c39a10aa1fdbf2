/*
 * Shows the page at the URL passed in its arguments in an AgentWeb view placed inside clAll, on a
 * transparent background so the fragment layout's own background shows through. initArgs stores
 * the URL, and the web view is built only in onLazyInitView, so url must be set before that call
 * or the lateinit read fails. onDestroy releases the AgentWeb lifecycle only when that lazy setup
 * has happened.
 */
package com.calvonex.smart.nhbwg.m.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BaseFragment
import com.just.agentweb.AgentWeb
import kotlinx.android.synthetic.main.fragment_visitweb.*

/**
 * fragment通用样式：带背景的WebView
 */
class CommonWebFragment : BaseFragment() {

    lateinit var url: String

    lateinit var mAgentWeb: AgentWeb
    lateinit var mWebView: WebView

    override fun getLayoutId(): Int {
        return R.layout.fragment_visitweb
    }

    override fun initListeners() {

    }

    override fun initData() {

    }

    override fun initArgs() {
        arguments?.run {
            url = getString(URL)
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        // Attaches the web view to clAll so that it fills it, uses colorPrimary for the default
        // progress indicator and loads url at once.
        mAgentWeb = AgentWeb.with(this)
            .setAgentWebParent(
                clAll,
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            .useDefaultIndicator(ContextCompat.getColor(_mActivity, R.color.colorPrimary), 0)
            .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
            .createAgentWeb()
            .ready()
            .go(url)
        mWebView = mAgentWeb.webCreator.webView
        // Making both the web view and its container transparent lets the layout background behind
        // them show, and over-scroll effects are turned off.
        mWebView.setBackgroundColor(Color.TRANSPARENT)
        mWebView.overScrollMode = WebView.OVER_SCROLL_NEVER
        clAll.setBackgroundColor(Color.TRANSPARENT)
    }

    override fun onDestroy() {
        // Releases the WebView, which exists only once onLazyInitView has run.
        if (::mAgentWeb.isInitialized) {
            mAgentWeb.webLifeCycle.onDestroy()
        }
        super.onDestroy()
    }

    companion object {
        /**
         * Argument key shared by newInstance and initArgs.
         */
        val URL = "WebPageFragment:url"

        fun newInstance(url: String): CommonWebFragment {
            val args = Bundle()
            args.putString(URL, url)
            val fragment = CommonWebFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
