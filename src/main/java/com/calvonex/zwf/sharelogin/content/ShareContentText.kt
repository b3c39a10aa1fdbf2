/*
 * Plain-text share payload: only text goes into the parcel, and every other field is fixed, so a
 * parcel round trip rebuilds the same content.
 */
package com.calvonex.zwf.sharelogin.content

import android.os.Parcel
import android.os.Parcelable

/**
 * 分享纯文字
 */
class ShareContentText(override val text: String) : ShareContent {
    override val type: Int
        get() = 1

    override val title: String?
        get() = null

    override val thumbImgBytes: ByteArray?
        get() = null

    override val largeImgPath: String?
        get() = null

    override val url: String?
        get() = null

    override fun describeContents(): Int = 0

    /**
     * Writes text alone; the Parcel constructor must read fields back in this same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(text)
        }
    }

    /**
     * The assertion throws if the parcel held null where text was expected.
     */
    constructor(source: Parcel) : this(source.readString()!!)

    companion object {
        // Exposes CREATOR as a static field, as Android's Parcelable lookup requires.
        @JvmField
        val CREATOR: Parcelable.Creator<ShareContentText> = object : Parcelable.Creator<ShareContentText> {
            override fun createFromParcel(source: Parcel): ShareContentText = ShareContentText(source)
            override fun newArray(size: Int): Array<ShareContentText?> = arrayOfNulls(size)
        }
    }
}
