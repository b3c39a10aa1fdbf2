/*
 * Parcelable share payload contract; implementations give a type code and return null for fields
 * they don't use.
 */
package com.calvonex.zwf.sharelogin.content

import android.os.Parcelable

interface ShareContent : Parcelable {
    /**
     * [type]类型:
     * 1. 纯文字
     */
    val type: Int
    val text: String?
    val title: String?
    val thumbImgBytes: ByteArray?
    val largeImgPath: String?
    val url: String?
}
