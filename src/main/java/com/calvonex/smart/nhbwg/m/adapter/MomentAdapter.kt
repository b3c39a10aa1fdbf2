/*
 * Binds MomentBean posts into list rows: avatar, name, time, text, comment and like counts, an
 * image grid, and, when type is 2, a review-status label and a delete control. Like taps call
 * HttpManager.momentDoLike. On a result of 1, the handler changes is_like and like_num on the
 * bound item and rebinds the row with notifyItemChanged, so the redraw reads the updated bean. The
 * nested ImageAdapter fills the grid, and initGridLayoutManager and setImageSize both key off the
 * image count, so column count and cell width agree. With type 2, comment and like taps do
 * nothing, and delete clicks go to the adapter's child-click listener.
 */
package com.calvonex.smart.nhbwg.m.adapter

import android.content.Context
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BASE_URL_IMAGE
import com.calvonex.smart.nhbwg.m.bean.MomentBean
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber
import com.calvonex.smart.nhbwg.m.tool.ScreenUtil
import com.calvonex.smart.nhbwg.m.ui.ac.CommentActivity
import com.calvonex.smart.nhbwg.m.ui.ac.ImageActivity
import org.jetbrains.anko.startActivity

/**
 * type=2时是"我的"  type=1"其他页面"
 */
class MomentAdapter(layoutResId: Int, data: List<MomentBean>,type: Int) : BaseQuickAdapter<MomentBean, BaseViewHolder>(layoutResId, data) {

