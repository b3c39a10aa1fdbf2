/*
 * Lets the user send feedback text, a phone number and at most one image, and shows a success
 * overlay once the server accepts it. Tapping the image opens a bottom dialog that leads, after
 * runtime permissions, to the camera or a gallery picker. Both paths end in onActivityResult,
 * which hands the file to imgZip. imgZip compresses it into the cache directory, previews it and
 * uploads it. The URL the server returns is kept in imgUrl, which sendFeedBack reads; ivDelete
 * resets it and the preview.
 */
package com.calvonex.smart.nhbwg.m.ui.ac

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.view.View
import android.widget.TextView
import com.bumptech.glide.Glide
import com.github.florent37.runtimepermission.kotlin.askPermission
import com.calvonex.smart.nhbwg.m.R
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
import kotlinx.android.synthetic.main.activity_ly.*
import okhttp3.MediaType
import okhttp3.RequestBody
import org.jetbrains.anko.toast
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class LyActivity : BaseActivity() {
    private lateinit var photoPath: String
    private lateinit var photoUri: Uri
    /**
     * Written only by a successful upload and reset by ivDelete, this is passed to sendFeedBack as
     * the single element of its image array.
     */
    private var imgUrl = ""

    override fun initData() {
        tvTitle.text = "留言反馈"
        ivLeft.setImageResource(R.drawable.ic_arrow_back_black_24dp)
        ivLeft.setOnClickListener { finish() }
        img.setOnClickListener {
            NiceDialog.init()
                    .setLayoutId(R.layout.layout_select_take_picture)     //设置dialog布局文件
                    .setConvertListener(object : ViewConvertListener() {
                        override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                            holder.getView<TextView>(R.id.takePhoto).setOnClickListener {
                                // takePhoto runs in the permission callback, so it starts only
                                // after both permissions are granted, while the dialog closes at
                                // once whatever the user answers.
                                askPermission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE) { takePhoto() }
                                dialog.dismiss()
                            }
                            holder.getView<TextView>(R.id.gallery).setOnClickListener {
                                // album starts only once both of these permissions are granted.
                                askPermission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE) { album() }
                                dialog.dismiss()
                            }
                            holder.getView<TextView>(R.id.cancel).setOnClickListener {
                                dialog.dismiss()
                            }
                        }
                    })                                          //构造布局数据的回调
                    .setDimAmount(0.3f)                                        //设置灰色背景的浓度
                    .setShowBottom(true)                 //设置弹窗的显示位置，底部
                    .show(supportFragmentManager)              //显示dialog
        }
        sendBtn.setOnClickListener {
            // Only the feedback text is checked, so an empty phone number is sent as it is.
            if (input.text.toString().isEmpty()) {
                toast("请填写反馈意见")
            } else
                sendFeedBack()
        }
        returnBtn.setOnClickListener {
            finish()
        }
        // The empty listener makes the overlay clickable, so once it is visible, taps are consumed
        // and do not reach the form views beneath it.
        succeedLayout.setOnClickListener { }
        ivDelete.setOnClickListener {
            ivDelete.visibility = View.GONE
            Glide.with(this)
                    .load(R.drawable.ic_ly_add_img)
                    .into(img)
            // Clearing imgUrl makes the next send carry no image.
            imgUrl = ""
        }

    }

    private fun sendFeedBack() {
        val input = input.text.toString()
        val phone = phone.text.toString()

        // The callback is tied to the activity lifecycle. The Int from the server is ignored, and
        // a success only reveals the overlay.
        HttpManager.sendFeedBack(HttpSubscriber(object : OnResultCallBack<Int> {
            override fun onSuccess(t: Int) {
                succeedLayout.visibility = View.VISIBLE
            }

            override fun onError(code: Int, errorMsg: String) {
                toast(errorMsg)
            }
        }, lifecycle), input, phone, listOf(imgUrl).toTypedArray())
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_ly
    }

    private val photoFileName = "photo.jpg"
    /**
     * The camera writes to this public Pictures directory. createImageFile and the camera branch
     * of onActivityResult build the same path from it.
     */
    private val dirTakePhoto = Environment.getExternalStorageDirectory().absolutePath +
            File.separator + Environment.DIRECTORY_PICTURES
    /**
     * The two request codes let onActivityResult tell a camera result from a picker result.
     */
    private val rcTakePhoto = 101
    private val requestCodeChoose = 100

    private fun uploadPhoto(photo: File) {
        // The compressed file is sent whole as the request body. The extra argument is passed to
        // HttpManager unchanged.
        val mTakePhotoRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), photo)

        HttpManager.uploadPhoto(HttpSubscriber(object : OnResultCallBack<String> {
            override fun onSuccess(t: String) {
                imgUrl = t
                ivDelete.visibility = View.VISIBLE
            }

            override fun onError(code: Int, errorMsg: String) {
                toast(errorMsg)
            }
        }, lifecycle), mTakePhotoRequestBody, "2")
    }

    fun album() {
        // Only one JPEG or PNG can be chosen. The capture strategy uses the same FileProvider
        // authority string as takePhoto.
        Matisse.from(this)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                .capture(true)
                .captureStrategy(CaptureStrategy(true, getString(R.string.take_photo)))
                .countable(true)
                .maxSelectable(1)
                .gridExpectedSize(256)
                .restrictOrientation(SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(PicassoEngine())
                .forResult(requestCodeChoose)
    }

    fun takePhoto() {
        val file = createImageFile()
        photoUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(this, getString(R.string.take_photo), file)
        } else {
            Uri.fromFile(file)
        }
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
        startActivityForResult(intent, rcTakePhoto)
    }

    private fun createImageFile(): File {
        val file = File(dirTakePhoto, photoFileName)
        //文件目录不存在,则创建目录
        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
        }
        //文件存在,则删除
        if (file.exists()) {
            file.delete()
        } else {
            file.createNewFile()
        }
        // onActivityResult reads this fixed path because the camera writes to EXTRA_OUTPUT and may
        // return no data Intent, and it outlasts a recreation of the activity while the camera is
        // open. Every capture reuses photo.jpg, so each one replaces the last.
        photoPath = file.absolutePath


        return file
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == rcTakePhoto && resultCode == Activity.RESULT_OK) {

            // A cancelled or failed capture does not reach this branch, so the preview and imgUrl
            // stay unchanged.
            imgZip(File(dirTakePhoto, photoFileName))

        } else if (requestCode == requestCodeChoose && resultCode == Activity.RESULT_OK) {

            // If the picker returns no data Intent, nothing is compressed or uploaded.
            if (data == null)
                return

            val pathList = Matisse.obtainPathResult(data)
            // The picker is capped at one item, but each returned path is still compressed and
            // uploaded on its own.
            pathList.forEach {
                imgZip(File(it))

            }

        }
    }

    private fun imgZip(f: File) {

        Luban.with(this)
                .load(f)
                .ignoreBy(100)
                .setTargetDir(cacheDir.absolutePath)
                .setCompressListener(object : OnCompressListener {
                    override fun onSuccess(file: File) {
                        // The preview shows before the upload finishes. imgUrl changes only when
                        // the upload succeeds, so a failed upload leaves the previous value.
                        Glide.with(this@LyActivity)
                                .load(file.absoluteFile)
                                .into(img)
                        uploadPhoto(file)

                    }

                    // No progress is shown while compression runs.
                    override fun onStart() {


                    }

                    override fun onError(e: Throwable) {
                        // On a compression failure, neither the preview nor the upload happens, so
                        // imgUrl keeps its previous value.
                        toast("图片压缩失败")
                    }
                }).launch()


    }


}
