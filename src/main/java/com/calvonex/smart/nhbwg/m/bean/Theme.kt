/*
 * Unlike the other beans, all six properties are read-only vals, so a changed Theme needs copy().
 */
package com.calvonex.smart.nhbwg.m.bean

data class Theme(
        val exhibition_name: String,
        val exhibition_address:String,
        val exhibition_img:String,
        val exhibition_id:Int,
        val learn_url:String,
        val remark: String
)
