/*
 * Base screen that sets the layout from getLayoutId, then runs the init hooks. It also owns one
 * lazily created loading dialog that fragments reuse.
 */
package com.calvonex.smart.nhbwg.m.base

import android.app.ProgressDialog
import android.os.Bundle
import me.yokeyword.fragmentation.SupportActivity
import org.jetbrains.anko.AnkoLogger

abstract class BaseActivity : SupportActivity(), AnkoLogger {
    private var loadingDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set first so the hooks can find views. The hooks then run in a fixed
        // order: args, fragments, data, listeners.
        setContentView(getLayoutId())
        initArgs()
        initFragment(savedInstanceState)
        initData()
        initListeners()
    }

    abstract fun getLayoutId(): Int

    open fun initArgs() {}

    open fun initFragment(savedInstanceState: Bundle?) {}

    abstract fun initData()

    open fun initListeners() {}

    // 同一个加载框，重复调用无妨
    fun showLoading() {
        if (isFinishing || isDestroyed) return
        val dialog = loadingDialog ?: ProgressDialog(this).also {
            it.setMessage("加载中…")
            loadingDialog = it
        }
        if (!dialog.isShowing) dialog.show()
    }

    fun dissmissLoading() {
        loadingDialog?.let { if (it.isShowing) it.dismiss() }
    }

    override fun onDestroy() {
        dissmissLoading()
        // The dialog is dismissed and its reference dropped before the window is destroyed.
        loadingDialog = null
        super.onDestroy()
    }
}
