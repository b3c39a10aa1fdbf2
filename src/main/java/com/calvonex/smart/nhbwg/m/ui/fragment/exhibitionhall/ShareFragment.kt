/*
 * Shows a full-screen share sheet with a transparent window background, whose content slides in on
 * attach and out before closing, and hands a page (title, text, link, thumbnail) to
 * ShareLoginClient for the platform whose button was tapped. Share data arrives under argument
 * keys written by the companion's newInstance overloads and is copied into public fields in
 * onCreate. The view is inflated in onAttach, returned from onCreateView and wired in
 * onViewCreated, so it relies on that lifecycle order. Each share button first checks that a
 * package is installed and otherwise shows a toast, and dismissals are reported to a host that
 * implements OnDialogFragmentDismissListener.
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
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.tool.AppTool
import com.calvonex.smart.nhbwg.m.tool.CommonUtil
import com.calvonex.smart.nhbwg.m.tool.showCenterToast
import com.calvonex.zwf.sharelogin.IShareListener
import com.calvonex.zwf.sharelogin.ShareLoginClient
import com.calvonex.zwf.sharelogin.content.ShareContentPage
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * 分享dialog
 */
class ShareFragment : DialogFragment() {
    //分享页面的访问地址
    var shareUrl: String = ""
    //分享页面的标题
    var shareTitle: String = ""
    //分享展示的文字
    var shareDesc: String = ""
    //分享展示的图片地址
    var shareImg: String = ""
    //图片byte[]
    var shareImgBytes: ByteArray? = null

    /**
     * Set in onAttach only when the hosting context implements the interface, and cleared in
     * onDetach, so dismissals after detach reach nobody.
     */
    private var mListener: OnDialogFragmentDismissListener? = null

    /**
     * Inflated in onAttach rather than in onCreateView, so it already exists before onCreate and
     * is the same view that onCreateView hands back.
     */
    lateinit var mRootView: View
    lateinit var mContainer: View
    private lateinit var inAnim: Animation
    private lateinit var outAnim:Animation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fullscreen theme without a title bar; onCreateView then makes the window background
        // transparent so only the layout's own drawing shows.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val bundle = arguments
        if (bundle != null) {
            shareUrl = bundle.getString(URL)//分享页面的访问地址
            // A key missing from the bundle, as with the one-argument newInstance, leaves the
            // field as an empty string.
            shareTitle = bundle.getString(TITLE) ?: ""//分享页面的标题
            shareDesc = bundle.getString(DESC) ?: ""//分享展示的文字
            shareImg = bundle.getString(IMG) ?: ""//分享展示的图片地址
            // Stays null unless the byte-array overload was used; startShare treats a non-null
            // value as the thumbnail to send.
            shareImgBytes = bundle.getByteArray(IMG_BYTE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Returns the view built in onAttach instead of inflating a new one here.
        return mRootView
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)

        inAnim = AnimationUtils.loadAnimation(context, R.anim.share_dialog_slide_in_top)
        outAnim = AnimationUtils.loadAnimation(context, R.anim.share_dialog_slide_out_top)

        mRootView = View.inflate(context, R.layout.fragment_share, null)
        mContainer = mRootView.findViewById(R.id.container)

        // The slide-in starts on the container as soon as it is inflated, before the dialog is
        // shown.
        mContainer.startAnimation(inAnim)
        if (context is OnDialogFragmentDismissListener) {
            mListener = context
        }
    }

