/*
 * Wraps a single group number, stored as a string rather than an integer.
 */
package com.calvonex.smart.nhbwg.m.bean

data class TBCheckGroup(
        var group_number: String
)
