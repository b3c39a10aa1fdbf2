/*
 * Application entry that stores itself in instance and initialises Kotpref and OkGo with the
 * application context. instance is unset until onCreate runs.
 */
package com.calvonex.smart.nhbwg.m.base

import android.app.Application
import com.chibatching.kotpref.Kotpref
import com.lzy.okgo.OkGo

class APP : Application() {
    companion object {
        lateinit var instance: APP
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        // SP / UserInfo are Kotpref models
        Kotpref.init(this)
        OkGo.getInstance().init(this)
    }
}
