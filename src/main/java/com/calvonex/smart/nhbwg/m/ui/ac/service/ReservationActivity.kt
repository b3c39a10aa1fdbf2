/*
 * Shows the online-reservation screen. It asks the server for reservation links for UserInfo.uid,
 * and only when that succeeds does it attach click handlers to four layout entries. Each handler
 * opens BookWebActivity with one returned URL under the "URL" extra and request code 1001. When
 * that screen comes back with a result Intent, this one closes.
 */
package com.calvonex.smart.nhbwg.m.ui.ac.service

import android.content.Intent

import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BaseActivity
import com.calvonex.smart.nhbwg.m.bean.Reserve
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber
import com.calvonex.smart.nhbwg.m.tool.UserInfo
import com.jakewharton.rxbinding2.view.RxView

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_reservation.*

import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

/**
 * 在线预约
 */
class ReservationActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_reservation

    override fun initData() {
        tvTitle.text = "在线预约"
        getWebData()
        ivLeft.setOnClickListener { finish() }
    }

    private fun getWebData() {
        //网络请求回调
        HttpManager.onlineReserveLink(HttpSubscriber(object : OnResultCallBack<Reserve> {

            override fun onSuccess(t: Reserve) {

                // Until the request succeeds, taps on these four entries do nothing here.
                // throttleFirst lets only the first tap in each two-second window through: taps at
                // 0 s and 1.5 s open one page, and a tap at 2.5 s opens another.
                RxView.clicks(llTicket)
                        .throttleFirst(2, TimeUnit.SECONDS)
                        .subscribe {
                            // Each entry passes a different Reserve field, but all four share
                            // request code 1001, so onActivityResult cannot tell which one
                            // returned.
                            startActivityForResult<BookWebActivity>(1001,
                                    "URL" to t.online_reserve)
                        }
                RxView.clicks(llOneself)
                        .throttleFirst(2, TimeUnit.SECONDS)
                        .subscribe {
                            startActivityForResult<BookWebActivity>(1001,
                                    "URL" to t.person_reserve)
                        }
                RxView.clicks(llTeam)
                        .throttleFirst(2, TimeUnit.SECONDS)
                        .subscribe {
                            startActivityForResult<BookWebActivity>(1001,
                                    "URL" to t.team_reserve)
                        }
                RxView.clicks(llAct)
                        .throttleFirst(2, TimeUnit.SECONDS)
                        .subscribe {
                            startActivityForResult<BookWebActivity>(1001,
                                    "URL" to t.ticket_reserve)
                        }

            }

            override fun onError(code: Int, errorMsg: String) {
                toast(errorMsg)
            }

        }, lifecycle), UserInfo.uid)
    }

    /**
     * Only data is checked, and requestCode and resultCode are ignored. Any returning screen that
     * sets a result Intent closes this one, while a return with no Intent keeps it open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            finish()
        }
    }

}
