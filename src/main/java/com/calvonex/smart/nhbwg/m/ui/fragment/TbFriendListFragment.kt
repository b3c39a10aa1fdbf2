/*
 * Shows the user's own profile, group details and a horizontally scrolling card list of teammates,
 * and lets the user leave the group. Members are fetched through HttpManager when the fragment
 * becomes visible with an empty list, or when a type 3 PushEvent arrives on the main thread. Each
 * response fills the header views and replaces the contents of the list the adapter reads.
 * Confirming the exit dialog calls quitGroup, which resets UserInfo.group_id, empties the list and
 * tells the host activity through OnLogOutGroupListener. The host must implement that listener,
 * and EventBus registration in initArgs is paired with unregistration in onDestroy.
 */
package com.calvonex.smart.nhbwg.m.ui.fragment

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.widget.Button
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.adapter.TbFriendAdapter
import com.calvonex.smart.nhbwg.m.base.BaseFragment
import com.calvonex.smart.nhbwg.m.bean.PushEvent
import com.calvonex.smart.nhbwg.m.bean.TBFriend
import com.calvonex.smart.nhbwg.m.bean.TbUser
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber
import com.calvonex.smart.nhbwg.m.tool.UserInfo
import com.calvonex.smart.nhbwg.m.tool.loadCircle
import com.calvonex.smart.nhbwg.m.widget.cardgallery.CardScaleHelper
import com.othershe.nicedialog.BaseNiceDialog
import com.othershe.nicedialog.NiceDialog
import com.othershe.nicedialog.ViewConvertListener
import com.othershe.nicedialog.ViewHolder
import kotlinx.android.synthetic.main.fragment_tb_friend_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.toast

/***
 * 队友列表
 *
 */
class TbFriendListFragment : BaseFragment() {

    /**
     * Assigned in onAttach from the host context; quitGroup calls it after a successful exit.
     */
    private lateinit var mListener: OnLogOutGroupListener

    private lateinit var mCardScaleHelper: CardScaleHelper

    /**
     * The adapter holds this same list instance, so it is changed in place with clear and addAll
     * rather than reassigned, which would leave the adapter showing the old list.
     */
    private var datas: MutableList<TbUser> = ArrayList()
    private val mAdapter by lazy {
        TbFriendAdapter(datas)
    }

    interface OnLogOutGroupListener {
        fun onLogOutGroup()
    }

    companion object {

        fun newInstance(): TbFriendListFragment {
            val args = Bundle()
            val fragment = TbFriendListFragment()
            fragment.arguments = args
            return fragment
        }

    }

    override fun getLayoutId(): Int = R.layout.fragment_tb_friend_list

    override fun initArgs() {
        super.initArgs()
        // Paired with the unregister call in onDestroy so the bus stops delivering events to this
        // fragment once it is destroyed.
        EventBus.getDefault().register(this)
    }

    override fun initData() {
        recyclerView.layoutManager = LinearLayoutManager(_mActivity, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = mAdapter
        mCardScaleHelper = CardScaleHelper()
        mCardScaleHelper.setScale(1f)
        mCardScaleHelper.setShowLeftCardWidth(100)
        mCardScaleHelper.attachToRecyclerView(recyclerView)
        exitBtn.setOnClickListener {
            NiceDialog.init()
                .setLayoutId(R.layout.layout_tb_exit_group_dialog)
                .setConvertListener(object : ViewConvertListener() {

                    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                        // The dialog closes before the request starts, and quitGroup shows no
                        // loading indicator while it waits.
                        holder.getView<Button>(R.id.confirm).setOnClickListener {
                            dialog.dismiss()
                            quitGroup()
                        }
                        holder.getView<Button>(R.id.cancle).setOnClickListener {
                            dialog.dismiss()
                        }
                    }
                })
                .setMargin(32)
                .setDimAmount(0.3f)
                .show(childFragmentManager);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: PushEvent) {
        // Only push type 3 reloads the members; every other type is ignored here.
        if (event.type == 3) {
            //获取队友信息
            loadGroupMembers()
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // An empty list means nothing is loaded yet, so the fetch runs again after quitGroup
        // clears the list. It also runs on every visibility change while a fetched group has no
        // members.
        if (datas.isEmpty()) {
            loadGroupMembers()
        }
    }

    /**
     * 获取队友信息
     */
    private fun loadGroupMembers() {
        showLoading()
        HttpManager.loadGroupMembers(HttpSubscriber(object : OnResultCallBack<TBFriend> {
            override fun onSuccess(t: TBFriend) {
                dissmissLoading()
                nameTx.text = t.my_info.nickname
                // The ID comes from the stored UserInfo.uid, not from the response.
                idTx.text = "ID:${UserInfo.uid}"
                groupName.text = t.group_info.name
                groupId.text = "群组号:${t.group_info.group_number}"
                avatar.loadCircle(_mActivity, t.my_info.avatar)
                UserInfo.avatar = t.my_info.avatar

                // Clearing before adding replaces the whole list, so repeated pushes do not pile
                // up duplicate members.
                datas.clear()
                datas.addAll(t.user_list)
                mAdapter.notifyDataSetChanged()
            }

            override fun onError(code: Int, errorMsg: String) {
                dissmissLoading()
                activity!!.toast(errorMsg)
            }
        }, lifecycle), UserInfo.uid, UserInfo.group_id)
    }

    /**
     * 退出群组
     */
    fun quitGroup() {
        HttpManager.quitGroup(HttpSubscriber(object : OnResultCallBack<String> {
            override fun onSuccess(t: String) {
                // The request was already built with the old group_id; -1 now marks the user as
                // having no group.
                UserInfo.group_id = -1
                // 清空旧队友，再次加入群组时才会重新加载
                datas.clear()
                mAdapter.notifyDataSetChanged()
                // The host is notified only on success; on error the list stays as it was and only
                // a toast is shown.
                mListener.onLogOutGroup()
            }

            override fun onError(code: Int, errorMsg: String) {
                activity!!.toast(errorMsg)
            }
        }, lifecycle), UserInfo.uid, UserInfo.group_id)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Rejecting a host that does not implement the listener guarantees mListener is
        // initialized before quitGroup can use it.
        if (context is OnLogOutGroupListener) {
            mListener = context
        } else {
            throw RuntimeException(context!!.toString() + " must implement OnLogOutGroupListener")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

}
