/*
 * Runs the exhibition-hall search screen: a three-column grid of hot exhibits loaded once, and a
 * keyword search whose results fill a list with a play control on each row. The view switcher
 * va_search flips between the hot grid and the result list as the user types, searches or clears
 * the input. Results and playback share state through ExhibitList, playNumber (the playing row)
 * and playNumber_isPlay (1 while it plays). Each click handler keeps these values, the rows'
 * is_play flags and OkPlayerManagerJ in step. Every grid or row tap stores the exhibit id in
 * ExhibitiDetailActivity.EXHIBIT_ID_CURRENT before it opens the detail screen.
 */
package com.calvonex.smart.nhbwg.m.ui.ac.exhibitionhall

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Log

import com.chad.library.adapter.base.BaseQuickAdapter
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.adapter.ExhibitListAdapter
import com.calvonex.smart.nhbwg.m.adapter.HotExhibitAdapter
import com.calvonex.smart.nhbwg.m.base.BASE_URL_IMAGE
import com.calvonex.smart.nhbwg.m.base.BaseActivity
import com.calvonex.smart.nhbwg.m.bean.ExhibitListBean
import com.calvonex.smart.nhbwg.m.bean.HotExhibit
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber
import com.calvonex.smart.nhbwg.m.tool.OkPlayerManagerJ

import kotlinx.android.synthetic.main.activity_exhibitl_search.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * 展厅游-搜索
 */

class SearchActivity : BaseActivity() {

    private lateinit var mHotAdapter: HotExhibitAdapter
    private lateinit var mHotExhibitList: List<HotExhibit>

    /**
     * These two values are child indexes of va_search: typeHot shows the hot grid and typeInput
     * shows the result list.
     */
    private var typeHot = 0
    private val typeInput = 1
    lateinit var mSearchAdapter: ExhibitListAdapter//关键字搜索的长列表

    /**
     * Holds the latest search results and stays unset until the first successful search. The row
     * handlers index into it by adapter position.
     */
    lateinit var mExhibitList: List<ExhibitListBean>

    override fun getLayoutId(): Int {
        return R.layout.activity_exhibitl_search
    }

    override fun initArgs() {
        super.initArgs()
        // The hot exhibits are laid out three per row.
        rv_hot_exhibit.layoutManager = GridLayoutManager(this, 3)

        mHotAdapter = HotExhibitAdapter(R.layout.item_hot_exhibit, arrayListOf()).apply {
            bindToRecyclerView(rv_hot_exhibit!!)
            setEmptyView(R.layout.layout_empty)
            setOnItemClickListener { _, _, position ->
                if (mHotExhibitList != null) {
                    // The detail screen reads the exhibit id from this static field; playNumber is
                    // a row of the search results.
                    ExhibitiDetailActivity.EXHIBIT_ID_CURRENT = mHotExhibitList.get(position).exhibit_id
                    inputType = 1
                    startActivity<ExhibitiDetailActivity>()
                }
            }
        }

    }

