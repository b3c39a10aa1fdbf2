/*
 * Lists the current user's reservations and reloads them from the server every time the screen
 * resumes, so the list is refreshed after returning from a detail page. Each successful load
 * replaces the contents of mList and builds a new layout manager and adapter over it. Tapping an
 * item opens BookDetailActivity with the reserve_id of the tapped reservation.
 */
package com.calvonex.smart.nhbwg.m.ui.ac.mine

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.adapter.MineBookAdapter
import com.calvonex.smart.nhbwg.m.base.BaseActivity
import com.calvonex.smart.nhbwg.m.bean.MyReserve
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber
import com.calvonex.smart.nhbwg.m.tool.UserInfo
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class MyBookingActivity : BaseActivity() {
    /**
     * Assigned only when a load succeeds, so it must not be read before the first success.
     */
    lateinit var mAdapter: MineBookAdapter
    /**
     * The adapter and the click handler both read this list.
     */
    var mList = mutableListOf<MyReserve>()
    override fun getLayoutId(): Int = R.layout.activity_my_booking

    override fun initArgs() {
        findViewById<TextView>(R.id.tvTitle).text = "我的预约"
        findViewById<ImageView>(R.id.ivLeft).setOnClickListener {
            finish()
        }
    }

    override fun initData() {

    }

    override fun onResume() {
        super.onResume()
        // Runs on the first display as well as on every return to this screen.
        getMyReserveList()
    }

    private fun getMyReserveList() {
        showLoading()
        HttpManager.myReserveList(HttpSubscriber<List<MyReserve>>(object : OnResultCallBack<List<MyReserve>> {
            override fun onError(code: Int, errorMsg: String) {
                dissmissLoading()
                toast(errorMsg)
            }

            override fun onSuccess(t: List<MyReserve>) {
                dissmissLoading()
                // Clears and refills the list in place, so its contents always match the latest
                // server response.
                mList.clear()
                mList.addAll(t)
                findViewById<RecyclerView>(R.id.rvBook).layoutManager = LinearLayoutManager(this@MyBookingActivity)
                mAdapter = MineBookAdapter(R.layout.item_rv_mine_book, mList)
                findViewById<RecyclerView>(R.id.rvBook).adapter = mAdapter
                // position indexes mList, which is the list this adapter was built over.
                mAdapter.setOnItemClickListener { adapter, view, position ->
                    startActivity<BookDetailActivity>(
                            "RESERVE_ID" to mList[position].reserve_id
                    )
                }
            }
        }, lifecycle), UserInfo.uid)
    }
}
