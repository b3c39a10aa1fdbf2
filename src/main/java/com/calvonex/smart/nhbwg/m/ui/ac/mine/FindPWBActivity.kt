/*
 * Second step of password recovery: prefills the account from the ACCOUNT extra, lets the user
 * request a new code, and checks the entered code against the account. A verified code opens
 * FindPWCActivity with the same account, but the code itself is not passed on. Both the back arrow
 * and tvFix just close the screen.
 */
package com.calvonex.smart.nhbwg.m.ui.ac.mine

import android.text.SpannableStringBuilder

import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BaseActivity
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber
import com.jakewharton.rxbinding2.view.RxView

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_find_pwb.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class FindPWBActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_find_pwb

    override fun initData() {
    }

    override fun initArgs() {
        tvTitle.text = "找回密码"
    }

    override fun initListeners() {
        val account = intent.getStringExtra("ACCOUNT")
        etAccount.text = SpannableStringBuilder(account)
        // 获取验证码按钮
        tbCode.onCreate()
        tbCode.setTextAfter("s").setTextBefore("获取验证码").setLenght(1000 * 60)
        tbCode.setOnClickListener {
            sendCode()
        }
        // This is the same call sendCode makes after a successful send. It runs here without a new
        // request because FindPWAActivity opens this screen only after its own sendVcode has
        // succeeded.
        tbCode.onClick(tbCode)
        RxView.clicks(tvNext).throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                checkCode()
            }
        ivLeft.setOnClickListener {
            finish()
        }
        tvFix.setOnClickListener {
            finish()
        }
    }

    /**
     * 发送验证码
     */
    private fun sendCode() {
        // isEmpty rejects only an empty field, so an account made of spaces is still sent;
        // checkCode's isNullOrBlank check is stricter.
        if (etAccount.text.toString().isEmpty()) {
            toast("请输入手机号或邮箱")
            return
        }
        HttpManager.sendVcode(
            HttpSubscriber(
                object : OnResultCallBack<String> {
                    override fun onSuccess(t: String) {
                        tbCode.onClick(tbCode)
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

    private fun checkCode() {
        val code = etCode.text.toString()
        // toString never yields null here, so this check rejects empty or whitespace-only input
        // such as "  ".
        if (code.isNullOrBlank()) {
            toast("请填写验证码")
            return
        }
        HttpManager.usersCheckVcode(
            HttpSubscriber(
                object : OnResultCallBack<String> {
                    override fun onSuccess(t: String) {
                        // The account is read when verification succeeds, so FindPWCActivity gets
                        // any edit made to etAccount since the code was sent.
                        startActivity<FindPWCActivity>(
                            "ACCOUNT" to etAccount.text.toString()
                        )
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        toast(errorMsg)
                    }
                },
                lifecycle
            ), etAccount.text.toString(), etCode.text.toString()
        )
    }
}