    /**
     * Plays the slide-out first and dismisses only when it ends, so the container leaves visibly;
     * the close button in onViewCreated skips this and dismisses at once.
     */
    fun finish() {
        outAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                dismiss()
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        })
        mContainer.startAnimation(outAnim)
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // Runs whether the dismissal came from finish or from the close button.
        mListener?.onDialogFragmentDismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<ImageView>(R.id.close).setOnClickListener { dismiss() }
        // Each share button checks an app package before sharing; the last two buttons check the
        // same package and differ only in the platform string passed on.
        this.view!!.findViewById<ImageView>(R.id.iv_qq).setOnClickListener {
            //查看应用是否安装
            if (AppTool.checkApkExist(requireContext(), "com.tencent.mobileqq")) {
                startShare("QQ_FRIEND")
            } else {
                requireContext().showCenterToast("应用未安装")
            }

        }
        this.view!!.findViewById<ImageView>(R.id.sina).setOnClickListener {
            if (AppTool.checkApkExist(requireContext(), "com.sina.weibo")) {
                startShare("WEIBO_TIME_LINE")
            } else {
                requireContext().showCenterToast("应用未安装")
            }
        }
        this.view!!.findViewById<ImageView>(R.id.iv_wx).setOnClickListener {
            if (AppTool.checkApkExist(requireContext(), "com.tencent.mm")) {
                startShare("WEIXIN_FRIEND")
            } else {
                requireContext().showCenterToast("应用未安装")
            }
        }
        this.view!!.findViewById<ImageView>(R.id.wechatCircle).setOnClickListener {
            if (AppTool.checkApkExist(requireContext(), "com.tencent.mm")) {
                startShare("WEIXIN_FRIEND_ZONE")
            } else {
                requireContext().showCenterToast("应用未安装")
            }
        }
    }

    /**
     * Image bytes from the arguments win; otherwise the image is downloaded from shareImg, and
     * without an address or on a failed download the page goes without a thumbnail. The read runs
     * off the main thread, and the share call goes back to the UI thread because it needs the
     * activity; a dialog closed by then shares nothing.
     */
    fun startShare(platform: String) {
        doAsync {
            var thumbBmpBytes: ByteArray? = null
            // Bytes passed in the arguments are used as they are, even when empty, and no download
            // happens.
            if (shareImgBytes != null) {
                thumbBmpBytes = shareImgBytes
            } else {
                // 没有图片数据时从图片地址下载
                thumbBmpBytes = try { CommonUtil.getBytes(java.net.URL(shareImg).openStream()) } catch (e: java.io.IOException) { ByteArray(0) }
            }
            uiThread {
                // The fragment may have been removed during the download, and requireActivity
                // would throw then, so the share is dropped.
                if (!isAdded) return@uiThread
                // The image address is passed too, even when the thumbnail came from argument
                // bytes and the address is empty.
                val sharePage = ShareContentPage(shareTitle, shareDesc, shareUrl, shareImg, thumbBmpBytes!!)
                // The result callbacks only show a toast; nothing here closes the dialog after
                // sharing.
                ShareLoginClient.share(requireActivity(),platform,sharePage,object:IShareListener{
                    override fun onError(msg: String?) {
                        requireActivity().showCenterToast("分享失败")
                    }

                    override fun onSuccess() {
                        requireActivity().showCenterToast("分享成功")
                    }

                    override fun onCancel() {
                        requireActivity().showCenterToast("分享已取消")
                    }
                })
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * Implemented by the host activity to learn when the sheet has closed.
     */
    interface OnDialogFragmentDismissListener {
        fun onDialogFragmentDismiss()
    }

    companion object {
        /**
         * Bundle keys written by the newInstance overloads and read back in onCreate.
         */
        val URL = "ShareFragment:URL"
        val TITLE = "ShareFragment:TITLE"
        val DESC = "ShareFragment:DESC"
        val IMG = "ShareFragment:IMG"
        val IMG_BYTE = "ShareFragment:IMG_BYTE"
        /**
         * Stores only the link, so the title, text and image address become empty strings in
         * onCreate, and startShare later tries to download from an empty address.
         */
        fun newInstance(url: String): ShareFragment {
            val fragment = ShareFragment()
            val bundle = Bundle()
            bundle.putString(URL, url)
            fragment.arguments = bundle
            return fragment
        }

        fun newInstance(url: String, title: String, desc: String, img: String): ShareFragment {
            val fragment = ShareFragment()
            val bundle = Bundle()
            bundle.putString(URL, url)
            bundle.putString(TITLE, title)
            bundle.putString(DESC, desc)
            bundle.putString(IMG, img)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Supplies the thumbnail as bytes, so startShare skips the download and the IMG key stays
         * unset.
         */
        fun newInstance(url: String, title: String, desc: String, img: ByteArray): ShareFragment {
            val fragment = ShareFragment()
            val bundle = Bundle()
            bundle.putString(URL, url)
            bundle.putString(TITLE, title)
            bundle.putString(DESC, desc)
            bundle.putByteArray(IMG_BYTE, img)
            fragment.arguments = bundle
            return fragment
        }
    }
}
