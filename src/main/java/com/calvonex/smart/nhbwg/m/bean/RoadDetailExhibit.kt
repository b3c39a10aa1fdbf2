package com.calvonex.smart.nhbwg.m.bean

/**
 *    desc   : 路线详情中的展品信息
 */
data class RoadDetailExhibit(
        var exhibit_id: Int,
        var exhibit_name: String
)
