/*
 * Binds each XJHD item into a list row. The row gets a title text, a start date text and an image.
 * Glide loads that image centre-cropped from the image base URL joined to the item's img path.
 */
package com.calvonex.smart.nhbwg.m.adapter

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BASE_URL_IMAGE
import com.calvonex.smart.nhbwg.m.bean.XJHD

class BoostAdapter(resId: Int, datas: MutableList<XJHD>) : BaseQuickAdapter<XJHD, BaseViewHolder>(resId, datas) {
    var datas: MutableList<XJHD> = datas
    override fun convert(helper: BaseViewHolder, item: XJHD) {
        with(helper) {
            getView<TextView>(R.id.tvXJTitle).text = item.title
            getView<TextView>(R.id.tvXJTime).text = item.active_start_date
            // The same default picture is shown while the load runs and again if it fails.
            Glide.with(mContext).load(BASE_URL_IMAGE + item.img).apply(RequestOptions().centerCrop().placeholder(R.mipmap.default_type1)
                    .error(R.mipmap.default_type1)).into(getView<ImageView>(R.id.ivBoost))
        }
    }
}
