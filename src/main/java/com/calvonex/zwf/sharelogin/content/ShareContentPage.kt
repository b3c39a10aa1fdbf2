package com.calvonex.zwf.sharelogin.content

import android.os.Parcel
import android.os.Parcelable

/**
 * 分享网页：标题、描述、链接、大图地址和缩略图
 */
class ShareContentPage(
        override val title: String,
        override val text: String,
        override val url: String,
        override val largeImgPath: String,
        override val thumbImgBytes: ByteArray
) : ShareContent {
    override val type: Int
        get() = 2

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(title)
            writeString(text)
            writeString(url)
            writeString(largeImgPath)
            writeByteArray(thumbImgBytes)
        }
    }

    constructor(source: Parcel) : this(source.readString()!!, source.readString()!!, source.readString()!!,
            source.readString()!!, source.createByteArray()!!)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShareContentPage> = object : Parcelable.Creator<ShareContentPage> {
            override fun createFromParcel(source: Parcel): ShareContentPage = ShareContentPage(source)
            override fun newArray(size: Int): Array<ShareContentPage?> = arrayOfNulls(size)
        }
    }
}
