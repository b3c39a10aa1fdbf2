/*
 * Hosts two fragments in one container, a friend list at index 0 and a create screen at index 1,
 * and picks which to show from a server check of whether the user is in a group. initData wires
 * the title bar and the retry button, opens a push connection, then runs checkIsInGroup. That
 * check's success handler stores the group id in UserInfo, sets mCurrentFragmentIndex, and loads
 * or toggles the fragments. onJoinGroup and onLogOutGroup later swap screens through
 * switchFragment. The current index is kept across recreation in the saved state, and the push
 * connection is closed in onDestroy.
 */
package com.calvonex.smart.nhbwg.m.ui.ac

import android.os.Bundle
import android.util.Log
import android.view.View

import com.blankj.utilcode.util.NetworkUtils
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BaseActivity
import com.calvonex.smart.nhbwg.m.base.PUSH_IP
import com.calvonex.smart.nhbwg.m.base.PUSH_PORT
import com.calvonex.smart.nhbwg.m.bean.PushEvent
import com.calvonex.smart.nhbwg.m.bean.TBCheckGroup
import com.calvonex.smart.nhbwg.m.bean.TBInfo
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber
import com.calvonex.smart.nhbwg.m.tool.UserInfo
import com.calvonex.smart.nhbwg.m.ui.fragment.TbCreateFragment
import com.calvonex.smart.nhbwg.m.ui.fragment.TbFriendListFragment
import com.calvonex.zwf.commonpush.PushCallback
import com.calvonex.zwf.commonpush.PushConfig
import com.calvonex.zwf.commonpush.PushManager

import kotlinx.android.synthetic.main.activity_tb.*

import me.yokeyword.fragmentation.SupportFragment

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.toast

class TbActivity : BaseActivity(), TbCreateFragment.OnJoinGroupListener, TbFriendListFragment.OnLogOutGroupListener {
    override fun getLayoutId(): Int = R.layout.activity_tb

    private val KEY_BUNDLE_INDEX = "KEY_BUNDLE_INDEX"

    /**
     * Slot order matters: checkIsInGroup and switchFragment treat 0 as the friend list and 1 as
     * the create fragment.
     */
    private val mFragments = arrayOfNulls<SupportFragment>(2)
    /**
     * 0 when the user is in a group, 1 otherwise; it is saved in onSaveInstanceState so a
     * recreated activity starts from the same value.
     */
    private var mCurrentFragmentIndex: Int = 0

    private var pushManager: PushManager? = null

    override fun onJoinGroup(data: TBInfo) {
        switchFragment(0)
    }

    override fun onLogOutGroup() {
        switchFragment(1)
    }

    /**
     * A fresh start builds new instances. On recreation the fragments already attached are looked
     * up by class instead, so no duplicates are added to the container.
     */
    override fun initFragment(savedInstanceState: Bundle?) {
        super.initFragment(savedInstanceState)
        if (savedInstanceState == null) {
            mFragments[0] = TbFriendListFragment.newInstance()
            mFragments[1] = TbCreateFragment.newInstance()
        } else {
            mCurrentFragmentIndex = savedInstanceState.getInt(KEY_BUNDLE_INDEX)
            mFragments[0] = findFragment(TbFriendListFragment::class.java)
            mFragments[1] = findFragment(TbCreateFragment::class.java)
        }
    }

    override fun initData() {
        tvTitle.text = "我的同伴"
        ivLeft.setImageResource(R.drawable.ic_arrow_back_black_24dp)
        ivLeft.setOnClickListener { finish() }
        retryTx.setOnClickListener {
            checkIsInGroup()
        }

        initPushManager()
        checkIsInGroup()
    }

    private fun initPushManager() {
        pushManager = PushManager(PushConfig(true, PUSH_IP, PUSH_PORT))
        pushManager?.setPushCallback(object : PushCallback {
            // When the push client reports its id, the id is sent to the server with UserInfo.uid;
            // the bind result is only logged.
            override fun bindDevice2ClientId(clientId: String) {
                HttpManager.bindPush(HttpSubscriber(object : OnResultCallBack<String> {
                    override fun onSuccess(t: String) {
                        Log.e("PUSH", "BindSuccess")
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        Log.e("PUSH", "BindError:$errorMsg")
                    }
                }, lifecycle), UserInfo.uid, clientId)
            }

            // Each message is reposted on the default EventBus as a PushEvent. The type must be
            // numeric text, e.g. "3" becomes 3, because toInt throws on anything else.
            override fun onReceiveMsg(type: String, content: String) {
                EventBus.getDefault().post(PushEvent(type.toInt(), content))

            }

            override fun onConnectionChange(isConnected: Boolean) {
            }
        })

    }

    private fun checkIsInGroup() {
        // The offline banner is shown at once, but the request still runs; success hides it again
        // and an error shows it.
        if (NetworkUtils.isConnected()) {
            errorLayout.visibility = View.GONE
        } else {
            errorLayout.visibility = View.VISIBLE
        }
        HttpManager.checkIsInGroup(HttpSubscriber(object : OnResultCallBack<TBCheckGroup> {
            override fun onSuccess(t: TBCheckGroup) {
                errorLayout.visibility = View.GONE
                // A non-empty group_number means the user is in a group. For example, "12" stores
                // group_id 12 and selects the friend list (0), while an empty value selects the
                // create screen (1). A non-numeric value makes toInt throw.
                if (t.group_number.isNotEmpty()) {
                    UserInfo.group_id = t.group_number.toInt()
                    mCurrentFragmentIndex = 0
                } else {
                    mCurrentFragmentIndex = 1
                }
                // Loaded once; a later check (a retry tap, a restore) only shows the right one.
                if (mFragments[0]?.isAdded == true) showHideFragment(mFragments[mCurrentFragmentIndex], mFragments[1 - mCurrentFragmentIndex])
                else loadMultipleRootFragment(R.id.container, mCurrentFragmentIndex, mFragments[0], mFragments[1])
            }

            override fun onError(code: Int, errorMsg: String) {
                toast(errorMsg)
                errorLayout.visibility = View.VISIBLE
            }
        }, lifecycle), UserInfo.uid)

    }

    private fun switchFragment(index: Int) {
        // Returns without change when either index is outside 0..1, the only slots in mFragments.
        // Otherwise it shows the target, hides the current one, and then records the target as
        // current.
        if (index < 0 || mCurrentFragmentIndex < 0 || index >= mFragments.size || mCurrentFragmentIndex >= mFragments.size) {
            return
        }
        showHideFragment(mFragments[index], mFragments[mCurrentFragmentIndex])
        mCurrentFragmentIndex = index
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_BUNDLE_INDEX, mCurrentFragmentIndex)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Shuts the push connection when the activity is destroyed.
        pushManager?.close()
    }

}
