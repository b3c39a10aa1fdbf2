/*
 * Lets the user type a comment with a live "n/200" character counter and posts it for the item
 * whose pid came in the intent. initData wires the back icon, the text watcher and the send icon.
 * Sending calls postComment. Only a server result of 1 closes the screen.
 */
package com.calvonex.smart.nhbwg.m.ui.ac

import android.text.Editable
import android.text.TextWatcher

import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BaseActivity
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber

import kotlinx.android.synthetic.main.activity_write_comment.*
import org.jetbrains.anko.toast

class WriteCommentActivity : BaseActivity(),TextWatcher {
    /**
     * Runs after every edit because initData registers this activity as the watcher. It reads the
     * field directly rather than s, so typing "abc" shows "3/200".
     */
    override fun afterTextChanged(s: Editable?) {
        val content = et.text.toString()
        if (content.length == 0){
            tvTextNum.text = "0/200"
        }else{
            tvTextNum.text = "${content.length}/200"
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_write_comment
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun initData() {
        tvTitle.text = "评论"
        ivLeft.setOnClickListener { finish() }
        et.addTextChangedListener(this)
        // A missing extra yields 0, and that 0 is still sent as the pid.
        val pid = intent.getIntExtra(PID, 0)
        ivRight.setOnClickListener { postComment(pid) }
    }

    private fun postComment(pid: Int) {
        val content = et.text.toString()
        // Only a zero-length text is rejected. A whitespace-only comment such as "   " has length
        // 3 and is sent.
        if (content.length == 0){
            toast("评论不能为空")
            return
        }
        HttpManager.writeMomentComment(HttpSubscriber(object :OnResultCallBack<Int> {
            override fun onSuccess(t: Int) {
                // 1 is the only accepted result. Any other value shows the failure toast and
                // leaves the text in place for another try.
                if (t == 1){
                    toast("您的评论提交成功，通过审核后将发表!")
                    finish()
                }else{
                    toast("提交失败，请稍后重试")
                }
            }

            override fun onError(code: Int, errorMsg: String) {
                toast(errorMsg)
            }

        },lifecycle),content,pid)
    }

    companion object {
        /**
         * The intent extra key that callers must use to pass the pid.
         */
        const val PID = "WriteCommentActivity:PID"
    }
}
