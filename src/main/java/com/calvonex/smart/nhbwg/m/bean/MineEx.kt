/*
 * Mutable record of an exhibit's image, id and name, with a datetime string, Int is_check, comment
 * text and comment id; Serializable enables Java serialization.
 */
package com.calvonex.smart.nhbwg.m.bean

import java.io.Serializable

data class MineEx(
        var exhibit_img: String,
        var exhibit_id: Int,
        var exhibit_name: String,
        var datetime: String,
        var is_check: Int,
        var comment: String,
        var comment_id: Int
) : Serializable
