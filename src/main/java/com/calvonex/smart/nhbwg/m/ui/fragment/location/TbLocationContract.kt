/*
 * Pairs the location screen with its presenter: the presenter loads map info tied to a lifecycle,
 * and the view receives either the list or an error code with its message.
 */
package com.calvonex.smart.nhbwg.m.ui.fragment.location

import android.arch.lifecycle.Lifecycle
import com.calvonex.smart.nhbwg.m.base.BasePresenter
import com.calvonex.smart.nhbwg.m.base.BaseView
import com.calvonex.smart.nhbwg.m.bean.MapInfo

interface TbLocationContract {
    interface View : BaseView<Presenter> {
        fun showMapInfo(infos: List<MapInfo>)
        fun showErrorMessage(code: Int, errorMsg: String)
    }

    interface Presenter : BasePresenter {
        fun loadMapInfo(lifecycle: Lifecycle)
    }
}
