/*
 * Mutable record of a title and HTML text, where imgs is nullable and defaults to null when
 * omitted.
 */
package com.calvonex.smart.nhbwg.m.bean

data class Intro(
        var title: String,
        var intro_html: String,
        var imgs: List<String>? = null
)
