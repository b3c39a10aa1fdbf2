/*
 * Holds integer x, y and map_id as mutable values; equals and hashCode use all three.
 */
package com.calvonex.smart.nhbwg.m.bean

data class TBLocation(
        var x: Int,
        var y: Int,
        var map_id:Int
) {


}
