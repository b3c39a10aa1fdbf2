/*
 * Displays one of the user's comments, passed in whole as a serializable MineEx under "DETAIL",
 * with no network request.
 */
package com.calvonex.smart.nhbwg.m.ui.ac.mine

import android.view.View
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BaseActivity
import com.calvonex.smart.nhbwg.m.bean.MineEx
import kotlinx.android.synthetic.main.activity_comment_detail.*

class CommentDetailActivity : BaseActivity() {

    lateinit var mineEx: MineEx

    override fun getLayoutId(): Int = R.layout.activity_comment_detail

    override fun initData() {

        ivLeft.setOnClickListener { finish() }
        tvTitle.text = "我的评论"

        // The cast requires the extra to be present and to be a MineEx.
        mineEx = intent.getSerializableExtra("DETAIL") as MineEx

        tvName.text = mineEx.exhibit_name
        tvTime.text = mineEx.datetime
        // INVISIBLE keeps the label's layout space, so the layout does not shift when is_check is
        // anything other than 1.
        tvState.visibility = if (mineEx.is_check == 1) View.VISIBLE else View.INVISIBLE
        tvContent.text = mineEx.comment


    }


}
