/*
 * Lets the user create a group by name or join one by numeric ID, each through a small input
 * dialog. A valid entry starts a server call through HttpManager. On success, the returned group
 * number is stored in UserInfo.group_id and the result goes to the hosting activity through
 * OnJoinGroupListener. onAttach makes sure the host implements that interface. On failure, the
 * server's message is shown as a toast.
 */
package com.calvonex.smart.nhbwg.m.ui.fragment

import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BaseFragment
import com.calvonex.smart.nhbwg.m.bean.TBInfo
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber
import com.calvonex.smart.nhbwg.m.tool.UserInfo
import com.othershe.nicedialog.BaseNiceDialog
import com.othershe.nicedialog.NiceDialog
import com.othershe.nicedialog.ViewConvertListener
import com.othershe.nicedialog.ViewHolder
import kotlinx.android.synthetic.main.fragment_tb_create.*
import org.jetbrains.anko.toast

class TbCreateFragment : BaseFragment() {

    /**
     * Set only in onAttach. Because it is lateinit, reading it before attach throws.
     */
    private lateinit var mListener: OnJoinGroupListener

    override fun initData() {
        createBtn.setOnClickListener {
            NiceDialog.init()
                .setLayoutId(R.layout.layout_tb_create_group_dialog)     //设置dialog布局文件
                .setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    holder.getView<Button>(R.id.confirm).setOnClickListener {
                        val editText = holder.getView<EditText>(R.id.editText)
                        val groupName = editText.text.toString()
                        // isNotEmpty rejects only zero-length text, so a name made only of spaces,
                        // e.g. "  ", is still sent to the server.
                        if (groupName.isNotEmpty()) {
                            // The request starts before the dialog closes, and its result arrives
                            // later through the callbacks in buildGroup.
                            buildGroup(groupName)
                            dialog.dismiss()
                        } else {
                            activity!!.toast("请输入群组名称")
                        }
                    }

                    holder.getView<Button>(R.id.cancle).setOnClickListener {
                        dialog.dismiss()
                    }
                }
            })
                .setMargin(32)
                .setDimAmount(0.3f)     //调节灰色背景透明度[0-1]
                .show(childFragmentManager)
            //显示dialog
        }

        addBtn.setOnClickListener {
            NiceDialog.init()
                .setLayoutId(R.layout.layout_tb_add_group_dialog)     //设置dialog布局文件
                .setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    holder.getView<Button>(R.id.confirm).setOnClickListener {
                        val editText = holder.getView<EditText>(R.id.editText)
                        val groupId = editText.text.toString()
                        // Only a whole number within Int range is sent. Empty or other text, e.g.
                        // pasted "12ab", is refused with the same toast and the dialog stays open.
                        if (groupId.toIntOrNull() != null) {
                            dialog.dismiss()
                            // toInt cannot fail here because toIntOrNull already succeeded. For
                            // example, "42" becomes 42 and is passed to joinGroup.
                            joinGroup(groupId.toInt())
                        } else {
                            activity!!.toast("请输入群组ID")
                        }
                    }

                    holder.getView<Button>(R.id.cancle).setOnClickListener {
                        dialog.dismiss()
                    }
                }
            })
                .setMargin(32)
                .setDimAmount(0.3f)     //调节灰色背景透明度[0-1]
                .show(childFragmentManager)
            //显示dialog
        }
    }

    fun buildGroup(groupName: String) {
        // The loading indicator shown here is dismissed in both onSuccess and onError, so either
        // outcome clears it.
        showLoading()
        HttpManager.createGroup(
            HttpSubscriber(object : OnResultCallBack<TBInfo> {
                override fun onSuccess(t: TBInfo) {
                    dissmissLoading()
                    // The group number is saved before the host is notified, so the listener
                    // already sees the new UserInfo.group_id.
                    UserInfo.group_id = t.group_info.group_number
                    mListener.onJoinGroup(t)
                }

                override fun onError(errorCode: Int, errorMsg: String) {
                    dissmissLoading()
                    activity!!.toast(errorMsg)
                }

            }, lifecycle), UserInfo.uid, groupName
        )
    }

    fun joinGroup(groupId: Int) {
        // Follows the same flow as buildGroup, but shows no loading indicator and sends the group
        // ID as an Int.
        HttpManager.joinGroup(
            HttpSubscriber(object : OnResultCallBack<TBInfo> {
                override fun onSuccess(t: TBInfo) {
                    UserInfo.group_id = t.group_info.group_number
                    mListener.onJoinGroup(t)
                }

                override fun onError(errorCode: Int, errorMsg: String) {
                    activity!!.toast(errorMsg)
                }

            }, lifecycle), UserInfo.uid, groupId
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_tb_create
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The check runs at attach time, so a host that lacks OnJoinGroupListener fails at once
        // rather than when a later group call succeeds.
        if (context is OnJoinGroupListener) {
            mListener = context
        } else {
            throw  RuntimeException(context!!.toString() + " must implement OnJoinGroupListener")
        }
    }


    companion object {

        fun newInstance(): TbCreateFragment {
            val args = Bundle()
            val fragment = TbCreateFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Implemented by the hosting activity, it receives the TBInfo from either a create or a join.
     */
    interface OnJoinGroupListener {
        fun onJoinGroup(data: TBInfo)
    }
}
