/*
 * Shows one exhibit's details in a paged view and plays its audio through a shared player. It also
 * offers likes, sharing, comments, location and a suggestion from the nearest beacon. Callers set
 * the companion-object fields (source type, current id, list position, play flag, list) before
 * opening the screen. initArgs reads them, initData loads the first exhibit, and onDestroy resets
 * them to -1. Every exhibit change goes through requestData, which fetches the like state and the
 * details and then rebuilds the pager. The screen is the player's callback, so playback progress
 * drives the ring countdown, and a beacon listener, so a newly heard beacon number loads a
 * suggested exhibit into the round image.
 */
package com.calvonex.smart.nhbwg.m.ui.ac.exhibitionhall

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.Drawable
import android.support.v4.view.ViewPager
import android.view.KeyEvent
import android.view.View

import com.bumptech.glide.Glide
import com.github.florent37.runtimepermission.kotlin.askPermission
import com.calvonex.library.ble.BleManager
import com.calvonex.library.ble.observer.BleObserver
import com.calvonex.library.ble.observer.OnBleChangeListener
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.adapter.ExhibitViewPageAdapter
import com.calvonex.smart.nhbwg.m.base.BASE_URL_HTML
import com.calvonex.smart.nhbwg.m.base.BASE_URL_IMAGE
import com.calvonex.smart.nhbwg.m.base.BaseActivity
import com.calvonex.smart.nhbwg.m.bean.BleExhibit
import com.calvonex.smart.nhbwg.m.bean.ExhibitInfo
import com.calvonex.smart.nhbwg.m.bean.ExhibitListBean
import com.calvonex.smart.nhbwg.m.bean.LikeBean
import com.calvonex.smart.nhbwg.m.factory.MyDefaultCalculateFactory
import com.calvonex.smart.nhbwg.m.factory.MyDefaultConfigFactory
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber
import com.calvonex.smart.nhbwg.m.tool.OkPlayerManagerJ
import com.calvonex.smart.nhbwg.m.ui.ac.CommentActivity
import com.calvonex.smart.nhbwg.m.ui.ac.LocationActivity
import com.calvonex.smart.nhbwg.m.ui.fragment.exhibitionhall.ShareFragment
import com.jaeger.library.StatusBarUtil
import com.skybeacon.sdk.locate.SKYBeacon

import kotlinx.android.synthetic.main.activity_exhibitl_detail.*

import org.jetbrains.anko.info
import org.jetbrains.anko.toast

/**
 * Receives player events through OkPlayerState and beacon events through OnBleChangeListener; both
 * registrations are made in initArgs and initListeners and removed in onDestroy.
 */
class ExhibitiDetailActivity : BaseActivity(), OkPlayerManagerJ.OkPlayerState, OnBleChangeListener {

    /** 当前讲解内容 */
    var mCurrentId = -1
    /** 当前讲解内容的列表下标 */
    var mCurrentId_list_position = -1
    /** 当前讲解内容是否播放状态 */
    var mCurrentId_Is_Play = -1
    /**列表*/
    private var mExhibitList: MutableList<ExhibitListBean> = mutableListOf()

    /**
     * Replaced with a new adapter on every successful details response.
     */
    lateinit var adapter: ExhibitViewPageAdapter
    /**当前讲解内容数据 */
    lateinit var mExhibitInfo: ExhibitInfo


