/*
 * Immutable value holder for one exhibition: name, id, floor, image list and content URL.
 */
package com.calvonex.smart.nhbwg.m.bean

data class ExhibitionInfo(
        val exhibition_name: String,
        val exhibition_id: Int,
        val floor: Int,
        val exhibition_imgs: List<String>,
        val content_url: String
)
