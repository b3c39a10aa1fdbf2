package com.calvonex.smart.nhbwg.m.bean

/**
 * Coordinates are Int here, while markers and service points use Double.
 */
data class MapRoadInfo(val x: Int, val y: Int)
