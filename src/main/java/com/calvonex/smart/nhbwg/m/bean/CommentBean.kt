/*
 * Mutable record for one comment, with its author, like state and optional timestamps.
 */
package com.calvonex.smart.nhbwg.m.bean

data class CommentBean(
    var nickname: String,
    var avatar: String,
    var comment: String,
    var is_like: Int,
    var comment_id: Int,
    var like_num:Int,
    var created_at:String?,
    var datetime:String?
)
