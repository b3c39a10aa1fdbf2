/*
 * Shows a paged, pull-to-refresh list of moments, loaded either from the general list or, for a
 * logged-in user, from the user's own moments, as chosen by the TYPE argument. Each load goes
 * through getMoment. Its callbacks replace the adapter data when the requested offset was 0 and
 * append otherwise, while mSkip advances by the number of items received. Becoming visible,
 * pull-to-refresh and a successful delete all reset mSkip to 0 before loading. Tapping an item
 * child opens a confirmation dialog that deletes that moment and reloads the list.
 */
package com.calvonex.smart.nhbwg.m.ui.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.blankj.utilcode.util.NetworkUtils
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.adapter.MomentAdapter
import com.calvonex.smart.nhbwg.m.base.BaseFragment
import com.calvonex.smart.nhbwg.m.bean.MomentBean
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber
import com.calvonex.smart.nhbwg.m.tool.UserInfo
import com.othershe.nicedialog.BaseNiceDialog
import com.othershe.nicedialog.NiceDialog
import com.othershe.nicedialog.ViewConvertListener
import com.othershe.nicedialog.ViewHolder
import kotlinx.android.synthetic.main.fragment_bwg.*
import org.jetbrains.anko.toast
import android.widget.Button

/**
 * fragment通用样式：带background的recyclerview
 */
class BwgFragment : BaseFragment() {

    private lateinit var mAdapter: MomentAdapter
    /**
     * Offset of the next page. After loads returning 10 and then 4 items it is 14, so the next
     * load-more asks for skip 14, take 10.
     */
    private var mSkip = 0
    private var mTake = 10
    /**
     * Stays FROM_LIST only when there are no arguments. A Bundle lacking TYPE gives 0, which
     * follows the non-FROM_LIST branches in onSupportVisible and getMoment.
     */
    private var type = FROM_LIST

    override fun getLayoutId(): Int {
        return R.layout.fragment_bwg
    }

    override fun initData() {
        arguments?.run {
            type = getInt("TYPE")
        }
        rv.layoutManager = LinearLayoutManager(activity!!)
        mAdapter = MomentAdapter(R.layout.item_moment, listOf(), type)
        mAdapter.bindToRecyclerView(rv)
        mAdapter.setEmptyView(R.layout.layout_empty)

        refreshLayout.setOnRefreshListener {
            mSkip = 0
            getMoment(mSkip,mTake)
            // The refresh indicator is finished right away, not when the request completes.
            it.finishRefresh()
        }

        refreshLayout.setOnLoadmoreListener {
            // Continues from mSkip without resetting it, so the results are appended.
            getMoment(mSkip,mTake)
            it.finishLoadmore()
        }

        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            NiceDialog.init()
                    .setLayoutId(R.layout.layout_bwg_moment_delete_dialog)
                    .setConvertListener(object : ViewConvertListener() {
                        override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                            holder.run {
                                getView<Button>(R.id.confirm).setOnClickListener {
                                    // The pid is read from the adapter data at the clicked
                                    // position when confirm is tapped.
                                    deleteMyMoment(mAdapter.data[position].pid)
                                    dialog.dismiss()
                                }
                                getView<Button>(R.id.cancle)
                                        .setOnClickListener { dialog.dismiss() }
                            }
                        }
                    })
                    .setMargin(32)
                    .setDimAmount(0.3f)
                    .show(childFragmentManager)
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Each visit reloads from the first page, so the list is replaced rather than extended.
        mSkip = 0
        // The user's own moments load only when logged in. Otherwise the list keeps whatever it
        // already shows.
        if (type == FROM_MINE) {
            if (UserInfo.isLogin) {
                getMoment(mSkip, mTake)
            }
        }else{
            getMoment(mSkip, mTake)
        }
    }

    //我的页面
    private fun deleteMyMoment(pid: Int) {

        showLoading()
        HttpManager.deleteMyMoment(HttpSubscriber(object : OnResultCallBack<String> {
            override fun onSuccess(t: String) {
                dissmissLoading()
                // After a delete the list reloads from the first page, so the removed item drops
                // out of the replaced data.
                mSkip = 0
                getMoment(mSkip, mTake)

            }

            override fun onError(code: Int, errorMsg: String) {
                dissmissLoading()
                activity!!.toast(errorMsg)
            }
        }, lifecycle), pid)
    }

    /**
     * 根据 type 区别从何处加载
     * 1.展馆瞬间
     * 2.我的瞬间
     */
    private fun getMoment(skip: Int, take: Int) {

        // Connectivity only switches between the list and the error layout. The request below is
        // sent either way.
        if (NetworkUtils.isConnected()) {
            rv.visibility = View.VISIBLE
            errorLayout.visibility = View.GONE
        } else {
            rv.visibility = View.GONE
            errorLayout.visibility = View.VISIBLE
        }
        showLoading()
        if (type == FROM_LIST) {
            HttpManager.getMoment(HttpSubscriber(object :
                OnResultCallBack<List<MomentBean>> {
                override fun onSuccess(t: List<MomentBean>) {
                    dissmissLoading()
                    mSkip += t.size
                    // Uses the offset this call was made with, not mSkip, which has just been
                    // advanced. A skip of 0 replaces the data, and anything else appends to it.
                    if (skip == 0) {
                        mAdapter.setNewData(t.toMutableList())
                    } else {
                        mAdapter.addData(t.toMutableList())

                    }
                }

                override fun onError(code: Int, errorMsg: String) {
                    dissmissLoading()
                    activity!!.toast(errorMsg)
                }
            }, lifecycle), skip, take)
        } else {
            HttpManager.getMyMoment(HttpSubscriber(object :
                OnResultCallBack<List<MomentBean>> {
                override fun onSuccess(t: List<MomentBean>) {
                    dissmissLoading()
                    mSkip += t.size
                    if (skip == 0) {
                        mAdapter.setNewData(t.toMutableList())
                    } else {
                        mAdapter.addData(t.toMutableList())

                    }
                }

                override fun onError(code: Int, errorMsg: String) {
                    dissmissLoading()
                    activity!!.toast(errorMsg)

                }
            }, lifecycle), skip, take)
        }
    }

    companion object {
        const val FROM_LIST = 1
        const val FROM_MINE = 2
        /**
         * Stores the type under the same TYPE key that initData reads.
         */
        fun newInstance(type: Int): BwgFragment {
            val args = Bundle()
            val fragment = BwgFragment()
            fragment.arguments = args
            args.putInt("TYPE", type)
            return fragment
        }
    }

}
