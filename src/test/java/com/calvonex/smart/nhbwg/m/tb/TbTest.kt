/*
 * Robolectric tests for the group tour screens: creating, joining and leaving a group, the member
 * list, the chat room with text and voice, and live push updates. Extra accounts made by
 * companion() and direct API calls act as the other side, while UserInfo keeps the session of the
 * user logged in through the app. Every activity is opened through open(), so closeAll can destroy
 * it after each test. catchCrashes records exceptions left uncaught on the test thread, and shut
 * rethrows the recorded one, which fails the test. Whether the push connection is bound is read
 * from "BindSuccess" entries under the "PUSH" log tag.
 */
package com.calvonex.smart.nhbwg.m.tb

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.bean.ChatContentItem
import com.calvonex.smart.nhbwg.m.bean.User
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.tool.UserInfo
import com.calvonex.smart.nhbwg.m.ui.ac.ChatRoomActivity
import com.calvonex.smart.nhbwg.m.ui.ac.MainActivity
import com.calvonex.smart.nhbwg.m.ui.ac.TbActivity
import com.calvonex.smart.nhbwg.m.ui.fragment.TbCreateFragment
import com.calvonex.smart.nhbwg.m.ui.fragment.TbFriendListFragment
import com.calvonex.smart.nhbwg.m.loginNewUser
import com.calvonex.smart.nhbwg.m.waitFor
import com.calvonex.smart.nhbwg.m.waitToast
import com.calvonex.smart.nhbwg.m.waitUntil
import museumserver.MuseumServer
import okhttp3.MediaType
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class TbTest {
    /**
     * A getter, so each use reads HttpManager.mApiService at that moment.
     */
    private val api get() = HttpManager.mApiService
    /**
     * Controllers of every activity a test opened, in opening order.
     */
    private val opened = mutableListOf<ActivityController<*>>()
    private var crash: Throwable? = null   // what would kill the app on a device (uncaught on the main thread)

    @Before
    fun catchCrashes() {
        // Stores the crash instead of letting it end the run, so shut can report it after cleanup.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crash = e }
    }

    @After
    fun shut() {
        // Activities are destroyed first, so cleanup still happens when a crash is rethrown. The
        // handler is then reset for the next test.
        closeAll()
        Thread.currentThread().uncaughtExceptionHandler = null
        crash?.let { throw it }
    }

    /** Destroys what the test opened, so no push connection or EventBus subscriber outlives it. */
    private fun closeAll() {
        // Reverse order destroys the last opened activity first.
        opened.reversed().forEach { it.destroy() }
        opened.clear()
    }

    /**
     * Builds, records and fully sets up the activity. By default it uses a plain intent for the
     * class.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), cls)): T =
            Robolectric.buildActivity(cls, intent).also { opened += it }.setup().get()

    /**
     * Waits for the next started intent, loads its component class and opens it with that same
     * intent.
     */
    private fun openNext(from: Activity) = waitFor { shadowOf(from).nextStartedActivity }
            .let { open(Class.forName(it.component!!.className).asSubclass(Activity::class.java), it) }

    /** The companion: a second account made through the app's API service; UserInfo keeps the first user's session. */
    private fun companion(): User {
        // "138" plus eight random digits gives an eleven-digit phone number.
        val phone = "138" + (10000000..99999999).random()
        api.sendVcode(phone).blockingFirst()
        // The verification code is read from MuseumServer.lastCode for that phone.
        api.usersRegister(phone, MuseumServer.lastCode(phone)!!, "pass123").blockingFirst()
        return api.usersLogin(phone, "pass123", "").blockingFirst().datas
    }

    /**
     * Creates a group on the server for owner and returns its group number.
     */
    private fun group(owner: Int, name: String) = api.createGroup(owner, name).blockingFirst().datas.group_info.group_number

    /**
     * Waits for a visible fragment of type F in the activity.
     */
    private inline fun <reified F : Fragment> FragmentActivity.shown(): F =
            waitFor { supportFragmentManager.fragments.filterIsInstance<F>().firstOrNull { it.isVisible } }

    /**
     * The showing dialog of the last DialogFragment among the host's child fragments.
     */
    private fun niceDialog(host: Fragment) =
            waitFor { host.childFragmentManager.fragments.filterIsInstance<DialogFragment>().lastOrNull()?.dialog?.takeIf { it.isShowing } }

    /** The create or join dialog: an empty entry is refused with [refusal], then [value] is sent. */
    private fun refuseEmptyThenSend(host: Fragment, refusal: String, value: String) = niceDialog(host).run {
        findViewById<View>(R.id.confirm).performClick()
        waitToast(refusal)
        findViewById<EditText>(R.id.editText).setText(value)
        findViewById<View>(R.id.confirm).performClick()
    }

    /**
     * Counts "BindSuccess" logs under "PUSH". times lets a test wait for a later bind.
     */
    private fun bound(times: Int = 1) = waitUntil { ShadowLog.getLogsForTag("PUSH").count { it.msg == "BindSuccess" } >= times }

    /**
     * Only the rows currently laid out; an empty list when the RecyclerView is absent.
     */
    private fun rows(a: Activity, id: Int) = a.findViewById<RecyclerView>(id)?.let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } } ?: emptyList()

    private fun cards(tb: Activity) = rows(tb, R.id.recyclerView).map { it.findViewById<TextView>(R.id.nameTx).text.toString() }

    /**
     * Each bubble as its view type and text, in list order.
     */
    private fun bubbles(chat: Activity) = chat.findViewById<RecyclerView>(R.id.recycler_view).let { rv ->
        rows(chat, R.id.recycler_view).map { rv.getChildViewHolder(it).itemViewType to it.findViewById<TextView>(R.id.tv_content).text.toString() }
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * A touch at (0, 0) with zero times, sent straight to v.
     */
    private fun touch(v: View, action: Int) = v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0f, 0f, 0))

    @Test
    fun entryFromInteractivityTabConnectsPushAndShowsCreate() {
        loginNewUser()
        val main = open(MainActivity::class.java)
        main.findViewById<RadioButton>(R.id.rbInteractivity).performClick()
        // The entry is clickable only once the Interactivity content is shown.
        waitFor { main.findViewById<View>(R.id.viewTb)?.takeIf { it.isShown } }.performClick()
        val tb = openNext(main) as TbActivity
        tb.shown<TbCreateFragment>()
        bound()
        assertEquals(View.GONE, tb.findViewById<View>(R.id.errorLayout).visibility)
    }

    @Test
    fun offlineShowsErrorLayoutAndRetryLoadsTheScreenOnce() {
        loginNewUser()
        // With no active network the screen starts offline.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // Only created, so the error layout can be checked before the screen starts.
        val c = Robolectric.buildActivity(TbActivity::class.java).also { opened += it }.create()
        val tb = c.get()
        assertEquals(View.VISIBLE, tb.findViewById<View>(R.id.errorLayout).visibility)
        tb.findViewById<View>(R.id.retryTx).performClick()   // a second check, while the first is on its way
        c.start().resume().visible()
        tb.shown<TbCreateFragment>()
        // About one second of real time, idling the main looper each round, so answers from other
        // threads are handled.
        repeat(25) { Thread.sleep(40); shadowOf(Looper.getMainLooper()).idle() }   // both answers handled
        assertEquals(View.GONE, tb.findViewById<View>(R.id.errorLayout).visibility)
        // Exactly two fragments after both answers, so the second check did not load the screen a
        // second time.
        assertEquals(2, tb.supportFragmentManager.fragments.size)
    }

    @Test
    fun createGroupThenJoinItByNumber() {
        val owner = loginNewUser()
        var tb = open(TbActivity::class.java)
        var create = tb.shown<TbCreateFragment>()
        tb.findViewById<View>(R.id.createBtn).performClick()
        refuseEmptyThenSend(create, "请输入群组名称", "周末亲子团")
        tb.shown<TbFriendListFragment>()
        waitUntil { text(tb, R.id.groupName) == "周末亲子团" }
        // The new group's number is stored in UserInfo.group_id.
        val number = UserInfo.group_id
        assertEquals("群组号:$number", text(tb, R.id.groupId))
        assertEquals(owner.nickname, text(tb, R.id.nameTx))
        assertEquals("ID:${owner.uid}", text(tb, R.id.idTx))
        // The owner appears in the header, not among the member cards.
        assertEquals(emptyList<String>(), cards(tb))
        // Closing before the next login keeps the first user's screen from staying open.
        closeAll()

        loginNewUser()   // another visitor joins by the number
        tb = open(TbActivity::class.java)
        create = tb.shown()
        tb.findViewById<View>(R.id.addBtn).performClick()
        niceDialog(create).run {   // pasted text that is no number is refused; the dialog stays open
            findViewById<EditText>(R.id.editText).setText("12ab")
            findViewById<View>(R.id.confirm).performClick()
            findViewById<EditText>(R.id.editText).setText("")
        }
        // Non-numeric text gets the same refusal as empty text.
        waitToast("请输入群组ID")
        refuseEmptyThenSend(create, "请输入群组ID", "$number")
        tb.shown<TbFriendListFragment>()
        waitUntil { cards(tb) == listOf(owner.nickname) }
        assertEquals("周末亲子团", text(tb, R.id.groupName))
        // Joining stores the same group number for the second user.
        assertEquals(number, UserInfo.group_id)
    }

    @Test
    fun leaveGroupThenJoinAnotherShowsOnlyTheNewMembers() {
        loginNewUser()
        val b = companion()
        // The user joins the first group through the API before the screen opens, so it opens on
        // the member list.
        api.joinGroup(UserInfo.uid, group(b.uid, "一号团")).blockingFirst()
        val c = companion()
        val second = group(c.uid, "二号团")
        val tb = open(TbActivity::class.java)
        val list = tb.shown<TbFriendListFragment>()
        waitUntil { cards(tb) == listOf(b.nickname) }
        tb.findViewById<View>(R.id.exitBtn).performClick()
        niceDialog(list).findViewById<View>(R.id.confirm).performClick()
        val create = tb.shown<TbCreateFragment>()
        // Leaving sets group_id to -1.
        assertEquals(-1, UserInfo.group_id)

        tb.findViewById<View>(R.id.addBtn).performClick()
        niceDialog(create).run {
            findViewById<EditText>(R.id.editText).setText("$second")
            findViewById<View>(R.id.confirm).performClick()
        }
        tb.shown<TbFriendListFragment>()
        waitUntil { text(tb, R.id.groupName) == "二号团" }
        assertEquals(listOf(c.nickname), cards(tb))
    }

    @Test
    fun chatWithCompanionTextVoiceAndLivePushes() {
        loginNewUser()
        val me = UserInfo.uid
        val b = companion()
        api.joinGroup(me, group(b.uid, "博物馆一日游")).blockingFirst()
        // This message is sent before the chat opens and must show as history.
        api.sendContent("${b.uid}", "$me", "你好").blockingFirst()
        val tb = open(TbActivity::class.java)
        bound()
        waitUntil { cards(tb) == listOf(b.nickname) }
        rows(tb, R.id.recyclerView)[0].findViewById<View>(R.id.msgIv).performClick()
        val chat = openNext(tb) as ChatRoomActivity
        assertEquals(b.nickname, text(chat, R.id.tvTitle))
        waitUntil { bubbles(chat) == listOf(ChatContentItem.FORM_FRIEND to "你好") }

        val edit = chat.findViewById<EditText>(R.id.edt_chat_content)
        // Whitespace-only text is refused with a toast.
        edit.setText("  ")
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND)
        waitToast("不能发送空消息")
        edit.setText("到了吗")
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND)
        waitUntil { bubbles(chat).last() == ChatContentItem.FROM_ME to "到了吗" }
        // A sent message clears the input.
        assertEquals("", edit.text.toString())

        val talk = chat.findViewById<View>(R.id.audioBtn)
        touch(talk, MotionEvent.ACTION_DOWN)
        // Pressing the talk button shows a recording dialog, and releasing it hides the dialog.
        val recording = ShadowDialog.getLatestDialog()
        assertTrue(recording.isShowing)
        touch(talk, MotionEvent.ACTION_UP)
        assertFalse(recording.isShowing)
        waitUntil { bubbles(chat).last().first == ChatContentItem.FROM_ME_AUDIO }
        // a second press answers at once (no pause on the UI thread); a press that is cancelled
        // (a parent takes the gesture over) ends the recording and its dialog
        val pressed = System.nanoTime()
        touch(talk, MotionEvent.ACTION_DOWN)
        // 300_000_000 ns is 0.3 s.
        assertTrue(System.nanoTime() - pressed < 300_000_000)
        assertTrue(recording.isShowing)
        touch(talk, MotionEvent.ACTION_CANCEL)
        assertFalse(recording.isShowing)

        // A message sent while the chat is open must arrive live.
        api.sendContent("${b.uid}", "$me", "我在门口").blockingFirst()
        waitUntil { bubbles(chat).last() == ChatContentItem.FORM_FRIEND to "我在门口" }
        fun part(s: String) = RequestBody.create(MediaType.parse("text/plain"), s)
        // The companion uploads 64 zero bytes as audio. The bubble shows the returned
        // audio_duration.
        val voice = api.uploadAudio(part("${b.uid}"), part("$me"), RequestBody.create(MediaType.parse("audio/mpeg"), ByteArray(64)))
                .blockingFirst().datas
        waitUntil { bubbles(chat).last() == ChatContentItem.FORM_FRIEND_AUDIO to voice.audio_duration }

        val source = DataSource.toDataSource(voice.send_content)
        // Registers a 1000 ms media entry for the voice URL so ShadowMediaPlayer can play it, and
        // captures the player that is created.
        ShadowMediaPlayer.addMediaInfo(source, ShadowMediaPlayer.MediaInfo(1000, 0))
        var player: ShadowMediaPlayer? = null
        ShadowMediaPlayer.setCreateListener { _, shadow -> player = shadow }
        rows(chat, R.id.recycler_view).last().performClick()
        // Tapping the voice bubble must start a player on that data source.
        waitUntil { player?.state == ShadowMediaPlayer.State.STARTED }
        assertEquals(source, player!!.dataSource)
    }

    @Test
    fun membersChangePushReloadsTheList() {
        loginNewUser()
        // The user owns the group, so the screen opens on the member list.
        val number = group(UserInfo.uid, "亲子团")
        val tb = open(TbActivity::class.java)
        tb.shown<TbFriendListFragment>()
        waitUntil { text(tb, R.id.groupName) == "亲子团" }
        // Bound before the companion joins, so the membership push is not missed.
        bound()
        val b = companion()
        // Joining and then quitting through the API must reload the list each time.
        api.joinGroup(b.uid, number).blockingFirst()
        waitUntil { cards(tb) == listOf(b.nickname) }
        api.quitGroup(b.uid, number).blockingFirst()
        waitUntil { cards(tb).isEmpty() }
    }
}
