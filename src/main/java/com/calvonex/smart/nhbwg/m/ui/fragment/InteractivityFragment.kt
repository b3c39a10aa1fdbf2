/*
 * Opens other screens from this fragment's five entry views. BwgActivity and LyActivity open on
 * any tap. XxdActivity and TbActivity open directly only for a logged-in user and otherwise route
 * through LoginActivity. WebActivity opens with a title and address.
 */
package com.calvonex.smart.nhbwg.m.ui.fragment

import android.os.Bundle
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BASE_URL_HTML
import com.calvonex.smart.nhbwg.m.base.BaseFragment
import com.calvonex.smart.nhbwg.m.tool.UserInfo
import com.calvonex.smart.nhbwg.m.ui.ac.BwgActivity
import com.calvonex.smart.nhbwg.m.ui.ac.LyActivity
import com.calvonex.smart.nhbwg.m.ui.ac.TbActivity
import com.calvonex.smart.nhbwg.m.ui.ac.WebActivity
import com.calvonex.smart.nhbwg.m.ui.ac.XxdActivity
import com.calvonex.smart.nhbwg.m.ui.ac.mine.LoginActivity
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.fragment_interactivity.*
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity

class InteractivityFragment : BaseFragment() {

    override fun initData() {
        StatusBarUtil.setLightMode(_mActivity)
        viewBwg.setOnClickListener {
            _mActivity.startActivity<BwgActivity>()
        }

        viewXxd.setOnClickListener {
            // Login state is read on every tap, so a user who logs in later goes straight through
            // without the fragment being rebuilt.
            if(UserInfo.isLogin){
                _mActivity.startActivity<XxdActivity>()
            }else{
                // Go to login first, remembering the target page
                val intent = _mActivity.intentFor<XxdActivity>()
                intent.putExtra(LoginActivity.TARGET, XxdActivity::class.java.name)
                intent.setClass(_mActivity, LoginActivity::class.java)
                _mActivity.startActivity(intent)
            }
        }

        viewTb.setOnClickListener {
            if(UserInfo.isLogin){
                _mActivity.startActivity<TbActivity>()
            }else{
                // Go to login first, remembering the target page
                val intent = _mActivity.intentFor<TbActivity>()
                intent.putExtra(LoginActivity.TARGET, TbActivity::class.java.name)
                intent.setClass(_mActivity, LoginActivity::class.java)
                _mActivity.startActivity(intent)
            }
        }


        viewWj.setOnClickListener {
            // No separator is added, so the relative path is joined directly onto whatever
            // BASE_URL_HTML ends with.
            _mActivity.startActivity<WebActivity>(WebActivity.TITLE to "问卷调查",
                WebActivity.URL to BASE_URL_HTML + "api/question_content_info/a")
        }

        viewLy.setOnClickListener {
            _mActivity.startActivity<LyActivity>()
        }


    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_interactivity
    }


    companion object {


        fun newInstance(): InteractivityFragment {
            // The arguments Bundle stays empty, so the fragment takes no parameters.
            val args = Bundle()
            val fragment = InteractivityFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
