/*
 * Holds one exhibit's record: names, image and audio strings, a map id with x and y position,
 * URLs, floor and integer flags.
 */
package com.calvonex.smart.nhbwg.m.bean

/**
 * Every property is a val, so changing a field means making a new instance with the generated
 * copy().
 */
data class ExhibitInfo(
    val exhibit_id: Int,
    val exhibit_name: String,
    val exhibit_imgs: String,
    val exhibit_list: String,
    val exhibit_icon1: String,
    val exhibit_icon2: String,
    val audio: String,
    val map_id: Int,
    val x: Int,
    val y: Int,
    val content_url: String,
    val share_url: String,
    val exhibition_name: String,
    val floor: String,
    val is_like: Int,
    val is_collection: Int,
    val reorder: List<Int>,
    val is_have_wenda: Int
)
