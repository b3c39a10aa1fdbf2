/*
 * Lets the user write a text post with attached pictures and submit it. Pictures come from the
 * launching intent, the camera or the Matisse picker, and each one passes through imgZip, whose
 * Luban callback appends the compressed file to mList, the list the grid adapter shows. Sending
 * uploads mList one file at a time: each success stores the returned URL in mImageUrlList and
 * starts the next upload, and only after the last one does sendMoment post the text with all the
 * URLs. send raises a loading view, and whichever request ends the chain lowers it.
 */
package com.calvonex.smart.nhbwg.m.ui.ac

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.github.florent37.runtimepermission.kotlin.askPermission
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.adapter.ImageSelectAdapter
import com.calvonex.smart.nhbwg.m.base.BaseActivity
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber
import com.othershe.nicedialog.BaseNiceDialog
import com.othershe.nicedialog.NiceDialog
import com.othershe.nicedialog.ViewConvertListener
import com.othershe.nicedialog.ViewHolder
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.PicassoEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy

import java.io.File

import okhttp3.MediaType
import okhttp3.RequestBody

import org.jetbrains.anko.toast

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * The activity is its own TextWatcher, so edits in the content field drive the character counter.
 */
class BwgPostActivity : BaseActivity(), TextWatcher {

    private lateinit var mPhotoUri: Uri
    private lateinit var mPhotoPath: String
    /**
     * Built in initData. imgZip's success callback refreshes it, and album reads its itemCount to
     * size the picker limit.
     */
    private lateinit var mImageSelectAdapter: ImageSelectAdapter

    // 传进来的图片地址
    val img_paths_from_intent_no_zip by lazy {
        // Read on first access, in initArgs. Callers must put a String array under IMG_PATHS, and
        // each entry is a file path handed to imgZip.
        intent.getStringArrayExtra(IMG_PATHS).asList()
    }
    // 经过压缩的图片
    private var mList = mutableListOf<File>()


    // 最终获取回来的图片URL
    private var mImageUrlList = mutableListOf<String>()


    // 拍照照片的名称：拍照请求码，跳转至相册请求码
    private val PHOTO_FILE_NAME: String = "photo.jpg"
    /**
     * The public Pictures folder on external storage, where createImageFile puts the camera photo.
     * onActivityResult rebuilds the same path from this and PHOTO_FILE_NAME.
     */
    private val DIR_TAKE_PHOTO: String = Environment.getExternalStorageDirectory().absolutePath + File.separator + Environment.DIRECTORY_PICTURES
    /**
     * The two codes only need to differ so onActivityResult can tell the camera
     * result from the picker result.
     */
    private val RC_TAKE_PHOTO: Int = 101
    private val REQUEST_CODE_CHOOSE: Int = 100

    override fun getLayoutId(): Int {
        return R.layout.activity_bwg_post
    }

    companion object {
        /**
         * Intent extra key for the String array of picture paths read by
         * img_paths_from_intent_no_zip.
         */
        val IMG_PATHS = "BwgPostActivity:IMG_PATHS"
    }

