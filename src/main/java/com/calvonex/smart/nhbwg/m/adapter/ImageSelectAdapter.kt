/*
 * Shows up to nine picked image files as rows, followed by one add slot while fewer than nine are
 * chosen. getItemCount and getItemViewType together put that add slot at index mList.size, and
 * onCreateViewHolder inflates the matching layout for each type. onBindViewHolder then either
 * loads the file with Glide and wires its delete icon, or forwards taps on the add slot to the
 * callback given to setOnAddClickListener. The adapter keeps the caller's own list, so a deletion
 * made here is seen by the caller, and new files can only come from the caller adding to that
 * list.
 */
package com.calvonex.smart.nhbwg.m.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.calvonex.smart.nhbwg.m.R

import java.io.File

class ImageSelectAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private val ITEM_TYPE_IMAGE = 1
    private val ITEM_TYPE_ADD = 2
    /**
     * Caps the rows and the files shown: with nine or more files only the first nine appear and
     * the add slot is gone.
     */
    private val MAX_ITEM_COUNT = 9

    private lateinit var mContext: Context
    private lateinit var mList: MutableList<File>

    constructor()

    constructor(mContext: Context, mList: MutableList<File>) {
        this.mContext = mContext
        // The list reference itself is kept, not a copy, so removals in the delete handler change
        // the caller's list.
        this.mList = mList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == ITEM_TYPE_IMAGE) {
            val v = LayoutInflater.from(mContext).inflate(R.layout.item_image_select, parent, false)
            return ImageViewHolder(v)
        } else if (viewType == ITEM_TYPE_ADD) {
            val v = LayoutInflater.from(mContext).inflate(R.layout.item_image_add, parent, false)
            return AdderViewHolder(v)
        }
        // Any view type other than the two known ones falls back to a photo row.
        val v = LayoutInflater.from(mContext).inflate(R.layout.item_image_select, parent, false)
        return ImageViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ImageViewHolder) {
            // Indexing mList by position is valid because getItemViewType gives the image type
            // only to positions below mList.size.
            Glide.with(mContext).load(mList[position]).into(holder.ivPhoto!!)
            //设置删除图片的事件
            holder.ivDelete?.setOnClickListener {
                // Read at tap time, not the bound position, because earlier deletions shift rows
                // without rebinding them.
                val p = holder.layoutPosition

                //从数据集中移除
                mList.removeAt(p)

                //侦听移除指定位置的数据
                notifyItemRemoved(p)
                // From nine files to eight the add slot comes back at the end, so the count stays nine.
                if (mList.size == MAX_ITEM_COUNT - 1) notifyItemInserted(mList.size)
            }
        }

        if (holder is AdderViewHolder) {
            holder.ivAdd?.setOnClickListener {
                mOnAddClickListener?.invoke()
            }
        }
    }

    override fun getItemCount(): Int {
        // Examples: 0 files gives 1 row (only the add slot), 3 files give 4 rows, and 9 files give
        // 9 rows with no add slot.
        return if (mList.size < MAX_ITEM_COUNT) mList.size + 1 else MAX_ITEM_COUNT
    }

    override fun getItemViewType(position: Int): Int {
        // Index mList.size exists only while the list holds fewer than nine files, so the add slot
        // vanishes at nine.
        return if (position == mList.size) ITEM_TYPE_ADD else ITEM_TYPE_IMAGE
    }

    /**
     * Stays null until set, and a tap on the add slot before that does nothing.
     */
    private var mOnAddClickListener: (() -> Unit)? = null

    fun setOnAddClickListener(l: () -> Unit) {
        mOnAddClickListener = l
    }

    inner class ImageViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        var ivPhoto: ImageView? = itemView?.findViewById(R.id.ivPhoto)
        var ivDelete: ImageView? = itemView?.findViewById(R.id.ivDelete)
    }

    inner class AdderViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        var ivAdd: ImageView? = itemView?.findViewById(R.id.ivAdd)
    }

}
