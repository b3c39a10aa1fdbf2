/*
 * Pairs a numeric region id with its name; equality compares both fields.
 */
package com.calvonex.smart.nhbwg.m.bean

data class Province(
    var region_id: Int,
    var region_name: String
)
