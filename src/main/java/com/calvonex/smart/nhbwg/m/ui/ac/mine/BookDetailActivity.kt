/*
 * Shows one reservation's details and turns its status label into an action button. Each time the
 * screen resumes, getDatail requests the details with the user id and the "RESERVE_ID" string
 * extra, parsed to an Int, and hands the result to setData. setData fills the text views, then
 * picks a background and a click action based on reserve_status. For a cancellable reservation, a
 * confirmation dialog leads to cancelReserve, which closes the screen on success. For the two
 * evaluation states, the button opens EvaluateActivity or EvaluateDetailActivity and passes along
 * the title, guide, visit date and reservation id.
 */
package com.calvonex.smart.nhbwg.m.ui.ac.mine

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BASE_URL_API10
import com.calvonex.smart.nhbwg.m.base.BaseActivity
import com.calvonex.smart.nhbwg.m.bean.ReserveDetail
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.okgo.JsonCallback
import com.calvonex.smart.nhbwg.m.net.okgo.LzyResponse
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber
import com.calvonex.smart.nhbwg.m.tool.UserInfo
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.othershe.nicedialog.BaseNiceDialog
import com.othershe.nicedialog.NiceDialog
import com.othershe.nicedialog.ViewConvertListener
import com.othershe.nicedialog.ViewHolder
import kotlinx.android.synthetic.main.activity_book_detail.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class BookDetailActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_book_detail

    override fun initArgs() {

        tvTitle.text = "预约信息"
        ivLeft.setOnClickListener { finish() }

    }

    override fun initData() {

    }


    /**
     * Loading here rather than in initData requests the details again whenever the screen returns
     * to the foreground, for example after a screen it opened finishes.
     */
    override fun onResume() {
        super.onResume()
        getDatail()
    }


    @SuppressLint("SetTextI18n")
    private fun setData(detail: ReserveDetail) {

        tvQRcode.text = "验证码：${detail.yzm}"
        tvName.text = "讲解员：${detail.guide}"
        tvCompany.text = "预约单位：${detail.reserve_unit}"
        tvPeople.text = "人员构成：${detail.manning}"
        tvLanguage.text = "语种选择：${detail.language}"
        tvNum.text = "预约人数：${detail.reserve_cou}"
        tvTime.text = "预约时间：${detail.visit_time}"
        tvContact.text = "联系人：${detail.contacts}"
        tvPhone.text = "联系电话：${detail.phone}"

        // The status text from the server is used as the button label. The when below matches it
        // exactly against known values, and any value not listed hides the button.
        tvSkip.text = detail.reserve_status
        when (detail.reserve_status) {
            "取消预约" -> {
                tvSkip.setBackgroundResource(R.drawable.shape_book_cancle)
                // Only this status gets a click listener that opens a confirmation dialog. The
                // failed and in-progress statuses only change the background.
                tvSkip.setOnClickListener {
                    NiceDialog.init().apply {
                        setLayoutId(R.layout.dialog_book_cancle)
                        setConvertListener(object : ViewConvertListener() {
                            override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                                // Confirming starts the cancel request and closes the dialog at
                                // once, without waiting for the result. The activity finishes
                                // later, and only if the request succeeds.
                                holder.getView<TextView>(R.id.tvDialogSure).setOnClickListener {
                                    cancelReserve()
                                    dialog.dismiss()
                                }
                                holder.getView<TextView>(R.id.tvDialogCancle).setOnClickListener {
                                    dialog.dismiss()
                                }
                            }

                        })
                        // Dims the content behind the dialog to 30 percent.
                        setDimAmount(.3f)
                    }.show(supportFragmentManager)
                }
            }
            "预约失败" -> tvSkip.setBackgroundResource(R.drawable.shape_book_fail)
            "已取消" -> tvSkip.setBackgroundResource(R.drawable.shape_book_fail)
            "讲解中" -> tvSkip.setBackgroundResource(R.drawable.shape_book_fail)
            "等待讲解" -> tvSkip.setBackgroundResource(R.drawable.shape_book_fail)
            "讲解评价" -> {

                // Type 1 titles the evaluation with the contact person's name. Any other type,
                // such as 2, uses the reserving unit's name.
                val title = if (detail.reserve_type == 1) detail.contacts else detail.reserve_unit

                tvSkip.setOnClickListener {
                    // RESERVE_ID is sent as an Int here, which is why EvaluateActivity reads it
                    // with getIntExtra.
                    startActivity<EvaluateActivity>(
                            "TITLE" to title,
                            "GUIDE" to detail.guide,
                            "VISIT_DATE" to detail.visit_date,
                            "RESERVE_ID" to intent.getStringExtra("RESERVE_ID").toInt())
                }
            }
            "查看评价" -> {
                val title = if (detail.reserve_type == 1) detail.contacts else detail.reserve_unit

                tvSkip.setOnClickListener {
                    startActivity<EvaluateDetailActivity>(
                            "TITLE" to title,
                            "GUIDE" to detail.guide,
                            "VISIT_DATE" to detail.visit_date,
                            "RESERVE_ID" to intent.getStringExtra("RESERVE_ID").toInt())
                }
            }

            else -> tvSkip.visibility = View.GONE
        }

    }

    private fun getDatail() {

        // The loading indicator is hidden in both onSuccess and onError, so it never stays up
        // after the request returns.
        showLoading()

        HttpManager.reserveDetail(HttpSubscriber(object : OnResultCallBack<ReserveDetail> {

            override fun onSuccess(detail: ReserveDetail) {

                setData(detail)

                dissmissLoading()
            }

            // On failure, only a toast is shown, and the views keep whatever they displayed
            // before.
            override fun onError(code: Int, errorMsg: String) {
                dissmissLoading()
                toast(errorMsg)
            }

        }, lifecycle), UserInfo.uid, intent.getStringExtra("RESERVE_ID").toInt())

    }


    /**
     * Unlike the detail request, this request shows no loading indicator. It is triggered only
     * from the cancel dialog's confirm button.
     */
    fun cancelReserve() {

        OkGo.get<String>("${BASE_URL_API10}cancel_reserve")
                .params("uid", UserInfo.uid)
                .params("reserve_id", intent.getStringExtra("RESERVE_ID").toInt())
                .execute(object : JsonCallback<LzyResponse<Int>>() {

                    override fun onSuccess(response: Response<LzyResponse<Int>>) {

                        toast("成功取消预约")
                        finish()

                    }

                    override fun onError(response: Response<LzyResponse<Int>>) {
                        super.onError(response)

                        // Falls back to the exception's toString when it carries no message, so
                        // the toast is never empty.
                        toast(response.exception.message ?: response.exception.toString())

                    }

                })
    }

}
