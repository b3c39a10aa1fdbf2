/*
 * Shows the list of cultural products fetched from the server. initArgs sets the title and makes
 * the left icon close the screen. initData starts the request: the loading indicator shows until
 * the callback runs. On success the items go into mList and rv gets a layout manager and a
 * CulturalAdapter. On error the message is shown as a toast.
 */
package com.calvonex.smart.nhbwg.m.ui.ac.service

import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.adapter.CulturalAdapter
import com.calvonex.smart.nhbwg.m.base.BaseActivity
import com.calvonex.smart.nhbwg.m.bean.Cultural
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber
import kotlinx.android.synthetic.main.activity_cultural.*

import org.jetbrains.anko.toast

class CulturalActivity :BaseActivity(){

    /**
     * Backs the adapter, which is built around this same list object rather than a copy.
     */
    var mList : MutableList<Cultural> = mutableListOf()

    override fun getLayoutId() = R.layout.activity_cultural

    override fun initArgs() {
        tvTitle.text = "文创产品"
        ivLeft.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }

        })
    }

    override fun initData() {
        getCulturalList()
    }

    private fun getCulturalList(){
        showLoading()
        // The activity's lifecycle is handed to HttpSubscriber together with the callback.
        HttpManager.culturalList(HttpSubscriber(object :OnResultCallBack<List<Cultural>> {
            override fun onSuccess(t: List<Cultural>) {
                dissmissLoading()
                // Results are appended, not replaced, so calling getCulturalList again would list
                // every item twice.
                mList.addAll(t)
                // rv has no layout manager or adapter until the first success, so it stays empty
                // after an error, and each success replaces both with new instances.
                rv.layoutManager = LinearLayoutManager(this@CulturalActivity)
                rv.adapter = CulturalAdapter(R.layout.item_rv_cultural,mList)
            }

            override fun onError(code: Int, errorMsg: String) {
                dissmissLoading()
                toast(errorMsg)
            }

        },lifecycle))
    }

}
