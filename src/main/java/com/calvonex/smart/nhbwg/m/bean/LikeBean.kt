/*
 * Immutable pair of a result string and an integer is_like value.
 */
package com.calvonex.smart.nhbwg.m.bean

data class LikeBean(
        val result: String,
        val is_like:Int
)
