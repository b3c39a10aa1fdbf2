/*
 * Lets the user rate a finished guided tour with stars and text, and posts the evaluation to
 * explain_evaluate. initData fills the header from the TITLE, GUIDE and VISIT_DATE extras sent by
 * BookDetailActivity. initListeners keeps starNum in step with the rating view and wires the
 * throttled submit button, which calls explainEvaluate. A successful submission closes the screen;
 * a failed one leaves it open so the user can retry.
 */
package com.calvonex.smart.nhbwg.m.ui.ac.mine

import com.github.ornolfr.ratingview.RatingView
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BASE_URL_API10
import com.calvonex.smart.nhbwg.m.base.BaseActivity
import com.calvonex.smart.nhbwg.m.net.okgo.JsonCallback
import com.calvonex.smart.nhbwg.m.net.okgo.LzyResponse
import com.calvonex.smart.nhbwg.m.tool.UserInfo
import com.jakewharton.rxbinding2.view.RxView
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_evaluate.*
import org.jetbrains.anko.toast
import java.util.concurrent.TimeUnit

class EvaluateActivity : BaseActivity() {

    /**
     * Starts at 5, so submitting without touching the rating sends five stars.
     */
    var starNum = 5

    override fun getLayoutId(): Int = R.layout.activity_evaluate

    override fun initData() {

        tvTitle.text = "预约评价"
        ivLeft.setOnClickListener { finish() }

        tvContentTitle.text = intent.getStringExtra("TITLE")
        tvGuide.text = "讲解员：${intent.getStringExtra("GUIDE")}"
        tvDate.text = "讲解日期：${intent.getStringExtra("VISIT_DATE")}"

    }

    override fun initListeners() {

        ratingView.setOnRatingChangedListener(object : RatingView.OnRatingChangedListener {
            override fun onRatingChange(oldRating: Float, rating: Float) {
                // toInt truncates any fractional rating, so a 3.5 becomes 3.
                starNum = rating.toInt()
            }
        })

        // throttleFirst passes only the first click in each two-second window. For example, clicks
        // at 0 s and 1 s submit once, and a third click at 2.5 s submits again.
        RxView.clicks(btCommit)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe(object :Consumer<Any>{

                    override fun accept(t: Any?) {
                        explainEvaluate()
                    }

                })
    }

    private fun explainEvaluate() {

        showLoading()

        // reserve_id falls back to 0 when the Int extra is missing.
        OkGo.post<String>("${BASE_URL_API10}explain_evaluate")
                .params("uid",UserInfo.uid)
                .params("reserve_id",intent.getIntExtra("RESERVE_ID",0))
                .params("content",editText2.text.toString())
                .params("star",starNum)
                .execute(object : JsonCallback<LzyResponse<String>>(){

                    override fun onSuccess(response: Response<LzyResponse<String>>) {

                        dissmissLoading()
                        toast("提交成功")
                        finish()

                    }

                    override fun onError(response: Response<LzyResponse<String>>) {
                        super.onError(response)

                        // The screen stays open on error, so the user can edit the text and submit
                        // again.
                        dissmissLoading()

                        toast(response.exception.message ?: response.exception.toString())
                    }


                })

    }

}
