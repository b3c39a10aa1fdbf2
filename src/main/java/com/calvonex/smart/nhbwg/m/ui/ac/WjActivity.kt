/*
 * Shows the questionnaire screen: a fixed title, a back arrow that finishes the activity, and
 * VisitWebFragment loaded as the container's root fragment.
 */
package com.calvonex.smart.nhbwg.m.ui.ac

import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BaseActivity
import com.calvonex.smart.nhbwg.m.ui.fragment.service.VisitWebFragment

import kotlinx.android.synthetic.main.activity_wj.*

class WjActivity : BaseActivity() {
    override fun getLayoutId()= R.layout.activity_wj

    override fun initData() {
        tvTitle.text = "问卷调查"
        ivLeft.setImageResource(R.drawable.ic_arrow_back_black_24dp)
        ivLeft.setOnClickListener { finish() }
        loadRootFragment(R.id.container, VisitWebFragment.newInstance())
    }
}
