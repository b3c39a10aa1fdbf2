/*
 * Binds each Product into a row that shows only its image. Glide loads it from the image base URL
 * followed by pro_img, centre-cropped, with the same default picture while loading and on failure.
 */
package com.calvonex.smart.nhbwg.m.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BASE_URL_IMAGE
import com.calvonex.smart.nhbwg.m.bean.Product

class CulturalSeriesAdapter(resId: Int, datas: MutableList<Product>) : BaseQuickAdapter<Product, BaseViewHolder>(resId, datas) {
    var datas: MutableList<Product> = datas
    override fun convert(helper: BaseViewHolder, item: Product) {
        with(helper) {
            Glide.with(mContext).load(BASE_URL_IMAGE + item.pro_img).apply(RequestOptions().centerCrop().placeholder(R.mipmap.default_type1)
                    .error(R.mipmap.default_type1)).into(getView<ImageView>(R.id.ivWCSeries))
        }
    }

}
