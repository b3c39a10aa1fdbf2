/*
 * Extension helper that opens an activity directly when the user is logged in, and otherwise
 * routes the same intent to LoginActivity.
 */
package com.calvonex.smart.nhbwg.m.tool

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.calvonex.smart.nhbwg.m.ui.ac.mine.LoginActivity

import org.jetbrains.anko.internals.AnkoInternals

/*
已登录时直接打开目标页面，否则先进入登录页面，并携带目标页面的类名。
*/
private inline fun <reified T: Activity> Context.checkLoginToStart(vararg params : Pair<String, Any?>) {
    if (UserInfo.isLogin) {
        AnkoInternals.internalStartActivity(this, T::class.java, params)
    } else {
        val intent: Intent = AnkoInternals.createIntent(this, T::class.java, params)
        intent.putExtra(LoginActivity.TARGET, "${T::class.java.name}")
        // setClass swaps the component but keeps the params extras already put in the intent.
        intent.setClass(this, LoginActivity::class.java);
        this.startActivity(intent)
    }
}
