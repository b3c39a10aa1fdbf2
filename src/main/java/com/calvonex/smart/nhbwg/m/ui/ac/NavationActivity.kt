/*
 * Shows a floor's tiled museum map and places a marker for the shared exhibit when one is set.
 * toggleFloor looks the requested floor up in the cached map records. While that cache is empty,
 * loadMapView fetches the floor's records and its callback calls toggleFloor again. A match swaps
 * in a freshly configured tile view and checks the floor's radio button. Floor 0, or a floor with
 * no record, ends in a toast.
 */
package com.calvonex.smart.nhbwg.m.ui.ac

import android.app.Activity
import android.content.Context
import android.widget.RadioButton

import com.calvonex.frame.tileview.HDTileView
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BASE_URL_IMAGE
import com.calvonex.smart.nhbwg.m.base.BASE_URL_MAP
import com.calvonex.smart.nhbwg.m.base.BaseActivity
import com.calvonex.smart.nhbwg.m.bean.ExhibitInfo
import com.calvonex.smart.nhbwg.m.bean.MapInfo
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber
import com.calvonex.smart.nhbwg.m.ui.fragment.map.MyLocateEffectFactory

import kotlinx.android.synthetic.main.activity_map_location.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class NavationActivity : BaseActivity() {
    private var mapInfoList = mutableListOf<MapInfo>()

    private lateinit var mapView: HDTileView

    /**
     * Falls back to floor 2 when the launching intent carries no floor extra.
     */
    private val floorNum: Int by lazy { intent.getIntExtra(KEY_INTENT_FLOOR_NUM, 2) }
    private val exhibitionId: Int by lazy { intent.getIntExtra(KEY_INTENT_EXHIBITION_ID, -1) }
    private val x: Int by lazy { intent.getIntExtra(KEY_INTENT_X, 0) }
    private val y: Int by lazy { intent.getIntExtra(KEY_INTENT_Y, 0) }

    /**
     * Holds the map records from every successful fetch. They are appended and never cleared, so
     * later floor switches are answered from here without a new request.
     */
    private var mapInfos = mutableListOf<MapInfo>()


    companion object {
        // Null until a caller hands an exhibit over; the x/y overload hands none.
        var mExhibitInfo: ExhibitInfo? = null
        private const val KEY_INTENT_EXHIBITION_ID = "KEY_INTENT_EXHIBITION_ID"
        private const val KEY_INTENT_FLOOR_NUM = "KEY_INTENT_FLOOR_NUM"
        private const val KEY_INTENT_X = "KEY_INTENT_X"
        private const val KEY_INTENT_Y = "KEY_INTENT_Y"

        fun open(activity: Activity, exhibitionId: Int, floorNum: Int) {
            activity.startActivity<NavationActivity>(
                    KEY_INTENT_EXHIBITION_ID to exhibitionId,
                    KEY_INTENT_FLOOR_NUM to floorNum)
        }

        fun open(context: Context, floorNum: Int, x: Int, y: Int) {
            context.startActivity<NavationActivity>(
                    KEY_INTENT_FLOOR_NUM to floorNum,
                    KEY_INTENT_X to x,
                    KEY_INTENT_Y to y)
        }
    }

    override fun initData() {
        // On the first call the cache is empty, so this only starts the fetch, and the map appears
        // from the network callback.
        toggleFloor(floorNum)
    }

    override fun getLayoutId(): Int = R.layout.activity_map_location


    private fun loadMapView(floor: Int) {
        val backListener = object : OnResultCallBack<List<MapInfo>> {
            override fun onSuccess(t: List<MapInfo>) {
                // toggleFloor is called again only when this add leaves a non-empty list; an empty
                // answer (no map for the floor) is told once instead of fetched again.
                mapInfos.addAll(t)
                if (t.isEmpty()) toast("找不到展厅的位置") else toggleFloor(floor)
            }

            override fun onError(code: Int, errorMsg: String) {
                toast(errorMsg)
            }
        }
        HttpManager.loadMapInfo(HttpSubscriber(backListener, lifecycle), floor)

    }

    override fun initListeners() {
        super.initListeners()
        // Floor 0 closes the screen before any listener is attached, and the return stops the rest
        // from running on a finishing activity.
        if (floorNum == 0) {
            toast("找不到展厅的位置")
            finish()
            return
        }
        // Floors 1, 2 and 3 preselect floor2F, floor3F and floor4F respectively; any other number
        // leaves every button unchecked.
        when (floorNum) {
            1 -> {
                val button: RadioButton = findViewById(R.id.floor2F)
                button.isChecked = true
            }
            2 -> {
                val button: RadioButton = findViewById(R.id.floor3F)
                button.isChecked = true
            }
            3 -> {
                val button: RadioButton = findViewById(R.id.floor4F)
                button.isChecked = true
            }
        }
        backBtn.setOnClickListener { finish() }


    }

    private fun initTileView() {
    }

    private fun loadAllMarker() {
    }

    private fun toggleFloor(floor: Int) {

        if (mapInfos.isEmpty()) {
            loadMapView(floor)
            return
        }
        // Only the first record whose floor_id equals the requested floor is used, because of the
        // return below.
        for (info in mapInfos) {
            if (floor == info.floor_id) {
                // Clearing first keeps a single tile view in the container when the floor changes.
                mapContainer.removeAllViews()
                mapView = HDTileView(this).apply {
                    // The tile source is the map base URL with the floor number appended, so floor
                    // 3 reads from BASE_URL_MAP followed by "3".
                    init(0f, 3f, 3720, 3720, BASE_URL_MAP + floor, true)
                    setMinimumScaleFullScreen()
                    setdefaultMakerResId(R.drawable.ic_default_marker)
                    maxMarkerScaleLevel = 1f
                    minMarkerScaleLevel = 0.5f
                    showMarkerZoomAnimation(false)
                    setMarkerLocatedEffect(MyLocateEffectFactory())
                }
                mapContainer.addView(mapView)
                // The child index is the floor minus one, so floor 1 checks the group's first
                // button and floor 3 its third.
                radioGroup.check(radioGroup.getChildAt(floor - 1).id)
                // The marker uses the shared exhibit's own x and y and its icon1 image under
                // BASE_URL_IMAGE. The x and y intent extras are not read here.
                mExhibitInfo?.let { mapView.placeMarkerWithScale(BASE_URL_IMAGE + it.exhibit_icon1, it.x, it.y, it) }
                return
            }
        }
        // Reached when the cache holds records but none for this floor.
        toast("找不到展厅的位置")
    }
}
