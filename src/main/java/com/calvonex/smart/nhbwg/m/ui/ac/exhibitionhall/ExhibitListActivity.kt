/*
 * Shows one exhibition's exhibits as a paged list, plays each exhibit's audio through the shared
 * OkPlayerManagerJ singleton, and opens a detail screen for a tapped row. Pages come from
 * HttpManager.getExhibitList; onSuccess either replaces or appends adapter data and advances the
 * skip offset. Playback state lives in the companion's two index fields and each row's is_play
 * flag, and is copied into ExhibitiDetailActivity statics before the detail screen opens. mAdapter
 * is lateinit and created in initListeners, so onResume, player callbacks and load results need
 * initListeners to have run first.
 */
package com.calvonex.smart.nhbwg.m.ui.ac.exhibitionhall

import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.blankj.utilcode.util.NetworkUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.adapter.ExhibitListAdapter
import com.calvonex.smart.nhbwg.m.base.BaseActivity
import com.calvonex.smart.nhbwg.m.bean.ExhibitListBean
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber
import com.calvonex.smart.nhbwg.m.tool.OkPlayerManagerJ
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.activity_exhibilist.*

import org.jetbrains.anko.info
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class ExhibitListActivity : BaseActivity(), OkPlayerManagerJ.OkPlayerState {
    override fun startPlayer(totalTime: Int) {}

    override fun updatePlayerProgress(progress: Int) {}

    /**
     * Only completion redraws the list, so row icons follow the player when audio ends on its own;
     * the other callbacks do nothing.
     */
    override fun completedPlayer() {
        mAdapter.notifyDataSetChanged()
    }

    override fun pausePlayer() {}
    override fun restartPlayer() {}

    override fun stopPlayer() {}

    override fun getLayoutId(): Int {
        return R.layout.activity_exhibilist
    }

    private lateinit var mAdapter: ExhibitListAdapter
    /**
     * Offset of the next page, advanced by the number of rows each load returns and reset to 0 on
     * pull-to-refresh.
     */
    private var mSkip: Int = 0
    private var mExhibitionId = -1
    /**
     * Replaced by the adapter's own data list after each load, so its indices match adapter
     * positions.
     */
    private var mExhibitList :MutableList<ExhibitListBean> = mutableListOf()
    private val mTake: Int = 10

    override fun initData() {
        getExhibitList(mSkip, mTake)
    }

    override fun onResume() {
        super.onResume()
        mExhibitList.toMutableList().clear()

        // Registered on every resume so completion events reach this list; onDestroy releases it
        // only while it is still this.
        OkPlayerManagerJ.getInstance(applicationContext).callBack = this
        mAdapter.notifyDataSetChanged()
    }

    override fun initArgs() {
        tvTitle.text = "展品列表"

        ivLeft.setOnClickListener { view -> finish() }

        mExhibitionId = intent.getIntExtra(ExhibitionId,1)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // 行下标只属于这张列表，关闭时清掉，下一张列表从头开始
        Play_Music_Num = -1
        Play_Music_Num_IS_Play = -1
        // 播放器单例不再持有已关闭的列表（若回调已被别的界面接管则不动）
        if (OkPlayerManagerJ.getInstance(applicationContext).callBack === this) OkPlayerManagerJ.getInstance(applicationContext).callBack = null
    }

    override fun initListeners() {
        super.initListeners()
        rv_exhibit.layoutManager = LinearLayoutManager(this)
        mAdapter = ExhibitListAdapter(R.layout.item_exhibit_list, ArrayList<ExhibitListBean>())
        mAdapter.bindToRecyclerView(rv_exhibit)
        mAdapter.setEmptyView(R.layout.layout_empty)
        // Before opening the detail screen, settles the current audio. If this row is playing (say
        // row 3, state 1), the audio goes on and 1 is passed on. If another row is playing, that
        // row is stopped, the state becomes 0, and 0 is passed on.
        mAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->

            var oldIsPlay: Int = -1

            if (Play_Music_Num == position && Play_Music_Num_IS_Play == 1) {

                mExhibitList[Play_Music_Num].is_play = 1
                mAdapter.notifyItemChanged(Play_Music_Num)

                oldIsPlay = Play_Music_Num_IS_Play

            } else if (Play_Music_Num_IS_Play == 1) {

                mExhibitList[Play_Music_Num].is_play = 0
                OkPlayerManagerJ.getInstance(applicationContext).stopPlayer()

                mAdapter.notifyItemChanged(Play_Music_Num)
                Play_Music_Num_IS_Play = 0

                oldIsPlay = Play_Music_Num_IS_Play
            }

            // The detail screen gets its exhibit and play state from these statics, so they are
            // set before startActivity.
            ExhibitiDetailActivity.EXHIBIT_ID_CURRENT = mExhibitList[position].exhibit_id
            ExhibitiDetailActivity.EXHIBIT_ID_CURRENT_LIST_POSITION = position
            ExhibitiDetailActivity.EXHIBIT_ID_CURRENT_IS_PLAY = oldIsPlay
            ExhibitiDetailActivity.EXHIBIT_FROM_TYPE = 0

            startActivity<ExhibitiDetailActivity>()

            mExhibitList[position].is_play = 0
            mAdapter.notifyItemChanged(position)

        }

        // Play-button tap. The same row toggles pause and play. Another row stops any held row and
        // starts the new one: with row 2 held and row 4 tapped, row 2 is cleared and stopped, then
        // Play_Music_Num becomes 4 and row 4 starts.
        mAdapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            if (Play_Music_Num == position) {
                // The player decides pause or play, as it does the row's icon: the row flag is
                // cleared when the detail screen opens, and the audio may go on or be paused there.
                if (OkPlayerManagerJ.getInstance(applicationContext).isPlaying) {

                    mExhibitList[Play_Music_Num].is_play = 0
                    mAdapter.notifyItemChanged(Play_Music_Num)

                    Play_Music_Num_IS_Play = 0
                    OkPlayerManagerJ.getInstance(applicationContext).pausePlayer()
                } else {

                    mExhibitList[Play_Music_Num].is_play = 1
                    Play_Music_Num_IS_Play = 1
                    mAdapter.notifyItemChanged(Play_Music_Num)
                    OkPlayerManagerJ.getInstance(applicationContext).startPlayer(mExhibitList[Play_Music_Num])
                }
            } else {

                // -1 means no row is held, so there is nothing to stop or redraw.
                if (Play_Music_Num != -1) {
                    mExhibitList[Play_Music_Num].is_play = 0
                    mAdapter.notifyItemChanged(Play_Music_Num)
                    OkPlayerManagerJ.getInstance(applicationContext).stopPlayer()
                }

                Play_Music_Num_IS_Play = 1
                Play_Music_Num = position
                mExhibitList[Play_Music_Num].is_play = 1
                mAdapter.notifyItemChanged(Play_Music_Num)
                OkPlayerManagerJ.getInstance(applicationContext).startPlayer(mExhibitList[position])
            }
        }

        rflayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                // An offset of 0 makes onSuccess replace the list rather than append to it.
                mSkip = 0
                getExhibitList(mSkip, mTake)
                refreshlayout.finishRefresh()
            }
        })

        rflayout.setOnLoadmoreListener(object : OnLoadmoreListener {
            override fun onLoadmore(refreshlayout: RefreshLayout) {
                // Requests the page that starts after the rows already loaded.
                getExhibitList(mSkip, mTake)
                refreshlayout.finishLoadmore()
            }
        })

    }

    /**
     * Picks the list or the error layout by connectivity, then sends the request either way.
     */
    fun getExhibitList(skip: Int, take: Int) {
        if (NetworkUtils.isConnected()) {
            rv_exhibit.visibility = View.VISIBLE
            errorLayout.visibility = View.GONE
        } else {
            rv_exhibit.visibility = View.GONE
            errorLayout.visibility = View.VISIBLE
        }
        HttpManager.getExhibitList(HttpSubscriber(object : OnResultCallBack<List<ExhibitListBean>> {
            override fun onError(code: Int, errorMsg: String) {
                info(errorMsg.toString())
                toast(errorMsg)
            }

            override fun onSuccess(t: List<ExhibitListBean>) {

                // A skip of 0 marks the first page or a refresh, so old rows are dropped; any
                // other skip appends.
                if (skip == 0) {
                    mAdapter.setNewData(t.toMutableList())
                } else
                    mAdapter.addData(t.toMutableList())

                // Advances by the rows actually returned. If a request for 10 at offset 10 returns
                // 7, mSkip becomes 17, and an empty page leaves it unchanged.
                mSkip += t.size
                mExhibitList = mAdapter.data
                // The detail screen receives the same list object the adapter shows.
                ExhibitiDetailActivity.EXHIBIT_LIST=  mAdapter.data
            }
        }, lifecycle), mExhibitionId, skip, take)
    }

    companion object {

        /**
         * Index of the row whose audio the shared player holds, or -1 for none. Reset when the list
         * closes.
         */
        var Play_Music_Num: Int = -1
        /**
         * 1 while the held row plays and 0 once it is paused or stopped. It starts at -1 and is
         * reset to -1 when the list closes.
         */
        var Play_Music_Num_IS_Play: Int = -1

        /**
         * Intent extra key for the exhibition id that initArgs reads.
         */
        const val ExhibitionId = "ExhibitListActivity:ExhibitionId"
    }

}
