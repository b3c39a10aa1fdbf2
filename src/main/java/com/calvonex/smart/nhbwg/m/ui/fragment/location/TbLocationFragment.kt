/*
 * Shows one person's position as a marker on a tiled floor map. initArgs creates the presenter,
 * which hands itself back through setPresenter, then reads coordinates, floor and name from the
 * arguments. initData asks for map info only while none is held. Results come back into
 * showMapInfo, which rebuilds the map for the current floor through toggleFloor, and errors become
 * a centred toast. The presenter must exist before initData runs, or the lateinit mPresenter
 * throws.
 */
package com.calvonex.smart.nhbwg.m.ui.fragment.location

import android.os.Bundle
import com.calvonex.frame.tileview.HDTileView
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BASE_URL_MAP
import com.calvonex.smart.nhbwg.m.base.BaseFragment
import com.calvonex.smart.nhbwg.m.bean.MapInfo
import com.calvonex.smart.nhbwg.m.tool.showCenterToast
import com.calvonex.smart.nhbwg.m.ui.fragment.map.MyLocateEffectFactory
import kotlinx.android.synthetic.main.fragment_tb_location.*

class TbLocationFragment : BaseFragment(), TbLocationContract.View {
    private lateinit var mPresenter: TbLocationContract.Presenter
    private val mapInfos = mutableListOf<MapInfo>()
    private lateinit var mapView: HDTileView
    // Defaults used until initArgs reads the arguments; currentFloor is then taken from map_id.
    private var location_x: Int = 0
    private var location_y: Int = 0
    private var currentFloor = 1
    private var friend_name = ""

    companion object {
        /**
         * The keys written here must match the ones initArgs reads, and map_id is later treated as
         * the floor number.
         */
        fun newInstance(location_x: Int, location_y: Int, map_id: Int, friend_name: String): TbLocationFragment {
            val args = Bundle()
            val fragment = TbLocationFragment()
            // The bundle is attached before it is filled, which works because the fragment keeps
            // this same object, so the later puts are still seen.
            fragment.arguments = args
            args.putInt("location_x", location_x)
            args.putInt("location_y", location_y)
            args.putInt("map_id", map_id)
            args.putString("friend_name", friend_name)
            return fragment
        }
    }

    override fun showMapInfo(infos: List<MapInfo>) {
        // Results are appended, not replaced. toggleFloor then picks the entry for currentFloor.
        // An empty answer builds nothing, as toggleFloor would only ask again, without end.
        mapInfos.addAll(infos)
        //加载当前楼层
        if (infos.isNotEmpty()) toggleFloor(currentFloor)
    }

    override fun showErrorMessage(code: Int, errorMsg: String) {
        showCenterToast(_mActivity, errorMsg)
    }

    override fun setPresenter(presenter: TbLocationContract.Presenter) {
        mPresenter = presenter
    }

    override fun setLoadingIndicator(active: Boolean) {
        if (active) {
            showLoading()
        } else {
            dissmissLoading()
        }
    }

    override fun initArgs() {
        super.initArgs()

        // The result is not stored, because the constructor calls setPresenter on this view and
        // that sets mPresenter.
        TbLocationPresenter(this)

        arguments?.let {
            location_x = it.getInt("location_x")
            location_y = it.getInt("location_y")
            // This value is matched against MapInfo.floor_id and appended to the tile URL in
            // toggleFloor.
            currentFloor = it.getInt("map_id")
            friend_name = it.getString("friend_name")
        }

        initView()
    }

    override fun initData() {
        // Skips a second request when initData runs again on an instance that already holds map
        // data.
        if (mapInfos.isEmpty()) {
            //加载地图数据
            mPresenter.loadMapInfo(lifecycle)
        }
    }

    private fun initView() {
        backBtn.setOnClickListener {
            _mActivity.finish()
        }
    }

    private fun toggleFloor(floor:Int) {
        if (mapInfos.isEmpty()) {
            mPresenter.loadMapInfo(lifecycle)
            return
        }

        // 要求该楼层存在地图数据，否则抛出 NoSuchElementException
        mapInfos.first { it.floor_id == floor }

        //移除原来的地图控件
        mapContainer.removeAllViews()
        // A new tile view is built on every call, so no marker or zoom state carries over from the
        // previous floor.
        mapView = HDTileView(activity)

        /***
         * 初始化地图
         * @param          mapScale         地图图片原始尺寸比例
         * @param          snapScaleLevel   缩放手势止点等级
         * @param          mapWidth         地图宽
         * @param          mapHeight        地图高
         */
        mapView.init(0.0f, 3.0f, 3720, 3720, BASE_URL_MAP + floor, true)
        mapView.setMinimumScaleFullScreen() //设置最小缩放为屏幕占满显示级别

        /** 设置默认人物标记  */
        mapView.setdefaultMakerResId(R.drawable.ic_default_marker)

        // 设置标记的最大最小显示尺寸
        mapView.setMaxMarkerScaleLevel(1f)
        mapView.setMinMarkerScaleLevel(0.5f)
        mapView.showMarkerZoomAnimation(false)
        mapView.setMarkerLocatedEffect(MyLocateEffectFactory())

        mapContainer.addView(mapView)

        // The friend's coordinates are used both to place the marker and, on the next line, to
        // centre the view on it with the friend's name.
        mapView.placeMarkerWithScale(R.drawable.ic_default_marker, location_x, location_y, "0")

        mapView.locateByMarkerPoint(location_x, location_y, friend_name,false)

        updateFloorButtonStatus(floor)
    }

    /**
     * 根据当前楼层更新板块导航楼层按钮状态
     */
    private fun updateFloorButtonStatus(mapId: Int) {
        // Floors other than 1 to 3 leave the buttons as they were.
        when(mapId) {
            1 -> floor1F.isChecked = true
            2 -> floor2F.isChecked = true
            3 -> floor3F.isChecked = true
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_tb_location
    }
}
