/*
 * Drives the museum map screens end to end under Robolectric: the home tab's route preview, the
 * floor map's markers, cards, paths and pickers, beacon-driven location, and the companion lookup.
 * Each test first resets the app with freshApp or logs in a new user. It then starts activities
 * and polls the UI with waitFor and waitUntil while the main looper is advanced by frame or ticks.
 * Beacons are simulated by handing synthetic scan results to every registered LE scan callback.
 * Helpers read HDTileView's marker tags, and its private path list by reflection, to check what
 * the map drew.
 */
package com.calvonex.smart.nhbwg.m.map

import android.app.Activity
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.calvonex.frame.tileview.HDTileView
import com.calvonex.library.ble.observer.BleObserver
import com.calvonex.library.ble.observer.OnBleChangeListener
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.bean.ExhibitInfo
import com.calvonex.smart.nhbwg.m.bean.MapMarker
import com.calvonex.smart.nhbwg.m.bean.MapServicePoint
import com.calvonex.smart.nhbwg.m.bean.TBLocation
import com.calvonex.smart.nhbwg.m.freshApp
import com.calvonex.smart.nhbwg.m.loginNewUser
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.start
import com.calvonex.smart.nhbwg.m.startNext
import com.calvonex.smart.nhbwg.m.tool.SP
import com.calvonex.smart.nhbwg.m.ui.ac.LocationActivity
import com.calvonex.smart.nhbwg.m.ui.ac.MainActivity
import com.calvonex.smart.nhbwg.m.ui.ac.NavationActivity
import com.calvonex.smart.nhbwg.m.ui.ac.TbActivity
import com.calvonex.smart.nhbwg.m.ui.ac.TbLocationActivity
import com.calvonex.smart.nhbwg.m.ui.ac.exhibitionhall.ExhibitiDetailActivity
import com.calvonex.smart.nhbwg.m.ui.fragment.exhibitionhall.ChangeFloorFragment
import com.calvonex.smart.nhbwg.m.ui.fragment.map.MapActivity
import com.calvonex.smart.nhbwg.m.ui.fragment.map.MapFragment
import com.calvonex.smart.nhbwg.m.ui.fragment.map.MapViewFragment
import com.calvonex.smart.nhbwg.m.waitFor
import com.calvonex.smart.nhbwg.m.waitToast
import com.calvonex.smart.nhbwg.m.waitUntil
import com.qozix.tileview.paths.CompositePathView
import com.skybeacon.sdk.locate.SKYBeacon
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MapJobsTest {
    /**
     * A getter rather than a stored value, so each use reads the application of the test that is
     * running now.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val api get() = HttpManager.mApiService

    /**
     * BleObserver keeps its listeners in a static field, read here with get(null), so they outlive
     * the activities of an earlier test. Clearing the field before each test means only listeners
     * registered in this test receive the simulated beacons.
     */
    @Before
    fun noStaleBeaconListeners() {
        (BleObserver::class.java.getDeclaredField("listeners").apply { isAccessible = true }.get(null) as MutableList<*>).clear()
    }

    /** One BleManager tick per number: the scanner sees an iBeacon with that minor, then a second passes. */
    private fun ticks(vararg minors: Int) = minors.forEach { n ->
        val bt = app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        // The minor n is appended high byte first after the fixed prefix and the 16 zero bytes, so
        // 1002 gives 0x03 then 0xEA. The last byte is -59.
        val adv = byteArrayOf(0x1A, 0xFF.toByte(), 0x4C, 0x00, 0x02, 0x15) + ByteArray(16) +
                byteArrayOf(0x27, 0x11, (n shr 8).toByte(), n.toByte(), (-59).toByte())
        // Every tick uses the same device address and an RSSI of -60, so the minor is the only
        // thing that differs between scans.
        val r = ScanResult(bt.adapter.getRemoteDevice("00:11:22:33:44:55"), ScanRecord.parseFromBytes(adv), -60, 0L)
        // Each callback the shadow scanner holds receives the result, so the app sees it whichever
        // callback it registered.
        shadowOf(bt.adapter.bluetoothLeScanner).scanCallbacks.forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, r) }
        // Moving the clock a full second after each scan gives exactly one processing step per
        // number, which the count test depends on.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    /**
     * A short 20 ms step of the main looper. Polls call it first so that posted layout and binding
     * work can run between checks.
     */
    private fun frame() = ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)

    /**
     * Null while the container or its child is missing, which lets waitFor keep polling until the
     * map view exists.
     */
    private fun tileView(a: Activity) = a.findViewById<ViewGroup>(R.id.mapContainer)?.getChildAt(0) as HDTileView?

    private fun HDTileView.tags() = allMarkers.map { it.markerView.tag }

    /**
     * Throws NoSuchElementException when no MapMarker carries that exhibit id, so call it only
     * after shownMap has seen the markers placed.
     */
    private fun HDTileView.marker(exhibit: Int) = allMarkers.first { (it.markerView.tag as? MapMarker)?.exhibit_id == exhibit }

    /**
     * The drawn paths live in a private field named paths, so reflection is the only way to
     * compare route coordinates here.
     */
    @Suppress("UNCHECKED_CAST")
    private fun HDTileView.paths() = HDTileView::class.java.getDeclaredField("paths").apply { isAccessible = true }
            .get(this) as List<CompositePathView.DrawablePath>

    /**
     * Each point is an array whose first two entries are x and y. They are truncated to Int so
     * they compare with whole map coordinates such as 2400 to 1500.
     */
    private fun CompositePathView.DrawablePath.xy() = points.map { it[0].toInt() to it[1].toInt() }

    private fun openMap(floor: Int) = start(MapActivity::class.java, Intent(app, MapActivity::class.java)
            .putExtra(MapActivity.ROADTYPE, -1).putExtra(MapActivity.FLOOR, floor))

    /** The floor's map once its exhibit and service-point markers are placed. */
    private fun shownMap(a: Activity, exhibits: Int, services: Int) = waitFor {
        // Both counts must match exactly, and the lambda returns null until they do. A partly
        // built map is therefore never returned, and neither is one whose service points were
        // added twice.
        tileView(a)?.takeIf { v -> v.tags().count { it is MapMarker } == exhibits && v.tags().count { it is MapServicePoint } == services }
    }

    /** Taps a map button that starts a picker for a result, lets [pick] choose, and hands the result back. */
    private fun pickFor(map: Activity, button: Int, pick: (Activity) -> Unit) {
        // The click must start an activity for result. nextStartedActivityForResult takes that
        // request from the shadow, so its intent can be replayed below.
        map.findViewById<View>(button).performClick()
        val req = shadowOf(map).nextStartedActivityForResult
        // The picker class is resolved from the name in the request intent, so the helper works
        // for whichever picker the button launches.
        val picker = start(Class.forName(req.intent.component!!.className).asSubclass(Activity::class.java), req.intent)
        pick(picker)
        // The pick must have finished the picker. The result code and intent it set are then
        // delivered to the map through receiveResult, as a return from the picker would deliver
        // them.
        assertTrue(picker.isFinishing)
        shadowOf(map).receiveResult(req.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    private fun pickFacility(map: Activity, index: Int) = pickFor(map, R.id.facility) { s ->
        val rv = s.findViewById<RecyclerView>(R.id.rv)
        // getChildAt stays null until the adapter has bound and laid out that row, so each poll
        // advances the looper first.
        val item = waitFor { frame(); rv.getChildAt(index) }
        // A DOWN then UP at the row's centre is dispatched through the RecyclerView itself, so any
        // touch handling the list installs sees a complete tap.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, item.left + item.width / 2f, item.top + item.height / 2f, 0))
        }
    }

    @Test
    fun routesTabOpensTheTappedFloorWithTheChosenRoute() {
        freshApp()
        val main = start(MainActivity::class.java)
        main.findViewById<RadioButton>(R.id.rbMap).performClick()
        // The fragment must be visible, not merely added, before its view is used.
        val tab = waitFor { main.supportFragmentManager.fragments.firstOrNull { it is MapFragment && it.isVisible } }.view!!
        val roads = tab.findViewById<RadioGroup>(R.id.rgBottom)
        waitUntil { roads.childCount == 3 }
        assertEquals(listOf("精华路线", "青铜陶瓷线", "书画专线"), (0..2).map { (roads.getChildAt(it) as RadioButton).text })
        assertTrue((roads.getChildAt(0) as RadioButton).isChecked)
        waitUntil { tab.findViewById<ImageView>(R.id.ivMapWithRoad).drawable != null }

        roads.getChildAt(1).performClick()
        tab.findViewById<View>(R.id.vvFloor2).performClick()
        val map = startNext(main)
        // Floor 2 carries two exhibits and two service points. Floor 1 carries two exhibits and
        // three.
        val mv = shownMap(map, 2, 2)
        assertTrue(map.findViewById<RadioButton>(R.id.radio_2).isChecked)
        assertEquals(setOf(3, 4), mv.tags().filterIsInstance<MapMarker>().map { it.exhibit_id }.toSet())
        // route 2 on floor 2: its exhibits there, in the route's order (4, then 3)
        assertEquals(listOf(2600 to 2300, 1200 to 800), waitFor { mv.paths().firstOrNull() }.xy())
    }

    @Test
    fun floorMapCardsDetailNavigationRoutesFacilitiesAndAutoGuide() {
        freshApp()
        // The position is uploaded under this device number, and the paths drawn later start from
        // that position.
        SP.deviceno = api.requestDeviceno().blockingFirst().datas
        api.uploadPosition(SP.deviceno, 1, 1002).blockingFirst()   // this phone stands at exhibit 2 (2400, 1500)
        val map = openMap(1)
        var mv = shownMap(map, 2, 3)
        waitUntil { (mv.getChildAt(0) as ImageView).drawable != null }   // tile 0_0 of floor 1
        // Every marker starts unvisited. The reopened map at the end checks that exhibit 1 has
        // changed.
        assertTrue(mv.tags().filterIsInstance<MapMarker>().all { it.is_read == 0 })

        pickFacility(map, 2)   // 电梯, in the middle of floor 1
        // Choosing a facility scrolls the map. A change on either axis counts.
        waitUntil { frame(); mv.scrollX != 0 || mv.scrollY != 0 }

        // Tapping a service point leaves the card list hidden. Only the exhibit marker tapped next
        // shows it.
        mv.allMarkers.first { it.markerView.tag is MapServicePoint }.markerView.performClick()
        val cards = map.findViewById<RecyclerView>(R.id.cardView)
        assertEquals(View.GONE, cards.visibility)
        mv.marker(1).markerView.performClick()
        assertEquals(View.VISIBLE, cards.visibility)
        val card = waitFor { frame(); cards.getChildAt(0) }
        assertEquals("兽面纹铜鼎", card.findViewById<TextView>(R.id.tvTitleMarker).text)

        card.findViewById<View>(R.id.closeCardIv).performClick()
        // Closing the card leaves exactly one path of three points, starting at this phone's
        // position.
        assertEquals(listOf(2400 to 1500, 900 to 1500, 900 to 1100), waitFor { mv.paths().singleOrNull() }.xy())
        card.findViewById<View>(R.id.svInfo).performClick()
        // The detail activity is only recorded here, never started, so the visited flag checked at
        // the end comes from this click on the map.
        assertEquals(1, shadowOf(map).nextStartedActivity.getIntExtra(ExhibitiDetailActivity.EXHIBIT_ID, 0))

        pickFor(map, R.id.route) { r ->
            waitUntil { frame(); r.findViewById<ViewPager>(R.id.viewpager).adapter?.count == 3 }
            waitFor { frame(); r.findViewById<View>(R.id.ivBackMAP) }.performClick()   // first page: 精华路线
        }
        // The earlier three-point path stays the single path until it is replaced, so the wait
        // also requires exactly two points.
        assertEquals(listOf(900 to 1100, 2400 to 1500), waitFor { mv.paths().singleOrNull()?.takeIf { it.points.size == 2 } }.xy())

        map.findViewById<RadioButton>(R.id.radio_2).performClick()
        mv = shownMap(map, 2, 2)
        pickFacility(map, 1)   // 服务台: none on floor 2
        // Floor 2 has no service desk, so a toast replaces the scroll.
        waitToast("请前往其他楼层")

        val auto = map.findViewById<ImageView>(R.id.autoBtn)
        // Starting from true, the three clicks below go off, on and off, so the guide is left off
        // for the reopened map.
        SP.autoFlag = true
        auto.performClick()
        assertEquals("自动导览已关闭", ShadowToast.getTextOfLatestToast())
        assertEquals(R.drawable.ic_map_auto_close, shadowOf(auto.drawable).createdFromResId)
        auto.performClick()
        assertEquals("自动导览已开启", ShadowToast.getTextOfLatestToast())
        assertTrue(SP.autoFlag)
        auto.performClick()

        // the exhibit opened from its card stays visited; auto guide shows off as it was left
        val again = openMap(1)
        assertEquals(1, (shownMap(again, 2, 3).marker(1).markerView.tag as MapMarker).is_read)
        assertEquals(R.drawable.ic_map_auto_close, shadowOf(again.findViewById<ImageView>(R.id.autoBtn).drawable).createdFromResId)
    }

    @Test
    fun beaconHighlightsAnExhibitHereOrOffersItsFloor() {
        freshApp()
        SP.autoFlag = true
        val map = openMap(1)
        val mv = shownMap(map, 2, 3)
        ticks(1001, 1001, 1001, 1001, 1001)   // exhibit 1, on this floor
        val cards = map.findViewById<RecyclerView>(R.id.cardView)
        // Waits for a bound card and a visible list together, since either can come first.
        val card = waitFor { frame(); cards.getChildAt(0)?.takeIf { cards.visibility == View.VISIBLE } }
        assertEquals("兽面纹铜鼎", card.findViewById<TextView>(R.id.tvTitleMarker).text)
        assertEquals(listOf(1), mv.allMarkers.filter { it.isLocated }.map { (it.markerView.tag as MapMarker).exhibit_id })

        ticks(2001, 2001, 2001)   // exhibit 3, on floor 2
        val view = map.supportFragmentManager.fragments.first { it is MapViewFragment }
        // The dialog is a child fragment of MapViewFragment under this tag. The nullable cast
        // keeps waitFor polling until the dialog is added.
        val dialog = waitFor { view.childFragmentManager.findFragmentByTag("ChangeFloorFragment") as ChangeFloorFragment? }.view!!
        waitUntil { dialog.findViewById<TextView>(R.id.tv_changefloor_floor).text == "收到2F展品信息，是否切换楼层？" }
        waitUntil { dialog.findViewById<ImageView>(R.id.img_changefloor_exhibit_).drawable != null }
        dialog.findViewById<Button>(R.id.btn_changefloor).performClick()
        val floor2 = shownMap(map, 2, 2)
        assertTrue(map.findViewById<RadioButton>(R.id.radio_2).isChecked)
        // the floor is built once: no second request chain adds the service points again
        Thread.sleep(500)
        frame()
        // Two service points, both on map 2. A second build of the floor would give four.
        assertEquals(listOf(2, 2), floor2.tags().filterIsInstance<MapServicePoint>().map { it.map_id })
    }

    @Test
    fun homeScreenUploadsTheBeaconItStandsAt() {
        val user = loginNewUser()
        SP.deviceno = api.requestDeviceno().blockingFirst().datas
        start(MainActivity::class.java)
        ticks(2001, 2001, 2001, 2001, 2001)
        // The lookup fails until the upload has landed. runCatching turns that failure into null,
        // so waitFor retries.
        val at = waitFor { runCatching { api.getFriendCurrentLocation(user.uid).blockingFirst().datas }.getOrNull() }
        assertEquals(TBLocation(1200, 800, 2), at)
    }

    @Test
    fun beaconNumberNeedsThreeOfTheLastFiveScans() {
        freshApp()
        start(MainActivity::class.java)
        val nums = mutableListOf<Int>()
        // This listener records every number reported, zeros included. The expected list has one
        // entry for each of the nine ticks.
        BleObserver.registerBleChangeListener(object : OnBleChangeListener {
            override fun onBeaconsChange(beacons: MutableList<SKYBeacon>?) {}
            override fun onNumChange(num: Int, rssi: Int, dis: Double) { nums += num }
        })
        ticks(1001, 1002, 1001, 1002, 2001, 1002, 2002, 1002, 1002)
        // 1002 is three of the last five only at the ninth scan
        assertEquals(listOf(0, 0, 0, 0, 0, 0, 0, 0, 1002), nums)
    }

    @Test
    fun exhibitDetailLocatesTheExhibitOnItsFloor() {
        freshApp()
        val detail = start(ExhibitiDetailActivity::class.java,
                Intent(app, ExhibitiDetailActivity::class.java).putExtra(ExhibitiDetailActivity.EXHIBIT_ID, 3))
        waitUntil { detail.findViewById<ViewPager>(R.id.vp_exhibitdetail).adapter != null }
        detail.findViewById<View>(R.id.rightBtn).performClick()
        val location = startNext(detail)
        val mv = waitFor { tileView(location)?.takeIf { it.allMarkers.isNotEmpty() } }
        assertTrue(location.findViewById<RadioButton>(R.id.floor3F).isChecked)   // floor 2, the second button
        assertEquals(3, (mv.allMarkers.single().markerView.tag as ExhibitInfo).exhibit_id)

        var crash: Throwable? = null   // what would kill the app on a device (uncaught on the main thread)
        // Robolectric runs main-looper work on the test thread, so this handler catches what a
        // device would throw on its main thread.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crash = e }
        // a floor the server has no map for: said once, not asked for again and again
        val noMap = start(LocationActivity::class.java, Intent(app, LocationActivity::class.java).putExtra("KEY_INTENT_FLOOR_NUM", 4))
        waitToast("找不到展厅的位置")
        // No map view is added for a floor with no map.
        assertEquals(0, noMap.findViewById<ViewGroup>(R.id.mapContainer).childCount)
        // The count is taken first so the wait below sees a new toast from NavationActivity, not
        // the earlier one.
        val told = ShadowToast.shownToastCount()
        start(NavationActivity::class.java, Intent(app, NavationActivity::class.java).putExtra("KEY_INTENT_FLOOR_NUM", 4))
        waitUntil { ShadowToast.shownToastCount() > told }
        assertEquals("找不到展厅的位置", ShadowToast.getTextOfLatestToast())
        // opened at a place (the x/y overload), with no exhibit handed over: the floor's map, no marker
        val place = Robolectric.buildActivity(NavationActivity::class.java, Intent(app, NavationActivity::class.java)
                .putExtra("KEY_INTENT_FLOOR_NUM", 1).putExtra("KEY_INTENT_X", 1200).putExtra("KEY_INTENT_Y", 800)).setup()
        assertTrue(waitFor { tileView(place.get()) }.allMarkers.isEmpty())
        place.destroy()   // its tile loads end with it, not in a later test

        val nowhere = Robolectric.buildActivity(LocationActivity::class.java,
                Intent(app, LocationActivity::class.java).putExtra("KEY_INTENT_FLOOR_NUM", 0)).create()
        assertEquals("找不到展厅的位置", ShadowToast.getTextOfLatestToast())
        assertTrue(nowhere.get().isFinishing)
        // the map list it asked for before closing (every floor, none numbered 0) arrives
        val shown = ShadowToast.shownToastCount()
        // Waits for whichever comes first, a crash or the toast caused by the late map list.
        waitUntil { crash != null || ShadowToast.shownToastCount() > shown }
        nowhere.destroy()
        // The handler is removed before any rethrow, so later tests run without it. A captured
        // crash fails this test.
        Thread.currentThread().uncaughtExceptionHandler = null
        crash?.let { throw it }
    }

    @Test
    fun companionShownOnTheirFloorOrNotLocated() {
        val friend = loginNewUser()
        // The group number from the creation response is the one the second user joins.
        val group = api.createGroup(friend.uid, "同伴").blockingFirst().datas.group_info.group_number
        api.uploadPosition("phone-${friend.uid}", 1, 3001).blockingFirst()   // the friend's phone at exhibit 5
        val me = loginNewUser()
        api.joinGroup(me.uid, group).blockingFirst()
        val tb = start(TbActivity::class.java)
        waitFor { frame(); tb.findViewById<View>(R.id.locationIv) }.performClick()
        val location = startNext(tb)
        val mv = waitFor { tileView(location)?.takeIf { it.allMarkers.isNotEmpty() } }
        assertTrue(location.findViewById<RadioButton>(R.id.floor3F).isChecked)
        assertTrue(mv.allMarkers.single().isLocated)
        // The nickname is a TextView child of the map view itself, not a marker.
        assertTrue((0 until mv.childCount).any { (mv.getChildAt(it) as? TextView)?.text == friend.nickname })

        // This user has uploaded no position, so the lookup by this uid has nothing to show.
        val unknown = start(TbLocationActivity::class.java, Intent(app, TbLocationActivity::class.java)
                .putExtra(TbLocationActivity.FRIEND_UID, me.uid.toString()).putExtra(TbLocationActivity.FRIEND_NAME, me.nickname))
        waitToast("暂时无法定位")
        assertTrue(unknown.isFinishing)
    }
}
