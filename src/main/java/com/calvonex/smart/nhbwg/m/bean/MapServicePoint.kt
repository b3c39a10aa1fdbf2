/*
 * Immutable point holding a map id, x/y coordinates and an image string.
 */
package com.calvonex.smart.nhbwg.m.bean

data class MapServicePoint(
        val map_id: Int,
        val x: Double,
        val y: Double,
        val img: String
)