    /**
     * Read on every bind and again at click time, so a change affects later binds and taps; only
     * the value 2 switches rows into the owner mode.
     */
    var type = type
    override fun convert(helper: BaseViewHolder, item: MomentBean) {

        Glide.with(mContext)
                .load(BASE_URL_IMAGE + item.avatar)
                .apply(RequestOptions.circleCropTransform())
                .apply(RequestOptions.placeholderOf(R.drawable.ic_def_circle_avatar))
                .into(helper.getView<ImageView>(R.id.ivAvatar))
        // Counts are turned into strings first, since an Int here could resolve to the setText
        // overload that takes a string resource id.
        helper.setText(R.id.tvName, item.nickname)
                .setText(R.id.tvTime, item.addtime)
                .setText(R.id.tvContent, item.content)
                .setText(R.id.tvComment, item.comment_num.toString())
                .setText(R.id.tvLike,item.like_num.toString())

        // A new listener is set on each bind, so a recycled view opens comments for the post it
        // now shows.
        helper.getView<TextView>(R.id.tvComment).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                if(type==2){
                    return
                }
                mContext.startActivity<CommentActivity>("CommentActivity:PID" to item.pid)
            }
        })

        val tvZan = helper.getView<TextView>(R.id.tvLike)
        // Snapshot taken at bind time for the colour and icon; rebinding after notifyItemChanged
        // takes a fresh one.
        val hasZan = item.is_like
        if(hasZan==1){
            tvZan.setTextColor(mContext.resources.getColor(R.color.common_red))
        }else{
            tvZan.setTextColor(mContext.resources.getColor(R.color.common_blackLight))
        }
        val drawable = ContextCompat.getDrawable(mContext, if(hasZan==1) R.drawable.ic_like_checked else R.drawable.ic_like)!!
        drawable.setBounds(0,0,drawable.minimumWidth,drawable.minimumHeight)
        tvZan.setCompoundDrawables(drawable,null,null,null)

        // With type 2 the tap is ignored; otherwise it asks the server to toggle the like and
        // touches local state only on success.
        tvZan.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                if(type==2){
                    return
                }

                // The subscriber is tied to the host's lifecycle, which requires mContext to be a
                // FragmentActivity, since the cast throws otherwise. The constant 1 and the post's
                // pid go with the request.
                HttpManager.momentDoLike(
                        HttpSubscriber(object : OnResultCallBack<Int> {

                            override fun onSuccess(result: Int) {
                                if (result == 1) {
                                    // Flips the current 0 to 1 and 1 to 0, assuming is_like only holds 0 or 1.
                                    item.is_like = 1-item.is_like
                                    if(item.is_like==1) {
                                        item.like_num+=1
                                    }else{
                                        item.like_num-=1
                                    }
                                    // helper.layoutPosition is read when the response arrives, so
                                    // it gives the row's position at that moment, not at bind
                                    // time.
                                    notifyItemChanged(helper.layoutPosition)
                                }
                            }

                            // A failure leaves the item and the row as they were.
                            override fun onError(code: Int, errorMsg: String) {
                            }
                        }, (mContext as FragmentActivity).lifecycle),
                        1,
                        item.pid
                )
            }
        })


        val tvContent = helper.getView<TextView>(R.id.tvContent)
        // Empty content hides the text view so it leaves no gap; the else branch is needed because
        // a recycled row may arrive hidden.
        if(item.content.isEmpty()){
            tvContent.visibility = View.GONE
        }else{
            tvContent.visibility = View.VISIBLE
        }

        val rvImage = helper.getView<RecyclerView>(R.id.rvImages)

        // An empty image list hides the grid, so initGridLayoutManager and ImageAdapter receive at
        // least one image from this caller.
        if (item.imgs.isEmpty()) {
            rvImage.visibility = View.GONE
        } else {
            rvImage.visibility = View.VISIBLE
            rvImage.layoutManager = initGridLayoutManager(item.imgs, mContext)
            // A fresh ImageAdapter over a new copy of the list is built on each bind, replacing
            // whatever grid the recycled row showed before.
            rvImage.adapter = ImageAdapter(R.layout.item_momont_image, item.imgs.toMutableList())
        }

        // Both branches set visibility explicitly, because a recycled row may come from a post
        // bound in the other mode.
        if(type==2){
            val txtStatus = helper.getView<TextView>(R.id.statusTx)
            val txtDelete = helper.getView<TextView>(R.id.deleteTx)
            txtStatus.visibility = View.VISIBLE
            txtDelete.visibility = View.VISIBLE
            // 1 and 3 set a label; any other state clears the one a recycled row may carry.
            when(item.is_check){
                1->{
                    txtStatus.text="审核中"
                }
                3->{
                    txtStatus.text="未通过"
                }
                else->{
                    txtStatus.text=""
                }
            }
            // Delete taps are routed to this adapter's item-child click listener, which has to be
            // set for delete to do anything.
            helper.addOnClickListener(R.id.deleteTx)
        }else{
            val txtStatus = helper.getView<TextView>(R.id.statusTx)
            txtStatus.visibility = View.GONE
            val txtDelete = helper.getView<TextView>(R.id.deleteTx)
            txtDelete.visibility = View.GONE
        }
    }

    /**
     * Picks the column count from the image count. One image gives one column, 2 and 4 give two,
     * so four images form a 2x2 block, and 3 or any other size gives three. For 6 images the
     * result is three columns by two rows.
     */
    private fun initGridLayoutManager(images: List<Any>?, context: Context): GridLayoutManager {
        when (images?.size) {
            1 -> {
                return GridLayoutManager(context, 1)
            }
            2 -> {
                return GridLayoutManager(context, 2)
            }
            4 -> {
                return GridLayoutManager(context, 2)
            }
            3 -> {
                return GridLayoutManager(context, 3)
            }
            else -> {
                return GridLayoutManager(context, 3)
            }
        }
    }

    inner class ImageAdapter(layoutResId: Int, data: MutableList<String>?): BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {
        override fun convert(helper: BaseViewHolder, item: String) {
            val imageView = helper.getView<ImageView>(R.id.iv)
            // mData is the whole image list of this post, so every cell in one grid gets the same
            // size.
            setImageSize(mData, imageView)
            Glide.with(mContext)
                    .load(BASE_URL_IMAGE + item)
                    .apply(RequestOptions.centerCropTransform())
                    .apply(RequestOptions.placeholderOf(R.drawable.ic_def_square_small))
                    .into(helper.getView<ImageView>(R.id.iv))

            // Passes the tapped cell's position and the whole list under ImageActivity's POS and
            // URLS keys.
            helper.itemView.setOnClickListener {
                mContext.startActivity<ImageActivity>(ImageActivity.POS to helper.layoutPosition, ImageActivity.URLS to mData)
            }
        }

        /**
         * Sizes each cell as a square. Its side is the usable width (screen width less twice the
         * margin dimension) divided by the same column count initGridLayoutManager picks. With
         * 1000 px usable, 4 images give 500 by 500 cells, and 5 images give 333 by 333 after
         * integer division. An empty list leaves the layout params unchanged.
         */
        private fun setImageSize(list: List<String?>, imageView: ImageView) {
            val layoutParams = imageView.layoutParams
            val screenWidth = ScreenUtil.getScreenWidth(mContext) - mContext.resources.getDimension(R.dimen.moment_24_dp_margin).toInt() * 2
            if (list.size == 1) {
                layoutParams.width = screenWidth
                layoutParams.height = screenWidth
            } else if (list.size == 2 || list.size == 4) {
                layoutParams.width = screenWidth / 2
                layoutParams.height = screenWidth / 2
            } else if (list.size == 3 || list.size >= 5) {
                layoutParams.width = screenWidth / 3
                layoutParams.height = screenWidth / 3
            }
        }
    }
}
