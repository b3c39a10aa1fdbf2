/*
 * Shows the user's profile page. Each time the fragment becomes visible it fetches the user
 * record, fills in the name and round avatar, and then loads the list for the selected tab. The
 * footstep, comment and like tabs share one RecyclerView, one empty-state label and one backing
 * list. The field current records the selected tab, so every network callback checks it before
 * touching those views. Tab switches go through settextsize, which restyles the tabs and calls
 * change, and change fetches only when the tab really changes.
 */
package com.calvonex.smart.nhbwg.m.ui.fragment.mine

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.FragmentPagerAdapter
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.adapter.MineCommentAdapter
import com.calvonex.smart.nhbwg.m.adapter.MineFootstepAdapter
import com.calvonex.smart.nhbwg.m.base.BASE_URL_IMAGE
import com.calvonex.smart.nhbwg.m.base.BaseFragment
import com.calvonex.smart.nhbwg.m.bean.MineEx
import com.calvonex.smart.nhbwg.m.bean.User
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber
import com.calvonex.smart.nhbwg.m.tool.UserInfo
import com.calvonex.smart.nhbwg.m.ui.ac.mine.LoginActivity
import com.calvonex.smart.nhbwg.m.ui.ac.mine.MineSettingActivity
import com.calvonex.smart.nhbwg.m.ui.ac.mine.MyBookingActivity
import com.calvonex.smart.nhbwg.m.ui.ac.mine.SettingActivity
import com.jakewharton.rxbinding2.view.RxView

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_mine.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * Mine 我的页面 Fragment
 */
class MineFragment : BaseFragment() {




    companion object {
        /**
         * Builds the fragment with an empty argument Bundle, so arguments is set but carries no
         * values.
         */
        fun newInstance():MineFragment{
            val args = Bundle()
            val fragment = MineFragment()
            fragment.arguments = args
            return fragment
        }


    }


    lateinit var adapter: FragmentPagerAdapter

    /**
     * Reuses the header's back button as the settings entry: it is made visible with the settings
     * icon, and its click handler in initListeners opens SettingActivity.
     */
    override fun initArgs() {
       backBtn.visibility=View.VISIBLE
        backBtn.setImageResource(R.mipmap.ic_setting)
    }

    /**
     * Runs each time the fragment becomes visible, so login state, header and the selected tab's
     * list are refreshed on every such change.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        userinformation()

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }


    @SuppressLint("CheckResult")
    override fun initListeners() {

        // Selects the footstep tab at start-up. Since current already holds 0, change fetches
        // nothing here, and the first footstep list comes from the success path of userinformation
        // instead.
        settextsize(0)


        // throttleFirst keeps only the first click in each 2-second window, so a double tap starts
        // one activity, not two; the other header buttons use the same rule.
        RxView.clicks(tvMyBook)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    _mActivity.startActivity<MyBookingActivity>()
                }


        RxView.clicks(backBtn)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    _mActivity.startActivity<SettingActivity>()

                }




        // The avatar opens the profile settings when UserInfo reports a login, and otherwise the
        // login screen; isLogin is set by userinformation.
        RxView.clicks(ivHead)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    if(UserInfo.isLogin)
                        _mActivity.startActivity<MineSettingActivity>()
                    else _mActivity.startActivity<LoginActivity>()
                }

        // Maps each radio button id to the tab index used by settextsize and current: 0 footstep,
        // 1 comment, 2 like. Any other id is ignored.
        rgSelect.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rbFootstep ->settextsize(0)
                R.id.rbComment ->settextsize(1)
                R.id.rbLike ->settextsize(2)
            }
        }


    }


    /**
     * Resets all three tabs to 14sp with hidden indicators, asks change to load the new tab, then
     * enlarges the chosen tab to 16sp and shows its indicator. An index outside 0..2 leaves every
     * tab plain.
     */
    private fun settextsize(position: Int) {
        rbFootstep.setTextSize(14F)
        rbComment.setTextSize(14F)
        rbLike.setTextSize(14F)

        vv1.visibility= View.INVISIBLE
        vv2.visibility= View.INVISIBLE
        vv3.visibility= View.INVISIBLE
        change(position)

        when (position) {
            0 -> {
                vv1.visibility=View.VISIBLE
                rbFootstep.setTextSize(16F)
            }
            1 -> {
                vv2.visibility=View.VISIBLE
                rbComment.setTextSize(16F)
            }
            2 -> {
                vv3.visibility=View.VISIBLE
                rbLike.setTextSize(16F)
            }
        }

    }

