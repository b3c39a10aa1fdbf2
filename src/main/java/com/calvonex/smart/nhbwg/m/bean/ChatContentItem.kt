/*
 * Chat message entry for a multi-type list adapter; its view type is derived from sender and send
 * type.
 */
package com.calvonex.smart.nhbwg.m.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class ChatContentItem(
    private var itemType: Int,
    var is_self: Int,
    var send_type: Int,
    val send_msg: String,
    val audio_duration: String
) : MultiItemEntity {

    companion object {
        val FROM_ME = 0
        val FORM_FRIEND = 1
        val FROM_ME_AUDIO = 3
        val FORM_FRIEND_AUDIO = 4
    }

    override fun getItemType(): Int {
        //发送类型:1=文字,其他=语音
        itemType = if (is_self == 1) {
            if (send_type == 1) FROM_ME else FROM_ME_AUDIO
        } else {
            if (send_type == 1) FORM_FRIEND else FORM_FRIEND_AUDIO
        }
        return itemType
    }

}
