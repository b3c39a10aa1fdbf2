/*
 * Binds CommentBean entries into rows with a circular avatar, name, comment text, time and like
 * count, and a tap on the like count toggles the like through HttpManager.commentDoLike. On a
 * server result of 1, the handler flips is_like, moves like_num by one in the same direction and
 * rebinds the row through notifyItemChanged. The colour, icon and count are then redrawn from the
 * changed bean. Unlike the moment list, every row accepts like taps.
 */
package com.calvonex.smart.nhbwg.m.adapter

import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.bean.CommentBean
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber
import com.calvonex.smart.nhbwg.m.tool.loadCircle

class MyCommentAdapter(layoutResId: Int,data:List<CommentBean>):BaseQuickAdapter<CommentBean,BaseViewHolder>(layoutResId,data) {
    override fun convert(helper: BaseViewHolder, item: CommentBean) {
        helper.getView<ImageView>(R.id.ivAvatar).loadCircle(mContext, item.avatar)
        helper.setText(R.id.tvName,item.nickname)
        helper.setText(R.id.tvContent,item.comment)
        // Shows created_at when present and falls back to datetime when it is null.
        helper.setText(R.id.tvTime,if(item.created_at!=null) item.created_at else item.datetime)
        helper.setText(R.id.tvZan,item.like_num.toString())

        val tvZan = helper.getView<TextView>(R.id.tvZan)
        // Like state at bind time sets the colour and icon; notifyItemChanged rebinds to refresh it.
        val hasZan = item.is_like
        if(hasZan==1){
            tvZan.setTextColor(mContext.resources.getColor(R.color.common_red))
        }else{
            tvZan.setTextColor(mContext.resources.getColor(R.color.common_blackLight))
        }
        val drawable = ContextCompat.getDrawable(mContext, if(hasZan==1) R.drawable.ic_zan_checked else R.drawable.ic_zan)!!
        drawable.setBounds(0,0,drawable.minimumWidth,drawable.minimumHeight)
        tvZan.setCompoundDrawables(drawable,null,null,null)

        tvZan.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // The request carries the constant 2 and the comment's id. Its subscriber follows
                // the lifecycle of mContext, which must be a FragmentActivity for the cast to
                // succeed.
                HttpManager.commentDoLike(HttpSubscriber(object : OnResultCallBack<Int> {
                    override fun onSuccess(result: Int) {
                        if (result == 1) {
                            // Toggles the state the row has now, which an earlier tap may have changed.
                            item.is_like = 1-item.is_like
                            if(item.is_like==1) {
                                item.like_num+=1
                            }else{
                                item.like_num-=1
                            }
                            // The position is read when the response arrives, so it matches where
                            // the row sits at that moment.
                            notifyItemChanged(helper.layoutPosition)
                        }
                    }

                    // A failed request changes nothing on screen or in the item.
                    override fun onError(code: Int, errorMsg: String) {
                    }
                }, (mContext as FragmentActivity).lifecycle),2,item.comment_id)
            }

        })
    }

}
