/*
 * Entry screen that asks for location and storage permissions, makes sure a device number is
 * stored, and lets the user pick Chinese before opening MainActivity. The device number is fetched
 * from the server only when SP holds none. The chosen language is written to SP before
 * MainActivity starts. MainActivity is opened for a result, and onActivityResult decides whether
 * this screen closes too.
 */
package com.calvonex.smart.nhbwg.m.ui.ac

import android.Manifest
import android.app.Activity
import android.content.Intent

import com.github.florent37.runtimepermission.kotlin.askPermission
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BaseActivity
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber
import com.calvonex.smart.nhbwg.m.tool.SP
import com.jakewharton.rxbinding2.view.RxView

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_language.*
import org.jetbrains.anko.info
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class LanguageActivity : BaseActivity() {

    override fun initArgs() {
        initPermission()
    }

    override fun initData() {

        val deviceno = SP.deviceno
        if(deviceno.isNullOrBlank()){
            getDeviceno()
        }

        // throttleFirst passes the first tap and drops further taps for two seconds, so a double
        // tap opens MainActivity only once.
        RxView.clicks(tvChinese).throttleFirst(2L, TimeUnit.SECONDS).subscribe {
            //用于标记语言类型 1，中文
            SP.language = 1
            startActivityForResult<MainActivity>(1001)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The caller always gets RESULT_OK, whatever came back and for any requestCode. This
        // screen itself closes only when MainActivity returned RESULT_OK.
        setResult(Activity.RESULT_OK, Intent())
        if (resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_language
    }


    //请求权限
    fun initPermission() {
        askPermission(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
        ) {
            info("已获取全部权限")

        }

    }


    private fun getDeviceno() {

        HttpManager.requestDeviceno(HttpSubscriber(object : OnResultCallBack<String> {
            override fun onSuccess(t: String) {
                // The value is stored only on success. On failure SP keeps its null or blank
                // value, so the next run of initData requests it again.
                SP.deviceno = t
            }

            override fun onError(code: Int, errorMsg: String) {
                toast(errorMsg)
            }
        }, lifecycle))
    }


}
