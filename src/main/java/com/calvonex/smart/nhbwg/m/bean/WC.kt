package com.calvonex.smart.nhbwg.m.bean

/**
 * 文创产品
 */
data class WC(
        var id: Int,
        var title: String,
        var img: String,
        var img_1: String,
        var content: String,
        var content_html: String,
        var product: List<Product>)
