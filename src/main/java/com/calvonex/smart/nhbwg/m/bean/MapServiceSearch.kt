/*
 * Groups service points into two mutable lists named now and other.
 */
package com.calvonex.smart.nhbwg.m.bean

data class MapServiceSearch(
        var now: List<MapServicePoint>,
        var other: List<MapServicePoint>
)
