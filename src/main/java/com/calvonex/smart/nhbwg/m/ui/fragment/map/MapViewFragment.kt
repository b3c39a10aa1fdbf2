/*
 * Shows an indoor map one floor at a time, with exhibit markers, service points, a dashed route
 * and a sliding card list of exhibits, and moves to exhibits as BLE beacon numbers arrive. Each
 * floor build sets off a chain of requests: toggleFloor asks for the floor's markers,
 * showCurrentFloorMarkers then asks for service points, and showCurrentFloorServices then asks for
 * the road path. The presenter's answers come back through the MapContract.View methods.
 * currentFloor, mapInfos and the mapView that toggleFloor rebuilds are shared by the radio group,
 * the floor dialog, the beacon handler and the activity results.
 */
package com.calvonex.smart.nhbwg.m.ui.fragment.map

import android.app.Activity
import android.content.Intent
import android.graphics.ComposePathEffect
import android.graphics.CornerPathEffect
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Point
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.RadioButton
import android.widget.RelativeLayout

import com.calvonex.frame.tileview.HDTileView
import com.calvonex.library.ble.BleManager
import com.calvonex.library.ble.observer.BleObserver
import com.calvonex.library.ble.observer.OnBleChangeListener
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.adapter.MarkerCardAdapter
import com.calvonex.smart.nhbwg.m.base.BASE_URL_IMAGE
import com.calvonex.smart.nhbwg.m.base.BASE_URL_MAP
import com.calvonex.smart.nhbwg.m.base.BaseFragment
import com.calvonex.smart.nhbwg.m.bean.MapInfo
import com.calvonex.smart.nhbwg.m.bean.MapMarker
import com.calvonex.smart.nhbwg.m.bean.MapRoadInfo
import com.calvonex.smart.nhbwg.m.bean.MapServicePoint
import com.calvonex.smart.nhbwg.m.factory.MyDefaultCalculateFactory
import com.calvonex.smart.nhbwg.m.factory.MyDefaultConfigFactory
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber
import com.calvonex.smart.nhbwg.m.tool.SP
import com.calvonex.smart.nhbwg.m.tool.showCenterToast
import com.calvonex.smart.nhbwg.m.ui.ac.MapServiceActivity
import com.calvonex.smart.nhbwg.m.ui.ac.RoadDetailActivity
import com.calvonex.smart.nhbwg.m.ui.ac.exhibitionhall.ExhibitiDetailActivity
import com.calvonex.smart.nhbwg.m.ui.fragment.exhibitionhall.ChangeFloorFragment
import com.qozix.tileview.paths.CompositePathView
import com.skybeacon.sdk.locate.SKYBeacon

import github.hellocsl.layoutmanager.gallery.GalleryLayoutManager

import kotlinx.android.synthetic.main.fragment_map_view.*

import org.jetbrains.anko.startActivity

/**
 * mPresenter is lateinit and is assigned only in setPresenter, so any use of it before that call
 * throws.
 */
class MapViewFragment : BaseFragment(),MapContract.View,OnBleChangeListener,ChangeFloorFragment.OnChangeFloorListener {

    private lateinit var  mPresenter:MapContract.Presenter

    /**
     * Holds the time of the last ACTION_DOWN on the map, so that a short tap can be told apart
     * from a pan.
     */
    private var singleClickDelay: Long = 0

    /**
     * Floors are numbered from 1. The same number is matched against MapInfo.floor_id, picks radio
     * button floor-1 and is appended to the tile URL.
     */
    private var currentFloor = 1

    /**
     * Cache of floor data, filled only by showMapInfo. While it is empty, toggleFloor only
     * requests the data.
     */
    private val mapInfos = mutableListOf<MapInfo>()

    /**
     * Created in initArgs and exited in onDestroyView.
     */
    private var manager:BleManager?=null

    /**
     * Last beacon number accepted by isReplay, or -1 for none. Each floor build resets it, so the
     * same beacon can locate again on the new floor.
     */
    private var lastNum = -1

    /**
     * Starts from the fragment arguments and is replaced by the ROAD_ID result; drawPathByRoad
     * receives it after the services are placed.
     */
    private var roadType = -1

    private lateinit var cardViewManager:GalleryLayoutManager

