/*
 * Shows a web page in a CommonWebFragment under a title bar, with the page address and title taken
 * from the TITLE and URL intent extras and a back arrow that finishes the activity.
 */
package com.calvonex.smart.nhbwg.m.ui.ac

import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BaseActivity
import com.calvonex.smart.nhbwg.m.ui.fragment.CommonWebFragment

import kotlinx.android.synthetic.main.activity_web.*

class WebActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_web


    companion object {
        val TITLE = "WebActivity.TITLE"
        val URL = "WebActivity.URL"
    }


    // Read on first use in initData; a missing extra makes access throw, as the property is a
    // non-null String.
    val url: String by lazy {
        intent.getStringExtra(URL)
    }
    val titleText: String by lazy {
        intent.getStringExtra(TITLE)
    }

    override fun initData() {
        tvTitle.text = titleText
        ivLeft.setImageResource(R.drawable.ic_arrow_back_black_24dp)
        ivLeft.setOnClickListener { finish() }
        loadRootFragment(R.id.container, CommonWebFragment.newInstance(url))
    }
}