    /**
     * Reads the companion hand-off before any request is sent. The player callback is set first so
     * that progress from audio already playing reaches this screen's ring.
     */
    override fun initArgs() {
        super.initArgs()

        StatusBarUtil.setTranslucentForImageView(this, 0, null)

        OkPlayerManagerJ.getInstance(applicationContext)
                .setCallBack(this)
        // Source type 1 with play flag 1 shows the ring instead of the play button. Type 2 turns
        // off previous/next. Any other type changes nothing here.
        if (EXHIBIT_FROM_TYPE == 1) {
            if (EXHIBIT_ID_CURRENT_IS_PLAY == 1) {
                ring_music.visibility = View.VISIBLE
                img_play_state.visibility = View.INVISIBLE
            }
        } else if (EXHIBIT_FROM_TYPE == 2) {
            // Disabled rather than unclickable: the click listeners set in initListeners make the
            // buttons clickable again.
            img_up.isEnabled = false
            img_down.isEnabled = false
            ring_music.visibility = View.INVISIBLE
            img_play_state.visibility = View.VISIBLE

        }


        // -1 means no hand-off: the id comes from the intent extra (0 if missing) and the list
        // position stays -1. From -1, img_down moves to position 0 and loads the first list item,
        // while img_up shows the toast and sets 0.
        if (EXHIBIT_ID_CURRENT == -1) {
            mCurrentId = intent.getIntExtra(EXHIBIT_ID, 0)
        } else {
            mCurrentId = EXHIBIT_ID_CURRENT
            mCurrentId_list_position = EXHIBIT_ID_CURRENT_LIST_POSITION
        }
        mCurrentId_Is_Play = EXHIBIT_ID_CURRENT_IS_PLAY
        // Checked again here for every source type, not just type 1.
        if (mCurrentId_Is_Play == 1) {
            ring_music.visibility = View.VISIBLE
            img_play_state.visibility = View.INVISIBLE
        }
        // Shares the same list object as the companion field, so changes to one are seen through
        // the other.
        mExhibitList = EXHIBIT_LIST

        backBtn.visibility = View.VISIBLE
        rightBtn.visibility = View.VISIBLE
        backBtn.setImageResource(R.mipmap.ic_common_back)
        backBtn.setOnClickListener { finish() }
        rightBtn.setImageResource(R.mipmap.exhibit_loc)
        // Works only once details have loaded. Every "F" is removed from the floor, so "3F" opens
        // the location screen on floor 3; what remains must parse as an Int. The exhibit goes
        // through LocationActivity's static field before open is called.
        rightBtn.setOnClickListener {
            if(::mExhibitInfo.isInitialized){
                var floorNumber = mExhibitInfo.floor.replace("F","")
                LocationActivity.mExhibitInfo = mExhibitInfo
                LocationActivity.open(this, mExhibitInfo.exhibit_id, floorNumber.toInt())
            }
        }

        // Pauses rather than stops, so the position in the audio is kept, and marks this screen as
        // not playing.
        ring_music.setOnClickListener{
            ring_music.visibility = View.INVISIBLE
            img_play_state.visibility = View.VISIBLE
            mCurrentId_Is_Play = 0
            OkPlayerManagerJ.getInstance(applicationContext)
                    .pausePlayer()
        }

    }

    override fun initListeners() {
        super.initListeners()

        // Stops the audio, steps back one list position and loads that exhibit; at position 0 it
        // only shows the toast. changeExhibit runs in both cases, so the play button comes back
        // even when no move happened.
        img_up.setOnClickListener {
            OkPlayerManagerJ.getInstance(applicationContext)
                    .stopPlayer()
            if (mExhibitList == null) {
                return@setOnClickListener
            }
            if (mExhibitList != null) {
                if (mCurrentId_list_position > 0) {
                    mCurrentId_list_position--
                    var bean = mExhibitList.get(mCurrentId_list_position)
                    requestData(bean.exhibit_id)
                } else {
                    toast("已到第一个展品")
                    mCurrentId_list_position = 0
                }
            }
            changeExhibit()
        }

        img_down.setOnClickListener {
            OkPlayerManagerJ.getInstance(applicationContext)
                    .stopPlayer()
            if (mExhibitList == null) {
                return@setOnClickListener
            }
            if (mExhibitList != null) {
                // The position is incremented before the bound check. With 5 items at position 4
                // it becomes 5, the toast shows and it is clamped back to 4. With an empty list, 0
                // becomes 1, then -1.
                mCurrentId_list_position++
                if (mCurrentId_list_position < mExhibitList.size) {
                    var bean = mExhibitList.get(mCurrentId_list_position)
                    requestData(bean.exhibit_id)
                } else {
                    toast("已到最后一个展品")
                    mCurrentId_list_position = mExhibitList.size - 1
                }
            }
            changeExhibit()
        }

        // The question and comment buttons both open CommentActivity with no extras.
        tv_question.setOnClickListener {
            val intent = Intent(this@ExhibitiDetailActivity, CommentActivity::class.java)
            startActivity(intent)
        }

        tv_comment.setOnClickListener {
            val intent = Intent(this@ExhibitiDetailActivity, CommentActivity::class.java)
            startActivity(intent)
        }
        // The share image is the exhibit's image path prefixed with BASE_URL_IMAGE.
        tv_share.setOnClickListener {
            if (!::mExhibitInfo.isInitialized) return@setOnClickListener
            ShareFragment.newInstance(mExhibitInfo.share_url, mExhibitInfo.exhibit_name, mExhibitInfo.exhibition_name,
                    BASE_URL_IMAGE + mExhibitInfo.exhibit_imgs).show(supportFragmentManager, "share")
        }
        tv_like.setOnClickListener {
            doLike()
        }

        // Audio starts only for an .mp3 address, but the visit is recorded in either case. The
        // ring replaces the play button even when nothing was started.
        img_play_state.setOnClickListener {

            // The details may not have arrived yet, or their request failed.
            if (::mExhibitInfo.isInitialized) {
                if(isMp3UrlValid(BASE_URL_HTML + mExhibitInfo.audio)) {
                    mCurrentId_Is_Play = 1
                    OkPlayerManagerJ.getInstance(applicationContext)
                        .startPlayer(mExhibitInfo)
                }

                visitExhibit()
            }

            img_play_state.visibility = View.INVISIBLE
            ring_music.visibility = View.VISIBLE

        }
        // Loads the beacon-suggested exhibit and sends -1 if no beacon lookup has succeeded yet.
        // The list position is not changed.
        cir_image_exhibit.setOnClickListener {
            requestData(mBleExhibitiD)
        }

        // Runs after the click listeners are set; onDestroy calls manager.exit, which needs this
        // call to have run first.
        initBlueManager()
    }