    private val cardViewAdapter:MarkerCardAdapter by lazy { MarkerCardAdapter(R.layout.layout_map_marker_pager_item) }

    /**
     * Blocks a second ChangeFloorFragment while one is open. It is cleared by onShowDialog and by
     * each finished floor build.
     */
    private var isFloorDialogShowing = false

    /**
     * Request codes that onActivityResult uses to tell the route picker's result from the service
     * picker's.
     */
    private val RequestRoad = 1000

    private val RequestService = 2000

    /**
     * Replaced by a new HDTileView on every floor build. Any method that touches it before the
     * first build throws on the lateinit access.
     */
    private lateinit var mapView:HDTileView

    /**
     * The path last drawn by drawRoad, kept so that it can be removed before another is drawn.
     */
    private var drawablePath: CompositePathView.DrawablePath? = null

    companion object {
        /**
         * The Bundle is attached before it is filled, but it is the same object, so initArgs still
         * reads both keys; a missing floor reads as 1 there.
         */
        fun newInstance(roadType: Int, floor: Int): MapViewFragment {
            val args = Bundle()
            val fragment = MapViewFragment()
            fragment.arguments = args
            args.putInt("roadType",roadType)
            args.putInt("floor",floor)
            return fragment
        }
    }

     /**
      * Called by ChangeFloorFragment when the user accepts a floor switch.
      */
     override fun onChangeFloor(floor: Int) {
        if(currentFloor != floor){
            // Set first, so the new floor's requests and the radio listener see it.
            currentFloor = floor
            toggleFloor(floor)
        }
    }

    override fun onShowDialog(isShow: Boolean) {
        isFloorDialogShowing = isShow
    }

    override fun showToggleFloorDialog(newFloor: Int, exhibit_id: Int) {
        // One floor dialog at a time; onShowDialog(false) on dismiss allows the next.
        if (!isFloorDialogShowing) {
            isFloorDialogShowing = true
            ChangeFloorFragment.newInstance(exhibit_id).apply {
                setOnChangeFloorListener(this@MapViewFragment)
            }.show(childFragmentManager, "ChangeFloorFragment")
        }
    }

    override fun showErrorMessage(code: Int, errorMsg: String) {
        showCenterToast(_mActivity,errorMsg)
    }

    override fun setPresenter(presenter: MapContract.Presenter) {
        mPresenter = presenter
    }

    override fun getLayoutId() = R.layout.fragment_map_view

    override fun setLoadingIndicator(active: Boolean) {
        if(active){showLoading()} else {dissmissLoading()}
    }

    /**
     * The order matters. The presenter is created first, the arguments set roadType and
     * currentFloor before any floor is built, and initView wires the listeners before initData can
     * return map data.
     */
    override fun initArgs() {
        super.initArgs()
        MapPresenter(this)
        arguments?.run {
            roadType = getInt("roadType")
            currentFloor = getInt("floor",1)
        }
        manager = BleManager(_mActivity,5000,1000,false,MyDefaultConfigFactory(true),MyDefaultCalculateFactory(true))

        initView()
    }

    /**
     * Loads only while the cache is empty, so coming back to a fragment whose data is already
     * loaded does not reload it.
     */
    override fun initData() {
        if(mapInfos.isEmpty()){
            mPresenter.loadMapInfo(lifecycle)
        }
    }

