/*
 * Wraps a single integer field, data, in an immutable data class.
 */
package com.calvonex.smart.nhbwg.m.bean

data class VisitExhibit(val data: Int)
