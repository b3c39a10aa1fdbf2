/*
 * Full-screen image viewer. It reads a list of relative image paths and a start position from the
 * intent. It shows them in a pager whose pages are plain ImageViews filled by Glide from the image
 * server base.
 */
package com.calvonex.smart.nhbwg.m.ui.ac

import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BASE_URL_IMAGE
import com.calvonex.smart.nhbwg.m.base.BaseActivity

/**
 * 大图浏览：URLS 为相对路径列表，从 POS 开始左右滑动。
 */
class ImageActivity : BaseActivity() {
    companion object {
        val POS = "ImageActivity.POS"
        val URLS = "ImageActivity.URLS"
    }

    override fun getLayoutId(): Int = R.layout.activity_image

    override fun initData() {
        @Suppress("UNCHECKED_CAST")
        val urls = intent.getSerializableExtra(URLS) as List<String>
        val viewPager = findViewById<ViewPager>(R.id.vpImage)
        viewPager.adapter = object : PagerAdapter() {
            override fun getCount(): Int = urls.size

            override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

            // Each page gets a new ImageView and a fresh Glide load. Pages the pager destroys are
            // removed, then loaded again when they come back.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val imageView = ImageView(this@ImageActivity)
                Glide.with(this@ImageActivity).load(BASE_URL_IMAGE + urls[position]).into(imageView)
                container.addView(imageView)
                return imageView
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }
        }
        // Set after the adapter is attached. POS defaults to 0, the first image.
        viewPager.currentItem = intent.getIntExtra(POS, 0)
    }
}
