/*
 * Holds one product's ids, title, image and HTML content as mutable fields.
 */
package com.calvonex.smart.nhbwg.m.bean

data class Product(
    var id: Int,
    var xl_id: Int,
    var pro_title: String,
    var pro_img: String,
    var product_html: String
)
