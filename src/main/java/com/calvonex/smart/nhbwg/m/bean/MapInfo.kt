/*
 * Mutable map description holding the floor id, width, height, name, path and its own map id.
 */
package com.calvonex.smart.nhbwg.m.bean

data class MapInfo(
        var floor_id: Int,
        var width: Int,
        var height: Int,
        var map_name: String,
        var map_path: String,
        var map_id: Int
)
