/*
 * Shows one floor of a map in a tile view and places a marker for an exhibit when one is set. The
 * two open overloads store the floor, plus either an exhibition id or x/y coordinates, as intent
 * extras that the lazy properties read back. initData calls toggleFloor, which loads floor data
 * through loadMapView while mapInfos is empty. The load callback fills mapInfos and calls
 * toggleFloor again. toggleFloor then rebuilds the tile view for the matching floor.
 */
package com.calvonex.smart.nhbwg.m.ui.ac

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.RadioButton

import com.calvonex.frame.tileview.HDTileView
import com.calvonex.smart.nhbwg.m.base.BASE_URL_IMAGE
import com.calvonex.smart.nhbwg.m.base.BASE_URL_MAP
import com.calvonex.smart.nhbwg.m.base.BaseActivity
import com.calvonex.smart.nhbwg.m.bean.ExhibitInfo
import com.calvonex.smart.nhbwg.m.bean.MapInfo
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber
import com.calvonex.smart.nhbwg.m.ui.fragment.map.MyLocateEffectFactory
import com.calvonex.smart.nhbwg.m.R

import kotlinx.android.synthetic.main.activity_map_location.*

import org.jetbrains.anko.toast

private const val KEY_INTENT_EXHIBITION_ID = "KEY_INTENT_EXHIBITION_ID"

private const val KEY_INTENT_FLOOR_NUM = "KEY_INTENT_FLOOR_NUM"

private const val KEY_INTENT_X = "KEY_INTENT_X"

private const val KEY_INTENT_Y = "KEY_INTENT_Y"

class LocationActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_map_location

    private lateinit var mapView: HDTileView

    private var mapInfoList: MutableList<MapInfo> = mutableListOf()

    /**
     * Defaults to 2 when the extra is absent, so a launch without a floor shows floor 2.
     */
    private val floorNum: Int by lazy {
        intent.getIntExtra(KEY_INTENT_FLOOR_NUM, 2)
    }

    private val exhibitionId: Int by lazy {
        intent.getIntExtra(KEY_INTENT_EXHIBITION_ID, -1)
    }

    private val x: Int by lazy {
        intent.getIntExtra(KEY_INTENT_X, 0)
    }

    private val y: Int by lazy {
        intent.getIntExtra(KEY_INTENT_Y, 0)
    }

    companion object {
        /**
         * Sets no x or y extras, so those properties read back 0.
         */
        fun open(activity: Activity, exhibitionId: Int, floorNum: Int) {
            activity.startActivity(
                    Intent(activity, LocationActivity::class.java).apply {
                        putExtra(KEY_INTENT_EXHIBITION_ID, exhibitionId)
                        putExtra(KEY_INTENT_FLOOR_NUM, floorNum)
                    }
            )
        }

        fun open(context: Context, floorNum: Int, x: Int, y: Int) {
            context.startActivity(
                    Intent(context, LocationActivity::class.java).apply {
                        putExtra(KEY_INTENT_FLOOR_NUM, floorNum)
                        putExtra(KEY_INTENT_X, x)
                        putExtra(KEY_INTENT_Y, y)
                    }
            )
        }

        /**
         * Lives in the companion, so it outlives any single activity instance and is read by every
         * later LocationActivity until reassigned.
         */
        var mExhibitInfo: ExhibitInfo? = null
    }

    override fun initData() {
        toggleFloor(floorNum)
    }

    private var mapInfos: MutableList<MapInfo> = mutableListOf()

    private fun loadMapView(floor: Int) {
        HttpManager.loadMapInfo(HttpSubscriber(object : OnResultCallBack<List<MapInfo>> {
            override fun onSuccess(t: List<MapInfo>) {
                // The results accumulate, but toggleFloor only requests a load while the list is
                // empty, so a second load happens only after an empty response.
                mapInfos.addAll(t)
                if (t.isEmpty()) toast("\u627e\u4e0d\u5230\u5c55\u5385\u7684\u4f4d\u7f6e") else toggleFloor(floor)
            }

            override fun onError(code: Int, errorMsg: String) {
                toast(errorMsg)
            }
        }, lifecycle), floor)
    }

    override fun initListeners() {
        super.initListeners()
        // A floor of 0 closes the screen before any listener is attached.
        if (floorNum == 0) {
            toast("\u627e\u4e0d\u5230\u5c55\u5385\u7684\u4f4d\u7f6e")
            finish()
            return
        }
        // Floor numbers are offset by one from the button ids, so floor 1 checks floor2F. A value
        // outside 1 to 3 checks no button here.
        when (floorNum) {
            1 -> findViewById<RadioButton>(R.id.floor2F).isChecked = true
            2 -> findViewById<RadioButton>(R.id.floor3F).isChecked = true
            3 -> findViewById<RadioButton>(R.id.floor4F).isChecked = true
        }
        backBtn.setOnClickListener {
            finish()
        }
    }

    /**
     * With no map data yet, this loads it and is called again from onSuccess, only when the
     * response adds entries to mapInfos; an empty response is reported instead.
     */
    private fun toggleFloor(floor: Int) {
        if (mapInfos.isEmpty()) {
            loadMapView(floor)
            return
        }
        // Uses the first entry whose floor_id equals the requested floor. If none matches, the
        // loop ends and the toast after it is shown.
        for (info in mapInfos) {
            if (floor == info.floor_id) {
                // Clearing the container first keeps a single tile view in it when the floor
                // changes.
                mapContainer.removeAllViews()
                mapView = HDTileView(this)
                // The tile source is BASE_URL_MAP with the floor number appended, so floor 3 uses
                // BASE_URL_MAP + "3".
                mapView.init(0f, 3f, 3720, 3720, BASE_URL_MAP + floor, true)
                mapView.setMinimumScaleFullScreen()
                mapView.setdefaultMakerResId(R.drawable.ic_default_marker)
                mapView.setMaxMarkerScaleLevel(1.0f)
                mapView.setMinMarkerScaleLevel(0.5f)
                mapView.showMarkerZoomAnimation(false)
                // 标记定位效果
                mapView.setMarkerLocatedEffect(MyLocateEffectFactory())
                mapContainer.addView(mapView)
                // Selects the radio child by position, so floor 2 selects child index 1. This
                // relies on the group's children being ordered by floor.
                radioGroup.check(radioGroup.getChildAt(floor - 1).id)
                // mExhibitInfo is shared and stays null until a caller assigns it (the x/y overload
                // does not), so no marker is placed then.
                mExhibitInfo?.let { mapView.placeMarkerWithScale(BASE_URL_IMAGE + it.exhibit_icon1, it.x, it.y, it) }
                return
            }
        }
        toast("\u627e\u4e0d\u5230\u5c55\u5385\u7684\u4f4d\u7f6e")
    }

    private fun initTileView() {}

    private fun loadAllMarker() {}

}
