/*
 * Pairs a map view with its presenter. The presenter takes beacon readings, search and load
 * requests and exhibit status updates, and most of its load methods also take the caller's
 * Lifecycle. The view's methods are the outputs a presenter implementation can call: errors, map
 * info, a floor-change prompt, road lines, markers, service points and moving to a coordinate.
 */
package com.calvonex.smart.nhbwg.m.ui.fragment.map

import android.arch.lifecycle.Lifecycle
import com.calvonex.smart.nhbwg.m.base.BasePresenter
import com.calvonex.smart.nhbwg.m.base.BaseView
import com.calvonex.smart.nhbwg.m.bean.MapInfo
import com.calvonex.smart.nhbwg.m.bean.MapMarker
import com.calvonex.smart.nhbwg.m.bean.MapRoadInfo
import com.calvonex.smart.nhbwg.m.bean.MapServicePoint

/**
 * MVP中的契约,规定了P与V的接口
 */
interface MapContract {
    interface View : BaseView<Presenter> {
        /**
         * 显示错误信息
         */
        fun showErrorMessage(code: Int, errorMsg: String)

        /**
         * 显示地图信息
         */
        fun showMapInfo(infos: List<MapInfo>)

        /**
         * Receives the floor to switch to together with an exhibit_id; the contract sets no range
         * for either value.
         */
        fun showToggleFloorDialog(newFloor: Int, exhibit_id: Int)
        fun drawRoad(roadLocations: List<MapRoadInfo>)
        /**
         * Markers for the floor being shown, as opposed to the markers that come from locating in
         * showLocatedMarkers.
         */
        fun showCurrentFloorMarkers(mapMarkers: List<MapMarker>)
        fun showLocatedMarkers(mapMarkers: List<MapMarker>)
        fun moveTo(x: Double, y: Double)
        fun showCurrentFloorServices(mapService: List<MapServicePoint>)


    }

    interface Presenter : BasePresenter {
        /**
         * 返回博物馆中所有蓝牙的major
         */
        fun loadAllMajors(): List<Int>

        /**
         * 处理定位时的信息:蓝牙编号,距离,信号强度,楼层
         */
        fun checkNumToLocate(num: Int, dis: Double, rssi: Int, floor_num: Int)

        /**
         * Searches by a service type id within one map id, taking the Lifecycle in the same way as
         * the other load methods.
         */
        fun searchService(typeID: Int, mapId: Int, lifecycle: Lifecycle)

        /**
         * 画指定路线
         */
        fun drawPathByRoad(mapId: Int, roadId: Int, lifecycle: Lifecycle)

        /**
         * 获取指定楼层地图标记(MapMarker)相关数据
         */
        fun loadCurrentMapMarkers(floor_num: Int, lifecycle: Lifecycle)

        /**
         * 加载地图信息
         */
        fun loadMapInfo(lifecycle: Lifecycle)

        /**
         * Per-floor counterpart of searchService, keyed only by floor_num with no type filter.
         */
        fun loadCurrentServicePoint(floor_num: Int, lifecycle: Lifecycle)

        /**
         * 更改已游览展品状态
         */
        fun updateExhibitStatus(exhibit_id: Int)
    }
}
