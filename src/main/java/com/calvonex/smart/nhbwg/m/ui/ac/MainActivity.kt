/*
 * Hosts five bottom-tab fragments in one container and reports beacon numbers to the server. A
 * RadioGroup switches tabs through changeFragment, which restyles the bottom bar and shows one
 * fragment while hiding the previous one. The activity registers as a BLE listener in initArgs and
 * unregisters in onDestroy. Once location and storage permissions are granted it builds a
 * BleManager, and onNumChange uploads each new nonzero beacon number, filtered by isReplay. On
 * resume it takes over the shared player callback, so the music icon is hidden when playback
 * pauses or completes.
 */
package com.calvonex.smart.nhbwg.m.ui.ac

import android.Manifest
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.animation.LinearInterpolator

import com.bumptech.glide.Glide
import com.github.florent37.runtimepermission.kotlin.askPermission
import com.calvonex.library.ble.BleManager
import com.calvonex.library.ble.observer.BleObserver
import com.calvonex.library.ble.observer.OnBleChangeListener
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BaseActivity
import com.calvonex.smart.nhbwg.m.factory.MyDefaultCalculateFactory
import com.calvonex.smart.nhbwg.m.factory.MyDefaultConfigFactory
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber
import com.calvonex.smart.nhbwg.m.tool.OkPlayerManagerJ
import com.calvonex.smart.nhbwg.m.tool.Utils
import com.calvonex.smart.nhbwg.m.ui.fragment.InteractivityFragment
import com.calvonex.smart.nhbwg.m.ui.fragment.exhibitionhall.ExhibitionhallFragment
import com.calvonex.smart.nhbwg.m.ui.fragment.map.MapFragment
import com.calvonex.smart.nhbwg.m.ui.fragment.mine.MineFragment
import com.calvonex.smart.nhbwg.m.ui.fragment.service.ServiceFragment
import com.jaeger.library.StatusBarUtil
import com.skybeacon.sdk.locate.SKYBeacon

import kotlinx.android.synthetic.main.activity_main.*

import me.yokeyword.fragmentation.SupportFragment

class MainActivity : BaseActivity(), OnBleChangeListener, OkPlayerManagerJ.OkPlayerState {
    companion object {
    }

    /**
     * 主界面对应的Fragment
     */
    private val mFragments = arrayOfNulls<SupportFragment>(5)

    /**
     * These indices must follow the argument order passed to loadMultipleRootFragment, so index 0
     * is the fragment shown first.
     */
    private val FIRST = 0
    private val SECOND = 1
    private val THIRD = 2
    private val FOURTH = 3
    private val FIFTH = 4

    /**
     * nowPosition is the visible tab and prePosition is the tab hidden by the last switch. Both
     * start at 0 because FIRST is the tab loaded as shown.
     */
    private var nowPosition = 0
    private var prePosition = 0

    /**
     * 蓝牙管理器
     */
    private var manager: BleManager? = null

    override fun initArgs() {
        //注册蓝牙监听
        BleObserver.registerBleChangeListener(this)
        //处理状态栏（沉浸式）
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
    }

    override fun initFragment(savedInstanceState: Bundle?) {
        /**
         * 初始化fragment,如果bundle不为空就是在内存重启的时候，那么通过FragmentSupport提供的查找指定fragment的方法findFragment
         * 获得旧的fragment对象
         */
        if (savedInstanceState == null) {
            // On a fresh start, all five fragments are created and added to fl_all at once, with
            // FIRST visible.
            mFragments[FIRST] = ExhibitionhallFragment.newInstance()
            mFragments[SECOND] = MapFragment.newInstance()
            mFragments[THIRD] = ServiceFragment.newInstance()
            mFragments[FOURTH] = InteractivityFragment.newInstance()
            mFragments[FIFTH] = MineFragment.newInstance()

            loadMultipleRootFragment(R.id.fl_all, FIRST,
                    mFragments[FIRST],
                    mFragments[SECOND],
                    mFragments[THIRD],
                    mFragments[FOURTH],
                    mFragments[FIFTH]
            )
        } else {
            // 通过FragmentSupport/SupportFragment提供的查找已有的fragment
            mFragments[FIRST] = findFragment(ExhibitionhallFragment::class.java)
            // On restore the existing instances are looked up by class, which avoids adding a
            // second copy of each fragment.
            mFragments[SECOND] = findFragment(MapFragment::class.java)
            mFragments[THIRD] = findFragment(ServiceFragment::class.java)
            mFragments[FOURTH] = findFragment(InteractivityFragment::class.java)
            mFragments[FIFTH] = findFragment(MineFragment::class.java)
        }
    }


