package com.calvonex.smart.nhbwg.m.ui.fragment.map

import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BaseActivity
import com.jaeger.library.StatusBarUtil

class MapActivity : BaseActivity() {
    companion object {
        val ROADTYPE = "MapActivity:ROADTYPE"
        val FLOOR = "MapActivity:FLOOR"
    }

    private var roadType = -1
    override fun initArgs() {
        super.initArgs()
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
    }
    override fun initData() {
        // Stays -1 when the caller sends no ROADTYPE extra. MapFragment sends the chosen road_id
        // and the floor (1, 2 or 3) to open first.
        roadType = intent.getIntExtra(ROADTYPE, -1)
        loadRootFragment(R.id.container, MapViewFragment.newInstance(roadType, intent.getIntExtra(FLOOR, 1)))
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_map
    }
}
