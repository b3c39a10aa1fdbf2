/*
 * Wraps exactly one ExhibitionInfo in the exhibition_info field and adds no other data.
 */
package com.calvonex.smart.nhbwg.m.bean

data class ExhibitonInfoBean(
        val exhibition_info: ExhibitionInfo
)
