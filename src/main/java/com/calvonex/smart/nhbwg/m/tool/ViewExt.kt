/*
 * Adds an ImageView helper that uses Glide to load BASE_URL_IMAGE plus a path, cropped to a
 * circle, with resId shown as the placeholder.
 */
package com.calvonex.smart.nhbwg.m.tool

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.RequestOptions.placeholderOf
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BASE_URL_IMAGE

fun ImageView.loadCircle(context: Context, path: String?, resId: Int = R.drawable.ic_def_circle_avatar) {
    // Any exception thrown while building or starting the request is caught and ignored.
    try {
        val requestOptions = RequestOptions.bitmapTransform(CircleCrop())

        // A null path is joined as the text "null", so a URL is still built and requested.
        Glide.with(context).load(BASE_URL_IMAGE + path)
                .apply(requestOptions)
                .apply(placeholderOf(resId))
                .into(this)
    } catch (e: Exception) {

    }
}
