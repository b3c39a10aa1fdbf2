/*
 * Binds each ExhibitListBean into a row with a circle-cropped image, its name and its id. The row
 * whose exhibit is playing in the shared OkPlayerManagerJ instance is marked with an animated
 * image. Taps on the play-state icon go to the adapter's child click listener.
 */
package com.calvonex.smart.nhbwg.m.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BASE_URL_IMAGE
import com.calvonex.smart.nhbwg.m.bean.ExhibitListBean
import com.calvonex.smart.nhbwg.m.tool.OkPlayerManagerJ

class ExhibitListAdapter(resId: Int, datas: MutableList<ExhibitListBean>) : BaseQuickAdapter<ExhibitListBean, BaseViewHolder>(resId, datas) {
    var datas: List<ExhibitListBean> = datas
    override fun convert(helper: BaseViewHolder, item: ExhibitListBean) {
        with(helper) {
            Glide.with(mContext).load(BASE_URL_IMAGE + item.exhibit_list_img).apply(RequestOptions.circleCropTransform()).into(getView<ImageView>(R.id.img_exhibit))
            setText(R.id.tv_exhibit_name, item.exhibit_name)
            setText(R.id.tv_exhibit_num, item.exhibit_id.toString())
            addOnClickListener(R.id.img_play_state)

            //判断当前条目是否在播放
            if (item.exhibit_id ==  OkPlayerManagerJ.getInstance(mContext).exhibitId && OkPlayerManagerJ
                    .getInstance(mContext).isPlaying){
                Glide.with(mContext).load(R.drawable.music_gif).into(helper.getView<ImageView>(R.id
                    .img_play_state))
            }else{
                // Resetting the icon here makes a recycled row that showed the animation go back
                // to the play image.
                helper.getView<ImageView>(R.id.img_play_state).setImageResource(R.mipmap.exhibit_list_play)
            }

        }
    }
}