    private fun initView(){
        backBtn.setOnClickListener {
            _mActivity.finish()
        }

        route.setOnClickListener {
            val intent = Intent()
            intent.setClass(_mActivity,RoadDetailActivity::class.java)
            startActivityForResult(intent,RequestRoad)
        }

        facility.setOnClickListener {
            val intent = Intent()
            intent.setClass(_mActivity,MapServiceActivity::class.java)
            startActivityForResult(intent,RequestService)
        }

        // The persisted SP.autoFlag decides both this icon and whether isReplay lets beacon
        // numbers through. Switching it off stops automatic locating.
        autoBtn.setImageResource(if (SP.autoFlag) R.drawable.ic_map_auto else R.drawable.ic_map_auto_close)
        autoBtn.setOnClickListener {
            if(SP.autoFlag){
                SP.autoFlag = false
                autoBtn.setImageResource(R.drawable.ic_map_auto_close)
                showCenterToast(_mActivity,"自动导览已关闭")
            } else {
                SP.autoFlag = true
                autoBtn.setImageResource(R.drawable.ic_map_auto)
                showCenterToast(_mActivity,"自动导览已开启")
            }
        }

        // This listener fires both on user taps and when toggleFloor checks a button itself. Every
        // caller sets currentFloor before toggleFloor, so the guard stops a second build. For
        // example, a tap on radio_2 while on floor 1 sets currentFloor to 2 and builds floor 2.
        // The isChecked inside that build finds currentFloor already 2 and does nothing.
        radioGroup.setOnCheckedChangeListener { _, checkedId ->
            run {
                when (checkedId) {
                    radio_1.id -> {
                        if(currentFloor != 1){
                            currentFloor = 1
                            toggleFloor(currentFloor)
                        }
                    }
                    radio_2.id -> {
                        if(currentFloor != 2){
                            currentFloor = 2
                            toggleFloor(currentFloor)
                        }
                    }
                    radio_3.id -> {
                        if(currentFloor != 3){
                            currentFloor = 3
                            toggleFloor(currentFloor)
                        }
                    }
                }
            }
        }

        // The gallery layout manager starts at position 0, and the adapter is then bound to the
        // same RecyclerView.
        cardViewManager = GalleryLayoutManager(GalleryLayoutManager.HORIZONTAL)
        cardViewManager.attach(cardView,0)
        cardViewAdapter.bindToRecyclerView(cardView)
    }

    /**
     * Beacon callbacks are received only while the fragment is visible.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        BleObserver.registerBleChangeListener(this)
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        BleObserver.unregisterBleChangeListener(this)
    }

    /**
     * The arguments are reordered here, because onHandleNum takes distance before rssi.
     */
    override fun onNumChange(num: Int, rssi: Int, dis: Double) {
        onHandleNum(num,dis,rssi)
    }

    override fun onBeaconsChange(beacons: MutableList<SKYBeacon>?) {
    }

    override fun showMapInfo(infos: List<MapInfo>) {
        // Appends rather than replaces. With repeated loads, first() in toggleFloor still picks
        // the earliest entry for a floor. An empty answer builds nothing, as toggleFloor would
        // only ask again, without end.
        mapInfos.addAll(infos)
        if (infos.isNotEmpty()) toggleFloor(currentFloor)
    }

    /**
     * Posting defers the slide to the view's message queue. The outer catch also takes the
     * lateinit failure when no floor has been built yet.
     */
    override fun moveTo(x: Double, y: Double) {
        try {
            mapView.post {
                try {
                    mapView.slideToAndCenter(x,y)
                    mapView.setAnimationDuration(2000)
                } catch (e:Exception){}
            }
        } catch (e:Exception){}
    }

    private fun toggleFloor(floor: Int) {
        // With no map data yet, this only requests it; showMapInfo calls toggleFloor(currentFloor)
        // again once non-empty data arrives.
        if(mapInfos.isEmpty()){
            mPresenter.loadMapInfo(lifecycle)
            return
        } else {
            // first needs an entry whose floor_id equals floor; if there is none it throws
            // NoSuchElementException.
            mapInfos.first { floor == it.floor_id }.let {info->
                mapContainer.removeAllViews()
                mapView = HDTileView(activity)
                mapView.init(0f, 3f, 3720, 3720, BASE_URL_MAP + floor, true)
                mapView.run {
                    setMinimumScaleFullScreen()
                    setdefaultMakerResId(R.drawable.ic_default_marker)

                    setMaxMarkerScaleLevel(1f)
                    setMinMarkerScaleLevel(0.5f)
                    showMarkerZoomAnimation(false)

                    setMarkerLocatedEffect(MyLocateEffectFactory())
                    mapContainer.addView(this)
                }
                // Starts the chain of marker, then service point, then road path requests for this
                // floor's map_id.
                mPresenter.loadCurrentMapMarkers(info.map_id,lifecycle)
                hideCardView()
                lastNum = -1
                // a short tap on the map hides the card view
                mapView.setOnTouchListener { _, event ->
                    when(event.action){
                        MotionEvent.ACTION_DOWN ->{ singleClickDelay = System.currentTimeMillis()   }
                        MotionEvent.ACTION_UP -> {
                            // A press of 100 ms or less counts as a tap: down at 1000 and up at
                            // 1080 hides the cards, while up at 1200 leaves them. Returning false
                            // lets the tile view still handle the gesture.
                            if(System.currentTimeMillis() - singleClickDelay <= 100){
                                hideCardView()
                            }
                        }
                    }
                    false
                }
                // Only views tagged with MapMarker respond. Service points are placed with
                // MapServicePoint tags, so tapping them does nothing. bringToFront draws the
                // tapped marker above the ones it overlaps.
                mapView.setMarkerTapListener { view, x, y ->
                    if(view.tag is MapMarker){
                        view.bringToFront()
                        val marker = view.tag as MapMarker
                        //focus
                        mapView.locateByMarkerPoint(marker.x,marker.y,marker.exhibit_name,false)
                        showCardView(listOf(marker))
                    }
                }
                // The floor number maps to radio button index floor-1, so floor 1 is the first
                // child. A floor outside the group's children would have no button to check.
                // Checked directly: radioGroup.check would also report the old button to the
                // radio listener, which would then build that floor again.
                radioGroup.getChildAt(floor-1).let {
                    (it as RadioButton).isChecked = true
                }
                // Set again because showMapInfo enters with currentFloor, and this keeps the field
                // in step with the floor that was built.
                currentFloor = floor
                isFloorDialogShowing = false
            }
        }
    }

