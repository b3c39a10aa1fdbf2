package com.calvonex.smart.nhbwg.m.bean

/**
 * is_play is the only var; changing it changes equals and hashCode.
 */
data class ExhibitListBean(
    val exhibit_list_img: String,  //文物图片
    val exhibit_id: Int,   //文物ID
    val exhibit_name: String, //文物名字
    val audio: String,  //语音地址
    val look_num: Int,  //点击次数
    val like_num : Int, //点赞数
    var is_play : Int  //是否在播放  （1：是，0：否）
)
