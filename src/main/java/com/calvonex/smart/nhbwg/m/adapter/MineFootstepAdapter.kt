/*
 * Binds each MineEx to a row that shows its exhibit image, loaded by Glide from BASE_URL_IMAGE
 * plus exhibit_img. Tapping the image opens ExhibitiDetailActivity with that exhibit's id.
 */
package com.calvonex.smart.nhbwg.m.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BASE_URL_IMAGE
import com.calvonex.smart.nhbwg.m.bean.MineEx
import com.calvonex.smart.nhbwg.m.ui.ac.exhibitionhall.ExhibitiDetailActivity
import org.jetbrains.anko.startActivity

class MineFootstepAdapter(resId: Int, var datas: List<MineEx>): BaseQuickAdapter<MineEx, BaseViewHolder>(resId, datas) {
    override fun convert(helper: BaseViewHolder, item: MineEx) {
        val img = helper.getView<ImageView>(R.id.ivFootstep)
        // default_type1 serves as both placeholder and error image, so a slow or failed load still
        // shows it.
        Glide.with(mContext)
                .load(BASE_URL_IMAGE+item.exhibit_img)
                .apply(RequestOptions()
                        .centerCrop()
                        .placeholder(R.mipmap.default_type1)
                        .error(R.mipmap.default_type1)
                ).into(img)
        img.setOnClickListener {
            // The id goes under this literal key, so the receiving screen has to look up the same
            // string.
            mContext.startActivity<ExhibitiDetailActivity>("ExhibitiDetailActivity : exhibit_id" to item.exhibit_id)
        }
    }
}