    /**
     * Resets the scale and clears every marker, then places each exhibit. is_read 0 uses
     * exhibit_icon1, and any other value uses exhibit_icon2. Service points are requested only
     * after this, so they are placed on top and not cleared.
     */
    override fun showCurrentFloorMarkers(mapMarkers: List<MapMarker>) {
        mapView.setScale(0f)
        mapView.clearMarkerAnimation()
        mapView.remmoveAllMarkers()
        mapMarkers.forEach {marker->
            if(marker.is_read == 0){
                mapView.placeMarkerWithScale(BASE_URL_IMAGE + marker.exhibit_icon1,marker.x,marker.y,marker)
            } else {
                mapView.placeMarkerWithScale(BASE_URL_IMAGE + marker.exhibit_icon2,marker.x,marker.y,marker)
            }
        }
        mPresenter.loadCurrentServicePoint(currentFloor,lifecycle)
    }

    /**
     * Double coordinates are truncated to Int for the Point list, so 120.9 becomes 120, and the
     * cards list the same markers.
     */
    override fun showLocatedMarkers(mapMarkers: List<MapMarker>) {
        mapView.locateByMultiMarkerPoint(mapMarkers.map {
            val point = Point()
            point.x = it.x.toInt()
            point.y = it.y.toInt()
            point
        })
        showCardView(mapMarkers)
    }

    /**
     * A beacon number is passed on only if the presenter's majors list contains it and isReplay
     * accepts it. isReplay runs second, so lastNum changes only for known numbers.
     */
    private fun onHandleNum(num: Int, dis: Double = 0.0,rssi: Int = 0){
        if(mPresenter != null){
            if(mPresenter.loadAllMajors().contains(num) && isReplay(num)){
                mPresenter.checkNumToLocate(num,dis,rssi,currentFloor)
            }

        }
    }

    /**
     * Accepts a number that is non-zero, differs from the last one accepted and arrives while auto
     * guide is on, and then records it. The sequence 12, 12, 15 gives true, false, true.
     */
    private fun isReplay(num:Int): Boolean {
        if(num != 0 && num != lastNum && SP.autoFlag){
            lastNum = num
            return true
        }
        return false
    }

    private fun hideCardView(){
        cardView.visibility = View.GONE
    }

