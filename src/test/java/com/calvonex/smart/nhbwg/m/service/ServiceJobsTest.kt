/*
 * Robolectric tests for the entries on the Service and Interactivity tabs. Each test reaches its
 * screen from MainActivity through fromTab, or starts it directly. It then checks the title, the
 * URL loaded into the WebView, list rows, banners and the error view. webIn and url find the
 * WebView a container holds and read its last loaded URL. tap sends real touch events to a list
 * row, and loaded tells a server picture from the placeholder. failLoad reports a load error to
 * the WebView's client, either for the whole page or for only one resource. Tests that need a
 * token log in first; the others start from freshApp.
 */
package com.calvonex.smart.nhbwg.m.service

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.SystemClock
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JsResult
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewAnimator
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BASE_URL_HTML
import com.calvonex.smart.nhbwg.m.base.BASE_URL_IMAGE
import com.calvonex.smart.nhbwg.m.freshApp
import com.calvonex.smart.nhbwg.m.loginNewUser
import com.calvonex.smart.nhbwg.m.start
import com.calvonex.smart.nhbwg.m.startNext
import com.calvonex.smart.nhbwg.m.ui.ac.HomeWebActivity
import com.calvonex.smart.nhbwg.m.ui.ac.MainActivity
import com.calvonex.smart.nhbwg.m.ui.ac.WebActivity
import com.calvonex.smart.nhbwg.m.ui.ac.mine.MyBookingActivity
import com.calvonex.smart.nhbwg.m.ui.ac.service.BookWebActivity
import com.calvonex.smart.nhbwg.m.ui.ac.service.CulturalSeriesActivity
import com.calvonex.smart.nhbwg.m.ui.ac.service.ReservationActivity
import com.calvonex.smart.nhbwg.m.waitFor
import com.calvonex.smart.nhbwg.m.waitToast
import com.calvonex.smart.nhbwg.m.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ServiceJobsTest {

    /** The main screen on the given bottom tab; a tap on [entry] there, following the screen it starts. */
    private fun fromTab(tab: Int, entry: Int): Activity {
        val main = start(MainActivity::class.java)
        main.findViewById<View>(tab).performClick()
        // The entry belongs to the tab's content, which appears only after the tab click, so the
        // test waits until it is shown.
        waitUntil { main.findViewById<View>(entry).isShown }
        main.findViewById<View>(entry).performClick()
        return startNext(main)
    }

    private fun <T : View> Activity.v(id: Int) = findViewById<T>(id)
    private fun text(a: Activity, id: Int) = a.v<TextView>(id).text.toString()

    /**
     * Depth-first search that returns the first WebView in the tree, or null if there is none.
     */
    private fun webIn(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).mapNotNull { webIn(g.getChildAt(it)) }.firstOrNull() }
    /**
     * The WebView may be added to the container after the screen starts, so url waits for it.
     */
    private fun url(v: View) = shadowOf(waitFor { webIn(v) }).lastLoadedUrl

    /** A finger tap on row [pos] of a list, as a user gives it. */
    private fun tap(rv: RecyclerView, pos: Int) {
        // Waits for the laid-out row, then sends DOWN and UP at its centre with the same
        // timestamp. For a row with left 0 and right 200, x is 100.
        val c = waitFor { rv.layoutManager!!.findViewByPosition(pos) }
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t, action, (c.left + c.right) / 2f, (c.top + c.bottom) / 2f, 0))
    }

    /** Glide has put a picture from the server into the view (not the placeholder/error image). */
    private fun loaded(iv: ImageView) = (iv.drawable as? BitmapDrawable)?.let { shadowOf(it).createdFromResId != R.mipmap.default_type1 } == true

    @Test
    fun introductionShowsTitleBannerAndPage() {
        freshApp()
        val a = fromTab(R.id.rbService, R.id.tvIntroduce)
        waitUntil { text(a, R.id.tvName) == "博物馆简介" }
        assertEquals(BASE_URL_HTML + "files/intro.html", url(a.v(R.id.llWeb)))
        // The ViewPager is the first child of the banner view, with one page per banner picture.
        val pager = (a.v<ViewGroup>(R.id.banner)).getChildAt(0) as ViewPager
        assertEquals(3, pager.adapter!!.count)
        waitUntil { pager.childCount > 0 && loaded(pager.getChildAt(0) as ImageView) }
    }

    @Test
    fun visitGuideShowsPageAndErrorView() {
        freshApp()
        val a = fromTab(R.id.rbService, R.id.tvVisit)
        assertEquals("参观指南", text(a, R.id.tvTitle))
        val page = BASE_URL_HTML + "files/guide.html"
        assertEquals(page, url(a.v(R.id.webContainer)))
        val wv = webIn(a.v(R.id.webContainer))!!
        val va = a.v<ViewAnimator>(R.id.va_web)
        // Child 0 of va_web is the page and child 1 is the error view.
        assertEquals(0, va.displayedChild)
        // an image of the page fails: the page stays, also after the finished call
        failLoad(wv, BASE_URL_IMAGE + "files/img/missing.png", false)
        shadowOf(wv).webViewClient.onPageFinished(wv, page)
        assertEquals(0, va.displayedChild)
        // the page fails to load (e.g. the server is gone): the error child shows and stays after the finished call
        failLoad(wv, page, true)
        shadowOf(wv).webViewClient.onPageFinished(wv, page)
        assertEquals(1, va.displayedChild)

        // the home page screen: an image of the page failing leaves the page shown
        val home = start(HomeWebActivity::class.java, Intent(a, HomeWebActivity::class.java)
                .putExtra(HomeWebActivity.TITLE, "参观指南").putExtra(HomeWebActivity.URL, "files/guide.html"))
        val homeWeb = webIn(home.v(R.id.webContainer))!!
        failLoad(homeWeb, BASE_URL_IMAGE + "files/img/missing.png", false)
        shadowOf(homeWeb).webViewClient.onPageFinished(homeWeb, page)
        assertEquals(0, home.v<ViewAnimator>(R.id.va_web).displayedChild)
    }

    /** The web client hears that a load failed: the page itself ([mainFrame]) or only a part of it, such as an image. */
    private fun failLoad(wv: WebView, url: String, mainFrame: Boolean) = shadowOf(wv).webViewClient.onReceivedError(wv, object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }, object : WebResourceError() {
        override fun getErrorCode() = WebViewClient.ERROR_CONNECT
        override fun getDescription() = "net::ERR_CONNECTION_REFUSED"
    })

    @Test
    fun culturalSeriesOpenOnChosenSeriesWithProducts() {
        freshApp()
        val list = fromTab(R.id.rbService, R.id.tvCultural)
        assertEquals("文创产品", text(list, R.id.tvTitle))
        val rv = list.v<RecyclerView>(R.id.rv)
        waitUntil { rv.adapter?.itemCount == 2 }
        val row2 = waitFor { rv.layoutManager!!.findViewByPosition(1) }
        assertEquals("青花文创", row2.findViewById<TextView>(R.id.tvCulturalTitle).text.toString())
        assertEquals("包含产品1件", row2.findViewById<TextView>(R.id.tvCulturalNum).text.toString())
        row2.findViewById<View>(R.id.tvCulturalDetail).performClick()

        val cs = startNext(list) as CulturalSeriesActivity
        val pager = cs.v<ViewPager>(R.id.viewpager)
        waitUntil { pager.adapter?.count == 2 }
        // The series screen opens on index 1, the row whose detail was tapped.
        assertEquals(1, pager.currentItem)
        assertEquals("青花文创", text(cs, R.id.tvTitle))
        // The series page URL carries the id of the chosen series.
        assertEquals(BASE_URL_HTML + "files/series.html?id=2", shadowOf(cs.v<WebView>(R.id.wvSeries)).lastLoadedUrl)
        // one product: its page is open at once, with no close button
        val one = cs.viewList[1]
        assertEquals(View.VISIBLE, one.findViewById<View>(R.id.llDetail).visibility)
        assertEquals(View.GONE, one.findViewById<View>(R.id.ivClose).visibility)
        assertEquals(BASE_URL_HTML + "files/product.html?id=3", shadowOf(one.findViewById<WebView>(R.id.wvSeries)).lastLoadedUrl)

        // swipe to the first series: title and page follow; its two products show as thumbnails
        pager.currentItem = 0
        assertEquals("青铜文创", text(cs, R.id.tvTitle))
        assertEquals(BASE_URL_HTML + "files/series.html?id=1", shadowOf(cs.v<WebView>(R.id.wvSeries)).lastLoadedUrl)
        val page = cs.viewList[0]
        val grid = page.findViewById<RecyclerView>(R.id.rvSeries)
        // Both thumbnails must hold server pictures before the tap.
        waitUntil { grid.childCount == 2 && (0..1).all { loaded(grid.getChildAt(it).findViewById(R.id.ivWCSeries)) } }
        // A touch tap rather than performClick, so the grid receives the gesture as a user would
        // give it.
        tap(grid, 1)
        val detail = page.findViewById<View>(R.id.llDetail)
        assertEquals(View.VISIBLE, detail.visibility)
        assertEquals(BASE_URL_HTML + "files/product.html?id=2", shadowOf(page.findViewById<WebView>(R.id.wvSeries)).lastLoadedUrl)
        page.findViewById<View>(R.id.ivClose).performClick()
        assertEquals(View.GONE, detail.visibility)
    }

    @Test
    fun outreachListAndDetail() {
        freshApp()
        val list = fromTab(R.id.rbService, R.id.tvCampaign)
        assertEquals("宣教活动", text(list, R.id.tvTitle))
        val rv = list.v<RecyclerView>(R.id.rvBoost)
        waitUntil { rv.adapter?.itemCount == 2 }
        val row = waitFor { rv.layoutManager!!.findViewByPosition(1) }
        assertEquals("流动博物馆进校园", row.findViewById<TextView>(R.id.tvXJTitle).text.toString())
        assertEquals("2024-09-01", row.findViewById<TextView>(R.id.tvXJTime).text.toString())
        tap(rv, 1)

        val d = startNext(list)
        waitUntil { text(d, R.id.tvTitle) == "流动博物馆进校园" }
        // The time, duration and price fields of the detail screen.
        assertEquals(listOf("秋季", "预约安排", "免费"), listOf(R.id.tvTime, R.id.tvLong, R.id.tvPrice).map { text(d, it) })
        assertEquals(BASE_URL_HTML + "files/activity.html?id=2", url(d.v(R.id.webContainer)))
        waitUntil { loaded(d.v(R.id.ivTop)) }
    }

    @Test
    fun onlineReservationPageAlerts() {
        val user = loginNewUser()
        val menu = fromTab(R.id.rbService, R.id.ivReservation)
        assertEquals("在线预约", text(menu, R.id.tvTitle))
        // rows work once the links are in
        waitUntil { menu.v<View>(R.id.llTicket).performClick() }
        val book = startNext(menu) as BookWebActivity
        // The booking page URL carries the type and the logged-in user's token.
        val link = BASE_URL_HTML + "files/book.html?type=1&api_token=" + user.api_token
        assertEquals(link, url(book.v(R.id.webContainer)))
        assertEquals("讲解预约", text(book, R.id.tvTitle))
        failLoad(book.mWebView, BASE_URL_IMAGE + "files/img/missing.png", false)   // an image of the page: the page stays
        assertEquals(0, book.v<ViewAnimator>(R.id.va_web).displayedChild)
        val chrome = shadowOf(book.mWebView).webChromeClient
        // Sends a JavaScript alert to the page's chrome client. The JsResult receiver ignores the
        // answer, and onJsAlert's return value is asserted.
        fun alert(msg: String) = chrome.onJsAlert(book.mWebView, link, msg, JsResult(JsResult.ResultReceiver { }))

        // "我的预约" on the page
        assertTrue(alert("2"))
        assertEquals(MyBookingActivity::class.java.name, shadowOf(book).nextStartedActivity.component!!.className)
        assertFalse(book.isFinishing)
        // the page booked: the result goes back and the booking menu closes too
        assertTrue(alert("1"))
        assertTrue(book.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(book).resultCode)
        assertEquals("1", shadowOf(book).resultIntent.getStringExtra("MESSAGE"))
        // The result is handed to the menu by hand, and the menu must then finish too.
        shadowOf(menu).receiveResult(book.intent, shadowOf(book).resultCode, shadowOf(book).resultIntent)
        assertTrue(menu.isFinishing)
    }

    @Test
    fun reservationLoggedOutOnlyToasts() {
        freshApp()
        val menu = start(ReservationActivity::class.java)
        waitToast("请先登录")
        // When logged out, no click listener is set on the ticket row, so performClick returns
        // false.
        assertFalse(menu.v<View>(R.id.llTicket).performClick())
    }

    @Test
    fun studySheetsOpenCentredThemeWithToken() {
        val user = loginNewUser()
        val xxd = fromTab(R.id.rbInteractivity, R.id.viewXxd)
        assertEquals("学习单", text(xxd, R.id.tvTitle))
        val rv = xxd.v<RecyclerView>(R.id.recyclerView)
        waitUntil { rv.adapter?.itemCount == 3 }
        // swipe the second card to the centre
        val card = waitFor { rv.layoutManager!!.findViewByPosition(1) }
        assertEquals("陶瓷艺术", card.findViewById<TextView>(R.id.title).text.toString())
        // Scrolls by the card's centre minus the list's centre. A card centred at 600 in a list
        // 400 wide scrolls by 400, which brings the second card to the middle.
        rv.scrollBy((card.left + card.right) / 2 - rv.width / 2, 0)
        xxd.v<View>(R.id.startBtn).performClick()

        val web = startNext(xxd)
        assertEquals("陶瓷艺术", text(web, R.id.tvTitle))
        // The study page URL is built on BASE_URL_IMAGE and carries the theme id and the user's
        // token.
        assertEquals(BASE_URL_IMAGE + "files/study.html?id=2&api_token=" + user.api_token, url(web.v(R.id.container)))
    }

    @Test
    fun questionnaireOpensInWebActivity() {
        freshApp()
        val web = fromTab(R.id.rbInteractivity, R.id.viewWj)
        assertTrue(web is WebActivity)
        assertEquals("问卷调查", text(web, R.id.tvTitle))
        // The questionnaire is opened in WebActivity at this API path.
        assertEquals(BASE_URL_HTML + "api/question_content_info/a", url(web.v(R.id.container)))
    }
}
