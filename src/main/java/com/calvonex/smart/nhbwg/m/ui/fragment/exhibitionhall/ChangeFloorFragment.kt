/*
 * A full-screen dialog fragment that looks up one exhibit by the id passed in its arguments, shows
 * the exhibit's image and a prompt naming its floor, and lets the user confirm a floor switch.
 * newInstance stores the id in the argument bundle and onCreate reads it back. onAttach inflates
 * the root view, which onCreateView later returns, and onViewCreated wires the two buttons and
 * starts the request. The confirm button hands the parsed floor to the registered listener, and
 * every dismissal reports isShow to that listener.
 */
package com.calvonex.smart.nhbwg.m.ui.fragment.exhibitionhall

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BASE_URL_IMAGE
import com.calvonex.smart.nhbwg.m.bean.ExhibitInfo
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber
import com.calvonex.smart.nhbwg.m.tool.showCenterToast

class ChangeFloorFragment : DialogFragment() {

    /**
     * Only ever set to false in the shown code, in onDismiss, and then forwarded through
     * onShowDialog.
     */
    private var isShow = false
    /**
     * May stay null; the dialog still closes then, but floor changes and dismissals reach nobody.
     */
    private var listener: OnChangeFloorListener? = null

    interface OnChangeFloorListener {

        fun onShowDialog(isShow: Boolean)

        fun onChangeFloor(floor: Int)

    }

    fun setOnChangeFloorListener(listener: OnChangeFloorListener) {
        this.listener = listener
    }

    private var mFloor: Int = -1
    /**
     * If arguments is null, onCreate leaves this at -1, and onViewCreated still sends -1 to the
     * lookup.
     */
    var mExhibitID: Int = -1
    lateinit var mRootView: View
    lateinit var mExhibitInfo: ExhibitInfo

    companion object {

        val ExhibitID = "ChangeFloorFragment:Exhibit_id"

        /**
         * Passing the id through arguments rather than a constructor lets Android restore it when
         * it re-creates the fragment.
         */
        fun newInstance(exhibitId: Int): ChangeFloorFragment {

            val fragment = ChangeFloorFragment()
            val bundle = Bundle()
            bundle.putInt(ExhibitID, exhibitId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen) // 设置Dialog的样式
        arguments?.apply {
            // Bundle.getInt returns 0 when the key is absent, so a bundle without the id gives 0
            // here, not -1.
            mExhibitID = getInt(ExhibitID)
        }
    }

    override fun onAttach(context: Context?) {
        // Inflated before onCreateView, so onCreateView only returns it and ignores the inflater
        // it receives.
        mRootView = View.inflate(context, R.layout.fragment_changefloor, null)
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)// 去掉Dialog中的标题栏
        // With a transparent window background, only the inflated layout is drawn.
        dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<ImageView>(R.id.img_changefloor_close).setOnClickListener {
            dismiss()
        }
        //换层
        this.view!!.findViewById<Button>(R.id.btn_changefloor).setOnClickListener {
            // Only a floor other than -1 is passed on and closes the dialog. mFloor starts at -1,
            // so without a successful lookup the button does nothing.
            if (mFloor != -1) {
                listener?.apply {
                    onChangeFloor(mFloor)
                }
                dismiss()
            }
        }
        // The request starts only here, after the view exists, because onSuccess finds its views
        // through this.view.
        getExhibitInfo(mExhibitID)
    }

    /**
     * The two trailing zeros are passed as given, and HttpSubscriber also receives this fragment's
     * lifecycle.
     */
    fun getExhibitInfo(exhibitId: Int) {
        HttpManager.getExhibitInfo(HttpSubscriber(object : OnResultCallBack<ExhibitInfo> {
            override fun onSuccess(t: ExhibitInfo) {
                t.run {

                    // Inside run, exhibit_imgs resolves on the ExhibitInfo, so the URL is
                    // BASE_URL_IMAGE followed by that value.
                    Glide.with(requireActivity()).load(BASE_URL_IMAGE + exhibit_imgs).into(this@ChangeFloorFragment.view!!.findViewById<ImageView>(R.id.img_changefloor_exhibit_))

                    this@ChangeFloorFragment.view!!.findViewById<TextView>(R.id.tv_changefloor_floor).setText("收到${t.floor}展品信息，是否切换楼层？")
                    // mFloor changes only on success; onError leaves the previous floor in place.
                    // A floor of "2F" shows it in the prompt and makes the button switch to floor
                    // 2.
                    mFloor = t.floor.replace("F","").toInt()
                }
            }

            override fun onError(code: Int, errorMsg: String) {
                // The error is shown only as a centred toast, and the prompt text stays as laid
                // out.
                requireContext().showCenterToast(errorMsg)
            }
        }, this.lifecycle), exhibitId, 0, 0)
    }

    /**
     * Runs on every dismissal, so after a confirmed switch the listener gets onChangeFloor first
     * and then onShowDialog(false).
     */
    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        isShow = false
        listener?.apply {
            onShowDialog(isShow)
        }
    }
}
