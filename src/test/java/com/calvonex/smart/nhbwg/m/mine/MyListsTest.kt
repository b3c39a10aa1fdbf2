/*
 * Robolectric tests for the lists on the Mine tab and for the booking screens, run against the
 * server through the app's own API service. The first test logs in a fresh user, so every sub-tab
 * starts on its empty text. It then creates a visit, a like, a moment and a comment with blocking
 * calls, and checks what each list shows and which screen a tap starts. The second test opens
 * reservations by status: it cancels one, evaluates the finished one, and then views that
 * evaluation after the detail screen is paused and resumed. The row() helper at the end waits for
 * a laid-out list row.
 */
package com.calvonex.smart.nhbwg.m.mine

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import com.calvonex.smart.nhbwg.m.*
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.adapter.MineBookAdapter
import com.calvonex.smart.nhbwg.m.adapter.MineCommentAdapter
import com.calvonex.smart.nhbwg.m.adapter.MineFootstepAdapter
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.tool.UserInfo
import com.calvonex.smart.nhbwg.m.ui.ac.MainActivity
import com.calvonex.smart.nhbwg.m.ui.ac.exhibitionhall.ExhibitiDetailActivity
import com.calvonex.smart.nhbwg.m.ui.ac.mine.BookDetailActivity
import com.calvonex.smart.nhbwg.m.ui.ac.mine.MyBookingActivity
import com.calvonex.smart.nhbwg.m.ui.fragment.mine.MineFragment
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MyListsTest {

    @Test
    fun footprintsCommentsAndLikesOnMineTab() {
        // A new account has no footprints, comments or likes, and the loop below relies on that.
        loginNewUser()
        val main = start(MainActivity::class.java)
        val mine = openTab(main, R.id.rbMine, MineFragment::class.java).view!!
        val empty = mine.findViewById<TextView>(R.id.tvMineEmpty)
        val rv = mine.findViewById<RecyclerView>(R.id.rlMine)
        // Each pair is a sub-tab and the empty text it must show. waitUntil is needed because each
        // list loads asynchronously after the click.
        for ((tab, text) in listOf(R.id.rbFootstep to "暂无足迹", R.id.rbComment to "暂无评论", R.id.rbLike to "暂无点赞记录")) {
            mine.findViewById<View>(tab).performClick()
            waitUntil { empty.visibility == View.VISIBLE && empty.text == text }
        }

        // blockingFirst finishes each request before the next starts, so all four records exist on
        // the server before the lists are opened again.
        val api = HttpManager.mApiService
        api.visitExhibit(2).blockingFirst()
        api.doLike(3, 1).blockingFirst()
        api.sendMoment("海边", arrayOf()).blockingFirst()
        // The comment is attached to the pid of the first entry returned by getMyMoment(0, 1),
        // which is the moment sent on the line above.
        api.writeMomentComment("真好看", api.getMyMoment(0, 1).blockingFirst().datas[0].pid).blockingFirst()

        mine.findViewById<View>(R.id.rbFootstep).performClick()
        row(rv, 0).findViewById<View>(R.id.ivFootstep).performClick()
        // The footprint of exhibit 2 from visitExhibit(2) must open the exhibit detail with that
        // id. The default of 0 makes a missing extra fail.
        assertEquals(2, shadowOf(main).nextStartedActivity.getIntExtra(ExhibitiDetailActivity.EXHIBIT_ID, 0))
        mine.findViewById<View>(R.id.rbLike).performClick()
        // The like list reuses MineFootstepAdapter. singleOrNull requires exactly one row, the
        // exhibit liked with doLike(3, 1).
        waitUntil { (rv.adapter as MineFootstepAdapter).data.singleOrNull()?.exhibit_id == 3 }
        mine.findViewById<View>(R.id.rbComment).performClick()
        // The row is read only after the adapter has been swapped, or row 0 could still belong to
        // the previous list.
        waitUntil { rv.adapter is MineCommentAdapter }
        val state = row(rv, 0).findViewById<TextView>(R.id.tvState)
        assertEquals(View.VISIBLE to "审核中", state.visibility to state.text.toString())   // a new comment is under review
        row(rv, 0).performClick()
        val detail = startNext(main)
        // The name comes from the moment, the content from the comment, and the state is still the
        // under-review text.
        assertEquals(listOf("海边", "真好看", "审核中"), listOf(R.id.tvName, R.id.tvContent, R.id.tvState).map { detail.text(it) })
    }

    @Test
    fun bookingCancelEvaluateAndViewEvaluation() {
        loginNewUser()
        val list = start(MyBookingActivity::class.java)
        val rv = list.findViewById<RecyclerView>(R.id.rvBook)
        // open waits for both reservations, then picks the row by its reserve_status rather than
        // by position, so list order does not matter. It builds the detail screen from the intent
        // the list started.
        fun open(status: String): ActivityController<BookDetailActivity> {
            waitUntil { rv.adapter?.itemCount == 2 }
            row(rv, (rv.adapter as MineBookAdapter).data.indexOfFirst { it.reserve_status == status }).performClick()
            return Robolectric.buildActivity(BookDetailActivity::class.java, shadowOf(list).nextStartedActivity).setup()
        }

        val booked = open("预约成功").get()
        waitUntil { booked.text(R.id.tvSkip) == "取消预约" }
        assertEquals("预约单位：个人", booked.text(R.id.tvCompany))
        booked.click(R.id.tvSkip)
        dialogView(booked, R.id.tvDialogSure).performClick()
        waitToast("成功取消预约")
        // After the cancel succeeds, the detail screen finishes itself.
        assertTrue(booked.isFinishing)

        // The controller is kept so the same detail screen can be paused and resumed below.
        val ctl = open("已完成")
        val done = ctl.get()
        waitUntil { done.text(R.id.tvSkip) == "讲解评价" }
        done.click(R.id.tvSkip)
        val eva = startNext(done)
        assertEquals("实验小学", eva.text(R.id.tvContentTitle))
        val stars = eva.findViewById<RatingBar>(R.id.ratingView)
        // The evaluation screen starts at five stars. The test lowers it to 4 so the stored value
        // can be told apart from the default.
        assertEquals(5f, stars.rating)
        stars.rating = 4f
        eva.type(R.id.editText2, "讲得很好")
        eva.click(R.id.btCommit)
        waitToast("提交成功")
        assertTrue(eva.isFinishing)

        // The resumed detail screen is expected to show the view-evaluation label, so its state is
        // read again without being recreated.
        ctl.pause().resume()
        waitUntil { done.text(R.id.tvSkip) == "查看评价" }
        done.click(R.id.tvSkip)
        val look = startNext(done)
        waitUntil { look.text(R.id.tvContent) == "讲得很好" }
        assertEquals(4f, look.findViewById<RatingBar>(R.id.ratingView).rating)

        // The server keeps the finished reservation and the cancelled one in that order.
        val statuses = HttpManager.mApiService.myReserveList(UserInfo.uid).blockingFirst().datas.map { it.reserve_status }
        assertEquals(listOf("已完成", "已取消"), statuses)
    }
}

/** The laid-out row [i] of [rv]. */
fun row(rv: RecyclerView, i: Int): View = waitFor {
    // Each time waitFor runs this block, the main looper advances 20 ms, so a pending layout can
    // create the view holder for position i.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    rv.findViewHolderForAdapterPosition(i)?.itemView
}
