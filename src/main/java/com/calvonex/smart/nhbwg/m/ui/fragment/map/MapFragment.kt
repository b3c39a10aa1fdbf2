/*
 * Lets the user pick a tour road and then open MapActivity on a chosen floor with that road.
 * initData starts an HTTP fetch of roads, and each road becomes a RadioButton in rgBottom. A click
 * shows that road's image and stores its road_id in roadIdNow, which the floor buttons send on.
 * Separately, each time the fragment becomes visible it builds a new BleManager and registers for
 * BLE changes once permissions are granted. Becoming invisible exits that manager and unregisters.
 */
package com.calvonex.smart.nhbwg.m.ui.fragment.map

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.RadioButton
import android.widget.RadioGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.github.florent37.runtimepermission.kotlin.askPermission
import com.calvonex.library.ble.BleManager
import com.calvonex.library.ble.observer.BleObserver
import com.calvonex.library.ble.observer.OnBleChangeListener
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BASE_URL_IMAGE
import com.calvonex.smart.nhbwg.m.base.BaseFragment
import com.calvonex.smart.nhbwg.m.bean.RoadInfo
import com.calvonex.smart.nhbwg.m.factory.MyDefaultCalculateFactory
import com.calvonex.smart.nhbwg.m.factory.MyDefaultConfigFactory
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber
import com.calvonex.smart.nhbwg.m.tool.Utils
import com.skybeacon.sdk.locate.SKYBeacon
import kotlinx.android.synthetic.main.fragment_map.*
import org.jetbrains.anko.info
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * 地图页面
 */
class MapFragment : BaseFragment(), OnBleChangeListener {
    /**
     * Assigned in onSupportVisible, which must run before onSupportInvisible reads it, or the
     * lateinit access throws.
     */
    lateinit var manager: BleManager
    /**
     * Filled only by getRoad's success callback; this class appends to it and never clears it.
     */
    var roadList = mutableListOf<RoadInfo>()
    /**
     * Kept in the same order as roadList, so index 0 in both lists refers to the same road.
     */
    var rbList = mutableListOf<RadioButton>()
    /**
     * Stays 0 until setData selects the first road or a road button is clicked.
     */
    var roadIdNow = 0


    /**
     * Gives the fragment an empty argument Bundle; nothing here reads from it.
     */
    companion object {
        fun newInstance(): MapFragment {
            val args = Bundle()
            val fragment = MapFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_map
    }

    override fun initData() {
        // The fetch is asynchronous. The click listeners below read roadIdNow at click time, so
        // they use whichever road is selected when the button is pressed.
        getRoad()
        // Each floor button opens MapActivity on its own floor (1, 2 or 3) with the chosen road.
        vvFloor1.setOnClickListener {
            _mActivity.startActivity<MapActivity>(MapActivity.ROADTYPE to roadIdNow, MapActivity.FLOOR to 1)
        }
        vvFloor2.setOnClickListener {
            _mActivity.startActivity<MapActivity>(MapActivity.ROADTYPE to roadIdNow, MapActivity.FLOOR to 2)

        }
        vvFloor3.setOnClickListener {
            _mActivity.startActivity<MapActivity>(MapActivity.ROADTYPE to roadIdNow, MapActivity.FLOOR to 3)

        }
    }

    fun getRoad() {
        HttpManager.roadList(HttpSubscriber(object : OnResultCallBack<List<RoadInfo>> {
            // On failure only the message is shown, and the road bar stays empty.
            override fun onError(code: Int, errorMsg: String) {
                _mActivity.toast(errorMsg)
            }

            override fun onSuccess(t: List<RoadInfo>) {
                // Added before setData, which walks the whole roadList to build buttons.
                roadList.addAll(t)
                setData()
            }

        }, lifecycle))
    }

    fun setData() {
        roadList.forEachIndexed { index, road ->

            val rbTemp = LayoutInflater.from(_mActivity).inflate(R.layout.rb_map_bottom, null) as RadioButton
            rbTemp.text = road.road_name
            // Each button is 130dp wide and fills the group's height. The 20 px margins set two
            // lines later still take effect, because they change this same params object.
            val params = RadioGroup.LayoutParams(Utils.dip2px(_mActivity, 130f), RadioGroup.LayoutParams.MATCH_PARENT);
            rbTemp.layoutParams = params
            params.setMargins(20, 0, 20, 0)
            rgBottom.addView(rbTemp)
            rbTemp.setOnClickListener {
                Glide.with(_mActivity)
                        .load(BASE_URL_IMAGE + road.road_img)
                        .apply(RequestOptions().centerCrop())
                        .into(ivMapWithRoad)
                roadIdNow=road.road_id
            }
            rbList.add(rbTemp)
        }
        // 没有路线时不选中默认项
        if (roadList.isEmpty() || rbList.isEmpty()) return
        // Setting isChecked does not fire the button's OnClickListener, so the image load and the
        // roadIdNow update are repeated here by hand.
        rbList[0].isChecked = true
        Glide.with(_mActivity)
                .load(BASE_URL_IMAGE + roadList[0].road_img)
                .apply(RequestOptions().centerCrop())
                .into(ivMapWithRoad)
        roadIdNow = roadList[0].road_id

    }

    /**
     * ********************************************************************************************
     * ************************************初始化定位相关*****************************************
     * ********************************************************************************************
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        //注入自己配置的配置类和计算类
        manager = BleManager(_mActivity, 5 * 1000, 1000, false, MyDefaultConfigFactory(true), MyDefaultCalculateFactory(true))
        askPermission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE) {
            // Runs only when all four permissions are granted; otherwise onDeclined shows a toast
            // and no listener is registered.
            BleObserver.registerBleChangeListener(this)
        }.onDeclined {
            _mActivity.toast("请授予本应用权限")
        }

    }


    /**
     * Fragment对用户不可见
     */
    override fun onSupportInvisible() {
        super.onSupportInvisible()
        // Pairs with onSupportVisible: the manager built there is exited, and the listener
        // registration is undone.
        manager.exit()
        BleObserver.unregisterBleChangeListener(this)
    }

    /**
     * Beacon list updates are ignored by this screen.
     */
    override fun onBeaconsChange(beacons: MutableList<SKYBeacon>?) {
    }

    override fun onNumChange(num: Int, rssi: Int, dis: Double) {
        // Only logs the beacon number; rssi and dis are not used.
        info { num }
    }
}