    /**
     * Index of the selected tab, 0 to 2. Request callbacks compare against it to drop answers for
     * a tab the user has left, and userinformation reloads whichever tab it names.
     */
    var current = 0
    fun change(position: Int) {

        // Fetches only on a real change, so tapping the selected tab again does nothing. current
        // is updated before the request starts, so the callback's check matches. Example: with
        // current 0, position 1 sets current to 1 and calls getComment.
        if (current != position) {
            current = position
            when (position) {
                0 -> getFooted()
                1 -> getComment()
                2 -> getLike()
            }
        }
    }

    override fun initData() {



    }


    /**
     * One list shared by all three tabs. Each success for the selected tab clears and refills it,
     * and the adapters are built on this same instance.
     */
    var mineList: MutableList<MineEx> = ArrayList()


    fun getFooted() {

        // The loading indicator is hidden again in both callbacks, whether or not this tab is
        // still selected.
        showLoading()

        HttpManager.myFooted(HttpSubscriber(object : OnResultCallBack<List<MineEx>> {

            override fun onSuccess(s: List<MineEx>) {
                dissmissLoading()
                // A late answer (or error) for a tab that is no longer selected leaves the list alone.
                if (current != 0) return
                mineList.clear()
                mineList.addAll(s)
                if (mineList.size > 0) {
                    rlMine.visibility = View.VISIBLE
                    tvMineEmpty.visibility = View.GONE
                    // Footstep items show in a 3-column grid. Layout manager and adapter are
                    // replaced on every success, since the comment tab may have installed a linear
                    // layout.
                    rlMine.layoutManager = GridLayoutManager(_mActivity, 3)
                    rlMine.adapter = MineFootstepAdapter(R.layout.item_mine_footstep, mineList)
                } else {
                    rlMine.visibility = View.GONE
                    tvMineEmpty.text = "暂无足迹"
                    tvMineEmpty.visibility = View.VISIBLE
                }
            }


            override fun onError(code: Int, errorMsg: String) {
                dissmissLoading()
                if (current != 0) return
                // On failure the list is hidden, the empty message is shown and the error message
                // is toasted. mineList keeps its old contents because it is not cleared here.
                rlMine.visibility = View.GONE
                tvMineEmpty.visibility = View.VISIBLE;
                tvMineEmpty.text = "暂无足迹"
                _mActivity.toast(errorMsg)
            }
        }, lifecycle))


    }


    fun getLike() {

        showLoading()

        HttpManager.myLiked(HttpSubscriber(object : OnResultCallBack<List<MineEx>> {

            override fun onSuccess(s: List<MineEx>) {
                dissmissLoading()
                // A late answer for a tab that is no longer selected leaves the list alone.
                if (current != 2) return
                mineList.clear()
                mineList.addAll(s)
                if (mineList.size > 0) {
                    rlMine.visibility = View.VISIBLE
                    tvMineEmpty.visibility = View.GONE
                    rlMine.layoutManager = GridLayoutManager(_mActivity, 3)
                    // Like items reuse the footstep adapter, item layout and 3-column grid.
                    rlMine.adapter = MineFootstepAdapter(R.layout.item_mine_footstep, mineList)
                } else {
                    rlMine.visibility = View.GONE
                    tvMineEmpty.text = "暂无点赞记录"
                    tvMineEmpty.visibility = View.VISIBLE
                }
            }


            override fun onError(code: Int, errorMsg: String) {
                dissmissLoading()
                if (current != 2) return
                rlMine.visibility = View.GONE
                tvMineEmpty.visibility = View.VISIBLE;
                tvMineEmpty.text = "暂无点赞记录"
                _mActivity.toast(errorMsg)
            }
        }, lifecycle))


    }




