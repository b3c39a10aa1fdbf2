/*
 * Mutable record for one titled item with an image and product count.
 */
package com.calvonex.smart.nhbwg.m.bean

data class Cultural(
        var id: Int,
        var title: String,
        var img: String,
        var product_count: Int
)
