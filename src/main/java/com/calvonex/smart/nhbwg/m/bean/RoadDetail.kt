/*
 * Describes one road: its id, name, exhibit count, length as text and a list of RoadDetailFloor
 * entries.
 */
package com.calvonex.smart.nhbwg.m.bean

data class RoadDetail(
        var road_id: Int,
        var road_name: String,
        var exhibit_counts: Int,
        var road_long: String,
        var floor: List<RoadDetailFloor>
)
