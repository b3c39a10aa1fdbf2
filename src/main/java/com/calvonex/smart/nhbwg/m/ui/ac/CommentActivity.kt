/*
 * Shows a paged list of comments for the item whose id arrives as the PID extra, and can open
 * WriteCommentActivity with that id. initData wires the views and fires the first request.
 * Pull-to-refresh, load-more and the retry text all go through getComment. mSkip is the shared
 * paging cursor: getComment sends it as the offset and onSuccess advances it by the rows received,
 * so refresh must set it to zero before calling. tvNum is reset from the adapter's total after
 * each successful page.
 */
package com.calvonex.smart.nhbwg.m.ui.ac

import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.blankj.utilcode.util.NetworkUtils
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.adapter.MyCommentAdapter
import com.calvonex.smart.nhbwg.m.base.BaseActivity
import com.calvonex.smart.nhbwg.m.bean.CommentBean
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber

import kotlinx.android.synthetic.main.activity_comment.*
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class CommentActivity : BaseActivity() {

    private lateinit var mAdapter: MyCommentAdapter
    /**
     * Offset for the next page. It grows by each response's size, not by mTake, so 10 rows
     * followed by a short page of 4 leaves it at 14.
     */
    private var mSkip = 0
    private val mTake = 10
    private var mPid: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_comment
    }


    override fun initData() {
        //设置标题
        tvTitle.text = "评论"
        ivLeft.imageResource = R.drawable.ic_arrow_back_black_24dp
        ivLeft.setOnClickListener {
            finish()
        }

        rv.layoutManager = LinearLayoutManager(this)
        mAdapter = MyCommentAdapter(R.layout.item_my_comment, mutableListOf())
        mAdapter.bindToRecyclerView(rv)
        // A missing extra falls back to id 0, which is still sent in every request.
        mPid = intent.getIntExtra(PID, 0)
        mAdapter.setEmptyView(R.layout.layout_empty)
        // Retry reuses the current mSkip, which advances only on success, so after a failed
        // load-more it asks for the same page again.
        retryTx.setOnClickListener {
            getComment(mPid, mSkip, mTake)
        }
        btnWriteComment.setOnClickListener {
            startActivity<WriteCommentActivity>(WriteCommentActivity.PID to mPid)
        }
        getComment(mPid,mSkip,mTake)

        refreshLayout.setOnRefreshListener {
            mSkip = 0
            getComment(mPid,mSkip,mTake)
            // The refresh indicator is closed as soon as the request is issued, not when the
            // response arrives.
            it.finishRefresh()
        }
        refreshLayout.setOnLoadmoreListener{
            getComment(mPid,mSkip,mTake)
            it.finishLoadmore()
        }
    }

    private fun getComment(pid: Int, skip: Int, take: Int) {
        // Connectivity only switches between the list and the error layout; the request below is
        // made either way.
        if (NetworkUtils.isConnected()){
            rv.visibility = View.VISIBLE
            errorLayout.visibility = View.GONE
        }else{
            rv.visibility = View.GONE
            errorLayout.visibility = View.VISIBLE
        }
        HttpManager.momentComment(HttpSubscriber(object :
                OnResultCallBack<List<CommentBean>> {
            override fun onSuccess(t: List<CommentBean>) {

                // skip is the offset captured when the request was made, so a refresh (skip 0)
                // replaces the list and any later page appends to it.
                if(skip == 0){
                    mAdapter.setNewData(t.toMutableList())
                }else{
                    mAdapter.addData(t.toMutableList())
                }
                mSkip += t.size
                tvNum.text = mAdapter.data.size.toString()
            }

            override fun onError(code: Int, errorMsg: String) {
                toast(errorMsg)
            }

        }, lifecycle), pid, skip, take)

    }

    companion object {
        const val PID = "CommentActivity:PID"
    }
}
