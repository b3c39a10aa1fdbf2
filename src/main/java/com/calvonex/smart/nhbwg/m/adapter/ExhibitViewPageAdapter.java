/*
 * Builds a two-page pager for a single exhibit. Page 0 shows the exhibit image, loaded with Glide
 * from the image base URL plus the exhibit's image path. Page 1 hosts an AgentWeb browser that
 * loads the base URL plus the exhibit's content path. Each page is inflated fresh in
 * instantiateItem, added to the container and returned as its own key, so isViewFromObject
 * compares by identity and destroyItem only removes the view. The AgentWeb and its WebView are
 * kept in fields and replaced whenever page 1 is built again.
 */
package com.calvonex.smart.nhbwg.m.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.calvonex.smart.nhbwg.m.R;
import com.calvonex.smart.nhbwg.m.base.AppConfigKt;
import com.calvonex.smart.nhbwg.m.bean.ExhibitInfo;
import com.just.agentweb.AgentWeb;

public class ExhibitViewPageAdapter extends PagerAdapter {
    private Activity mActivity;
    private ExhibitInfo mInfo;
    /**
     * Set only when page 1 is instantiated, so this stays null until then and is overwritten if
     * the pager rebuilds that page.
     */
    private AgentWeb mAgentWeb;
    private WebView mWebView;

    public ExhibitViewPageAdapter(Activity activity, ExhibitInfo info) {
        mActivity = activity;
        mInfo = info;
    }

    @Override
    public int getCount() {
        // The count is fixed at two whether or not mInfo is set, so positions 0 and 1 are the only
        // ones ever requested.
        return 2;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // The key object for each page is the View that instantiateItem returned.
        return view == o;
    }

    @NonNull
    @Override
    public View instantiateItem(@NonNull ViewGroup container, int position) {
        // Fallback empty layout for any position other than 0 or 1, inflated without a parent
        // because container.addView attaches it below.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.layout_empty, null);
        switch (position) {
            case 0:
                view = LayoutInflater.from(mActivity).inflate(R.layout.vp_exhibitdetail, null);
                ImageView bg_pic = view.findViewById(R.id.img_exhibit_bg);
                // Without an exhibit the image view keeps whatever the layout gives it.
                if (mInfo != null) {
                    Glide.with(mActivity).load(AppConfigKt.getBASE_URL_IMAGE() + mInfo.getExhibit_imgs()).into(bg_pic);
                }
                break;
            case 1:
                view = LayoutInflater.from(mActivity).inflate(R.layout.vp_exhibittext, null);
                final LinearLayout linearLayout = view.findViewById(R.id.ll_exhibit_web);
                // AgentWeb puts its WebView into linearLayout at full width and height, shows a
                // progress indicator in the primary colour and starts loading the content URL
                // right away.
                this.mAgentWeb = AgentWeb.with(mActivity)//传入Activity or Fragment
                        .setAgentWebParent(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))//传入AgentWeb 的父控件 。
                        .useDefaultIndicator(ContextCompat.getColor(mActivity, R.color.colorPrimary), 0)
                        .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                        .createAgentWeb()
                        .ready().go(AppConfigKt.getBASE_URL_IMAGE() + mInfo.getContent_url());
                mWebView = mAgentWeb.getWebCreator().getWebView();
                // The WebView and its parent are made transparent so the page layout's background
                // shows through, and over-scroll effects are turned off.
                mWebView.setBackgroundColor(Color.TRANSPARENT);
                mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                linearLayout.setBackgroundColor(Color.TRANSPARENT);
                break;
        }
        // The pager expects the page to be attached here, and destroyItem later removes the same
        // object.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