    //发布内容变化监听
    override fun afterTextChanged(s: Editable?) {
        // Recounts the whole field on every edit, so 42 characters show as 42/500. The field is
        // read again rather than using s, and an empty field gives the same 0/500 that the general
        // branch would.
        val etContent = findViewById<EditText>(R.id.etContent)
        val txt = etContent.text.toString()
        val limitTextView = findViewById<TextView>(R.id.limitTextView)
        if (txt.isEmpty()) {
            limitTextView.text = "0/500"
        } else
            limitTextView.text = "${txt.length}/500"
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun initArgs() {
        super.initArgs()
        //压缩图片
        img_paths_from_intent_no_zip.forEach {
            // Intent paths go through compression rather than straight into mList, so a picture
            // appears in the grid only once its compression succeeds.
            imgZip(File(it))
        }
    }

    override fun initData() {

        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = "随手拍"
        findViewById<Button>(R.id.ivLeft).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        finish()
                    }
                }
        )
        findViewById<Button>(R.id.ivRight).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        send()
                    }
                }
        )
        val etContent = findViewById<EditText>(R.id.etContent)
        etContent.addTextChangedListener(this)

        val rvImage = findViewById<RecyclerView>(R.id.rvImage)
        // Three pictures per row.
        rvImage.layoutManager = GridLayoutManager(this, 3)
        // The adapter is given mList itself, so files that imgZip adds later show up after
        // notifyDataSetChanged.
        mImageSelectAdapter = ImageSelectAdapter(this, mList)
        mImageSelectAdapter.setOnAddClickListener {
            // The add click handler opens a bottom sheet with camera, gallery and cancel choices,
            // with the screen behind dimmed to 0.3.
            NiceDialog.init()
                    .setLayoutId(R.layout.layout_select_take_picture)
                    .setConvertListener(object : ViewConvertListener() {
                        override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                            holder.getView<TextView>(R.id.takePhoto).setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    // Storage write access is requested along with the camera
                                    // because createImageFile writes the photo under external
                                    // Pictures.
                                    this@BwgPostActivity.askPermission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                                        //成功
                                        takePhoto()
                                    }
                                    // The sheet closes right away; takePhoto runs later, and only
                                    // if the permissions are granted.
                                    dialog.dismiss()
                                }
                            })
                            holder.getView<TextView>(R.id.gallery).setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    // Camera permission is requested here too, because the picker
                                    // is configured with capture(true) and can take photos itself.
                                    this@BwgPostActivity.askPermission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE) {
                                        //成功
                                        album()
                                    }
                                    dialog.dismiss()
                                }
                            })
                            holder.getView<TextView>(R.id.cancel).setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    dialog.dismiss()
                                }
                            })
                        }
                    })
                    .setDimAmount(0.3f)
                    .setShowBottom(true)
                    .show(supportFragmentManager)
        }
        rvImage.adapter = mImageSelectAdapter
    }


    /**
     *  发布动态
     */
    private fun send() {
        val etContent = findViewById<EditText>(R.id.etContent)
        // Text is checked before pictures, so a post with neither shows the text message.
        // Whitespace alone counts as content.
        if (etContent.text.toString().isEmpty()) {
            toast("无法提交，请编辑发布内容!")
            return
        }
        if (mList.isEmpty()) {
            toast("无法提交，请确定上传图片后再点击发送按钮!")
        } else {
            // The loading view stays up through the uploads, so a second tap cannot start a
            // second chain that mixes its URLs into this one.
            showLoading()
            mImageUrlList.clear()
            // Starts the chain at index 0; uploadPhoto's callback picks each next file.
            uploadPhoto(mList[0])
        }
    }

    /**
     * 上传图片到服务器
     */
    private fun uploadPhoto(photo: File) {
        // The whole file is sent as the request body with a multipart/form-data media type.
        val requestBody: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), photo)
        HttpManager.uploadPhoto(HttpSubscriber(object : OnResultCallBack<String> {
            override fun onSuccess(t: String) {
                mImageUrlList.add(t)
                // The URL count doubles as the next index. With three files, the first two
                // successes leave 1 and then 2 URLs and upload mList[1] and then mList[2]. The
                // third success makes the count 3, which calls sendMoment, so the URLs keep mList
                // order.
                if (mImageUrlList.size < mList.size) {
                    uploadPhoto(mList[mImageUrlList.size])
                } else {
                    sendMoment()
                }
            }

            // An error ends the chain here; the next send starts mImageUrlList over.
            override fun onError(code: Int, errorMsg: String) {
                dissmissLoading()
                toast(errorMsg)
            }
        }, lifecycle), requestBody, "1")
    }

    /**
     *  发布动态
     */
    private fun sendMoment() {
        // Loading is already showing from send; this call shows it again before the final request.
        showLoading()
        val etContent = findViewById<EditText>(R.id.etContent)
        val content = etContent.text.toString()
        HttpManager.sendMoment(HttpSubscriber(object : OnResultCallBack<Int> {
            override fun onSuccess(t: Int) {
                dissmissLoading()
                // Only a result of 1 counts as accepted and closes the screen. Any other value
                // just hides loading and leaves the form as it was.
                if (t == 1) {
                    toast("提交成功\n等待后台审核")
                    finish()
                }
            }

            override fun onError(code: Int, errorMsg: String) {
                dissmissLoading()
                toast(errorMsg)
            }
        }, lifecycle), content, mImageUrlList.toTypedArray())
    }

    /**
     * 相册
     */
    fun album() {
        // Matisse returns the chosen paths to onActivityResult under REQUEST_CODE_CHOOSE. Its
        // in-picker camera uses the same take_photo string that takePhoto uses as the FileProvider
        // authority.
        Matisse
                .from(this)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                .capture(true)
                .captureStrategy(
                        CaptureStrategy(true, getString(R.string.take_photo))
                )
                .countable(true)
                .maxSelectable(9 - (mImageSelectAdapter.itemCount - 1))
                .gridExpectedSize(256)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(PicassoEngine())
                .forResult(REQUEST_CODE_CHOOSE)
    }

    /**
     * 拍照
     */
    fun takePhoto() {
        val photoFile = createImageFile()
        // API 24 and up get a content Uri from FileProvider; older versions pass the plain file
        // Uri.
        mPhotoUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //通过FileProvider创建一个content类型的Uri(android 7.0需要这样的方法跨应用访问)
            FileProvider.getUriForFile(this, getString(R.string.take_photo), photoFile)
        } else {
            Uri.fromFile(photoFile)
        }

        // With EXTRA_OUTPUT set, the camera writes the image to that file instead of returning it
        // in the result intent, which is why onActivityResult reads the file.
        val imageCaptureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        //将拍取的照片保存到指定URI
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri)
        startActivityForResult(imageCaptureIntent, RC_TAKE_PHOTO)
    }

    /**
     * The name is fixed, so each capture replaces the previous photo at the same path, the one
     * onActivityResult reads even when the activity was recreated while the camera was open.
     */
    private fun createImageFile(): File {
        //创建用来保存照片的文件
        val photoFile = File(DIR_TAKE_PHOTO, PHOTO_FILE_NAME)
        // mkdirs creates any missing folders on the way to the Pictures directory.
        if (!photoFile.parentFile.exists()) {
            photoFile.parentFile.mkdirs()
        }
        //已存在则删除旧文件，否则创建文件
        if (photoFile.exists()) {
            // Deleting leaves no file until the camera saves one; when no file existed, an empty
            // one is created instead.
            photoFile.delete()
        } else {
            photoFile.createNewFile()
        }
        mPhotoPath = photoFile.absolutePath
        return photoFile
    }

    /**
     * Both branches end in imgZip, so pictures reach the grid only through compression. Results
     * that are not RESULT_OK add nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            RC_TAKE_PHOTO -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The fixed path createImageFile gave the camera; mPhotoPath is lost if the
                    // activity was recreated meanwhile.
                    imgZip(File(DIR_TAKE_PHOTO, PHOTO_FILE_NAME))
                }
            }
            REQUEST_CODE_CHOOSE -> {
                // data is required here because Matisse returns the chosen paths inside it.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Matisse.obtainPathResult(data).forEach {
                        imgZip(File(it))
                    }
                }
            }
        }
    }

    private fun imgZip(imageFile: File) {
        // Each call compresses one file into cacheDir and reports the outcome through the
        // listener.
        Luban.with(this)
                .load(imageFile)                     //传人要压缩的图片
                .ignoreBy(100) //设置忽略大小，小于100kb的图片不压缩.
                .setTargetDir(cacheDir.absolutePath)     //设置压缩后文件存储位置
                .setCompressListener(object : OnCompressListener {
                    override fun onSuccess(file: File) {
                        // Files are appended in the order their compressions finish, and mList is
                        // the list that send later uploads.
                        mList.add(file)
                        //通知View刷新
                        mImageSelectAdapter.notifyDataSetChanged()
                    }

                    override fun onStart() {
                    }

                    // A failed compression adds nothing to mList, so that picture is never shown
                    // or uploaded.
                    override fun onError(e: Throwable) {
                    }
                }).launch()
    }
}
