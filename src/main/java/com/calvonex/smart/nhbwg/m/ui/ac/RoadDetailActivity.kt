/*
 * Fetches every recommended road and builds one swipeable page per road, showing its duration,
 * exhibit count and an expandable list built from the road's floor data. The header shows the name
 * of the road on screen, starting with the first one. Tapping a page's map icon hands that road's
 * road_id back to the caller as the activity result and closes the screen.
 */
package com.calvonex.smart.nhbwg.m.ui.ac

import android.app.Activity
import android.content.Intent
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.TextView

import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.adapter.CulturalViewPagerAdapter
import com.calvonex.smart.nhbwg.m.adapter.RoadSelectAdapter
import com.calvonex.smart.nhbwg.m.base.BaseActivity
import com.calvonex.smart.nhbwg.m.bean.RoadDetail
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber
import com.jaeger.library.StatusBarUtil

import kotlinx.android.synthetic.main.activity_road_detail.*

import org.jetbrains.anko.toast

class RoadDetailActivity : BaseActivity() {
    /**
     * Pages are kept in the same order as allList, so a pager position indexes both lists.
     */
    val viewList = ArrayList<View>()
    /**
     * Rebuilt for every road, so after setData it holds the last road's adapter.
     */
    lateinit var exAdapter: RoadSelectAdapter
    lateinit var inflater: LayoutInflater
    var allList:MutableList<RoadDetail> = mutableListOf()
    override fun getLayoutId(): Int = R.layout.activity_road_detail

    override fun initData() {
        StatusBarUtil.setTranslucentForImageView(this,0,null)
        titleTx.text = "推荐路线"
        rightBtn.visibility = View.VISIBLE
        rightBtn.setImageResource(R.mipmap.ic_road_detail_close)
        rightBtn.setOnClickListener { finish() }
        this.inflater=LayoutInflater.from(this)
        // inflater must be set before this call, since setData inflates each page with it.
        loadRoadDetails()
    }

    fun loadRoadDetails(){
        val backListener = object : OnResultCallBack<List<RoadDetail>> {
            override fun onSuccess(t: List<RoadDetail>) {
                allList.addAll(t)
                // Pages are built only after the data has been appended, so setData sees the full
                // list.
                setData()
            }

            override fun onError(code: Int, errorMsg: String) {
                toast(errorMsg)
            }
        }
        HttpManager.roadDetailAll(HttpSubscriber(backListener, lifecycle))
    }

    fun setData(){
        // With an empty result there is no name and no page.
        tvRoadName.text = allList.firstOrNull()?.road_name
        allList.forEach {
            val view = inflater.inflate(R.layout.item_vp_road, null)
            val elv = view.findViewById<ExpandableListView>(R.id.elv)
            val tvRoadTime = view.findViewById<TextView>(R.id.tvRoadTime)
            val tvRoadEXNum = view.findViewById<TextView>(R.id.tvRoadEXNum)
            val ivBackMAP = view.findViewById<ImageView>(R.id.ivBackMAP)
            elv.setGroupIndicator(null)
            elv.dividerHeight = allList.size
            tvRoadTime.text = "游览需" + it.road_long
            tvRoadEXNum.text = "展品共" + it.exhibit_counts + "个"
            // Each page's expandable list is fed its own road's floor data.
            exAdapter = RoadSelectAdapter(it.floor, this)
            elv.setAdapter(exAdapter)
            viewList.add(view)
            // The underscore keeps it bound to this page's road, so the returned ROAD_ID is that
            // road's, sent with RESULT_OK.
            ivBackMAP.setOnClickListener { _ ->
                val intent=Intent()
                intent.putExtra("ROAD_ID",it.road_id)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
        viewpager.pageMargin = 30
        viewpager.adapter = CulturalViewPagerAdapter(viewList)
        // Keeps up to three pages on each side of the current one alive instead of re-creating
        // them.
        viewpager.offscreenPageLimit = 3
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Works because pages were added in allList order.
                tvRoadName.text = allList[position].road_name
            }

        })
    }


}
