/*
 * Holds one post's text, author name and avatar, like and comment counts, flags and images.
 */
package com.calvonex.smart.nhbwg.m.bean

data class MomentBean(
    var pid: Int,
    var content: String,
    var addtime: String,
    var like_num: Int,
    var comment_num: Int,
    var avatar: String,
    var nickname: String,
    var is_like: Int,
    var is_check: Int,
    var imgs: List<String>
)
