/*
 * Settings screen whose rows either wipe the app's cache directory or open LanguageActivity.
 */
package com.calvonex.smart.nhbwg.m.ui.ac.mine

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BaseActivity
import com.calvonex.smart.nhbwg.m.ui.ac.LanguageActivity
import com.jakewharton.rxbinding2.view.RxView
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * 系统设置
 */
class SettingActivity : BaseActivity(){
    override fun initData() {
        findViewById<TextView>(R.id.tvTitle).text = "系统设置"
    }

    override fun getLayoutId(): Int  = R.layout.activity_setting

    override fun initListeners() {
        findViewById<ImageView>(R.id.ivLeft).setOnClickListener { finish() }
        findViewById<RelativeLayout>(R.id.rlClear).setOnClickListener {
            // deleteRecursively removes the cache directory itself along with its contents, and
            // the toast shows whatever the result.
            cacheDir.deleteRecursively()
            toast("清除缓存成功")
        }

        // throttleFirst passes the first tap and drops further taps for two seconds, so a double
        // tap opens LanguageActivity only once.
        RxView.clicks(findViewById<RelativeLayout>(R.id.rlLanguage)).throttleFirst(2,TimeUnit.SECONDS).subscribe{
            startActivity<LanguageActivity>()
        }

    }

}
