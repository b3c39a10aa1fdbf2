/*
 * First step of password recovery: the user enters a phone number or email, and a verification
 * code is requested for it. Only on success does the flow move on to FindPWBActivity, carrying
 * that account. initData is empty, so all setup happens in initArgs and initListeners.
 */
package com.calvonex.smart.nhbwg.m.ui.ac.mine

import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BaseActivity
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber
import com.jakewharton.rxbinding2.view.RxView

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_find_pwa.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 *
 * 找回密码A
 */
class FindPWAActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_find_pwa

    override fun initData() {
    }

    override fun initArgs() {
        tvTitle.text = "找回密码"
    }

    override fun initListeners() {
        // throttleFirst passes the first tap and drops any further taps for 2 seconds, so a quick
        // double tap sends only one request.
        RxView.clicks(tvNext).throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                sendCode()
            }
    }

    /**
     * 发送验证码
     */
    private fun sendCode() {
        if (etAccount.text.toString().isEmpty()) {
            toast("请输入手机号或邮箱")
            return
        }
        HttpManager.sendVcode(
            HttpSubscriber(
                object : OnResultCallBack<String> {
                    override fun onSuccess(t: String) {
                        // The account is read again when the response arrives, so FindPWBActivity
                        // receives any edits made while the request was in flight.
                        startActivity<FindPWBActivity>("ACCOUNT" to etAccount.text.toString())
                        toast("发送成功")
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        toast(errorMsg)
                    }
                },
                lifecycle
            ), etAccount.text.toString()
        )
    }
}