    /**
     * Each call replaces both the data and the click listener, and the listener captures this list
     * so that position indexes it. A click on the RelativeLayout child opens the exhibit detail,
     * and any other child asks for a navigation route.
     */
    private fun showCardView(list: List<MapMarker>){
        cardView.visibility = View.VISIBLE
        cardViewAdapter.setNewData(list)
        cardViewAdapter.setOnItemChildClickListener { _, view, position ->
            when(view) {
                is RelativeLayout -> {
                    val currentItem = list[position]
                    // Searches only markers that are located, matching by exhibit_id. An unread
                    // match gets its image swapped to exhibit_icon2, and its read status is sent
                    // through the presenter before the detail opens.
                    mapView.allMarkers.filter { it.isLocated }.firstOrNull { (it.markerView.getTag() as MapMarker).exhibit_id == currentItem.exhibit_id }
                        ?.let { marker ->
                            marker.markerView.getTag() as MapMarker
                        }.let {
                            if(it != null && it.is_read == 0){
                                mapView.updateMarkerImg(mapView.allMarkers.filter { it.isLocated }.first { (it.markerView.getTag() as MapMarker).exhibit_id == currentItem.exhibit_id }.markerView,
                                    BASE_URL_IMAGE + it.exhibit_icon2)
                                //update exhibition status
                                mPresenter.updateExhibitStatus(it.exhibit_id)
                            }
                            _mActivity.startActivity<ExhibitiDetailActivity>("ExhibitiDetailActivity : exhibit_id" to it!!.exhibit_id)
                        }
                }
                else -> {
                    // currentFloor is passed as the mapId argument of goNavation.
                    goNavation(currentFloor,list[position].exhibit_id)
                }
            }

        }
    }

    /**
     * On success, the previous path is removed before the new one is drawn, so only one route is
     * shown at a time. Errors are logged at INFO when that level is loggable, and are also shown
     * as a toast.
     */
    fun goNavation(mapId: Int,exhibitId:Int){
        val subscriber = object :OnResultCallBack<List<MapRoadInfo>>{
            override fun onSuccess(t: List<MapRoadInfo>) {
                drawablePath?.let {
                    mapView.removePath(it)
                }
                drawRoad(t)
            }

            override fun onError(code: Int, errorMsg: String) {
                if(Log.isLoggable(loggerTag,Log.INFO)){
                    Log.i(loggerTag,errorMsg)
                }
                showCenterToast(requireContext(),errorMsg)
            }
        }
        HttpManager.getRoadNavigation(HttpSubscriber(subscriber,lifecycle),mapId,exhibitId)
    }

    /**
     * Adds service icons on top of the floor's exhibit markers without clearing them, then
     * requests the road path for roadType.
     */
    override fun showCurrentFloorServices(mapService: List<MapServicePoint>) {
        mapView.setScale(0f)
        mapView.clearMarkerAnimation()
        mapService.forEach {point->
            mapView.placeMarkerWithScale(BASE_URL_IMAGE + point.img,point.x,point.y,point)
        }
        mPresenter.drawPathByRoad(currentFloor,roadType,lifecycle)
    }

    /**
     * Each road point becomes an [x, y] pair. The default path paint is set to a red stroke 5 dp
     * wide, with corners rounded at a 15 dp radius and dashes of 15 px on and 15 px off. The
     * returned path is kept in drawablePath so that it can be removed later.
     */
    override fun drawRoad(roadLocations: List<MapRoadInfo>) {
        val points = mutableListOf<DoubleArray>()

        roadLocations.forEach {
            points.add(doubleArrayOf(it.x,it.y))
        }

        val dm = resources.displayMetrics
        val radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, dm)
        mapView.getDefaultPathPaint().apply {
            style = Paint.Style.STROKE
            isAntiAlias = true
            color = resources.getColor(R.color.common_red)
            strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, dm)
            pathEffect = ComposePathEffect(CornerPathEffect(radius),DashPathEffect(floatArrayOf(15f,15f),0f))
        }.let {
            drawablePath = mapView.drawPath(points,it)
        }
    }

    /**
     * Shuts down the BLE manager created in initArgs when the view goes away.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        manager?.exit()
    }

    /**
     * Only RESULT_OK is handled. A route result removes the current path and asks for the road
     * path of the chosen ROAD_ID, which defaults to 0. A service result searches the current floor
     * by the TPYE_ID extra, and that key must match what the service activity puts in its result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(resultCode){
            Activity.RESULT_OK->{
                if(requestCode == RequestRoad){
                    roadType = data!!.getIntExtra("ROAD_ID",0)
                    //remove
                    mapView.removePath(drawablePath)
                    mPresenter.drawPathByRoad(currentFloor,roadType,lifecycle)
                } else if(requestCode == RequestService){
                    val type = data!!.getIntExtra("TPYE_ID",0)
                    mPresenter.searchService(type,currentFloor,lifecycle)
                }
            }
        }
    }
}
