/*
 * Passes a map-info request to HttpManager and hands the result or the error code and message
 * straight to the view. The constructor links both sides: it keeps the view and calls
 * setPresenter, so the view holds this presenter as soon as construction ends.
 */
package com.calvonex.smart.nhbwg.m.ui.fragment.location

import android.arch.lifecycle.Lifecycle
import com.calvonex.smart.nhbwg.m.bean.MapInfo
import com.calvonex.smart.nhbwg.m.bean.MapMarker
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber

class TbLocationPresenter(view: TbLocationContract.View) : TbLocationContract.Presenter {
    var mView: TbLocationContract.View
    private val allMarkers = mutableListOf<MapMarker>()
    private val allMajors = mutableListOf<Int>()

    override fun loadMapInfo(lifecycle: Lifecycle) {
        // The subscriber is bound to the caller's lifecycle, so each call starts a separate
        // request.
        HttpManager.loadMapInfo(HttpSubscriber(object : OnResultCallBack<List<MapInfo>> {
            override fun onSuccess(t: List<MapInfo>) {
                mView.showMapInfo(t)
            }

            override fun onError(code: Int, errorMsg: String) {
                mView.showErrorMessage(code, errorMsg)
            }

        }, lifecycle), 0)
    }

    /**
     * Runs when the object is constructed, so mView is set before setPresenter hands this
     * presenter to the view.
     */
    init {
        this.mView = view
        mView.setPresenter(this)
    }
}
