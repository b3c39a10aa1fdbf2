/*
 * Lists the user's reservations: each row shows the verification code, reserved date and language
 * label, then picks a status icon, status text and row background from reserve_status. The status
 * is matched against exact Chinese strings, one branch per known status. Every branch sets all
 * three status parts, so a recycled row carries nothing over from its last item as long as its
 * status is known.
 */
package com.calvonex.smart.nhbwg.m.adapter

import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.bean.MyReserve

class MineBookAdapter(resId: Int, var datas: List<MyReserve>) :
    BaseQuickAdapter<MyReserve, BaseViewHolder>(resId, datas) {
    override fun convert(helper: BaseViewHolder, item: MyReserve) {
        helper.getView<TextView>(R.id.tvBookYzm).text = "验证码：${item.yzm}"
        helper.getView<TextView>(R.id.tvBookReserveDate).text = "预约时间：${item.reserve_date}"
        helper.getView<TextView>(R.id.tvBookLanguage).text = "讲解语种："
        val tvState = helper.getView<TextView>(R.id.tvBookState)
        // There is no else branch: an unknown status leaves tvState and rlBookBG exactly as the
        // recycled row last had them.
        when (item.reserve_status) {
            "审核中" -> {
                val drawable = mContext.getResources().getDrawable(R.mipmap.ic_evaluate_type1)
                // Bounds are required because setCompoundDrawables draws nothing for a drawable
                // without them; its minimum size is used here.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
                // Only the review and success statuses show text; every other branch clears it to
                // "" so an old label does not linger.
                tvState.text = "预约审核中"
                // The second argument puts the icon above the text.
                tvState.setCompoundDrawables(null, drawable, null, null)
                val rlBookBG = helper.getView<RelativeLayout>(R.id.rlBookBG)
                // colorPrimary is used only for the review and success statuses; all others get
                // book_fail.
                rlBookBG.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary))
            }
            "已取消" -> {
                val drawable = mContext.getResources().getDrawable(R.mipmap.ic_evaluate_type3)
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
                tvState.text = ""
                tvState.setCompoundDrawables(null, drawable, null, null)
                val rlBookBG = helper.getView<RelativeLayout>(R.id.rlBookBG)
                rlBookBG.setBackgroundColor(mContext.getResources().getColor(R.color.book_fail))
            }
            "已完成" -> {
                val drawable = mContext.getResources().getDrawable(R.mipmap.ic_evaluate_type4)
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
                tvState.text = ""
                tvState.setCompoundDrawables(null, drawable, null, null)
                val rlBookBG = helper.getView<RelativeLayout>(R.id.rlBookBG)
                rlBookBG.setBackgroundColor(mContext.getResources().getColor(R.color.book_fail))
            }
            "已过期" -> {
                val drawable = mContext.getResources().getDrawable(R.mipmap.ic_evaluate_type7)
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
                tvState.text = ""
                tvState.setCompoundDrawables(null, drawable, null, null)
                val rlBookBG = helper.getView<RelativeLayout>(R.id.rlBookBG)
                rlBookBG.setBackgroundColor(mContext.getResources().getColor(R.color.book_fail))
            }
            "进行中" -> {
                // Shares ic_evaluate_type2 with the success branch but gets no text and the
                // book_fail background.
                val drawable = mContext.getResources().getDrawable(R.mipmap.ic_evaluate_type2)
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
                tvState.text = ""
                tvState.setCompoundDrawables(null, drawable, null, null)
                val rlBookBG = helper.getView<RelativeLayout>(R.id.rlBookBG)
                rlBookBG.setBackgroundColor(mContext.getResources().getColor(R.color.book_fail))
            }
            "预约失败" -> {
                val drawable = mContext.getResources().getDrawable(R.mipmap.ic_evaluate_type5)
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
                tvState.text = ""
                tvState.setCompoundDrawables(null, drawable, null, null)
                val rlBookBG = helper.getView<RelativeLayout>(R.id.rlBookBG)
                rlBookBG.setBackgroundColor(mContext.getResources().getColor(R.color.book_fail))
            }
            "预约成功" -> {
                val drawable = mContext.getResources().getDrawable(R.mipmap.ic_evaluate_type2)
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
                tvState.text = "预约成功"
                tvState.setCompoundDrawables(null, drawable, null, null)
                val rlBookBG = helper.getView<RelativeLayout>(R.id.rlBookBG)
                // Same icon as the in-progress status; the text and the colorPrimary background
                // are what set success apart.
                rlBookBG.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary))
            }
        }
    }

}
