/*
 * Registers a new account in two server round-trips: a tap on the code button sends a verification
 * code for the name field's value, and the register button submits name, code and password. Both
 * requests report back through OnResultCallBack objects wrapped in an HttpSubscriber tied to the
 * activity lifecycle, and errors are shown as the server's message. The close icon, the login link
 * and a successful registration all just finish the activity.
 */
package com.calvonex.smart.nhbwg.m.ui.ac.mine

import android.graphics.Paint
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BaseActivity
import com.calvonex.smart.nhbwg.m.bean.User
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber
import com.calvonex.smart.nhbwg.m.widget.TimeButton
import com.jaeger.library.StatusBarUtil
import org.jetbrains.anko.toast

class RegisterActivity :BaseActivity(){

    override fun initArgs() {
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        val paint = findViewById<TextView>(R.id.tvToLogin).getPaint()
        // Assigning flags replaces every existing paint flag with the underline flag rather than
        // adding it.
        paint.flags = Paint.UNDERLINE_TEXT_FLAG //下划线
        findViewById<ImageView>(R.id.rightBtn).setImageResource(R.mipmap.ic_common_close)
        findViewById<ImageView>(R.id.rightBtn).visibility = View.VISIBLE
    }

    override fun initListeners() {
        // onCreate runs before the text and the 60,000 ms length are set on the same button.
        findViewById<TimeButton>(R.id.tbCode).onCreate()
        findViewById<TimeButton>(R.id.tbCode).setTextAfter("s").setTextBefore("获取验证码").setLenght(60 * 1000L)
        findViewById<ImageView>(R.id.rightBtn).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tvToLogin).setOnClickListener { finish() }

        findViewById<TimeButton>(R.id.tbCode).setOnClickListener {
            sendCode()
        }

        findViewById<Button>(R.id.btRegist).setOnClickListener { regist() }

    }

    private fun sendCode(){
        if (findViewById<EditText>(R.id.etName).text.toString().isEmpty()) return
        val callback = object :OnResultCallBack<String> {
            override fun onSuccess(t: String) {
                // The button's own onClick runs only here, after the server confirms the send, so
                // its state changes only once a code has gone out.
                findViewById<TimeButton>(R.id.tbCode).onClick(findViewById<TimeButton>(R.id.tbCode))
                toast("发送成功")
            }

            override fun onError(code: Int, errorMsg: String) {
                toast(errorMsg)
            }
        }
        HttpManager.sendVcode(HttpSubscriber(callback,lifecycle),findViewById<EditText>(R.id.etName).text.toString())

    }

    private fun regist(){

        // An empty field makes the tap do nothing, with no toast, and isEmpty lets whitespace-only
        // values through.
        if (findViewById<EditText>(R.id.etName).text.toString().isEmpty()) return
        if (findViewById<EditText>(R.id.etCode).text.toString().isEmpty()) return
        if (findViewById<EditText>(R.id.etPassWord).text.toString().isEmpty()) return

        val callback = object :OnResultCallBack<User> {
            override fun onSuccess(t: User) {
                toast("注册成功")
                finish()
            }

            override fun onError(code: Int, errorMsg: String) {
                toast(errorMsg)
            }
        }
        HttpManager.usersRegister(HttpSubscriber(callback,lifecycle),findViewById<EditText>(R.id.etName).text.toString(),findViewById<EditText>(R.id.etCode).text.toString(),findViewById<EditText>(R.id.etPassWord).text.toString())

    }


    override fun getLayoutId(): Int  = R.layout.activity_register

    override fun initData() {
    }
}
