/*
 * Binds one service facility type per row. Its name goes into the text view, and its icon is
 * loaded by Glide from the image server base plus the item's relative img path.
 */
package com.calvonex.smart.nhbwg.m.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BASE_URL_IMAGE
import com.calvonex.smart.nhbwg.m.bean.ServicePoint

/**
 * 服务设施类型：图标和名称。
 */
class ServicePointAdapter(layoutResId: Int, data: MutableList<ServicePoint>) : BaseQuickAdapter<ServicePoint, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: ServicePoint) {
        helper.setText(R.id.tvServicePoint, item.name)
        Glide.with(mContext).load(BASE_URL_IMAGE + item.img).into(helper.getView<ImageView>(R.id.ivServicePoint))
    }
}
