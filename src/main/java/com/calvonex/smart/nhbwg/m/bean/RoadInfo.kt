package com.calvonex.smart.nhbwg.m.bean

/**
 *    desc   : 路线列表中单个列表项信息
 */
data class RoadInfo(
        var road_id: Int,
        var road_name: String,
        var road_img: String
)