    override fun initListeners() {
        super.initListeners()
        ivLeft.setOnClickListener({ finish() })
        delete.setOnClickListener {
            // setText fires afterTextChanged, which switches to the result list. Setting typeHot
            // on the next line is what leaves the hot grid visible.
            input.setText("")
            va_search.displayedChild = typeHot
        }
        tv_search.setOnClickListener {
            val searchWord = input!!.text.toString()
            if (searchWord!!.isEmpty() || searchWord == "") {
                toast("请输入关键字")
            } else {
                // Each successful reply replaces the whole result list.
                HttpManager.exhibitSearch(HttpSubscriber(object : OnResultCallBack<List<ExhibitListBean>> {
                    override fun onSuccess(t: List<ExhibitListBean>) {

                        // playNumber is a row of the previous results (ExhibitList), so its exhibit
                        // is looked up again in the new ones. If they lack it, no row is marked.
                        val playingId = ExhibitList.getOrNull(playNumber)?.exhibit_id
                        mExhibitList = t
                        ExhibitList = mExhibitList.toMutableList()
                        // Example: previous ids [7, 9, 12] with playNumber 1 (id 9). New results
                        // [12, 9] give playNumber 1 again, while [12] gives -1.
                        playNumber = mExhibitList.indexOfFirst { it.exhibit_id == playingId }
                        // With playNumber_isPlay at -1, the check below marks no row, because the
                        // playing exhibit is gone from the results.
                        if (playNumber == -1) playNumber_isPlay = -1
                        if (playNumber_isPlay == 1) {
                            mExhibitList!!.get(playNumber).is_play = 1
                            mSearchAdapter.notifyItemChanged(playNumber)
                        }
                        mSearchAdapter.setNewData(mExhibitList)
                    }
                    // A failed search is only logged, and only when the tag allows INFO. The old
                    // results stay on screen.
                    override fun onError(code: Int, errorMsg: String) {
                        if (Log.isLoggable(loggerTag, Log.INFO)) {
                            Log.i(loggerTag, errorMsg.toString())
                        }
                    }
                }, lifecycle), searchWord)
            }
        }
        input.setOnClickListener { va_search.displayedChild = typeInput }
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Any edit to the input, including clearing it, shows the result list.
                va_search.displayedChild = typeInput
            }
        })
        // mSearchAdapter is used inside the search callback, so it has to be built here before any
        // reply can arrive.
        setAdapter()

    }

    override fun initData() {
        getHotExhibit()
    }

    /**
     * 获取热门展品
     */
    private fun getHotExhibit() {
        HttpManager.getHotExhibit(HttpSubscriber(object : OnResultCallBack<List<HotExhibit>> {
            override fun onSuccess(t: List<HotExhibit>) {
                mHotExhibitList = t
                mHotAdapter.setNewData(t)
            }

            // On failure nothing changes, so the grid keeps its empty list and shows the empty
            // layout.
            override fun onError(code: Int, errorMsg: String) {

            }
        }, lifecycle), 1, 0, 10)
    }

    /***
     * 关键字搜索的长列表
     */
    private fun setAdapter() {
        rv_search!!.setLayoutManager(LinearLayoutManager(this))

        mSearchAdapter = ExhibitListAdapter(R.layout.item_exhibit_list, ArrayList<ExhibitListBean>())


        // Binding first lets setEmptyView(int) inflate its layout into this RecyclerView.
        mSearchAdapter.bindToRecyclerView(rv_search)
        mSearchAdapter.setEmptyView(R.layout.layout_search_empty)
        mSearchAdapter.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { _, _, position ->
            if (playNumber == position && playNumber_isPlay == 1) {
                mExhibitList.get(playNumber).is_play = 1
                mSearchAdapter.notifyItemChanged(playNumber)
                playNumber = position
                playNumber_isPlay = 1
                inputType = 1
                ExhibitiDetailActivity.EXHIBIT_ID_CURRENT = mExhibitList.get(position).exhibit_id
                startActivity<ExhibitiDetailActivity>()
            } else {
                // Tapping any other row first stops the playing row's audio and clears its mark.
                // Only then does it open the detail page.
                if (playNumber_isPlay == 1) {
                    mExhibitList.get(playNumber).is_play = 0
                    OkPlayerManagerJ.getInstance(getApplicationContext()).stopPlayer()
                    mSearchAdapter.notifyItemChanged(playNumber)
                    playNumber_isPlay = 0
                }
                inputType = 1
                // The exhibit id goes to the detail screen; playNumber stays a row position.
                ExhibitiDetailActivity.EXHIBIT_ID_CURRENT = mExhibitList.get(position).exhibit_id
                startActivity<ExhibitiDetailActivity>()
            }
        })
        // Child clicks come from a row's play control, and position is the tapped row. The same
        // row toggles between pause and play, while a different row takes over playback.
        mSearchAdapter.setOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener { _, _, position ->
            if (playNumber == position) {
                //暂停当前的  或 播放
                if (mExhibitList.get(playNumber).is_play == 1) {
                    mExhibitList.get(position).is_play = 0
                    // setNewData rebinds the same list, so every row redraws with its current
                    // is_play value.
                    mSearchAdapter.setNewData(mExhibitList)
                    playNumber = position
                    playNumber_isPlay = 0
                    OkPlayerManagerJ.getInstance(getApplicationContext()).pausePlayer()
                } else {
                    mExhibitList.get(position).is_play = 1
                    playNumber = position
                    playNumber_isPlay = 1
                    mSearchAdapter.setNewData(mExhibitList)
                    // The audio URL is BASE_URL_IMAGE followed by the row's audio path.
                    OkPlayerManagerJ.getInstance(getApplicationContext()).startPlayer(BASE_URL_IMAGE + mExhibitList.get(position).audio)

                }
            } else {
                //播放的列表中不是当前播放的项
                //重置列表,播放当前的
                if (playNumber != -1) {
                    // This runs only when some row was recorded as current. After a search that
                    // dropped the playing exhibit, playNumber is -1 and this step is skipped.
                    mExhibitList.get(playNumber).is_play = 0
                    playNumber_isPlay = 0
                    playNumber = position
                    mSearchAdapter.setNewData(mExhibitList)
                    //播放器停止
                    OkPlayerManagerJ.getInstance(getApplicationContext()).stopPlayer()
                }
                //播放列表的赋值
                playNumber_isPlay = 1
                playNumber = position
                mExhibitList.get(playNumber).is_play = 1
                mSearchAdapter.setNewData(mExhibitList)
                // The new row is marked as playing before the list is rebound, so its control
                // shows the playing state when audio starts.
                OkPlayerManagerJ.getInstance(getApplicationContext()).startPlayer(BASE_URL_IMAGE + mExhibitList.get(position).audio)

            }
        })


    }
}
