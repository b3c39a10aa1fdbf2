/*
 * Binds each HotExhibit into a row by setting its exhibit_name on a single text view, using a row
 * layout id supplied by the caller.
 */
package com.calvonex.smart.nhbwg.m.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.bean.HotExhibit

class HotExhibitAdapter(layoutResId: Int, data: MutableList<HotExhibit>) : BaseQuickAdapter<HotExhibit, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: HotExhibit) {
        with(helper){
            setText(R.id.tv_hot_exhibit,item.exhibit_name)
        }
    }
}
