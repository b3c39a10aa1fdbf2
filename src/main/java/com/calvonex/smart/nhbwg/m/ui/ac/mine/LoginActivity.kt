/*
 * Runs the login screen, which offers account-and-password login and third-party login through QQ,
 * WeChat or Weibo. The framework hooks read the TARGET extra, set up the views and wire throttled
 * click handlers. A third-party login passes through three callbacks in turn:
 * ShareLoginClient.login, then AuthUserInfoClient.getUserInfo, then
 * HttpManager.usersRegister_bind. Both login paths end the same way: they write the returned token
 * and uid into UserInfo, start the activity named in target if there is one, and finish. If
 * SP.deviceno is blank, it is fetched first, and the successful fetch calls login() itself.
 */
package com.calvonex.smart.nhbwg.m.ui.ac.mine

import android.content.Intent
import android.graphics.Paint
import android.text.TextPaint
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
import com.calvonex.smart.nhbwg.m.tool.SP
import com.calvonex.smart.nhbwg.m.tool.UserInfo
import com.calvonex.zwf.sharelogin.AuthUserInfo
import com.calvonex.zwf.sharelogin.AuthUserInfoClient
import com.calvonex.zwf.sharelogin.ILoginListener
import com.calvonex.zwf.sharelogin.ShareLoginClient
import com.jaeger.library.StatusBarUtil
import com.jakewharton.rxbinding2.view.RxView
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import java.util.concurrent.TimeUnit

class LoginActivity : BaseActivity() {
    companion object {
        /**
         * Intent extra key whose value is a class name to launch once login succeeds.
         */
        val TARGET = "LoginActivity:TARGET"
    }

    var target: String? = null
    val not_intalled = "应用未安装"
    /**
     * Maps the platform names passed to ShareLoginClient to the codes sent to the bind request,
     * for example "WEIXIN" becomes "wx". A name with no entry yields null.
     */
    val platformCodes = hashMapOf<String, String>("QQ" to "qq", "WEIXIN" to "wx", "WEIBO" to "wb")
    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initArgs() {
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        val tvToRegist: TextView = findViewById(R.id.tvToRegist)
        val paint: TextPaint = tvToRegist.paint
        // Assigns the flags rather than OR-ing them in, so the paint ends up with the underline
        // flag only.
        paint.flags = Paint.UNDERLINE_TEXT_FLAG
        val rightBtn: ImageView = findViewById(R.id.rightBtn)
        rightBtn.setImageResource(R.mipmap.ic_common_close)
        rightBtn.visibility = View.VISIBLE
    }

