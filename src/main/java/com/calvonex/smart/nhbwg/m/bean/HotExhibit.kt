/*
 * Immutable record of one exhibit: list image, id, name, audio, and the look_num and like_num
 * counts.
 */
package com.calvonex.smart.nhbwg.m.bean

data class HotExhibit(
        val exhibit_list_img: String,
        val exhibit_id: Int,
        val exhibit_name: String,
        val audio: String,
        val look_num: Int,
        val like_num: Int
)
