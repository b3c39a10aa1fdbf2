/*
 * Shows a web page inside the fragment through AgentWeb. onLazyInitView builds the AgentWeb
 * instance inside the clAll container and starts loading a fixed address. It then makes the
 * WebView and its container transparent, and onDestroy releases the WebView. Both lateinit fields
 * are set only in onLazyInitView, so reading them earlier throws
 * UninitializedPropertyAccessException.
 */
package com.calvonex.smart.nhbwg.m.ui.fragment.service

import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout

import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BaseFragment
import com.just.agentweb.AgentWeb

class VisitWebFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_visitweb
    }

    lateinit var mAgentWeb: AgentWeb
    lateinit var mWebView: WebView

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        // The layout params make the web view fill clAll in both directions. STRICT_CHECK selects
        // AgentWeb's strict security mode, and go() on the object returned by ready() starts
        // loading the page.
        mAgentWeb = AgentWeb.with(this)//传入Fragment
                .setAgentWebParent(view!!.findViewById<ConstraintLayout>(R.id.clAll), LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))//传入AgentWeb的父控件
                .useDefaultIndicator(ContextCompat.getColor(_mActivity, R.color.colorPrimary), 0)// 使用默认进度条
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK) //严格模式
                .createAgentWeb()
                .ready()
                .go("https://www.baidu.com/")

        mWebView = mAgentWeb.webCreator.webView

        // The transparent backgrounds on the WebView and on clAll let whatever lies behind the
        // fragment show through wherever the page paints no background.
        mWebView.setBackgroundColor(Color.TRANSPARENT)
        mWebView.overScrollMode = View.OVER_SCROLL_NEVER

        view!!.findViewById<ConstraintLayout>(R.id.clAll).setBackgroundColor(Color.TRANSPARENT)
    }

    override fun initArgs() {

    }

    override fun initData() {


    }


    override fun initListeners() {

    }

    override fun onDestroy() {
        // Releases the WebView, which exists only once onLazyInitView has run.
        if (::mAgentWeb.isInitialized) {
            mAgentWeb.webLifeCycle.onDestroy()
        }
        super.onDestroy()
    }


    companion object {
        fun newInstance(): VisitWebFragment {
            val bundle = Bundle()
            val mFragment = VisitWebFragment()
            mFragment.arguments = bundle
            return mFragment
        }
    }
}
