/*
 * Holds one reservation's id, status, date and yzm value, all kept as strings.
 */
package com.calvonex.smart.nhbwg.m.bean

data class MyReserve(
        var reserve_id: String,
        var yzm: String,
        var reserve_status: String,
        var reserve_date: String
)
