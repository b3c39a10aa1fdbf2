/*
 * Shows an introduction screen with an image banner, a name and an HTML page in an AgentWeb view.
 * initArgs makes the status bar translucent, shows the back icon and starts the request. Unlike
 * the other screens, no loading indicator is shown, and errors are only toasted. On success
 * setData builds the web view inside llWeb, loads BASE_URL_HTML plus intro_html, and starts an
 * auto-playing banner whose images BannerImageLoader loads with Glide. onDestroy forwards to
 * AgentWeb only if setData ever ran.
 */
package com.calvonex.smart.nhbwg.m.ui.ac.service

import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BASE_URL_HTML
import com.calvonex.smart.nhbwg.m.base.BASE_URL_IMAGE
import com.calvonex.smart.nhbwg.m.base.BaseActivity
import com.calvonex.smart.nhbwg.m.bean.Intro
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber
import com.jaeger.library.StatusBarUtil
import com.just.agentweb.AgentWeb
import com.youth.banner.loader.ImageLoader
import kotlinx.android.synthetic.main.activity_introduce.*

import org.jetbrains.anko.toast

class IntroduceActivity : BaseActivity() {
    /**
     * Assigned only in setData, so reading it before the introduction arrives throws.
     */
    lateinit var mAgentWeb: AgentWeb
    lateinit var mWebView: WebView

    override fun getLayoutId() = R.layout.activity_introduce

    /**
     * Left empty because the request is already started from initArgs.
     */
    override fun initData() {

    }

    override fun initArgs() {
        StatusBarUtil.setTranslucentForImageView(this, 0, null)

        backBtn.visibility = View.VISIBLE
        backBtn.setImageResource(R.mipmap.ic_common_back)
        getIntro()
    }

    override fun initListeners() {
        backBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })
    }

    private fun getIntro() {
        HttpManager.getIntro(HttpSubscriber(object : OnResultCallBack<Intro> {
            override fun onSuccess(t: Intro) {
                setData(t)
            }

            override fun onError(code: Int, errorMsg: String) {
                toast(errorMsg)
            }

        }, lifecycle))
    }


    private fun setData(t: Intro) {
        // The AgentWeb view is created only once data arrives and fills llWeb on both sides.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(llWeb, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(ContextCompat.getColor(this, R.color.colorPrimary), 0)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .createAgentWeb()
                .ready()
                .go(BASE_URL_HTML + t.intro_html)

        // The raw WebView is taken from AgentWeb so that its background and llWeb's can be made
        // transparent, letting the screen behind show through; overscroll glow is turned off.
        mWebView = mAgentWeb.webCreator.webView
        mWebView.setBackgroundColor(Color.TRANSPARENT)
        mWebView.overScrollMode = View.OVER_SCROLL_NEVER
        llWeb.setBackgroundColor(Color.TRANSPARENT)

        // Each entry of t.imgs is passed as path to BannerImageLoader.displayImage.
        banner.setImages(t.imgs).setImageLoader(BannerImageLoader()).isAutoPlay(true).start()
        tvName.text = t.title
    }

    override fun onDestroy() {
        // The web view exists only once the introduction has arrived.
        if (::mAgentWeb.isInitialized) mAgentWeb.webLifeCycle.onDestroy()
        // AgentWeb's web lifecycle is ended before the activity's own onDestroy runs.
        super.onDestroy()
    }

    /**
     * Inner, so Glide can be bound to the enclosing activity. The path is string-concatenated onto
     * BASE_URL_IMAGE, so for example "a.jpg" loads BASE_URL_IMAGE + "a.jpg".
     */
    inner class BannerImageLoader : ImageLoader() {
        override fun displayImage(context: Context, path: Any, imageView: ImageView) {
            Glide.with(this@IntroduceActivity).load(BASE_URL_IMAGE + path).into(imageView)
        }

    }


}
