/*
 * Pairs a list of Theme entries with a temporary list whose elements are typed only as Any.
 */
package com.calvonex.smart.nhbwg.m.bean

data class Exhibition(
    val temporary: List<Any>,
    val theme: List<Theme>
)
