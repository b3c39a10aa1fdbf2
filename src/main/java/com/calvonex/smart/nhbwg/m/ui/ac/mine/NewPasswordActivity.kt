/*
 * Collects three password entries, checks that none is blank and that the second and third match,
 * then sends them to HttpManager.usersPassword along with the account passed in by the launching
 * intent. A successful reply stores the returned api_token in UserInfo and closes the screen. A
 * failed one toasts the server's message and leaves the inputs in place.
 */
package com.calvonex.smart.nhbwg.m.ui.ac.mine

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BaseActivity
import com.calvonex.smart.nhbwg.m.bean.User
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber
import com.calvonex.smart.nhbwg.m.tool.UserInfo
import org.jetbrains.anko.toast

class NewPasswordActivity :BaseActivity(){

    override fun initListeners() {
        findViewById<ImageView>(R.id.ivLeft).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tvTitle).text = "设置新密码"
        findViewById<TextView>(R.id.tvNext).setOnClickListener {
            submitPassword()
        }
    }

    /**
     * The checks run in order and stop at the first failure, so only one toast shows per tap.
     */
    private fun submitPassword(){
        if (findViewById<EditText>(R.id.etPassword).text.toString().isNullOrBlank()){
            toast("请填写相关信息")
            return
        }

        if (findViewById<EditText>(R.id.etPasswordTwo).text.toString().isNullOrBlank()){
            toast("请填写相关信息")
            return
        }

        if (findViewById<EditText>(R.id.etPasswordThree).text.toString().isNullOrBlank()){
            toast("请填写相关信息")
            return
        }

        // The comparison is exact and untrimmed, so "abc" and "abc " count as different.
        if (findViewById<EditText>(R.id.etPasswordTwo).text.toString()!=findViewById<EditText>(R.id.etPasswordThree).text.toString()){
            toast("两次不一致")
            return
        }

        val callback = object :OnResultCallBack<User> {
            override fun onSuccess(t: User) {
                toast("设置成功")
                UserInfo.api_token = t.api_token
                finish()
            }

            override fun onError(code: Int, errorMsg: String) {
                toast(errorMsg)
            }
        }
        // The arguments go in the order etPasswordThree, etPasswordTwo, etPassword, and the
        // account comes from the "ACCOUNT" intent extra read at submit time.
        HttpManager.usersPassword(HttpSubscriber(callback,lifecycle),intent.getStringExtra("ACCOUNT"),findViewById<EditText>(R.id.etPasswordThree).text.toString(),findViewById<EditText>(R.id.etPasswordTwo).text.toString(),findViewById<EditText>(R.id.etPassword).text.toString())
    }

    override fun getLayoutId(): Int  = R.layout.activity_new_password

    override fun initData() {
    }
}
