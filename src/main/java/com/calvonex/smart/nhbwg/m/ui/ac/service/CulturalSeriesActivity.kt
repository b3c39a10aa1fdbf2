/*
 * Shows product series as ViewPager pages, one page per series returned by the server, opening at
 * the series whose id came with the "ID" intent extra. getWCDetail fills allList, then setData
 * inflates one page per series into viewList in the same order, so pager position i always matches
 * allList[i]. Shared views outside the pager (round image, title, description web view) are filled
 * for the opening page and then refreshed on each page change. Inside a page, several products
 * appear as a two-column grid whose taps open a detail web view, and a single product is shown as
 * that detail straight away.
 */
package com.calvonex.smart.nhbwg.m.ui.ac.service

import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.adapter.CulturalSeriesAdapter
import com.calvonex.smart.nhbwg.m.adapter.CulturalViewPagerAdapter
import com.calvonex.smart.nhbwg.m.base.BASE_URL_HTML
import com.calvonex.smart.nhbwg.m.base.BASE_URL_IMAGE
import com.calvonex.smart.nhbwg.m.base.BaseActivity
import com.calvonex.smart.nhbwg.m.bean.WC
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_cultural_series.*

import org.jetbrains.anko.toast

class CulturalSeriesActivity :BaseActivity(){
    /**
     * Set in initArgs and used by setData for every page, so it must be assigned before the data
     * arrives.
     */
    lateinit var inflater:LayoutInflater
    /**
     * Stays 0 when the intent has no "ID" extra.
     */
    var nowID:Int = 0
    var allList:MutableList<WC> = mutableListOf()
    val imgStr = "http://imgsrc.baidu.com/imgad/pic/item/267f9e2f07082838b5168c32b299a9014c08f1f9.jpg"
    /**
     * Filled only by setData, one view per entry of allList, and handed to the pager adapter.
     */
    val viewList  = ArrayList<View>()
    override fun getLayoutId() = R.layout.activity_cultural_series

    override fun initArgs() {
        StatusBarUtil.setTranslucentForImageView(this,0,null)
        inflater = LayoutInflater.from(this)
        backBtn.visibility=View.VISIBLE
        backBtn.setImageResource(R.mipmap.ic_common_back)
    }

    override fun initData() {
        nowID = intent.getIntExtra("ID",0)
        getWCDetail()
    }

    override fun initListeners() {
        backBtn.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }

        })
        titleTx.text = "文创产品系列"
    }

    private fun getWCDetail(){
        showLoading()
        HttpManager.wcDetai(HttpSubscriber(object :OnResultCallBack<List<WC>> {
            override fun onSuccess(t: List<WC>) {
                dissmissLoading()
                // Results are appended, so a second successful load would add a second set of
                // pages on top of the first.
                allList.addAll(t)
                setData()
            }

            override fun onError(code: Int, errorMsg: String) {
                dissmissLoading()
                toast(errorMsg)
            }

        },lifecycle))

    }

    private fun setData(){
        // page of the series whose id was passed in the intent
        var index = 0
        allList.forEachIndexed { i, wc ->
            if (wc.id==nowID){
                index = i
            }
            var view = inflater.inflate(R.layout.item_vp_cultural,null)
            var rvSeries = view.findViewById<RecyclerView>(R.id.rvSeries)
            var llDetail =view.findViewById<LinearLayout>(R.id.llDetail)
            var ivClose = view.findViewById<ImageView>(R.id.ivClose)
            // This local wvSeries belongs to the page and shadows the layout's wvSeries only
            // inside this loop; the code after the loop uses the activity's own view.
            var wvSeries = view.findViewById<WebView>(R.id.wvSeries)

            // A series with no products matches neither branch, so its page keeps the layout's
            // default state.
            if (wc.product.size>1){
                rvSeries.layoutManager = GridLayoutManager(this,2)
                rvSeries.adapter = CulturalSeriesAdapter(R.layout.item_rv_culturalseries,wc.product.toMutableList())
                rvSeries.addOnItemTouchListener(object :OnItemClickListener(){
                    override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                        // The tapped position indexes wc.product directly, since the adapter holds
                        // that list in the same order.
                        llDetail.visibility = View.VISIBLE
                        wvSeries.loadUrl(BASE_URL_HTML+wc.product[position].product_html)
                        // Each tap installs a fresh close listener, which only hides the detail
                        // panel again.
                        ivClose.setOnClickListener(object :View.OnClickListener{
                            override fun onClick(v: View?) {
                                llDetail.visibility = View.GONE
                            }

                        })
                    }

                })
            }else if (wc.product.size==1){
                // With a single product the detail panel opens at once and its close icon is
                // hidden, so the panel cannot be dismissed.
                llDetail.visibility = View.VISIBLE
                ivClose.visibility = View.GONE
                wvSeries.loadUrl(BASE_URL_HTML+wc.product[0].product_html)
            }


            viewList.add(view)
        }
        // ViewPager takes this margin in pixels.
        viewpager.pageMargin = 20
        viewpager.adapter = CulturalViewPagerAdapter(viewList)
        // The current page is set before the listener is added, so onPageSelected does not run for
        // the opening page; the header is therefore filled by hand below.
        viewpager.currentItem = index
        // With no series there is nothing to show below, and allList[index] would throw.
        if (allList.isEmpty()) return

        // ivBg is set only here, from the opening series. Page changes update ivRound, the
        // description and the title but leave ivBg as it is.
        Glide.with(this).load(BASE_URL_IMAGE+allList[index].img).apply(RequestOptions().centerCrop()).into(ivBg)
        Glide.with(this).load(BASE_URL_IMAGE+allList[index].img).apply(RequestOptions.bitmapTransform(CircleCrop())).into(ivRound)
        wvSeries.loadUrl(BASE_URL_HTML+allList[index].content_html)
        tvTitle.text = allList[index].title

        viewpager.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {


            }

            // position is a valid allList index because the pages were built from allList in
            // order.
            override fun onPageSelected(position: Int) {
                Glide.with(this@CulturalSeriesActivity).load(BASE_URL_IMAGE+allList[position].img).apply(RequestOptions.bitmapTransform(CircleCrop())).into(ivRound)
                wvSeries.loadUrl(BASE_URL_HTML+allList[position].content_html)
                tvTitle.text = allList[position].title
            }

        })
    }

}
