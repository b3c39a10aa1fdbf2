/*
 * Shows two BwgFragment pages in tabs and lets a logged-in user take or pick photos to pass on to
 * BwgPostActivity. initListeners connects a FragmentPagerAdapter over the fixed fragments list to
 * the ViewPager and XTabLayout, and sends users who are not logged in away from the second tab.
 * initData sets up the title bar and a photo button that either opens LoginActivity or shows a
 * bottom dialog leading to takePhoto (camera) or album (Matisse picker). Both routes return
 * through onActivityResult, which appends file paths to mImgPath and starts BwgPostActivity;
 * onResume empties that list again.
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
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.FileProvider
import android.support.v4.view.ViewPager
import android.widget.ImageView
import android.widget.TextView

import com.androidkun.xtablayout.XTabLayout
import com.github.florent37.runtimepermission.kotlin.askPermission
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BaseActivity
import com.calvonex.smart.nhbwg.m.tool.UserInfo
import com.calvonex.smart.nhbwg.m.ui.ac.mine.LoginActivity
import com.calvonex.smart.nhbwg.m.ui.fragment.BwgFragment
import com.othershe.nicedialog.BaseNiceDialog
import com.othershe.nicedialog.NiceDialog
import com.othershe.nicedialog.ViewConvertListener
import com.othershe.nicedialog.ViewHolder
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.PicassoEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy

import java.io.File

import me.yokeyword.fragmentation.SupportFragment

import org.jetbrains.anko.startActivity

class BwgActivity : BaseActivity() {

    private lateinit var adapter: FragmentPagerAdapter
    private lateinit var mPhotoUri: Uri
    private lateinit var mPhotoPath: String
    private val mTitles = arrayOf("全部", "我发布的")
    /**
     * The adapter reads this list and mTitles by the same position, so both must keep the same
     * length (two here).
     */
    private val fragments: MutableList<BwgFragment> = mutableListOf(BwgFragment.newInstance(1), BwgFragment.newInstance(2))


    private val PHOTO_FILE_NAME = "photo.jpg"
    /**
     * Both createImageFile and onActivityResult build the photo file from this folder and
     * PHOTO_FILE_NAME, so they always resolve to the same file.
     */
    private val DIR_TAKE_PHOTO = "${Environment.getExternalStorageDirectory().absolutePath}${File.separator}${Environment.DIRECTORY_PICTURES}"   // 拍照文件夹路径
    private val RC_TAKE_PHOTO = 101
    private val REQUEST_CODE_CHOOSE = 100   //相册
    /**
     * Paths from one camera or picker result; filled in onActivityResult and emptied in onResume.
     */
    private var mImgPath = mutableListOf<String>()


    override fun getLayoutId(): Int {
        return R.layout.activity_bwg
    }

    override fun initData() {
        findViewById<TextView>(R.id.tvTitle).text = "博物馆圈"
        findViewById<ImageView>(R.id.ivLeft).setImageResource(R.drawable.ic_arrow_back_black_24dp)
        findViewById<ImageView>(R.id.ivLeft).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.photo).setOnClickListener {
            // Without a login the dialog is not shown and LoginActivity opens instead.
            if (UserInfo.isLogin) {
                NiceDialog.init().setLayoutId(R.layout.layout_select_take_picture).setConvertListener(object : ViewConvertListener() {
                    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                        holder.getView<TextView>(R.id.takePhoto).setOnClickListener {
                            // The block runs once the permissions are granted, but dismiss below
                            // runs at once, so the dialog closes whether or not the camera ever
                            // opens.
                            askPermission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                                takePhoto()
                            }
                            dialog.dismiss()
                        }
                        holder.getView<TextView>(R.id.gallery).setOnClickListener {
                            askPermission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE) {
                                album()

                            }
                            dialog.dismiss()
                        }
                        holder.getView<TextView>(R.id.cancel).setOnClickListener {
                            dialog.dismiss()
                        }
                    }
                }).setDimAmount(0.3f).setShowBottom(true).show(supportFragmentManager)
            } else {
                startActivity<LoginActivity>()
            }

        }

    }

    override fun initListeners() {
        //创建tab
        adapter = (object : FragmentPagerAdapter(supportFragmentManager) {
            // Returns the same pre-built instance for a position each time instead of creating a
            // new fragment.
            override fun getItem(position: Int): SupportFragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }

            override fun getPageTitle(position: Int): CharSequence {
                return mTitles[position]

            }

        })
        findViewById<ViewPager>(R.id.viewPager).adapter = adapter
        findViewById<XTabLayout>(R.id.xTablayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))

        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Selecting page 1 without a login opens LoginActivity and moves the pager back to
            // page 0.
            override fun onPageSelected(position: Int) {
                if(position==1){
                    if(!UserInfo.isLogin){
                        startActivity<LoginActivity>()
                    findViewById<ViewPager>(R.id.viewPager).currentItem=0
                    }
                }
            }

        })
    }

    //相册
    fun album() {
        Matisse.from(this)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))  //需加载的图片格式
                .capture(true)  //是否可以拍照，需要在xml注册相机权限
                .captureStrategy(CaptureStrategy(true, getString(R.string.take_photo)))
                .countable(true)    //数字还是对勾
                .maxSelectable(9)
                .gridExpectedSize(256)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(PicassoEngine())
                .forResult(REQUEST_CODE_CHOOSE)
    }


    //打开相机
    fun takePhoto() {
        val file = createImageFile()
        mPhotoUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(this, getString(R.string.take_photo), file)
        } else {
            Uri.fromFile(file)
        }
        val intent: Intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // The camera app writes the full-size image to this URI, which is why the result is read
        // from the fixed file path rather than from the returned Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri)
        startActivityForResult(intent, RC_TAKE_PHOTO)
    }

    private fun createImageFile(): File {
        val file = File(DIR_TAKE_PHOTO, PHOTO_FILE_NAME)

        // Creates the pictures folder if it is missing so the camera has a directory to write
        // into.
        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
        }
        // An earlier photo under the fixed name is deleted, so each new capture overwrites the
        // last one instead of adding a file.
        if (file.exists()) {
            file.delete()
        } else {
            file.createNewFile()
        }
        // onActivityResult reads the same fixed path, which outlasts a recreation of the activity
        // while the camera is open.
        mPhotoPath = file.absolutePath
        return file
    }

    /**
     * onResume中清空已选图片
     */
    override fun onResume() {
        super.onResume()
        // Android delivers onActivityResult before onResume, so the array for BwgPostActivity is
        // already built when this runs; for example three picked images give an array of 3, then
        // the list drops back to 0.
        mImgPath.clear()
    }

    /**
     * 返回图片路径，传到发布页面
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled capture or pick (any resultCode other than RESULT_OK) leaves mImgPath
        // unchanged and opens nothing.
        if (requestCode == RC_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            mImgPath.add(File(DIR_TAKE_PHOTO, PHOTO_FILE_NAME).absolutePath)
            // toTypedArray copies the list into a new array, so clearing mImgPath later does not
            // change what was passed.
            startActivity<BwgPostActivity>(BwgPostActivity.IMG_PATHS to mImgPath.toTypedArray())

        } else if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK && data != null) {
            // This branch also requires data to be non-null, since Matisse reads the chosen paths
            // from it.
            Matisse.obtainPathResult(data).forEach {
                mImgPath.add(it)
            }
            startActivity<BwgPostActivity>(BwgPostActivity.IMG_PATHS to mImgPath.toTypedArray())
        }
    }


}
