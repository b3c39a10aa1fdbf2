/*
 * Shows one exhibition as an image banner above a web page of its content. initArgs reads the
 * exhibition id from the launching intent and sets up the back button. initData sends that id to
 * HttpManager.loadExhibitonInfo, so it depends on initArgs having run first; otherwise the request
 * carries an empty id. On success, the returned images go to the banner, whose loader is set in
 * initListeners, and goToWebView builds the AgentWeb page. onDestroy tears that web view down only
 * if it was created.
 */
package com.calvonex.smart.nhbwg.m.ui.ac.exhibitionhall

import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BASE_URL_IMAGE
import com.calvonex.smart.nhbwg.m.base.BaseActivity
import com.calvonex.smart.nhbwg.m.bean.ExhibitonInfoBean
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber
import com.jaeger.library.StatusBarUtil
import com.just.agentweb.AgentWeb
import com.youth.banner.Banner
import com.youth.banner.loader.ImageLoader

import kotlinx.android.synthetic.main.activity_exhibitionhall_introduce.*

import org.jetbrains.anko.startActivity

class ExhibitionDetailActivity : BaseActivity() {

    /**
     * Stays empty until initArgs stores the intent's int id as a string, for example 12 becomes
     * "12". It is turned back into an int when opening ExhibitListActivity.
     */
    var exhibitionID = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_exhibitionhall_introduce
    }



    override fun initData() {
        // The subscriber is given the activity's lifecycle. Errors from the request are received
        // by onError.
        HttpManager.loadExhibitonInfo(HttpSubscriber<ExhibitonInfoBean>(object : OnResultCallBack<ExhibitonInfoBean> {
            override fun onSuccess(t: ExhibitonInfoBean) {
                val tag = loggerTag
                if (Log.isLoggable(tag, Log.INFO)) {
                    // This logs only when INFO is loggable for loggerTag, and a null content_url
                    // is logged as "null".
                    Log.i(tag, t.exhibition_info.content_url?.toString() ?: "null")
                }
                // Each image path set here is later passed to GlideImageLoader, which prefixes it
                // with BASE_URL_IMAGE.
                ban_exhibition.setImages(t.exhibition_info.exhibition_imgs)
                ban_exhibition.start()
                goToWebView(t.exhibition_info.content_url)

            }
            override fun onError(code: Int, errorMsg: String) {
            }
        }, lifecycle), "a", exhibitionID,"1")
    }

    override fun initArgs() {
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        super.initArgs()
        // The `!!` throws if the intent has no extras. If the extras lack the key, getInt yields
        // 0, so the id becomes "0".
        exhibitionID = intent.extras!!.getInt("exhibitionID").toString()
        backBtn.visibility = View.VISIBLE
        backBtn.setImageResource(R.mipmap.ic_common_back)
        backBtn.setOnClickListener { finish() }
    }


    /**
     * Both are assigned only in goToWebView, after a successful load.
     */
    lateinit var mAgentWeb: AgentWeb
    lateinit var mWebView: WebView
    override fun initListeners() {
        super.initListeners()
        ban_exhibition.setBannerStyle(1)
        ban_exhibition.setImageLoader(GlideImageLoader())
        tv_exhibition_list.setOnClickListener {
            // The id came from an Int in initArgs, so this toInt converts it back to the same
            // number.
            startActivity<ExhibitListActivity>("ExhibitListActivity:ExhibitionId" to exhibitionID.toInt())
        }
    }

    inner class GlideImageLoader : ImageLoader() {
        override fun displayImage(context: Context, path: Any, imageView: ImageView) {
            Glide.with(context).load(BASE_URL_IMAGE + path).into(imageView)
        }
    }

    /**
     * 加载Webview
     */

    fun goToWebView(url: String) {
        // The web view is hosted inside the layout's "web" container, filling it both ways, and
        // the page URL is relative to BASE_URL_IMAGE.
        mAgentWeb = AgentWeb.with(this)
            .setAgentWebParent(web as LinearLayout, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
            .useDefaultIndicator(ContextCompat.getColor(this,R.color.colorPrimary), 0)
            .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
            .createAgentWeb()
            .ready()
            .go(BASE_URL_IMAGE + url)
        // The WebView is taken after go() has started loading, so the styling below applies to a
        // page already in progress.
        mWebView = mAgentWeb.webCreator.webView
        // Transparent, so the container shows through behind the page.
        mWebView.setBackgroundColor(Color.TRANSPARENT)
        mWebView.overScrollMode = View.OVER_SCROLL_NEVER
        web.setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * The web view's lifecycle is destroyed before the base activity's own teardown.
     */
    override fun onDestroy() {
        // The web view exists only once the exhibition info has arrived.
        if (::mAgentWeb.isInitialized) mAgentWeb.webLifeCycle.onDestroy()
        super.onDestroy()
    }

}
