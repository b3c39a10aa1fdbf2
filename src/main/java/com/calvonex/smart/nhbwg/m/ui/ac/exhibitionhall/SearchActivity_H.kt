/*
 * Search screen for exhibits: a three-column grid of hot exhibits is fetched at start, and keyword
 * search fills a result list, with va_search switching which one is shown. Tapping a hot or result
 * row writes the chosen exhibit into static fields on ExhibitiDetailActivity and then opens it. A
 * child click inside a result row toggles audio on the shared OkPlayerManagerJ instance. The
 * playing row is tracked in mCurrentSearchID and mCurrentSearchID_IS_Play, and mirrored into each
 * bean's is_play so the adapter can redraw it.
 */
package com.calvonex.smart.nhbwg.m.ui.ac.exhibitionhall

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import com.chad.library.adapter.base.BaseQuickAdapter
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.adapter.ExhibitListAdapter
import com.calvonex.smart.nhbwg.m.adapter.HotExhibitAdapter
import com.calvonex.smart.nhbwg.m.base.BaseActivity
import com.calvonex.smart.nhbwg.m.bean.ExhibitListBean
import com.calvonex.smart.nhbwg.m.bean.HotExhibit
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber
import com.calvonex.smart.nhbwg.m.tool.OkPlayerManagerJ
import kotlinx.android.synthetic.main.activity_exhibitl_search.*
import org.jetbrains.anko.info
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class SearchActivity_H : BaseActivity(), OkPlayerManagerJ.OkPlayerState {

    /**
     * Child indices of va_search: 1 shows the search list, 0 shows the hot exhibits.
     */
    private val typeInput = 1
    private var typeHot = 0

    private var mCurrentHotID = -1//当前热门展品 id
    /**
     * Index into mSearchExhibitList, -1 when no row is selected; reset whenever new results arrive
     * or the text changes.
     */
    private var mCurrentSearchID = -1//搜索展览 数组索引
    private var mCurrentSearchID_IS_Play = -1//音频播放状态 -1 0 1 (没有 关闭 播放)

    private var mGoToType = -1
    private lateinit var mHotAdapter: HotExhibitAdapter
    private var mHotExhibitList: List<HotExhibit> = ArrayList()

    lateinit var mSearchAdapter: ExhibitListAdapter
    var mSearchExhibitList: List<ExhibitListBean> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.activity_exhibitl_search
    }

    override fun initArgs() {
        super.initArgs()
        rv_hot_exhibit.layoutManager = GridLayoutManager(this, 3)

        mHotAdapter =
                HotExhibitAdapter(R.layout.item_hot_exhibit, ArrayList())
        mHotAdapter.bindToRecyclerView(rv_hot_exhibit)
        mHotAdapter.setEmptyView(R.layout.layout_search_empty)

        //热门展览 item点击事件
        mHotAdapter.setOnItemClickListener { adapter, view, position ->
            mHotExhibitList?.run {
                mCurrentHotID = mHotExhibitList[position].exhibit_id
                mGoToType = 2
                // The detail screen reads its input from these static fields, so they must be set
                // before startActivity.
                ExhibitiDetailActivity.EXHIBIT_ID_CURRENT = mCurrentHotID
                ExhibitiDetailActivity.EXHIBIT_ID_CURRENT_IS_PLAY = 0
                ExhibitiDetailActivity.EXHIBIT_FROM_TYPE = 2//展品id来自 搜索界面热门展品
                OkPlayerManagerJ.getInstance(applicationContext).stopPlayer()
                startActivity<ExhibitiDetailActivity>()
            }
        }
        // Registers this screen for player events; every callback below is empty, so row state
        // changes only on taps.
        OkPlayerManagerJ.getInstance(applicationContext)
            .setCallBack(this)
    }

    override fun initData() {
        getHotExhibit()
    }

    override fun initListeners() {
        super.initListeners()
        ivLeft.setOnClickListener { finish() }

        delete.setOnClickListener {
            // setText fires afterTextChanged, which switches to the list and stops audio; the next
            // line then switches back to the hot grid.
            input.setText("")
            va_search.displayedChild = typeHot
        }

        tv_search.setOnClickListener {
            // An empty keyword only shows a prompt; otherwise the raw input text is sent as the
            // query.
            if (input.text.toString().isEmpty() || input.text.toString().equals("")) {
                toast("请输入关键字")
            } else {
                //搜索展品
                HttpManager.exhibitSearch(HttpSubscriber(object : OnResultCallBack<List<ExhibitListBean>> {
                    override fun onSuccess(bean: List<ExhibitListBean>) {
                        // The list is kept so the click handlers can index it by position; old
                        // selection indices are cleared because positions now point at new rows.
                        mSearchExhibitList = bean
                        mSearchAdapter.setNewData(bean)
                        mCurrentSearchID = -1
                        mCurrentSearchID_IS_Play = -1
                    }

                    override fun onError(code: Int, errorMsg: String) {
                        // On failure the error is only logged and the previous results stay shown.
                        info(errorMsg)
                    }
                }, lifecycle), input.text.toString())
            }
        }
        input.setOnClickListener {
            va_search.displayedChild = typeInput
        }
        input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Any edit returns to the search list and stops playback, so no row stays marked
                // as playing for stale results.
                va_search.displayedChild = typeInput
                OkPlayerManagerJ.getInstance(applicationContext).stopPlayer()
                mCurrentSearchID = -1
                mCurrentSearchID_IS_Play = -1

            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })
        setSearchAdapter()
    }

    private fun getHotExhibit() {
        // On error nothing is done, leaving the grid showing its empty view.
        HttpManager.getHotExhibit(HttpSubscriber(object : OnResultCallBack<List<HotExhibit>> {
            override fun onSuccess(bean: List<HotExhibit>) {
                mHotExhibitList = bean
                mHotAdapter.setNewData(bean)
            }

            override fun onError(code: Int, errorMsg: String) {

            }

        }, lifecycle), 1, 0, 10)
    }

    /*
    *设置原始搜索界面list显示适配器
    * */
    private fun setSearchAdapter() {
        rv_search.layoutManager = LinearLayoutManager(this)

        mSearchAdapter =
                ExhibitListAdapter(R.layout.item_exhibit_list, ArrayList())
        mSearchAdapter.bindToRecyclerView(rv_search)
        mSearchAdapter.setEmptyView(R.layout.layout_search_empty)

        //展品 item点击事件
        mSearchAdapter.setOnItemClickListener { adapter, view, position ->
            //若点击的是上次播放的,则更改播放状态.切换为上次状态
            if (mCurrentSearchID == position && mCurrentSearchID_IS_Play == 1) {
                mSearchExhibitList[mCurrentSearchID].is_play = 1
                mSearchAdapter.notifyItemChanged(mCurrentSearchID)
                mCurrentSearchID_IS_Play = 1
            } else if (mCurrentSearchID_IS_Play == 1) {//若播放器不是0 则切换为 0
                mSearchExhibitList[mCurrentSearchID].is_play = 0
                OkPlayerManagerJ.getInstance(applicationContext).stopPlayer()
                mSearchAdapter.notifyItemChanged(mCurrentSearchID)
                mCurrentSearchID_IS_Play = 0

            }
            ExhibitiDetailActivity.EXHIBIT_ID_CURRENT =
                    mSearchExhibitList[position].exhibit_id
            ExhibitiDetailActivity.EXHIBIT_ID_CURRENT_IS_PLAY = mCurrentSearchID_IS_Play
            ExhibitiDetailActivity.EXHIBIT_FROM_TYPE = 1//展品id来自搜索界面
            startActivity<ExhibitiDetailActivity>()
            // startActivity does not block, so this clears the tapped bean's flag right after
            // launch.
            mSearchExhibitList[position].is_play = 0
        }

        mSearchAdapter.onItemChildClickListener =
                BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
                    if (mCurrentSearchID == position) {
                        //是之前点击的条目
                        if (mSearchExhibitList?.get(mCurrentSearchID)!!.is_play == 1) {
                            mSearchExhibitList?.get(mCurrentSearchID)!!.is_play = 0
                            mSearchAdapter.notifyItemChanged(mCurrentSearchID)
                            //若切换为正在播放的 则不让其播放 然后刷新当前对应的item
                            mCurrentSearchID_IS_Play = 0
                            OkPlayerManagerJ.getInstance(applicationContext).pausePlayer()
                        } else {
                            mSearchExhibitList[mCurrentSearchID].is_play = 1
                            mCurrentSearchID_IS_Play = 1
                            mSearchAdapter.notifyItemChanged(mCurrentSearchID)
                            // The bean carries the exhibit id, so the row can show it is playing.
                            OkPlayerManagerJ.getInstance(applicationContext)
                                .startPlayer(mSearchExhibitList[position])

                        }

                    }
                    //不是之前点击的条目
                    else {
                        //若之前点击的其他的存在则关闭
                        if (mCurrentSearchID != -1) {
                            // Clears the old row's flag and redraws the whole list with setNewData
                            // before stopping the player.
                            mSearchExhibitList[mCurrentSearchID].is_play = 0
                            mCurrentSearchID_IS_Play = 0
                            mCurrentSearchID = position
                            mSearchAdapter.setNewData(mSearchExhibitList)
                            OkPlayerManagerJ.getInstance(applicationContext).stopPlayer()

                        }

                        //播放当前点击的条目
                        mCurrentSearchID = position
                        mCurrentSearchID_IS_Play = 1
                        mSearchExhibitList[mCurrentSearchID].is_play = 1
                        mSearchAdapter.notifyItemChanged(mCurrentSearchID)
                        OkPlayerManagerJ.getInstance(applicationContext)
                            .startPlayer(mSearchExhibitList[mCurrentSearchID])

                    }

                }
    }

    /**
     * Empty player callbacks; progress, completion, stop and pause events do not update the rows.
     */
    override fun startPlayer(total: Int) {

    }

    override fun updatePlayerProgress(progress: Int) {

    }

    override fun completedPlayer() {

    }

    override fun stopPlayer() {

    }

    override fun pausePlayer() {

    }

    override fun restartPlayer() {

    }


    /**
     * Static ids shared by every instance of this screen.
     */
    companion object {
        var HOT_ID = -1
        var SEARCH_ID = -1
    }
}
