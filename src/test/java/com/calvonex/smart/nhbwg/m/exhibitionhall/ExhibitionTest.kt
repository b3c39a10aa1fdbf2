package com.calvonex.smart.nhbwg.m.exhibitionhall

import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.SystemClock
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.calvonex.library.ble.observer.BleObserver
import com.calvonex.smart.nhbwg.m.*
import com.calvonex.smart.nhbwg.m.base.BASE_URL_IMAGE
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.tool.OkPlayerManagerJ
import com.calvonex.smart.nhbwg.m.ui.ac.LocationActivity
import com.calvonex.smart.nhbwg.m.ui.ac.MainActivity
import com.calvonex.smart.nhbwg.m.ui.ac.exhibitionhall.*
import com.calvonex.smart.nhbwg.m.ui.fragment.exhibitionhall.ExhibitionhallFragment
import com.calvonex.smart.nhbwg.m.ui.fragment.exhibitionhall.ShareFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.youth.banner.Banner
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ExhibitionTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val player get() = OkPlayerManagerJ.getInstance(ctx)

    @Before
    fun reset() {
        freshApp()
        player.stopPlayer()
        player.callBack = null
        ExhibitiDetailActivity.EXHIBIT_ID_CURRENT = -1
        ExhibitiDetailActivity.EXHIBIT_ID_CURRENT_IS_PLAY = -1
        ExhibitiDetailActivity.EXHIBIT_FROM_TYPE = -1
        ExhibitListActivity.Play_Music_Num = -1
        ExhibitListActivity.Play_Music_Num_IS_Play = -1
        playNumber = -1
        playNumber_isPlay = -1
        ExhibitList = ArrayList()
        for (i in 1..16) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("${BASE_URL_IMAGE}files/audio/$i.mp3"),
                ShadowMediaPlayer.MediaInfo(60_000, 0))
    }

    private fun rv(a: android.app.Activity, id: Int) = a.findViewById<RecyclerView>(id)

    /** The row view at [pos], scrolled into sight. */
    private fun row(rv: RecyclerView, pos: Int): View {
        rv.scrollToPosition(pos)
        return waitFor { rv.findViewHolderForAdapterPosition(pos)?.itemView }
    }

    private fun playIcon(rv: RecyclerView, pos: Int) = row(rv, pos).findViewById<ImageView>(R.id.img_play_state)

    /** R.mipmap.exhibit_list_play while idle; the loaded music_gif (another drawable) while playing. */
    private fun iconRes(icon: ImageView) = icon.drawable?.let { shadowOf(it).createdFromResId }

    private fun showsPlayIcon(icon: ImageView) = iconRes(icon) == R.mipmap.exhibit_list_play

    private fun showsGif(icon: ImageView) = iconRes(icon).let { it != null && it != R.mipmap.exhibit_list_play }

    private fun list(hall: Int) = Robolectric.buildActivity(ExhibitListActivity::class.java,
            Intent(ctx, ExhibitListActivity::class.java).putExtra(ExhibitListActivity.ExhibitionId, hall)).setup()

    private fun drag(v: View, dy: Float) {
        val t = SystemClock.uptimeMillis()
        val y = if (dy > 0) 100f else 700f
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, y, 0))
        for (k in 1..10) v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, 100f, y + dy * k / 10, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100f, y + dy, 0))
        ShadowLooper.idleMainLooper()
    }

    private fun detail(id: Int) = Robolectric.buildActivity(ExhibitiDetailActivity::class.java,
            Intent(ctx, ExhibitiDetailActivity::class.java).putExtra(ExhibitiDetailActivity.EXHIBIT_ID, id)).setup()

    /** Types [text] into a search screen and taps 搜索, until [count] exhibits are listed. */
    private fun search(s: android.app.Activity, text: String, count: Int) {
        s.findViewById<TextView>(R.id.input).text = text
        s.findViewById<View>(R.id.tv_search).performClick()
        waitUntil { (rv(s, R.id.rv_search).adapter as BaseQuickAdapter<*, *>).data.size == count }
    }

    /** The detail's two pages are built for exhibit [id]. */
    private fun shown(d: ExhibitiDetailActivity, id: Int) = waitUntil {
        d.findViewById<ViewPager>(R.id.vp_exhibitdetail).adapter?.count == 2 && d.mExhibitInfo.exhibit_id == id
    }

    @Test
    fun themesPagerOpensExhibitionDetail() {
        val main = start(MainActivity::class.java)
        val pager = main.findViewById<ViewPager>(R.id.vp_exhibitionhall)
        waitUntil { pager.adapter?.count == 3 && pager.childCount > 0 }
        assertEquals(3, main.findViewById<LinearLayout>(R.id.ll_indicator).childCount)
        val page = pager.getChildAt(0)
        assertEquals("商周青铜礼器与兵器。", page.findViewById<TextView>(R.id.tv_exhibition_in).text)
        page.findViewById<View>(R.id.img_exhibition_bg_).performClick()
        val hall = startNext(main)
        assertEquals(1, hall.intent.extras!!.getInt("exhibitionID"))
        val banner = hall.findViewById<Banner>(R.id.ban_exhibition)
        waitUntil { (banner.getChildAt(0) as ViewPager).adapter?.count == 2 }
        assertEquals(BASE_URL_IMAGE + "files/hall.html?id=1", shadowOf((hall as ExhibitionDetailActivity).mWebView).lastLoadedUrl)
    }

    @Test
    fun exhibitListPagesAndPlaysRowAudio() {
        val hall = start(ExhibitionDetailActivity::class.java, Intent(ctx, ExhibitionDetailActivity::class.java).putExtra("exhibitionID", 3))
        hall.findViewById<View>(R.id.tv_exhibition_list).performClick()
        val list = startNext(hall)
        val rv = rv(list, R.id.rv_exhibit)
        waitUntil { rv.adapter!!.itemCount == 10 }
        row(rv, 9)
        drag(list.findViewById(R.id.rflayout), -400f)   // load more at the bottom
        waitUntil { rv.adapter!!.itemCount == 12 }
        row(rv, 0)
        drag(list.findViewById(R.id.rflayout), 400f)    // pull to refresh at the top
        waitUntil { rv.adapter!!.itemCount == 10 }

        playIcon(rv, 1).performClick()
        waitUntil { player.isPlaying && player.exhibitId == 6 && showsGif(playIcon(rv, 1)) }
        assertEquals(6, row(rv, 1).findViewById<TextView>(R.id.tv_exhibit_num).text.toString().toInt())
        playIcon(rv, 1).performClick()
        waitUntil { !player.isPlaying && showsPlayIcon(playIcon(rv, 1)) }
        // the row's audio plays on while its detail opens; back on the list, the row's button pauses it
        playIcon(rv, 1).performClick()
        waitUntil { player.isPlaying }
        row(rv, 1).performClick()
        assertEquals(ExhibitiDetailActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
        assertTrue(player.isPlaying)
        playIcon(rv, 1).performClick()
        assertFalse(player.isPlaying)
    }

    @Test
    fun rowIndexDoesNotOutliveItsList() {
        val a = list(3)
        val rvA = rv(a.get(), R.id.rv_exhibit)
        waitUntil { rvA.adapter!!.itemCount == 10 }
        playIcon(rvA, 9).performClick()
        waitUntil { player.isPlaying }
        a.pause().stop().destroy()

        val b = list(1).get()
        val rvB = rv(b, R.id.rv_exhibit)
        waitUntil { rvB.adapter!!.itemCount == 2 }
        row(rvB, 0).performClick()
        assertEquals(ExhibitiDetailActivity::class.java.name, shadowOf(b).nextStartedActivity.component!!.className)
        assertEquals(1, ExhibitiDetailActivity.EXHIBIT_ID_CURRENT)
    }

    /**
     * A logged-in user who liked exhibit 1 opens the first row of hall 1's exhibit list. The like state
     * arrives apart from the details; the earlier like lets a test see when it has.
     */
    private fun firstExhibitOfHall1(): ExhibitiDetailActivity {
        loginNewUser()
        HttpManager.mApiService.doLike(1, 1).blockingFirst()
        val list = list(1).get()
        val rv = rv(list, R.id.rv_exhibit)
        waitUntil { rv.adapter!!.itemCount == 2 }
        row(rv, 0).performClick()
        val d = startNext(list) as ExhibitiDetailActivity
        shown(d, 1)
        return d
    }

    @Test
    fun exhibitDetailGuideLikeStepAndLocate() {
        val d = firstExhibitOfHall1()
        d.findViewById<ViewPager>(R.id.vp_exhibitdetail).currentItem = 1
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.titleTx).visibility)
        assertEquals(View.INVISIBLE, d.findViewById<View>(R.id.ble_location).visibility)

        val ring = d.findViewById<com.calvonex.smart.nhbwg.m.widget.CountdownRingView>(R.id.ring_music)
        d.findViewById<View>(R.id.img_play_state).performClick()
        assertEquals(View.VISIBLE, ring.visibility)
        waitUntil { player.isPlaying && ring.countdownTime.toInt() == 60_000 }
        ring.performClick()
        assertFalse(player.isPlaying)
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.img_play_state).visibility)

        val like = d.findViewById<TextView>(R.id.tv_like)
        waitUntil { like.text == "已点赞" }
        like.performClick()
        waitUntil { like.text == "点赞" }
        like.performClick()
        waitUntil { like.text == "已点赞" }

        d.findViewById<View>(R.id.img_up).performClick()
        waitToast("已到第一个展品")
        val question = d.findViewById<TextView>(R.id.tv_question)
        d.findViewById<View>(R.id.img_down).performClick()
        shown(d, 2)
        assertFalse(question.isEnabled)   // exhibit 2 has no Q&A
        d.findViewById<View>(R.id.img_down).performClick()
        waitToast("已到最后一个展品")
        d.findViewById<View>(R.id.img_up).performClick()
        shown(d, 1)
        assertTrue(question.isEnabled)
        assertEquals(ctx.getColor(R.color.colorPrimary), question.currentTextColor)

        d.findViewById<View>(R.id.rightBtn).performClick()
        val loc = startNext(d)
        assertTrue(loc is LocationActivity)
        assertEquals(1, loc.intent.getIntExtra("KEY_INTENT_FLOOR_NUM", -1))
        assertFalse(loc.isFinishing)
    }

    @Test
    fun guideVisitIsTheShownExhibitAndLikeLabelFollowsExhibit() {
        val d = firstExhibitOfHall1()
        d.findViewById<View>(R.id.img_play_state).performClick()
        waitUntil { HttpManager.mApiService.myFooted(1, 0, 10).blockingFirst().datas.map { it.exhibit_id } == listOf(1) }

        val like = d.findViewById<TextView>(R.id.tv_like)
        waitUntil { like.text == "已点赞" }
        d.findViewById<View>(R.id.img_down).performClick()
        shown(d, 2)
        waitUntil { like.text == "点赞" }
    }

    @Test
    fun shareOpensShareDialogForShownExhibit() {
        // taps before an exhibit's details are in (exhibit 999 has none: its request fails) do nothing
        val early = detail(999).get()
        for (id in listOf(R.id.img_play_state, R.id.tv_like, R.id.tv_share, R.id.rightBtn)) early.findViewById<View>(id).performClick()
        assertFalse(player.isPlaying)
        assertNull(shadowOf(early).nextStartedActivity)
        assertNull(early.supportFragmentManager.findFragmentByTag("share"))

        val d = detail(1).get()
        shown(d, 1)
        d.findViewById<View>(R.id.tv_share).performClick()
        val share = waitFor { d.supportFragmentManager.findFragmentByTag("share") as ShareFragment? }
        waitUntil { share.view != null }
        assertEquals(d.mExhibitInfo.share_url, share.shareUrl)
        share.view!!.findViewById<View>(R.id.iv_qq).performClick()
        waitToast("应用未安装")

        shadowOf(ctx.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"; applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm" }
        })
        share.view!!.findViewById<View>(R.id.iv_wx).performClick()
        val sent = waitFor { shadowOf(d).nextStartedActivity }
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("com.tencent.mm", sent.`package`)
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("files/exhibit.html?id=1"))
        waitToast("分享成功")

        // a page shared by its address alone (no image to download) still goes out
        share.dismiss()
        val bare = ShareFragment.newInstance(d.mExhibitInfo.share_url)
        bare.show(d.supportFragmentManager, "bare")
        waitUntil { bare.view != null }
        bare.view!!.findViewById<View>(R.id.iv_wx).performClick()
        assertEquals(Intent.ACTION_SEND, waitFor { shadowOf(d).nextStartedActivity }.action)

        // closed while its image is still on the way: nothing is shared and nothing breaks
        bare.dismiss()
        val late = ShareFragment.newInstance(d.mExhibitInfo.share_url, "t", "d", BASE_URL_IMAGE + d.mExhibitInfo.exhibit_imgs)
        late.show(d.supportFragmentManager, "late")
        waitUntil { late.view != null }
        late.view!!.findViewById<View>(R.id.iv_wx).performClick()
        late.dismiss()
        d.supportFragmentManager.executePendingTransactions()   // removed before the posted share can run
        Thread.sleep(500)
        ShadowLooper.idleMainLooper()
        assertNull(shadowOf(d).nextStartedActivity)
    }

    @Test
    fun nearbyExhibitFromBeaconsAndBleReleasedOnClose() {
        val c = detail(1)
        val d = c.get()
        shown(d, 1)
        val near = d.findViewById<ImageView>(R.id.cir_image_exhibit)
        val before = near.drawable
        val bt = (ctx.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        val scanner = bt.bluetoothLeScanner
        // iBeacon major 10001, minor 1002 (exhibit 2's beacon number)
        val adv = byteArrayOf(0x1A, 0xFF.toByte(), 0x4C, 0x00, 0x02, 0x15) + ByteArray(16) +
                byteArrayOf(0x27, 0x11, (1002 shr 8).toByte(), 1002.toByte(), (-59).toByte())
        val dev = bt.getRemoteDevice("00:11:22:33:44:55")
        repeat(5) {
            shadowOf(scanner).scanCallbacks.forEach {
                it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, ScanResult(dev, ScanRecord.parseFromBytes(adv), -60, 0L))
            }
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        }
        waitUntil { near.drawable != null && near.drawable !== before }
        near.performClick()
        shown(d, 2)

        val scans = shadowOf(scanner).scanCallbacks.size
        c.pause().stop().destroy()
        assertEquals(scans - 1, shadowOf(scanner).scanCallbacks.size)
        val listeners = BleObserver::class.java.getDeclaredField("listeners").apply { isAccessible = true }.get(null) as List<*>
        assertFalse(d in listeners)
    }

    @Test
    fun searchHotKeywordEmptyPlayAndOpen() {
        val main = start(MainActivity::class.java)
        val hallTab = main.supportFragmentManager.fragments.first { it is ExhibitionhallFragment }
        hallTab.view!!.findViewById<View>(R.id.backBtn).performClick()
        val s = startNext(main) as SearchActivity_H
        val hot = rv(s, R.id.rv_hot_exhibit)
        waitUntil { hot.adapter!!.itemCount == 4 }
        assertEquals("青花缠枝莲纹瓶", (row(hot, 0) as TextView).text)

        s.findViewById<View>(R.id.tv_search).performClick()
        waitToast("请输入关键字")
        val input = s.findViewById<TextView>(R.id.input)
        val results = rv(s, R.id.rv_search)
        input.text = "不存在"
        val before = s.mSearchExhibitList
        s.findViewById<View>(R.id.tv_search).performClick()
        waitUntil { s.mSearchExhibitList !== before && (results.getChildAt(0) as? TextView)?.text == "没有找到相关展品" }
        search(s, "纹", 2)
        assertEquals("兽面纹铜鼎", row(results, 0).findViewById<TextView>(R.id.tv_exhibit_name).text)

        playIcon(results, 1).performClick()
        waitUntil { player.isPlaying && player.exhibitId == 3 && showsGif(playIcon(results, 1)) }
        row(results, 0).performClick()
        assertEquals(ExhibitiDetailActivity::class.java.name, shadowOf(s).nextStartedActivity.component!!.className)
        assertEquals(1, ExhibitiDetailActivity.EXHIBIT_ID_CURRENT)

        s.findViewById<View>(R.id.delete).performClick()
        row(hot, 0).performClick()
        val d = startNext(s) as ExhibitiDetailActivity
        shown(d, 3)
    }

    @Test
    fun searchRowIndexResetByNewSearch() {
        val s = start(SearchActivity_H::class.java)
        val results = rv(s, R.id.rv_search)
        search(s, "书画", 12)
        playIcon(results, 9).performClick()
        waitUntil { player.isPlaying }
        search(s, "纹", 2)
        row(results, 1).performClick()
        assertEquals(3, ExhibitiDetailActivity.EXHIBIT_ID_CURRENT)
        assertNotEquals(1, ExhibitiDetailActivity.EXHIBIT_ID_CURRENT_IS_PLAY)
        playIcon(results, 0).performClick()
        waitUntil { player.isPlaying && player.exhibitId == 1 }
    }

    @Test
    fun olderSearchKeepsRowIndexAndOpensTheRowsExhibit() {
        val s = start(SearchActivity::class.java)
        val results = rv(s, R.id.rv_search)
        search(s, "纹", 2)
        row(results, 1).performClick()
        shown(startNext(s) as ExhibitiDetailActivity, 3)
        // back on the results, another row's button plays that row
        playIcon(results, 0).performClick()
        waitUntil { player.isPlaying }
        assertEquals(0, playNumber)

        // row 1 (exhibit 3) plays; a new search lists exhibit 3 alone, as row 0, and its button pauses it
        playIcon(results, 1).performClick()
        assertEquals(1, playNumber)
        search(s, "青花", 1)
        assertEquals(1, s.mExhibitList[0].is_play)
        playIcon(results, 0).performClick()
        assertFalse(player.isPlaying)
    }

    @Test
    fun homeMusicIconFollowsGuide() {
        val mc = Robolectric.buildActivity(MainActivity::class.java).setup()
        val music = mc.get().findViewById<View>(R.id.ivMusic)
        assertEquals(View.GONE, music.visibility)
        mc.pause()
        val l = list(1)
        val rv = rv(l.get(), R.id.rv_exhibit)
        waitUntil { rv.adapter!!.itemCount == 2 }
        playIcon(rv, 0).performClick()
        waitUntil { player.isPlaying }
        l.pause()
        mc.resume()
        assertEquals(View.VISIBLE, music.visibility)
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        waitUntil { !player.isPlaying }
        assertEquals(View.GONE, music.visibility)
    }
}
