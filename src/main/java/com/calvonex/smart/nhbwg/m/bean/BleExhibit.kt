/*
 * Immutable record for one exhibit, with its image, exhibition and floor.
 */
package com.calvonex.smart.nhbwg.m.bean

data class BleExhibit(
        val exhibit_name: String,
        val exhibit_id: Int,
        val exhibit_list_img: String,
        val exhibition_name: String,
        val floor: Int
)
