/*
 * Fetches the list of service points from the server and shows them in a three-column grid.
 * Tapping a point returns its tpye_id to the caller under the extra "TPYE_ID" with RESULT_OK and
 * closes the screen. A failed request only shows a toast. The right icon closes the screen without
 * setting a result, so the caller sees the default canceled result.
 */
package com.calvonex.smart.nhbwg.m.ui.ac

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.adapter.ServicePointAdapter
import com.calvonex.smart.nhbwg.m.base.BaseActivity
import com.calvonex.smart.nhbwg.m.bean.ServicePoint
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber
import com.jaeger.library.StatusBarUtil

import kotlinx.android.synthetic.main.activity_map_service.*

import org.jetbrains.anko.toast

class MapServiceActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_map_service
    }
    override fun initArgs() {
        super.initArgs()
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
    }
    override fun initData() {
        getServicePointList()
        ivRight.setOnClickListener {
            finish()
        }
    }

    /**
     * The adapter is given this same list, so a click position indexes the element that was drawn
     * there.
     */
    var servicePoints: MutableList<ServicePoint> = mutableListOf()
    fun getServicePointList() {
        HttpManager.servicePointList(HttpSubscriber(object : OnResultCallBack<List<ServicePoint>> {
            override fun onSuccess(t: List<ServicePoint>) {
                servicePoints.addAll(t)
                //配置RecyclerView
                rv.layoutManager = GridLayoutManager( this@MapServiceActivity,3)
                rv.adapter = ServicePointAdapter(R.layout.item_rv_service_point,servicePoints)
                rv.addOnItemTouchListener(object :OnItemClickListener(){
                    override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                        setResult(Activity.RESULT_OK, Intent().apply {
                            // The caller must read the extra under exactly this key spelling.
                            putExtra("TPYE_ID", servicePoints.get(position).tpye_id)
                          }
                        )
                       finish()
                    }
                })
            }

            override fun onError(code: Int, errorMsg: String) {
                toast(errorMsg)
            }
        }, lifecycle))
    }
}
