/*
 * Mutable data holder for one exhibit: names, two icon strings, content, map id, x/y position, a
 * list of MapDeviceInfo and an Int is_read value.
 */
package com.calvonex.smart.nhbwg.m.bean

data class MapMarker(
        var exhibit_id: Int,
        var exhibit_name: String,
        var exhibit_icon1: String,
        var exhibit_icon2: String,
        var exhibit_content: String,
        var map_id: Int,
        var x: Double,
        var y: Double,
        var auto_list: List<MapDeviceInfo>,
        var is_read: Int
)