    fun getComment() {

        showLoading()

        HttpManager.myComment(HttpSubscriber(object : OnResultCallBack<List<MineEx>> {

            override fun onSuccess(s: List<MineEx>) {
                dissmissLoading()
                // A late answer for a tab that is no longer selected leaves the list alone.
                if (current != 1) return
                mineList.clear()
                mineList.addAll(s)
                if (mineList.size > 0) {
                    rlMine.visibility = View.VISIBLE
                    tvMineEmpty.visibility = View.GONE
                    // Comments use a single-column linear list with their own adapter and row
                    // layout, unlike the grids of the other two tabs.
                    rlMine.layoutManager = LinearLayoutManager(_mActivity)
                    rlMine.adapter = MineCommentAdapter(R.layout.item_rv_comment, mineList)
                } else {
                    rlMine.visibility = View.GONE
                    tvMineEmpty.visibility = View.VISIBLE;
                    tvMineEmpty.text = "暂无评论"
                }
            }


            override fun onError(code: Int, errorMsg: String) {
                dissmissLoading()
                if (current != 1) return
                rlMine.visibility = View.GONE
                tvMineEmpty.visibility = View.VISIBLE;
                tvMineEmpty.text = "暂无评论"
                _mActivity.toast(errorMsg)
            }
        }, lifecycle))


    }








    /**
     * Fetches the current user's record. Its outcome decides the login state kept in UserInfo,
     * which the avatar click reads.
     */
    fun userinformation(){

        showLoading()
        HttpManager.userInfo(HttpSubscriber(object : OnResultCallBack<User> {
            override fun onSuccess(s: User) {
                dissmissLoading()
                // A successful reply counts as logged in, and its phone and uid are copied into
                // UserInfo.
                UserInfo.isLogin = true
                UserInfo.phone=s.phone
               UserInfo.uid=s.uid

                tvName.text = s.nickname

                    // The avatar path is appended to BASE_URL_IMAGE and cropped to a circle. The
                    // default head image shows while loading and when the load fails.
                    Glide.with(_mActivity).load(BASE_URL_IMAGE+s.avatar).apply(RequestOptions.bitmapTransform(CircleCrop()).placeholder(R.mipmap.ic_login_top).error(R.mipmap.ic_login_top)).into(ivHead)

                // Loads the selected tab only after the user record arrives, and each loader shows
                // its own loading indicator.
                when (current) {
                    0 -> getFooted()
                    1 -> getComment()
                    2 -> getLike()
                }
            }

            // Every failure, whatever its code, is treated as logged out. The stored token and
            // identity fields are wiped, the header is reset to the default image with no name,
            // and the list area is replaced by the selected tab's empty message.
            override fun onError(code: Int, errorMsg: String) {
                dissmissLoading()
                UserInfo.isLogin = false
                UserInfo.api_token = ""
                UserInfo.phone =""
                UserInfo.uid = 0
                UserInfo.username = ""
                ivHead.setImageResource(R.mipmap.ic_login_top)
                tvName.text=""
                tvMineEmpty.visibility = View.VISIBLE
                rlMine.visibility = View.GONE
                when (current) {
                    0 ->
                        tvMineEmpty.text = "暂无足迹"
                    1 ->
                        tvMineEmpty.text = "暂无评论"
                    2 ->
                        tvMineEmpty.text = "暂无点赞记录"
                }

                _mActivity.toast(errorMsg)
            }

        }, lifecycle))

    }


}