    /**
     * Clears the play state and the ring. Called after every previous/next tap.
     */
    private fun changeExhibit() {
        mCurrentId_Is_Play = 0
        OkPlayerManagerJ.getInstance(applicationContext)
                .stopPlayer()
        ring_music.visibility = View.INVISIBLE
        img_play_state.visibility = View.VISIBLE
    }

    override fun initData() {
        requestData(mCurrentId)
    }

    /**
     * The like state and the details are two separate requests with no order between them. A
     * failed details request changes nothing, so the previous exhibit's pages and mExhibitInfo
     * stay on screen.
     */
    private fun requestData(exhibitId: Int) {
        getIsLike(exhibitId)
        HttpManager.getExhibitInfo(HttpSubscriber(object : OnResultCallBack<ExhibitInfo> {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(t: ExhibitInfo) {
                mExhibitInfo = t
                setAdapter(t)
            }

            override fun onError(code: Int, errorMsg: String) {

            }
        }, lifecycle), exhibitId, 0, 0)
    }

    /**点赞和取消*/
    private fun doLike() {
        // Sends the current exhibit's id with 1. The label and icon follow the is_like value the
        // server returns: 1 means liked, 0 means not liked, and any other value leaves them as
        // they are.
        if (!::mExhibitInfo.isInitialized) return

        HttpManager.doLike(HttpSubscriber(object : OnResultCallBack<LikeBean> {
            override fun onSuccess(t: LikeBean) {
                if (t.is_like == 1) {
                    var drawable: Drawable = resources.getDrawable(R.mipmap.img_liked)
                    tv_like.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null)
                    tv_like.setTextColor(resources.getColor(R.color.colorAccent))
                    tv_like.text = "已点赞"

                } else if (t.is_like == 0) {
                    var drawable: Drawable = resources.getDrawable(R.mipmap.img_like)
                    tv_like.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null)
                    tv_like.setTextColor(resources.getColor(R.color.colorPrimary))
                    tv_like.text = "点赞"
                }

            }

            override fun onError(code: Int, errorMsg: String) {
                info(errorMsg)
            }
        }, lifecycle), mExhibitInfo.exhibit_id, 1)
    }

    /**
     * Maps is_like to the button exactly as doLike does. An error is only logged, so the button
     * keeps its previous look.
     */
    private fun getIsLike(exhibit_Id: Int) {
        HttpManager.isLike(HttpSubscriber(object : OnResultCallBack<LikeBean> {
            override fun onSuccess(t: LikeBean) {
                if (t.is_like == 1) {
                    var drawable: Drawable = resources.getDrawable(R.mipmap.img_liked)
                    tv_like.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null)
                    tv_like.setTextColor(resources.getColor(R.color.colorAccent))
                    tv_like.text = "已点赞"
                } else if (t.is_like == 0) {
                    var drawable: Drawable = resources.getDrawable(R.mipmap.img_like)
                    tv_like.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null)
                    tv_like.setTextColor(resources.getColor(R.color.colorPrimary))
                    tv_like.text = "点赞"
                }
            }

            override fun onError(code: Int, errorMsg: String) {
                info(errorMsg)
            }
        }, lifecycle), exhibit_Id)
    }

    /**
     * 设置展品详情页的适配器
     */
    @SuppressLint("SetTextI18n")
    fun setAdapter(info: ExhibitInfo) {

        // Every call adds one more page listener to the same pager, alongside those from earlier
        // calls.
        adapter = ExhibitViewPageAdapter(this, info)
        vp_exhibitdetail.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // Page 0 shows the beacon suggestion and hides the title; every other page does
                // the opposite.
                if (position == 0) {
                    titleTx.visibility = View.INVISIBLE
                    ble_location.visibility = View.VISIBLE
                } else {
                    titleTx.visibility = View.VISIBLE
                    ble_location.visibility = View.INVISIBLE

                }

            }
        })

        vp_exhibitdetail.adapter = adapter
        // Bound after the adapter is set, so the indicator gets the new page count.
        indicator.setViewPager(vp_exhibitdetail)

        // An exhibit without Q&A (is_have_wenda == 0) greys out and disables the question button;
        // one with Q&A shows it as the layout gives it.
        if (info.is_have_wenda == 0) {
            val drawable = resources.getDrawable(R.mipmap.exhibit_play)
            tv_question.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null)
            tv_question.setTextColor(resources.getColor(R.color.tv_grey))
            tv_question.isEnabled = false

        } else {
            tv_question.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
            tv_question.setTextColor(resources.getColor(R.color.colorPrimary))
            tv_question.isEnabled = true
        }
    }

    /**当前播放的 mp3地址是否有效 */
    private fun isMp3UrlValid(urlMp3:String):Boolean{
        // The check is case-sensitive: "x/y.mp3" passes and "x/y.MP3" fails. An address of only
        // spaces fails the blank check.
        return urlMp3.isNotEmpty() && !urlMp3.isBlank() && urlMp3.endsWith(".mp3");
    }

    /**
     * Reads mExhibitInfo, so callers must check first that it is initialized, as the play button
     * does.
     */
    private fun visitExhibit() {
        HttpManager.visitExhibit(HttpSubscriber(object : OnResultCallBack<Int> {
            override fun onSuccess(t: Int) {
                info(t)
            }

            override fun onError(code: Int, errorMsg: String) {
                info(errorMsg)
            }
        }, lifecycle), mExhibitInfo.exhibit_id)

    }


    /**
     * The ring's countdown starts from the track's total time reported by the player.
     */
    override fun startPlayer(totalTime: Int) {
        //开始倒计时的文本为播放时常
        ring_music.countdownTime = totalTime
    }

    override fun pausePlayer() {
    }

    override fun restartPlayer() {
    }

    override fun stopPlayer() {

    }

    /**
     * The duration is read from the shared player. Updates are skipped while it is 0 or less, for
     * example before a track is loaded. The same progress value sets both the ring angle and the
     * countdown start.
     */
    override fun updatePlayerProgress(progress: Int) {
        val duration = OkPlayerManagerJ.getInstance(applicationContext)
                .totalTime.toLong()
        if (duration > 0) {
            ring_music.countdownTime = duration
            ring_music.setCurrentAngle(progress.toLong())
            ring_music.startCountDownTime(progress.toLong())
        }
    }

    /**
     * Clears the companion play flag so the next opening of this screen shows the play button;
     * mCurrentId_Is_Play keeps its value.
     */
    override fun completedPlayer() {
        EXHIBIT_ID_CURRENT_IS_PLAY = 0
        ring_music.visibility = View.INVISIBLE
        img_play_state.visibility = View.VISIBLE
    }

    override fun onResume() {
        super.onResume()

    }

    /**
     * From source type 0 the list screen receives the position and play flag and the audio is not
     * stopped. Types 1 and 2 stop the audio when the screen pauses.
     */
    override fun onPause() {
        super.onPause()
        if (EXHIBIT_FROM_TYPE == 0) {
            ExhibitListActivity.Play_Music_Num = mCurrentId_list_position
            ExhibitListActivity.Play_Music_Num_IS_Play = mCurrentId_Is_Play
        } else if (EXHIBIT_FROM_TYPE == 1) {
            OkPlayerManagerJ.getInstance(applicationContext)
                    .stopPlayer()
        } else if (EXHIBIT_FROM_TYPE == 2) {
            OkPlayerManagerJ.getInstance(applicationContext)
                    .stopPlayer()
        }

    }

    /**
     * Back finishes the screen. The method returns false for every key, including back.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK ->
                finish()
        }
        return false
    }

    /**
     * Resetting the hand-off to -1 makes the next opening read its id from the intent instead of a
     * stale value.
     */
    override fun onDestroy() {
        super.onDestroy()
        EXHIBIT_ID_CURRENT = -1
        EXHIBIT_ID_CURRENT_IS_PLAY = -1
        EXHIBIT_FROM_TYPE = -1
        manager.exit()
        BleObserver.unregisterBleChangeListener(this)
        // The shared player lets go of this screen, unless another screen has taken it over since.
        if (OkPlayerManagerJ.getInstance(applicationContext).callBack === this) OkPlayerManagerJ.getInstance(applicationContext).callBack = null
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_exhibitl_detail
    }


    companion object {
        /**
         * Intent extra key for the exhibit id, read only when EXHIBIT_ID_CURRENT is -1.
         */
        const val EXHIBIT_ID = "ExhibitiDetailActivity : exhibit_id"
        /**
         * In the companion fields, -1 means not set by the caller.
         */
        var EXHIBIT_ID_CURRENT = -1
        var EXHIBIT_ID_CURRENT_LIST_POSITION = -1
        var EXHIBIT_ID_CURRENT_IS_PLAY = -1
        var EXHIBIT_LIST = mutableListOf<ExhibitListBean>()
        var EXHIBIT_FROM_TYPE = -1

    }

    /**
     *  蓝牙相关
     */
    private var preBleNumber: Int = -1

    // 蓝牙管理
    lateinit var manager: BleManager

    private var isRromBLE = false
    /**
     * Stays -1 until a beacon lookup returns at least one exhibit.
     */
    private var mBleExhibitiD = -1;

    private lateinit var mBleExhibit: BleExhibit

    override fun onBeaconsChange(beacons: MutableList<SKYBeacon>?) {
    }

    /**
     * Numbers 0 and repeats of the last number are ignored, so 12, 12, 0, 12 makes one request and
     * 12, 7, 12 makes three. preBleNumber is set before any response arrives, so a failed lookup
     * is not retried for the same number.
     */
    override fun onNumChange(num: Int, rssi: Int, dis: Double) {
        if (isDestroyed) {
            return
        }
        if (num != 0 && preBleNumber != num) {
            getBleExhibit(num)//蓝牙获取展品
            preBleNumber = num
        }
    }

    /**
     * Only the first returned exhibit is used. An empty list keeps the previous suggestion and id.
     */
    private fun getBleExhibit(bleNum: Int) {
        HttpManager.getBleExhibit(HttpSubscriber(object : OnResultCallBack<List<BleExhibit>> {
            override fun onSuccess(t: List<BleExhibit>) {
                if (t.size > 0) {
                    mBleExhibit = t.get(0)
                    mBleExhibitiD = mBleExhibit.exhibit_id
                    Glide.with(this@ExhibitiDetailActivity).load(BASE_URL_IMAGE + mBleExhibit?.exhibit_list_img).into(cir_image_exhibit)

                }
            }

            override fun onError(code: Int, errorMsg: String) {
                info(errorMsg)
            }
        }, lifecycle), bleNum)
    }

    private fun initBlueManager() {
        // The manager is built before permissions are asked for. The listener is registered only
        // after all four are granted; if any is declined, only a toast shows and no beacon updates
        // arrive.
        manager = BleManager(this, 5 * 1000,
                1000, false,
                MyDefaultConfigFactory(true),
                MyDefaultCalculateFactory(true))
        askPermission(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE) {
            //all permissions already granted or just granted
            BleObserver.registerBleChangeListener(this)
        }.onDeclined { e ->
            toast("请授予本应用权限")
        }
    }

}
