/*
 * Shows a read-only review of one reservation: the header fields come straight from intent extras,
 * then one request fetches the star rating and review text. A loading indicator is shown before
 * the request and dismissed on both success and error.
 */
package com.calvonex.smart.nhbwg.m.ui.ac.mine

import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BaseActivity
import com.calvonex.smart.nhbwg.m.bean.ReserveDetail
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber
import com.calvonex.smart.nhbwg.m.tool.UserInfo

import kotlinx.android.synthetic.main.activity_evaluate_detail.*

import org.jetbrains.anko.toast

class EvaluateDetailActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_evaluate_detail

    override fun initData() {
        tvTitle.text = "预约评价"
        ivLeft.setOnClickListener {
            finish()
        }
        tvContentTitle.text = intent.getStringExtra("TITLE")
        // If the GUIDE extra is missing, the string template renders the word null after the
        // label.
        tvGuide.text = "讲解员：${intent.getStringExtra("GUIDE")}"
        tvDate.text = "讲解日期：${intent.getStringExtra("VISIT_DATE")}"
        lookEva()
    }

    private fun lookEva() {
        showLoading()
        // RESERVE_ID defaults to 0 when the extra is absent, and the request also sends
        // UserInfo.uid.
        HttpManager.lookEva(HttpSubscriber(object : OnResultCallBack<ReserveDetail> {
            override fun onSuccess(t: ReserveDetail) {
                dissmissLoading()
                ratingView.setRating(t.star.toFloat())
                tvContent.text = t.content
            }

            override fun onError(code: Int, errorMsg: String) {
                dissmissLoading()
                toast(errorMsg)
            }
        }, lifecycle), UserInfo.uid, intent.getIntExtra("RESERVE_ID",0))
    }
}
