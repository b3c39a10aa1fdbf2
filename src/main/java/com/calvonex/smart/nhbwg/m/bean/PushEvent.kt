/*
 * Carries one event's integer type and text content, both read-only after construction.
 */
package com.calvonex.smart.nhbwg.m.bean

data class PushEvent(val type: Int, val content: String)
