/*
 * Base fragment that inflates getLayoutId without attaching it. It then runs the args, data and
 * listener hooks once the view exists.
 */
package com.calvonex.smart.nhbwg.m.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import me.yokeyword.fragmentation.SupportFragment
import org.jetbrains.anko.AnkoLogger

abstract class BaseFragment : SupportFragment(), AnkoLogger {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(getLayoutId(), container, false)

    // 视图已存在，且早于 onLazyInitView / onSupportVisible
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initArgs()
        initData()
        initListeners()
    }

    abstract fun getLayoutId(): Int

    open fun initArgs() {}

    abstract fun initData()

    open fun initListeners() {}

    /**
     * Loading calls go to the host activity's shared dialog. They do nothing when the host is not
     * a BaseActivity.
     */
    fun showLoading() {
        (activity as? BaseActivity)?.showLoading()
    }

    fun dissmissLoading() {
        (activity as? BaseActivity)?.dissmissLoading()
    }
}