    override fun initListeners() {
        val deviceno = SP.deviceno
        // The fetch runs asynchronously. When it succeeds it calls login(), which returns early
        // while the account fields are still empty.
        if (null == deviceno || deviceno.isBlank()) {
            getDeviceno()
        }
        val rightBtn: ImageView = findViewById(R.id.rightBtn)
        rightBtn.setOnClickListener {
            finish()
        }
        val tvToRegist: TextView = findViewById(R.id.tvToRegist)
        // throttleFirst lets the first click through and drops any further clicks for the next 2
        // seconds. The same pattern applies to every button below.
        RxView.clicks(tvToRegist).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            startActivity<RegisterActivity>()
        }
        val tvToPWA: TextView = findViewById(R.id.tvToPWA)
        RxView.clicks(tvToPWA).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            startActivity<FindPWAActivity>()
        }
        val btLogin: Button = findViewById(R.id.btLogin)
        RxView.clicks(btLogin).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            // getDeviceno() does not block, so login() below runs at once. If a device number
            // arrives later, its success handler calls login() a second time.
            val dn = SP.deviceno
            if (null == dn || dn.isBlank()) {
                getDeviceno()
            }
            login()
        }
        val tvChat: TextView = findViewById(R.id.tvChat)
        RxView.clicks(tvChat).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            if (ShareLoginClient.isWeiXinInstalled(this)) {
                doLogin("WEIXIN")
            } else toast(not_intalled)
        }
        val tvQQ: TextView = findViewById(R.id.tvQQ)
        RxView.clicks(tvQQ).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            if (ShareLoginClient.isQQInstalled(this)) {
                doLogin("QQ")
            } else toast(not_intalled)
        }
        val tvSina: TextView = findViewById(R.id.tvSina)
        RxView.clicks(tvSina).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            if (ShareLoginClient.isWeiBoInstalled(this)) {
                doLogin("WEIBO")
            } else toast(not_intalled)
        }
    }

    override fun initData() {
        // Stays null when the extra is absent, and startTargetActivity then starts nothing.
        target = intent.getStringExtra(TARGET)
    }

    private fun doLogin(platform: String) {
        // Only onSuccess and onError hide the loading indicator shown here.
        showLoading()
        ShareLoginClient.login(this, platform, object : ILoginListener {
            override fun onSuccess(accessToken: String, uId: String, expiresIn: Long) {
                dissmissLoading()
                loadUserInfo(platform, accessToken, uId)
            }

            override fun onCancel() {

            }

            override fun onError(errorMsg: String?) {
                dissmissLoading()
                // A null error message shows an empty toast.
                toast(errorMsg ?: "")
            }
        })
    }

    private fun loadUserInfo(platform: String, accessToken: String, uId: String) {
        AuthUserInfoClient.getUserInfo(this, platform, accessToken, uId, object : AuthUserInfoClient.UserInfoListener {
            override fun onSuccess(userInfo: AuthUserInfo) {
                // A platform with no entry in platformCodes is sent on as null.
                thirdAccountLogin(userInfo,platformCodes.get(platform))
            }

            override fun onError(msg: String) {
                toast(msg)
            }
        })
    }

    /**
     * The !! operators throw a NullPointerException if the profile lacks a user id, nickname or
     * head image URL. Unlike password login, a successful result here also stores the phone
     * number.
     */
    fun thirdAccountLogin(userInfo: AuthUserInfo,platform:String?) {
        HttpManager.usersRegister_bind(HttpSubscriber<User>(object : OnResultCallBack<User> {
            override fun onError(code: Int, errorMsg: String) {
                toast(errorMsg)
            }

            override fun onSuccess(t: User) {
                toast("登录成功")
                UserInfo.api_token = t.api_token
                UserInfo.uid = t.uid
                UserInfo.phone = t.phone
                UserInfo.isLogin = true
                // Passes this activity's own launching intent. startTargetActivity retargets that
                // intent, so its extras travel with it.
                startTargetActivity(intent)
                finish()
            }
        }, lifecycle), userInfo.userId!!,platform,userInfo.nickName!!,userInfo.headImgUrl!!)
    }

    fun startTargetActivity(intent: Intent) {
        if (!target.isNullOrEmpty()) {
            // The class name is resolved against this app's package context, and trim strips
            // surrounding whitespace. Together, CLEAR_TOP and SINGLE_TOP mean that if the target
            // is already in the task, the activities above it are cleared and the existing
            // instance receives the intent instead of a new instance being created.
            intent.setClassName(this, target!!.trim())
            intent.addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }
    }

    private fun getDeviceno() {
        HttpManager.requestDeviceno(HttpSubscriber<String>(object : OnResultCallBack<String> {
            override fun onError(code: Int, errorMsg: String) {
                toast(errorMsg)
            }

            override fun onSuccess(t: String) {
                // Saves the fetched number before retrying the login.
                SP.deviceno = t
                login()
            }
        }, lifecycle))
    }

    private fun login() {
        val etAccount: EditText = findViewById(R.id.etAccount)
        val account = etAccount.text.toString()
        // Either field being empty returns silently, with no message and no request.
        if (account.isNullOrEmpty()) return
        val etPassWord: EditText = findViewById(R.id.etPassWord)
        val password = etPassWord.text.toString()
        if (password.isNullOrEmpty()) return
        // The account and password are read from the views again for the arguments. Nothing runs
        // between the checks and the call, so the values match the checked ones.
        HttpManager.usersLogin(HttpSubscriber<User>(object : OnResultCallBack<User> {
            override fun onError(code: Int, errorMsg: String) {
                toast(errorMsg)
            }

            override fun onSuccess(t: User) {
                toast("登录成功")
                // Unlike third-party login, this does not store the phone number.
                UserInfo.api_token = t.api_token
                UserInfo.uid = t.uid
                UserInfo.isLogin = true
                startTargetActivity(intent)
                finish()
            }
        }, lifecycle), findViewById<EditText>(R.id.etAccount).text.toString(), findViewById<EditText>(R.id.etPassWord).text.toString())
    }
}
