/*
 * Runs a one-to-one chat screen with the friend named in the launching intent, showing text and
 * voice messages in a RecyclerView backed by one adapter. The history request fills the list on
 * start, and messages sent by this user are appended only after HttpManager reports success.
 * Holding the audio button records to a temp file with HDAudioRecorder and uploads that file on
 * release. Friend messages arrive as PushEvents over EventBus between the registration in initArgs
 * and the unregistration in onDestroy.
 */
package com.calvonex.smart.nhbwg.m.ui.ac

import android.Manifest
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.github.florent37.runtimepermission.kotlin.askPermission
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.adapter.ChatContentListAdapter
import com.calvonex.smart.nhbwg.m.base.BaseActivity
import com.calvonex.smart.nhbwg.m.bean.ChatContentItem
import com.calvonex.smart.nhbwg.m.bean.PushEvent
import com.calvonex.smart.nhbwg.m.bean.TBAudioResult
import com.calvonex.smart.nhbwg.m.bean.TBHistroy
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber
import com.calvonex.smart.nhbwg.m.recorder.AudioMgr
import com.calvonex.smart.nhbwg.m.recorder.AuditRecorderConfiguration
import com.calvonex.smart.nhbwg.m.recorder.HDAudioRecorder
import com.calvonex.smart.nhbwg.m.tool.SoftKeyboardStateHelper
import com.calvonex.smart.nhbwg.m.tool.UserInfo
import com.calvonex.smart.nhbwg.m.widget.RecorderDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.toast
import java.io.File

class ChatRoomActivity : BaseActivity() {
    companion object {
        /**
         * Keys for the intent extras read lazily below; each value is read once, on first use of
         * its property.
         */
        val FRIEND_UID = "WebActivity.FRIEND_UID"
        val FRIEND_NAME = "WebActivity.FRIEND_NAME"
        val AVATAR_FRIEND = "WebActivity.AVATAR_FRIEND"
    }

    private val friend_uid by lazy { intent.getStringExtra(FRIEND_UID) }
    private val friend_name by lazy { intent.getStringExtra(FRIEND_NAME) }
    private val avatar_friend by lazy { intent.getStringExtra(AVATAR_FRIEND) }
    /**
     * Created on first use and then bound in initData; the friend's avatar string goes to the
     * adapter with every item.
     */
    private val adapter by lazy { ChatContentListAdapter(ArrayList(), avatar_friend) }
    /**
     * Replaced on every press of the audio button and read again by uploadAudio, so it always
     * holds the most recent recording.
     */
    private var audioFile: File? = null//录音缓存文件

    private lateinit var recordDialog: RecorderDialog

    override fun getLayoutId(): Int = R.layout.activity_chat_room

    override fun initArgs() {
        super.initArgs()
        EventBus.getDefault().register(this)
        recordDialog = RecorderDialog(this)
        // Asks for microphone access up front with an empty callback, so recording starts whether
        // or not the request was granted.
        askPermission(Manifest.permission.RECORD_AUDIO) {
        }
    }

