/*
 * Binds each Cultural item into a series card with an image, a title and a product count. Tapping
 * the detail text opens CulturalSeriesActivity, with the item's id passed under the "ID" key.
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
import com.calvonex.smart.nhbwg.m.bean.Cultural
import com.calvonex.smart.nhbwg.m.ui.ac.service.CulturalSeriesActivity
import com.jakewharton.rxbinding2.view.RxView
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.startActivity

class CulturalAdapter(resId: Int, datas: MutableList<Cultural>) : BaseQuickAdapter<Cultural, BaseViewHolder>(resId, datas) {
    var datas: MutableList<Cultural> = datas
    override fun convert(helper: BaseViewHolder, item: Cultural) {
        with(helper) {
            //详情
            RxView.clicks(getView<TextView>(R.id.tvCulturalDetail)).throttleFirst(2, TimeUnit.SECONDS).subscribe {
                mContext.startActivity<CulturalSeriesActivity>("ID" to item.id)
            }
            //图片
            Glide.with(mContext).load(BASE_URL_IMAGE + item.img).apply(RequestOptions().centerCrop().placeholder(R.mipmap.default_type1)
                    .error(R.mipmap.default_type1)).into(getView<ImageView>(R.id.ivCultural))
            //标题
            getView<TextView>(R.id.tvCulturalTitle).text = item.title
            //产品个数
            getView<TextView>(R.id.tvCulturalNum).text = "包含产品${item.product_count}件"
        }
    }
}
