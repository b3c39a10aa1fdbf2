package com.calvonex.smart.nhbwg.m.bean

/**
 *    desc   : 路线详情中的展览信息
 */
data class RoadDetailFloor(
        var exhibition_id: Int,
        var exhibition_name: String,
        var exhibition_address: String,
        var exhibit: MutableList<RoadDetailExhibit>
)