    override fun initData() {
        findViewById<TextView>(R.id.tvTitle).text = friend_name
        findViewById<ImageView>(R.id.ivLeft).setImageResource(R.drawable.ic_arrow_back_black_24dp)
        findViewById<ImageView>(R.id.ivLeft).setOnClickListener {
            finish()
        }

        val manager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = manager
        // Binding to the RecyclerView lets the adapter show the empty layout set next until data
        // arrives.
        adapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.recycler_view))
        adapter.setEmptyView(R.layout.layout_empty)

        findViewById<EditText>(R.id.edt_chat_content)
            .run {
                this.setOnEditorActionListener { v, actionId, event ->
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        // Reads the field again instead of using the listener's view argument;
                        // blank text such as "   " only shows a toast and sends nothing.
                        val content = this@ChatRoomActivity.findViewById<EditText>(R.id.edt_chat_content).text.toString()
                        if (content.isBlank()) {
                            toast("不能发送空消息")
                        } else
                            sendContent(this@ChatRoomActivity.findViewById<EditText>(R.id.edt_chat_content).text.toString())
                    }
                    // Returning false leaves the editor action unconsumed by this listener.
                    false
                }
            }


        SoftKeyboardStateHelper(findViewById(R.id.root)).addSoftKeyboardStateListener(object : SoftKeyboardStateHelper.SoftKeyboardStateListener {
            override fun onSoftKeyboardOpened(keyboardHeightInPx: Int) {
                // Keeps the newest message visible when the keyboard shrinks the visible area.
                findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(adapter.data.size - 1)
            }

            override fun onSoftKeyboardClosed() {
            }
        })

        findViewById<ImageView>(R.id.audioBtn).setOnTouchListener(View.OnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    recordDialog.showDialog(this@ChatRoomActivity, false, null)
                    // Creates a file in the default temp directory, named with the "record_"
                    // prefix and ".mp3" suffix.
                    audioFile = File.createTempFile("record_", ".mp3")

                    val configuration = AuditRecorderConfiguration.Builder()
                        .recorderListener(listener)
                        .handler(handler)
                        .uncompressed(true)
                        .builder()

                    // A new recorder is built for each press, so nothing from the previous
                    // recording is reused.
                    recorder = HDAudioRecorder(configuration)
                    recorder!!.setOutputFile(audioFile!!.absolutePath)

                    recorder!!.prepare()
                    recorder!!.start()
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    recordDialog.hideDialog()
                    try {
                        // A failing release is only logged, and on ACTION_UP the upload of audioFile
                        // still runs afterwards.
                        recorder!!.release()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    if (Log.isLoggable(loggerTag, Log.INFO)) {
                        Log.i(loggerTag, audioFile!!.absolutePath)
                    }

                    // ACTION_CANCEL stops the recording the same way but discards it by skipping
                    // the upload.
                    if (event.action == MotionEvent.ACTION_UP) uploadAudio()
                }
            }
            // Returning true consumes ACTION_DOWN, so the same listener also receives the matching
            // ACTION_UP that stops and uploads the recording, or the ACTION_CANCEL that stops it.
            return@OnTouchListener true
        })

        // Loads history after the adapter is bound, so the result can be shown at once.
        getChatHistory()
    }

    private var recorder: HDAudioRecorder? = null
    /**
     * Created when the activity is constructed, so it posts to the looper of that thread; the
     * recorder configuration receives it together with the listener.
     */
    internal var handler: Handler = Handler()

    internal var listener: HDAudioRecorder.RecorderListener = object : HDAudioRecorder.RecorderListener {

        /**
         * {@inheritDoc}
         */
        override fun recordFailed(errorCode: Int) {
            // An error code of 0 shows the recording-failed toast; any other code shows the
            // unknown-error toast.
            if (errorCode == 0) {
                //show message that audio recording is failed
                Toast.makeText(this@ChatRoomActivity, "录音失败", Toast.LENGTH_SHORT).show()
            } else {
                //show message of unknown error
                Toast.makeText(this@ChatRoomActivity, "未知错误", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun sendContent(content: String) {
        val subscribe =
            object : OnResultCallBack<String> {
                override fun onSuccess(t: String) {
                    // The bubble is added and the input cleared only after the server accepts the
                    // message; on error the typed text stays in the field.
                    addMessageFromMe(content)
                }

                override fun onError(code: Int, errorMsg: String) {
                    toast(errorMsg)
                }
            }


        HttpManager.sendContent(HttpSubscriber(subscribe, lifecycle), UserInfo.uid.toString(), friend_uid, content)
    }

    private fun getChatHistory() {
        val subscribe =
            object : OnResultCallBack<TBHistroy> {
                override fun onSuccess(t: TBHistroy) {

                    if (t.chat_record.isNotEmpty()) {
                        // Reverses the returned record order before replacing the list, so the
                        // first record in the response ends up at the bottom; an empty result
                        // leaves the list and its empty view untouched.
                        adapter.setNewData(t.chat_record.reversed().toMutableList())
                        findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(adapter.data.size - 1)
                    }
                }

                override fun onError(code: Int, errorMsg: String) {
                    toast(errorMsg)
                }
            }


        // Sends the current user id, the friend id and two zeros as the last two request
        // arguments.
        HttpManager.getChatHistory(HttpSubscriber(subscribe, lifecycle), UserInfo.uid.toString(), friend_uid, 0, 0)
    }

    /**
     * Clears the input, then appends a text item with the constants this class uses for its own
     * text messages and a duration of "0".
     */
    fun addMessageFromMe(msg: String) {
        findViewById<EditText>(R.id.edt_chat_content).setText(null)
        addData(ChatContentItem(ChatContentItem.FROM_ME, 1, 1, msg, "0"))
    }

    fun addMessageFromMeAudio(url: String, duration: String) {
        addData(ChatContentItem(ChatContentItem.FROM_ME_AUDIO, 1, 2, url, duration))
    }

    fun addMessageFromFriend(msg: String) {
        addData(ChatContentItem(ChatContentItem.FORM_FRIEND, 2, 1, msg, "0"))
    }

    fun addMessageFromFriendAudio(url: String, duration: String) {
        addData(ChatContentItem(ChatContentItem.FORM_FRIEND_AUDIO, 2, 2, url, duration))
    }

    /**
     * Every path that adds a message goes through here, so each new item is scrolled into view.
     */
    private fun addData(bean: ChatContentItem) {
        adapter.addData(bean)
        findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(adapter.data.size - 1)
    }

    /**
     * Synchronized on the activity instance, so two calls cannot overlap while the request is
     * being built; the file sent is whatever audioFile holds at that moment.
     */
    @Synchronized
    private fun uploadAudio() {
        val subscribe =
            object : OnResultCallBack<TBAudioResult> {
                override fun onSuccess(t: TBAudioResult) {
                    // Shows the URL and duration returned by the server, not the local file.
                    addMessageFromMeAudio(t.send_content, t.audio_duration)
                }

                override fun onError(code: Int, errorMsg: String) {
                    toast(errorMsg)
                }
            }


        HttpManager.uploadAudio(HttpSubscriber(subscribe, lifecycle), UserInfo.uid.toString(), friend_uid, audioFile!!)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: PushEvent) {
        when (event.type) {
            1 -> addMessageFromFriend(event.content)
            2 -> {
                // Audio content is split on "#": for example "u#7" gives the URL "u" and the
                // duration "7".
                event.content.split("#").let { addMessageFromFriendAudio(it[0], it[1]) }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the EventBus registration from initArgs and stops any voice clip still playing.
        EventBus.getDefault().unregister(this)
        AudioMgr.stopPlayVoice()
    }
}
