package com.calvonex.smart.nhbwg.m.bean

/**
 * Coordinates are Double, as for markers and service points.
 */
data class MapRoadInfo(val x: Double, val y: Double)
