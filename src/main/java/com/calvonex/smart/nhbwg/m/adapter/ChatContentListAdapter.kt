/*
 * Renders a chat as a multi-type list where each item's type does three things: it picks one of
 * four row layouts, decides whether the content text shows the message or an audio duration, and
 * decides whether the avatar is the friend's or the current user's; tapping an audio row passes
 * its send_msg to AudioMgr for playback.
 */
package com.calvonex.smart.nhbwg.m.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.bean.ChatContentItem
import com.calvonex.smart.nhbwg.m.recorder.AudioMgr
import com.calvonex.smart.nhbwg.m.tool.UserInfo
import com.calvonex.smart.nhbwg.m.tool.loadCircle

class ChatContentListAdapter(data: MutableList<ChatContentItem>, avatar_friend: String) : BaseMultiItemQuickAdapter<ChatContentItem, BaseViewHolder>(data) {

    var avatar_friend = avatar_friend

    /**
     * Each type constant is tied to its row layout here, before any row is bound.
     */
    init {
        addItemType(ChatContentItem.FROM_ME, R.layout.item_recycler_chat_ui_from_me)
        addItemType(ChatContentItem.FORM_FRIEND, R.layout.item_recycler_chat_ui_from_friend)
        addItemType(ChatContentItem.FROM_ME_AUDIO, R.layout.item_recycler_chat_ui_from_me_audio)
        addItemType(ChatContentItem.FORM_FRIEND_AUDIO, R.layout.item_recycler_chat_ui_from_friend_audio)
    }

    override fun convert(holder: BaseViewHolder, item: ChatContentItem) {
        //语音消息显示时长
        if (item.itemType == ChatContentItem.FORM_FRIEND_AUDIO || item.itemType == ChatContentItem.FROM_ME_AUDIO) {
            // On audio rows send_msg is what gets passed to the player, so the duration is shown
            // instead.
            holder.setText(R.id.tv_content, item.audio_duration)
        } else {
            //文字消息显示内容
            holder.setText(R.id.tv_content, item.send_msg)
        }

        // avatar_friend is read at each bind, so a newly assigned value shows on rows bound after
        // the change.
        if (item.itemType == ChatContentItem.FORM_FRIEND || item.itemType == ChatContentItem.FORM_FRIEND_AUDIO) {
            holder.getView<ImageView>(R.id.iv_avatar).loadCircle(mContext, avatar_friend)
        } else {
            holder.getView<ImageView>(R.id.iv_avatar).loadCircle(mContext, UserInfo.avatar)
        }

        // A new listener is set on each bind, so a recycled row acts on the item it now shows;
        // taps on text rows do nothing.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (item.itemType == ChatContentItem.FORM_FRIEND_AUDIO || item.itemType == ChatContentItem.FROM_ME_AUDIO) {
                    AudioMgr.startPlayVoice(item.send_msg, object : AudioMgr.SuccessListener {
                        override fun playover() {
                        }

                        override fun success() {
                        }
                    })
                }

            }

        })


    }
}
