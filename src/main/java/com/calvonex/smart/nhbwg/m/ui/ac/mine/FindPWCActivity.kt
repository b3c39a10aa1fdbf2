/*
 * Last step of password recovery: takes the account from the ACCOUNT extra, checks that both
 * password fields are filled and identical, and submits them with the account in one request. On
 * success it starts LoginActivity; errors from the server are shown as a toast.
 */
package com.calvonex.smart.nhbwg.m.ui.ac.mine

import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BaseActivity
import com.calvonex.smart.nhbwg.m.bean.User
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber
import com.jakewharton.rxbinding2.view.RxView

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_find_pwc.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class FindPWCActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_find_pwc

    override fun initArgs() {
        tvTitle.text = "设置新密码"
        ivLeft.setOnClickListener { finish() }
    }

    override fun initData() {
        // submitPassword reads account, so it must be set before the click listener below is registered.
        account = intent.getStringExtra("ACCOUNT")
        RxView.clicks(tvNext).throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                submitPassword()
            }
    }

    /**
     * Reading account before initData assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var account: String
    lateinit var code: String

    /**
     * 提交新密码
     */
    private fun submitPassword() {
        // The blank checks ignore whitespace but the equality test does not trim, so "abc " and
        // "abc" count as different passwords.
        if (etPassword.text.toString().isNotBlank() && etPasswordTwo.text.toString().isNotBlank()) {
            if (etPassword.text.toString() != etPasswordTwo.text.toString()) {
                toast("两次不一致")
                return
            }
            // Both fields are sent even though they are already known to match, and the final
            // argument is an empty string.
            HttpManager.usersPassword(
                HttpSubscriber(object : OnResultCallBack<User> {
                    override fun onSuccess(t: User) {
                        toast("设置成功")
                        startActivity<LoginActivity>()
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        toast(errorMsg)
                    }
                }, lifecycle), account,
                etPassword.text.toString(),
                etPasswordTwo.text.toString(), ""
            )
        } else {
            toast("请填写相关信息")
        }
    }
}
