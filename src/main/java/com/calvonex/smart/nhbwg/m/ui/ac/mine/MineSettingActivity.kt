/*
 * Runs the user settings screen. It loads the profile from the server into labels and edit fields,
 * and sends each edited field back in its own request. Pickers, a date dialog and focus-driven
 * save buttons update one field at a time and show a toast with the result. The avatar comes from
 * the camera or the gallery: the image is compressed into the cache folder, shown circle-cropped,
 * then uploaded. The camera writes to one fixed file, which onActivityResult reads back.
 */
package com.calvonex.smart.nhbwg.m.ui.ac.mine

import android.Manifest
import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.TextView

import com.airsaid.pickerviewlibrary.OptionsPickerView
import com.blankj.utilcode.util.KeyboardUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.github.florent37.runtimepermission.kotlin.askPermission
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BASE_URL_IMAGE
import com.calvonex.smart.nhbwg.m.base.BaseActivity
import com.calvonex.smart.nhbwg.m.bean.Province
import com.calvonex.smart.nhbwg.m.bean.User
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber
import com.calvonex.smart.nhbwg.m.tool.UserInfo
import com.jakewharton.rxbinding2.view.RxView
import com.othershe.nicedialog.BaseNiceDialog
import com.othershe.nicedialog.NiceDialog
import com.othershe.nicedialog.ViewConvertListener
import com.othershe.nicedialog.ViewHolder
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.PicassoEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy

import java.io.File
import java.util.Calendar
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_mine_setting.*

import okhttp3.MediaType
import okhttp3.RequestBody

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * Settings screen; initData fills the pickers and loads the profile, and initListeners wires every
 * row, so both need the layout from getLayoutId.
 */
class MineSettingActivity : BaseActivity() {

    /**
     * Province names in server order, filled by getProvinceData, so a picker index maps straight
     * to the name sent by fixProvince.
     */
    val provinceList = arrayListOf<String>()
    /**
     * Picker index plus one is the sex code sent to the server: index 0 sends 1, index 1 sends 2,
     * matching the "2" check in userinformation.
     */
    val sexList = arrayListOf<String>()
    /**
     * Absolute path of the capture file, set each time createImageFile runs.
     */
    private lateinit var mPhotoPath: String

    private var avatarPath = ""

    /**
     * Folder in the public pictures directory on external storage where captured photos go, which
     * is why the camera path asks for WRITE_EXTERNAL_STORAGE.
     */
    private val DIR_TAKE_PHOTO = Environment.getExternalStorageDirectory().absolutePath + File.separator + Environment.DIRECTORY_PICTURES
    private val PHOTO_FILE_NAME = "photo.jpg"
    /**
     * Assigned in takePhoto before the camera intent is sent, so it must not be read before the
     * first capture.
     */
    private lateinit var mPhotoUri: Uri
    /**
     * Request codes that let onActivityResult tell a gallery pick (100) from a camera capture
     * (101).
     */
    private val REQUEST_CODE_CHOOSE = 100
    private val RC_TAKE_PHOTO = 101

    override fun getLayoutId(): Int {
        return R.layout.activity_mine_setting
    }

    /**
     * Fills the sex options before any picker can open, then starts the province and profile
     * requests, which run side by side.
     */
    @SuppressLint("SetTextI18n")
    override fun initData() {
        sexList.add("男")
        sexList.add("女")
        getProvinceData()
        userinformation()
    }

    override fun initListeners() {
        // throttleFirst passes the first tap and drops any further taps for 2 seconds, so a double
        // tap sends only one logout request.
        RxView.clicks(btExitLogin.apply {  }).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            exitLogin()
        }
        ivLeft.setOnClickListener {
            finish()
        }
        this.tvTitle.apply {
            text = "用户设置"
        }

