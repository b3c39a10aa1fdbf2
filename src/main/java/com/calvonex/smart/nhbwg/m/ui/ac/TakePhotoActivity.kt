package com.calvonex.smart.nhbwg.m.ui.ac

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.util.Log

import com.github.florent37.runtimepermission.kotlin.askPermission
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BaseActivity

import java.io.File

class TakePhotoActivity : BaseActivity() {

    /**
     * Every capture reuses this one fixed name in the shared Pictures directory, so a new photo
     * replaces the previous one.
     */
    private val PHOTO_FILE_NAME: String = "photo.jpg"
    private val DIR_TAKE_PHOTO =
            Environment.getExternalStorageDirectory().absolutePath + File.separator + Environment.DIRECTORY_PICTURES

    private val RC_TAKE_PHOTO = 124
    private lateinit var mPhotoPath: String
    private lateinit var mPhotoUri: Uri

    override fun getLayoutId() = R.layout.activity_takephoto

    override fun initData() {
        // takePhoto runs only after the CAMERA permission (and storage, for the shared Pictures
        // folder) has been granted.
        askPermission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE) {
            takePhoto()
        }
    }

    private fun takePhoto() {

        val file = createImageFile()

        // Android 7.0+ forbids file:// URIs across apps, so go through the FileProvider
        mPhotoUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority from R.string.take_photo must match a FileProvider declared for the
            // app, or getUriForFile throws.
            FileProvider.getUriForFile(this, getString(R.string.take_photo), file)
        } else {
            Uri.fromFile(file)
        }

        val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri)
        startActivityForResult(captureIntent, RC_TAKE_PHOTO)
    }


    private fun createImageFile(): File {
        val file = File(DIR_TAKE_PHOTO, PHOTO_FILE_NAME)
        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
        }

        // An existing photo.jpg is deleted so the camera writes a fresh file; otherwise an empty
        // file is created first.
        if (file.exists()) {
            file.delete()
        } else {
            file.createNewFile()
        }

        // onActivityResult logs this path, so it must be set before the capture intent starts.
        mPhotoPath = file.absolutePath

        return file
    }

    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The result intent is not read; the image is at the fixed path where EXTRA_OUTPUT told the
        // camera to write, which outlasts a recreation of the activity while the camera is open.
        if (requestCode == RC_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            val tag = loggerTag
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, File(DIR_TAKE_PHOTO, PHOTO_FILE_NAME).absolutePath)
            }
        }
    }

}
