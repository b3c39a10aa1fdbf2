/*
 * Shows the user's comments on exhibits, each with exhibit name, time, comment text and a state
 * label. Tapping a row opens CommentDetailActivity with that row's MineEx.
 */
package com.calvonex.smart.nhbwg.m.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.bean.MineEx
import com.calvonex.smart.nhbwg.m.ui.ac.mine.CommentDetailActivity

import org.jetbrains.anko.startActivity

class MineCommentAdapter(resId: Int, var datas: List<MineEx>) :
    BaseQuickAdapter<MineEx, BaseViewHolder>(resId, datas) {
    override fun convert(helper: BaseViewHolder, item: MineEx) {
        helper.getView<TextView>(R.id.tvName).text = item.exhibit_name
        helper.getView<TextView>(R.id.tvTime).text = item.datetime
        // The label shows only when is_check equals 1; any other value hides it with INVISIBLE,
        // which keeps its space in the layout.
        helper.getView<TextView>(R.id.tvState).visibility = if (item.is_check == 1) View.VISIBLE else View.INVISIBLE
        helper.getView<TextView>(R.id.tvCommentContent).text = item.comment
        // The listener is reset on every bind, so a recycled row always opens its current item.
        helper.getView<LinearLayout>(R.id.llCommentAll).setOnClickListener {
            // Anko puts the item into the intent extras under "DETAIL", so MineEx must be a type
            // an extra can carry.
            mContext.startActivity<CommentDetailActivity>("DETAIL" to item)
        }
    }
}