        // Lets a tap on empty screen space hide the soft keyboard.
        KeyboardUtils.clickBlankArea2HideSoftInput()
        /**
         * 性别
         */
        RxView.clicks(rlSex).throttleFirst(2,TimeUnit.SECONDS).subscribe {
            // A new picker is built on every tap, so it always shows the current contents of
            // sexList.
            var pickerView = OptionsPickerView<String>(this)

            rlSex.isFocusable = true
            rlSex.isFocusableInTouchMode = true

            pickerView.setPicker(sexList)//添加数据
            pickerView.setCancelTextColor(ContextCompat.getColor(this, R.color.black))
            pickerView.setSubmitTextColor(ContextCompat.getColor(this, R.color.black))
            // The label changes at once. The request then sends index+1, so choosing the second
            // entry sends 2.
            pickerView.setOnOptionsSelectListener { i, _, _ ->
                tvSex.text = sexList[i]
                fixUsersSex(i+1)
            }
            pickerView.show()
        }
        /**
         * 生日
         */
        rlCalendar.setOnClickListener {
            rlCalendar.isFocusable = true
            rlCalendar.isFocusableInTouchMode = true
            //初始化时间
            val calendar = Calendar.getInstance()
            // The dialog opens on today's date. These vars are reused to hold the date the user
            // confirms.
            var year = calendar.get(Calendar.YEAR)
            var month = calendar.get(Calendar.MONTH)
            var day = calendar.get(Calendar.DAY_OF_MONTH)
            // The dialog has no date-set listener, so its positive button is replaced and the
            // chosen date is read from the DatePicker itself.
            var dialog = DatePickerDialog(this,null,year,month,day)
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)
            dialog.setButton(DatePickerDialog.BUTTON_POSITIVE,"确认", DialogInterface.OnClickListener { _, _ ->
                val datePicker = dialog.datePicker
                year = datePicker.year
                month = datePicker.month
                day = datePicker.dayOfMonth
                // DatePicker months start at 0, so 5 March 2000 has month 2 and becomes
                // "2000-3-5", with no zero padding. The same string is shown and sent.
                tvCalendar.text = "${year}-${month+1}-${day}"
                fixBirthday("${year}-${month+1}-${day}")
            })
            dialog.show()
        }
        /**
         * 名称
         */
        etName.onFocusChangeListener = object : View.OnFocusChangeListener {
            // While the name field has focus it gets the edit background, its save button shows
            // and the arrow hides. When focus leaves, it goes back to the plain look and the
            // keyboard closes.
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    etName.setBackgroundResource(R.drawable.shape_mine_setting_edit)
                    tvSaveName.visibility = View.VISIBLE
                    iv_name_right.visibility = View.INVISIBLE
                } else {
                    etName.setBackgroundResource(R.drawable.shape_mine_setting_edit2)
                    KeyboardUtils.hideSoftInput(etName)
                    tvSaveName.visibility = View.INVISIBLE
                    iv_name_right.visibility = View.VISIBLE
                }
            }
        }
        /**
         * 电话
         */
        etPhone.onFocusChangeListener = object : View.OnFocusChangeListener {
            // Same focus swap as the name field, applied to the phone field, its arrow and its
            // save button.
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    etPhone.setBackgroundResource(R.drawable.shape_mine_setting_edit)
                    iv_phone_right.visibility = View.INVISIBLE
                    tvSavePhone.visibility = View.VISIBLE
                } else {
                    etPhone.setBackgroundResource(R.drawable.shape_mine_setting_edit2)
                    KeyboardUtils.hideSoftInput(etPhone)
                    iv_phone_right.visibility = View.VISIBLE
                    tvSavePhone.visibility = View.INVISIBLE
                }
            }
        }
        /**
         * 邮箱
         */
        etEmail.onFocusChangeListener = object : View.OnFocusChangeListener {
            // Same focus swap as the name field, applied to the email field, its arrow and its
            // save button.
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    etEmail.setBackgroundResource(R.drawable.shape_mine_setting_edit)
                    iv_email_right.visibility = View.INVISIBLE
                    tvSaveEmail.visibility = View.VISIBLE
                } else {
                    etEmail.setBackgroundResource(R.drawable.shape_mine_setting_edit2)
                    KeyboardUtils.hideSoftInput(etEmail)
                    iv_email_right.visibility = View.VISIBLE
                    tvSaveEmail.visibility = View.INVISIBLE
                }
            }
        }

        // Tapping the arrow makes the name field focusable, so a later touch can put the cursor in
        // it.
        iv_name_right.setOnClickListener {
            etName.isFocusable = true
            etName.isFocusableInTouchMode = true
        }

        rlFixPoll.setOnClickListener {
            rlFixPoll.isFocusable = true
            rlFixPoll.isFocusableInTouchMode = true
            // Opens a dimmed bottom dialog with three choices: camera, gallery and cancel.
            NiceDialog.init()
                    .setLayoutId(R.layout.layout_select_take_picture)
                    .setConvertListener(object : ViewConvertListener() {
                        override fun convertView(holder: ViewHolder?, dialog: BaseNiceDialog?) {
                            holder?.getView<TextView>(R.id.takePhoto)?.setOnClickListener({
                                // takePhoto runs only after both permissions are granted. The
                                // dialog below is dismissed right away, without waiting for the
                                // permission result.
                                askPermission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                                    takePhoto()
                                }

                                dialog!!.dismiss()
                            })
                            holder?.getView<TextView>(R.id.gallery)?.setOnClickListener({
                                // The gallery path asks for camera access too, because the album
                                // picker can also take a photo.
                                askPermission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE
                                ) {
                                    album()
                                }
                                dialog!!.dismiss()
                            })
                            holder?.getView<TextView>(R.id.cancel)?.setOnClickListener({ dialog!!.dismiss() })
                        }
                    })
                    .setDimAmount(0.3f)
                    .setShowBottom(true)
                    .show(supportFragmentManager)
        }
        // Saves are triggered when a save button gains focus, not on click. Each save sends the
        // field's text as it is at that moment.
        tvSaveName.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus){
                fixUsersNickname()
            }
        }
        tvSavePhone.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus){
                fixUsersPhone()
            }
        }
        tvSaveEmail.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus){
                fixUsersEmail()
            }
        }
    }

    /**
     * 用户信息
     */
    fun userinformation() {
        // The loading indicator is dismissed in both callbacks, so it never stays up after a
        // reply.
        showLoading()
        HttpManager.userInfo(HttpSubscriber(object : OnResultCallBack<User> {
            override fun onSuccess(data: User) {
                dissmissLoading()
                // A successful profile fetch marks the user as logged in and stores phone and uid
                // in the shared UserInfo.
                UserInfo.isLogin = true
                UserInfo.phone = data.phone
                UserInfo.uid = data.uid
                // Any sex value other than "2", including null, is shown as "男".
                tvSex.text = if(data.sex == "2"){"女"}else{"男"}
                // Null or blank province and birthday show a "no information" text instead of an
                // empty label.
                tvPlace.text = if(data.province.isNullOrBlank()){"暂无信息"}else{data.province}
                tvCalendar.text = if(data.birthday.isNullOrBlank()){"暂无信息"}else{data.birthday}
                // A blank phone or email leaves the field empty with a hint, so saving it later
                // would send an empty string.
                if(data.phone.isNullOrBlank()){
                    etPhone.hint = "暂无手机"
                }else{
                    etPhone.text = SpannableStringBuilder(data.phone)
                }
                if(data.email.isNullOrBlank()){
                    etEmail.hint = "暂无邮箱"
                }else{
                    etEmail.text = SpannableStringBuilder(data.email)
                }
                etName.apply {
                    text = SpannableStringBuilder(data.nickname)
                }
                /**
                 * 判断账号类型
                 */
                if (data!!.r_type==1){
                    vvPhone.visibility = View.GONE
                    rlPhone.visibility = View.GONE

                    tvNewPassword.setOnClickListener {
                        startActivity<NewPasswordActivity>("ACCOUNT" to data.phone)
                    }
                }else if(data!!.r_type==2){
                    vvEmail.visibility = View.GONE
                    rlEmail.visibility = View.GONE
                    tvNewPassword.setOnClickListener {
                        startActivity<NewPasswordActivity>("ACCOUNT" to data.email)
                    }
                }else{
                    // Any other type hides both contact rows, and no new-password click handler is
                    // set.
                    vvPhone.visibility = View.GONE
                    rlPhone.visibility = View.GONE
                    vvEmail.visibility = View.GONE
                    rlEmail.visibility = View.GONE
                }
                // The avatar URL is the image base URL plus the server path. It is circle-cropped,
                // with the login image as placeholder and as error fallback.
                Glide.with(this@MineSettingActivity)
                        .load(BASE_URL_IMAGE+data.avatar)
                        .apply(RequestOptions.bitmapTransform(CircleCrop())
                                .placeholder(R.mipmap.ic_login_top)
                                .error(R.mipmap.ic_login_top))
                        .into(ivPoll)
            }

            override fun onError(code: Int, msg: String) {
                dissmissLoading()
                // A failed profile fetch clears the stored login state, including token, uid,
                // phone and username, then shows the server message.
                UserInfo.isLogin = false
                UserInfo.api_token = ""
                UserInfo.phone = ""
                UserInfo.uid = 0
                UserInfo.username = ""
                toast(msg)
            }

        }, lifecycle))
    }

    /**
     * 修改生日
     */
    fun fixBirthday(birthday: String){
        // Sends the birthday string built by the date dialog. Only a toast reports the result; the
        // label set by the caller stays as it is either way.
        HttpManager.usersBirthday(HttpSubscriber(object : OnResultCallBack<String>{
            override fun onSuccess(data: String) {
                toast("修改成功")
            }

            override fun onError(code: Int, msg: String) {
                toast(msg)
            }

        },lifecycle),birthday)
    }

    /**
     * 修改性别
     */
    fun fixUsersSex(sex: Int){
        // Sends the numeric sex code (1 or 2) chosen in the picker.
        HttpManager.usersSex(HttpSubscriber(object : OnResultCallBack<String>{
            override fun onSuccess(data: String) {
                toast("修改成功")
            }

            override fun onError(code: Int, msg: String) {
                toast(msg)
            }

        },lifecycle),sex)
    }

    /**
     * 修改用户名称
     */
    fun fixUsersNickname(){
        // Reads the name field when the request is built, so whatever is typed at that moment is
        // sent as the nickname.
        HttpManager.usersNickname(HttpSubscriber(object : OnResultCallBack<String>{
            override fun onSuccess(data: String) {
                toast("修改成功")
            }

            override fun onError(code: Int, msg: String) {
                toast(msg)
            }

        },lifecycle),etName.text.toString())
    }

    /**
     * 修改用户手机
     */
    fun fixUsersPhone(){
        // Sends the phone field's current text as is; nothing is checked on this side.
        HttpManager.usersPhone(HttpSubscriber(object : OnResultCallBack<String>{
            override fun onSuccess(data: String) {
                toast("修改成功")
            }

            override fun onError(code: Int, msg: String) {
                toast(msg)
            }

        },lifecycle),etPhone.text.toString())
    }

    /**
     * 修改用户邮箱
     */
    fun fixUsersEmail(){
        // Sends the email field's current text as is; nothing is checked on this side.
        HttpManager.usersEmail(HttpSubscriber(object : OnResultCallBack<String>{
            override fun onSuccess(data: String) {
                toast("修改成功")
            }

            override fun onError(code: Int, msg: String) {
                toast(msg)
            }

        },lifecycle),etEmail.text.toString())
    }

    /**
     * 修改省份
     */
    fun fixProvince(province: String){
        // Sends the province name taken from provinceList at the picked index.
        HttpManager.usersProvince(HttpSubscriber(object : OnResultCallBack<String>{
            override fun onSuccess(data: String) {
                toast("修改成功")
            }

            override fun onError(code: Int, msg: String) {
                toast(msg)
            }

        },lifecycle),province)
    }

    /**
     * 退出登录
     */
    fun exitLogin(){
        // Local login data is cleared only after the server accepts the logout. On error the user
        // stays logged in and the screen stays open.
        HttpManager.usersLogout(HttpSubscriber(object : OnResultCallBack<String>{
            override fun onSuccess(data: String) {
                // Token, uid, phone and the login flag are reset before the screen closes.
                UserInfo.apply {
                    api_token = ""
                    uid = 0
                    phone =""
                    isLogin =false
                }
                finish()
            }

            override fun onError(code: Int, msg: String) {
                toast(msg)
            }

        },lifecycle))
    }

    /**
     * 查询所有省份
     */
    private fun getProvinceData() {
        // The province row gets its click handler only after this list loads. Until then, or if
        // the request fails, tapping the row does nothing.
        HttpManager.getProvince(HttpSubscriber(object : OnResultCallBack<List<Province>> {
            override fun onSuccess(data: List<Province>) {
                // Each region_name is appended in the order the server sends it.
                data.forEach {
                    provinceList.add(it.region_name)
                }
                RxView.clicks(rlProvince).throttleFirst(2,TimeUnit.SECONDS).subscribe {
                    rlProvince.isFocusable = true
                    rlProvince.isFocusableInTouchMode = true

                    val pickerView = OptionsPickerView<String>(this@MineSettingActivity)
                    pickerView.setPicker(provinceList)//添加数据
                    pickerView.setCancelTextColor(ContextCompat.getColor(this@MineSettingActivity, R.color.black))
                    pickerView.setSubmitTextColor(ContextCompat.getColor(this@MineSettingActivity, R.color.black))
                    // The picked index is used both for the label and for the request, so both get
                    // the same province name.
                    pickerView.setOnOptionsSelectListener { i, _, _ ->
                        tvPlace.text = provinceList[i]

                        fixProvince(provinceList[i])
                    }
                    pickerView.show()
                }

            }

            override fun onError(code: Int, msg: String) {
                toast(msg)
            }
        }, lifecycle))
    }

    fun album() {
        // Opens a picker for one JPEG or PNG image, locked to portrait. It can also capture, using
        // the same FileProvider authority string as takePhoto.
        Matisse.from(this)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                .capture(true)
                .captureStrategy(CaptureStrategy(true, getString(R.string.take_photo)))
                .countable(true)
                .maxSelectable(1)
                .gridExpectedSize(256)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(PicassoEngine())
                .forResult(REQUEST_CODE_CHOOSE)
    }

    fun takePhoto() {
        // Clears or creates the fixed capture file first, so the camera always writes to a known
        // path.
        val photoFile: File = createImageFile()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mPhotoUri = FileProvider.getUriForFile(this@MineSettingActivity, getString(R.string.take_photo), photoFile)
        } else {
            mPhotoUri = Uri.fromFile(photoFile)
        }
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // EXTRA_OUTPUT makes the camera save the full image to that URI rather than return a
        // thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri)
        startActivityForResult(intent, RC_TAKE_PHOTO)
    }

    /**
     * Every capture reuses one fixed path. An old file is deleted so the camera writes a new one.
     * If none existed, an empty file is created. A RC_TAKE_PHOTO result is read from this same
     * path.
     */
    private fun createImageFile(): File {
        val photoFile = File(DIR_TAKE_PHOTO, PHOTO_FILE_NAME)
        // Creates the pictures folder if it is missing, so the file can be written to it.
        if (!photoFile.getParentFile().exists())
            photoFile.getParentFile().mkdirs()
        if (photoFile.exists())
            photoFile.delete()
        else
            photoFile.createNewFile()
        mPhotoPath = photoFile.getAbsolutePath()
        return photoFile
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The camera returns no data for EXTRA_OUTPUT captures, so the image is read back from its
        // fixed path, which outlasts a recreation of the activity while the camera is open.
        if (requestCode == RC_TAKE_PHOTO && resultCode == RESULT_OK) {
            imgZip(File(DIR_TAKE_PHOTO, PHOTO_FILE_NAME))
        } else if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK && data != null) {
            // Matisse returns file paths. Each one is compressed and uploaded, and
            // maxSelectable(1) limits this to at most one.
            val resultArrayList = Matisse.obtainPathResult(data)
            for (i in resultArrayList.indices) {
                imgZip(File(resultArrayList[i]))
            }
        }
    }

    private fun imgZip(f: File) {
        // Luban leaves images under 100 KB uncompressed and writes its output to the app cache
        // folder, not to the source location.
        Luban.with(this)
                .load(f)
                .ignoreBy(100)
                .setTargetDir(cacheDir.absolutePath)
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {}

                    // The compressed file is shown in the avatar view before uploading, so the new
                    // image appears even if the upload then fails.
                    override fun onSuccess(file: File) {
                        Glide.with(this@MineSettingActivity)
                                .load(file.absoluteFile)
                                .apply(RequestOptions.bitmapTransform(CircleCrop())
                                        .placeholder(R.mipmap.ic_poll)
                                        .error(R.mipmap.ic_poll))
                                .into(ivPoll)
                        uploadPhoto(file)
                    }

                    // On a compression failure nothing is shown or uploaded; a toast says so.
                    override fun onError(e: Throwable) {
                        toast("图片压缩失败")
                    }
                }).launch()
    }

    private fun uploadPhoto(photo: File) {
        // The whole compressed file is sent as the request body, with the multipart/form-data
        // media type.
        val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), photo)
        HttpManager.usersAvatar(HttpSubscriber(object : OnResultCallBack<String> {
            override fun onSuccess(data: String) {
                // The avatar path returned by the server is kept in avatarPath.
                avatarPath = data
                ivPoll.visibility = View.VISIBLE
            }

            override fun onError(code: Int, msg: String) {
                toast(msg)
            }
        }, lifecycle), requestBody)
    }
}