    override fun initListeners() {
        Glide.with(this).load(R.drawable.music_gif2).into(ivMusic)

        /**
         * 底部导航按钮点击监听
         */
        rgBottom.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbExhibits -> changeFragment(FIRST)
                R.id.rbMap -> changeFragment(SECOND)
                R.id.rbService -> changeFragment(THIRD)
                R.id.rbInteractivity -> changeFragment(FOURTH)
                R.id.rbMine -> changeFragment(FIFTH)
            }
        }
    }

    /**
     * -1 means no number has been uploaded yet, so the first nonzero number always passes
     * isReplay.
     */
    private var lastNum = -1

    /**
     * 转换底部选中fragment
     */
    private fun changeFragment(position: Int) {
        // Exhibits and Mine get a flat color bar with music_gif2. The other three tabs get the
        // image background, top padding and music_gif.
        if (position == FIRST || position == FIFTH) {
            setBottomBG(0)
        } else {
            setBottomBG(1)
        }

        // Re-selecting the current tab still reapplies the background but skips the fragment swap.
        // For example, going from 0 to 2 sets prePosition=0 and nowPosition=2, then shows
        // mFragments[2] and hides mFragments[0].
        if (nowPosition != position) {
            prePosition = nowPosition
            nowPosition = position
            showHideFragment(mFragments[nowPosition], mFragments[prePosition])
        }
    }

    /**
     * 右侧按钮在img1与img2之间交替切换的动画
     */
    private fun animPlay(): ValueAnimator {
        // The integer runs from 0 to 2 every 800 ms and repeats. Even values show img1 and odd
        // values show img2, so the button alternates between the two images.
        val anim = ObjectAnimator.ofInt(0, 2)
        anim.duration = 800
        anim.repeatCount = 1073741823
        anim.interpolator = LinearInterpolator()
        anim.addUpdateListener {
            if ((it.animatedValue as Int) % 2 == 0) {
                // Comparing with the current drawable avoids resetting the same image on every
                // animation frame.
                if (rightBtn.drawable != img1) {
                    rightBtn.setImageDrawable(img1)
                }
            } else {
                if (rightBtn.drawable != img2) {
                    rightBtn.setImageDrawable(img2)
                }
            }
        }
        return anim
    }

    /**
     * 处理底部RadioGroup背景
     */
    private fun setBottomBG(type: Int) {
        if (type == 1) {
            rgBottom.setBackgroundResource(R.mipmap.bg_main_bottom)
            rgBottom.setPadding(0, Utils.px2dip(this, 40f), 0, 0)
            Glide.with(this)
                    .load(R.drawable.music_gif)
                    .into(ivMusic)



        } else {
            rgBottom.setBackgroundColor(resources.getColor(R.color.bg_color_menu))
            Glide.with(this)
                    .load(R.drawable.music_gif2)
                    .into(ivMusic)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_main

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    override fun onPause() {
        super.onPause()

    }

    override fun initData() {
        //申请权限，授权后初始化蓝牙管理器
        askPermission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE) {
            // The manager is built only inside the grant callback, so manager stays null until the
            // permissions are accepted. The timing arguments are in milliseconds.
            manager = BleManager(this, 5000, 1000, false, MyDefaultConfigFactory(true), MyDefaultCalculateFactory(true))
        }

    }

    override fun startPlayer(totalTime: Int) {

    }

    override fun updatePlayerProgress(progress: Int) {

    }

    /**
     * Only pause and completion hide the music icon; the other player callbacks leave the UI
     * unchanged.
     */
    override fun pausePlayer() {
        ivMusic.visibility = View.GONE
    }

    override fun stopPlayer() {
    }

    override fun restartPlayer() {
    }

    override fun completedPlayer() {
        ivMusic.visibility = View.GONE
    }

    override fun onBeaconsChange(beacons: MutableList<SKYBeacon>?) {
    }

    lateinit var img1: Drawable
    lateinit var img2: Drawable

    override fun onNumChange(num: Int, rssi: Int, dis: Double) {


        // Only a change to a new nonzero number uploads. For example, the sequence 3, 3, 0, 3, 5
        // uploads 3 and then 5: the 0 is rejected without touching lastNum, so the later 3 still
        // counts as a repeat.
        if (isReplay(num)){
           //服务器记录触发
            HttpManager.uploadPosition((HttpSubscriber(object : OnResultCallBack<String> {
                override fun onSuccess(t: String) {

                }

                override fun onError(code: Int, errorMsg: String) {
                    val tag = loggerTag
                    if (Log.isLoggable(tag, Log.ERROR)) {
                        Log.e(tag, errorMsg)
                    }
                }

            }, lifecycle)),num)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key hands RESULT_OK to the caller before closing this screen.
            setResult(Activity.RESULT_OK, Intent())
            finish()
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        // 回到首页时接管播放器回调，讲解暂停或结束时隐藏音乐图标
        OkPlayerManagerJ.getInstance(this).callBack = this
        // Visibility here reflects only the state at resume; later pauses or completion hide the
        // icon through the callbacks above.
        if (OkPlayerManagerJ.getInstance(this).isPlaying) {
            ivMusic.visibility = View.VISIBLE
            ivMusic.setOnClickListener {
            }
        } else {
            ivMusic.visibility = View.GONE
        }
    }

    /**
     * 编号为0或与上次检测到的编号相同时返回false，不触发网络请求；
     * 否则记录该编号并返回true，触发网络请求
     * @param num Int
     * @return Boolean
     */
    private fun isReplay(num: Int): Boolean {
        if (num==0||num==lastNum){
            return false
        }else{
            lastNum = num
            return true
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        //取消注册
        BleObserver.unregisterBleChangeListener(this)
    }
}
