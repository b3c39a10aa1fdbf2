package com.calvonex.smart.nhbwg.m.bean

/**
 *    desc   : 服务点 每一项信息
 */
data class ServicePoint(
        var tpye_id: Int,
        var name: String,
        var img: String
)
