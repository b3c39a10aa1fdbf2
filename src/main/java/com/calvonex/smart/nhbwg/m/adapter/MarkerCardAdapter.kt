/*
 * Fills each map marker card with the exhibit's name and content, and registers the close icon and
 * info view as child clicks, which are reported through the base adapter's child-click listener.
 */
package com.calvonex.smart.nhbwg.m.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.bean.MapMarker

class MarkerCardAdapter(var resId: Int) : BaseQuickAdapter<MapMarker, BaseViewHolder>(resId) {
    override fun convert(holder: BaseViewHolder, item: MapMarker) {
        holder.apply {
            setText(R.id.tvTitleMarker, item.exhibit_name)
            setText(R.id.contentTx, item.exhibit_content)
            addOnClickListener(R.id.closeCardIv)
            addOnClickListener(R.id.svInfo)
        }

    }
}
