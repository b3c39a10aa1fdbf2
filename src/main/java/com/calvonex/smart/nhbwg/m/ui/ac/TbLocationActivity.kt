/*
 * Shows a friend's current position. It reads the friend's uid and name from the launching intent,
 * asks the server for that friend's location, and on success loads a location fragment with the x,
 * y, map id and name. On failure it shows a centred toast and closes, so the screen is never left
 * open without a map. A loading indicator covers the request and is dismissed on either outcome.
 */
package com.calvonex.smart.nhbwg.m.ui.ac

import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BaseActivity
import com.calvonex.smart.nhbwg.m.bean.TBLocation
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber
import com.calvonex.smart.nhbwg.m.tool.showCenterToast
import com.calvonex.smart.nhbwg.m.ui.fragment.location.TbLocationFragment
import com.jaeger.library.StatusBarUtil

class TbLocationActivity : BaseActivity() {
    companion object {
        /**
         * Both extras must be supplied as strings, since initData reads them with getStringExtra;
         * the uid must also be numeric text.
         */
        val FRIEND_UID = "TbLocationActivity:FRIEND_UID"
        val FRIEND_NAME = "TbLocationActivity:FRIEND_NAME"
    }

    override fun getLayoutId(): Int = R.layout.activity_tb_location

    private var friend_uid = ""
    private var friend_name = ""

    override fun initArgs() {
        super.initArgs()
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
    }

    override fun initData() {
        // A missing extra gives null, which throws when assigned to these non-null String
        // properties.
        friend_uid = intent.getStringExtra(FRIEND_UID)
        friend_name = intent.getStringExtra(FRIEND_NAME)

        getFriendCurrentLocation()
    }

    private fun getFriendCurrentLocation() {
        showLoading()
        // friend_uid is converted with toInt when this call is built, so a value such as "42" is
        // sent as 42 and non-numeric text throws.
        HttpManager.getFriendCurrentLocation(HttpSubscriber(object : OnResultCallBack<TBLocation> {
            override fun onSuccess(t: TBLocation) {
                dissmissLoading()
                loadRootFragment(R.id.container, TbLocationFragment.newInstance(
                        location_x = t.x,
                        location_y = t.y,
                        friend_name = friend_name,
                        map_id = t.map_id
                ))
            }

            override fun onError(code: Int, errorMsg: String) {
                dissmissLoading()
                showCenterToast(this@TbLocationActivity, "暂时无法定位")
                finish()
            }


        }, lifecycle), friend_uid.toInt())

    }

}
