package com.calvonex.smart.nhbwg.m.ui.ac

import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BaseActivity

import io.reactivex.Flowable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.startActivity

class SplashActivity : BaseActivity() {
    private var timer: Disposable? = null

    override fun initData() {
        // After one second, opens the language screen and finishes so Back skips the splash;
        // closing the splash before then (e.g. Back) cancels it.
        timer = Flowable.timer(1, TimeUnit.SECONDS).subscribe {
            startActivity<LanguageActivity>()
            finish()
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_splash

    override fun onDestroy() {
        timer?.dispose()
        super.onDestroy()
    }
}
