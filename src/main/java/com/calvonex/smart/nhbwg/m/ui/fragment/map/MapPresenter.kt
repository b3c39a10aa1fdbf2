/*
 * Presenter for the map screen that sends HttpManager requests and local visited-exhibit records
 * to the view's display callbacks. Markers for every floor are fetched once into allMarkers. Off
 * the main thread, each marker is flagged read from the database, and its distinct autonum values
 * are collected into allMajors. Later floor switches only filter that cache. updateExhibitStatus,
 * loadAllMajors and checkNumToLocate all work on this same cache, so they have effect only after
 * loadCurrentMapMarkers has received a non-empty marker list.
 */
package com.calvonex.smart.nhbwg.m.ui.fragment.map

import android.arch.lifecycle.Lifecycle

import com.calvonex.smart.nhbwg.m.base.APP
import com.calvonex.smart.nhbwg.m.bean.MapInfo
import com.calvonex.smart.nhbwg.m.bean.MapMarker
import com.calvonex.smart.nhbwg.m.bean.MapRoadInfo
import com.calvonex.smart.nhbwg.m.bean.MapServicePoint
import com.calvonex.smart.nhbwg.m.bean.MapServiceSearch
import com.calvonex.smart.nhbwg.m.net.ExhibitStatusDB
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class MapPresenter(view: MapContract.View) : MapContract.Presenter {

    var mView: MapContract.View = view
    var isMapFacilityShowing = false

    /**
     * Cache of markers across all floors, filled at most once per non-empty response. An empty
     * cache is what makes loadCurrentMapMarkers go to the network.
     */
    private var allMarkers = mutableListOf<MapMarker>()
    /**
     * Distinct autonum values from every cached marker's auto_list, in first-seen order. It stays
     * empty until markers have loaded.
     */
    private var allMajors = mutableListOf<Int>()

    private var mapRoadInfos = mutableListOf<MapRoadInfo>()

    private var currentFloorServicePoints = mutableListOf<MapServicePoint>()

    //数据库操作对象
    private lateinit var exhibitStatusDB: ExhibitStatusDB

    init {

        // Registers this presenter with the view as soon as it is constructed, before any load
        // method runs.
        mView.setPresenter(this)

        //初始化数据库
        exhibitStatusDB = ExhibitStatusDB(APP.instance, ExhibitStatusDB.DB_NAME, null, ExhibitStatusDB.DB_VERSION)
    }

    /**
     * 加载地图
     */
    override fun loadMapInfo(lifecycle: Lifecycle) {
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
     * 加载当前楼层Marker
     * @param map_id 当前楼层ID
     * @param lifecycle
     */
    override fun loadCurrentMapMarkers(map_id: Int, lifecycle: Lifecycle) {

        mView.setLoadingIndicator(true)

        // Only an empty cache triggers a request. An empty server response leaves the cache empty,
        // so the next call asks again.
        if (allMarkers.isEmpty()) {
            HttpManager.loadCurrentMapMarkers(HttpSubscriber(object : OnResultCallBack<List<MapMarker>> {

                override fun onSuccess(t: List<MapMarker>) {
                    mView.setLoadingIndicator(false)
                    // On an empty list the indicator is cleared but no markers are shown.
                    if (t.isNotEmpty()) {

                        doAsync {
                            allMarkers.addAll(t)


                            // A marker becomes read when its exhibit_id is among the stored ids.
                            // For example, with stored ids containing 12, every marker with
                            // exhibit_id 12 gets is_read = 1.
                            allMarkers.forEach { marker ->
                                //根据数据库中的list更新markerIcon样式
                                val mIdList = exhibitStatusDB.queryAllExhibitId()
                                if (mIdList.size > 0 && mIdList.contains(marker.exhibit_id)) {
                                    marker.is_read = 1
                                }

                                //获取Major
                                marker.auto_list.forEach { info ->
                                    if (!allMajors.contains(info.autonum)) {
                                        allMajors.add(info.autonum)
                                    }
                                }

                            }

                            uiThread {
                                // Only markers whose map_id equals the requested map_id are shown.
                                // For example, map_id 2 hides the cached markers of every other
                                // floor.
                                mView.showCurrentFloorMarkers(allMarkers.filter { it.map_id == map_id })
                            }
                        }


                    }
                }

                override fun onError(code: Int, errorMsg: String) {
                    mView.setLoadingIndicator(false)
                    mView.showErrorMessage(code, errorMsg)
                }

            }, lifecycle), 0)

        } else {

            // Cached path: the markers are answered synchronously with no network request.
            mView.setLoadingIndicator(false)

            mView.showCurrentFloorMarkers(allMarkers.filter { it.map_id == map_id })
        }


    }

    /**
     * 根据exhibit_id更新当前展品的状态 , 并更新地图上的Marker图标
     * @param exhibit_id 展品ID
     */
    override fun updateExhibitStatus(exhibit_id: Int) {

        //参观标记
        exhibitStatusDB.insertExhibitId(exhibit_id.toString())

        // Updates the cached flags so the next floor filter shows the new icon without reloading.
        // The database insert above lets a later marker load flag it too.
        allMarkers.forEach { marker ->

            if (marker.exhibit_id == exhibit_id) {
                //更新markerIcon样式
                marker.is_read = 1
            }
        }
    }

    /**
     * 获取所有的Major
     */
    override fun loadAllMajors(): List<Int> {
        // Returns the live mutable list itself, so callers see it fill once markers load.
        return allMajors
    }

    /**
     * 根据auto num 查找对应的Marker并定位
     * @param num auto num
     * @param dis 距离
     */
    override fun checkNumToLocate(num: Int, dis: Double, rssi: Int, floor_num: Int) {

        // A marker matches when any entry in its auto_list has autonum equal to num. Only the
        // cached markers are searched.
        doAsync {
            //检查定位点是否有对应Marker
            var tempList = allMarkers.filter { marker ->
                marker.auto_list.filter { auto ->
                    auto.autonum == num
                }.isNotEmpty()
            }

            uiThread {

                //显示定位到的Marker
                if (tempList.isNotEmpty()) {

                    // A match on the given floor's map takes priority and is shown here. A match
                    // only on another floor gets the floor dialog. With no match at all, nothing happens.
                    var marker = tempList.find {
                        it.map_id == floor_num
                    }

                    if (marker != null) {
                        mView.showLocatedMarkers(tempList.filter { it.map_id == floor_num })
                    } else {
                        // With no match on floor_num, the first match decides the target. For
                        // example, num matching only markers on map 3 while floor_num is 1 offers
                        // map 3 and that marker's exhibit_id.
                        mView.showToggleFloorDialog(tempList[0].map_id, tempList[0].exhibit_id)
                    }
                }


            }//end ui thread
        }//end doasync
    }

    /**
     * The floor number goes into the request, and an empty result returns without any view update.
     */
    override fun loadCurrentServicePoint(floor_num: Int, lifecycle: Lifecycle) {
        HttpManager.loadMapServicePoint(HttpSubscriber(object : OnResultCallBack<List<MapServicePoint>> {

            override fun onSuccess(t: List<MapServicePoint>) {

                if (t.isEmpty()) return

                doAsync {
                    currentFloorServicePoints.addAll(t)

                    uiThread {
                        mView.showCurrentFloorServices(t)
                    }
                }
            }

            override fun onError(code: Int, errorMsg: String) {
                mView.showErrorMessage(code, errorMsg)
            }
        }, lifecycle), floor_num)
    }

    /**
     * 根据 地图ID和路径ID 获取所有的导航点
     * @param mapId 地图ID
     * @param roadId 路径ID
     */
    override fun drawPathByRoad(mapId: Int, roadId: Int, lifecycle: Lifecycle) {
        // Fetches the points for one road on one map. Non-empty results are appended to
        // mapRoadInfos off the main thread, and then the fetched list is drawn.
        HttpManager.getMapRoadInfo(HttpSubscriber(object : OnResultCallBack<List<MapRoadInfo>> {

            override fun onSuccess(t: List<MapRoadInfo>) {

                if (t.isEmpty()) return

                doAsync {

                    mapRoadInfos.addAll(t)

                    uiThread {

                        mView.drawRoad(t)
                    }
                }
            }

            override fun onError(code: Int, errorMsg: String) {

                // The server's error code is replaced with 0 before reaching the view.
                mView.showErrorMessage(0, errorMsg)
            }
        }, lifecycle), mapId, roadId)
    }

    override fun searchService(typeID: Int, mapId: Int, lifecycle: Lifecycle) {
        HttpManager.getMapserviceSearch(HttpSubscriber(object : OnResultCallBack<MapServiceSearch> {

            override fun onSuccess(t: MapServiceSearch) {

                // Only the first entry of now is used to move the map. An empty now shows a
                // message asking the user to go to another floor.
                if (t.now.size > 0) {
                    mView.moveTo(t.now[0].x, t.now[0].y)
                } else {
                    mView.showErrorMessage(0, "请前往其他楼层")
                }
            }

            override fun onError(code: Int, errorMsg: String) {

                mView.showErrorMessage(0, errorMsg)
            }
        }, lifecycle), typeID, mapId)

    }

}
