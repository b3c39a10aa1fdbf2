/*
 * Robolectric tests for the profile editing screen and the settings screen. The first test edits
 * sex, province, birthday, name and e-mail, and each edit must produce exactly one success toast,
 * counted by saved(). It then sets the avatar twice through the system picker and the camera, both
 * answered by answer(). Each upload is checked by fetching the stored bytes back from the image
 * server. A second MineSettingActivity must show the saved values. Finally the test logs out and
 * checks that an e-mail account gets a phone row. The second test clears the cache and switches
 * language. pick and all search the whole view tree of the latest picker dialog.
 */
package com.calvonex.smart.nhbwg.m.mine

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import com.calvonex.smart.nhbwg.m.*
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.base.BASE_URL_IMAGE
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.tool.SP
import com.calvonex.smart.nhbwg.m.tool.UserInfo
import com.calvonex.smart.nhbwg.m.ui.ac.MainActivity
import com.calvonex.smart.nhbwg.m.ui.ac.mine.MineSettingActivity
import com.calvonex.smart.nhbwg.m.ui.ac.mine.SettingActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    @Test
    fun editProfileSeenAfterReopenThenLogOut() {
        val user = loginNewUser()
        val s = start(MineSettingActivity::class.java)
        // The province list must be loaded too, since the province picker at index 2 depends on
        // it.
        waitUntil { s.text(R.id.etName) == user.nickname && s.provinceList.isNotEmpty() }
        var saves = 0
        // saved waits until the toast count is exactly one more than the saves seen so far, then
        // checks the latest text. A missing toast, or two at once, keeps the condition false.
        fun saved() = waitUntil { ShadowToast.shownToastCount() == saves + 1 }.also { saves++; assertEquals("修改成功", ShadowToast.getTextOfLatestToast()) }

        s.click(R.id.rlSex)
        // Index 1 of the sex picker is expected to read "女", and index 2 of the provinces "广东", as
        // asserted on the reopened screen.
        pick(1, black = ContextCompat.getColor(s, R.color.black))
        saved()
        s.click(R.id.rlProvince)
        pick(2, black = ContextCompat.getColor(s, R.color.black))
        saved()
        s.click(R.id.rlCalendar)
        val date = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months are zero-based, so (1990, 4, 6) is 6 May and is expected as
        // "1990-5-6".
        date.datePicker.updateDate(1990, 4, 6)
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        saved()
        s.click(R.id.iv_name_right)
        s.findViewById<View>(R.id.etName).requestFocus()
        s.type(R.id.etName, "小明")
        // The save is triggered by moving focus from etName onto tvSaveName, not by a click. The
        // e-mail and phone rows below work the same way.
        s.findViewById<View>(R.id.tvSaveName).requestFocus()
        saved()
        s.findViewById<View>(R.id.etEmail).requestFocus()
        s.type(R.id.etEmail, "ming@mail.com")
        s.findViewById<View>(R.id.tvSaveEmail).requestFocus()
        saved()

        // avatar from the gallery (the system picker), then from the camera
        val img = File("stubs/server/files/img/1.png").readBytes()
        s.click(R.id.rlFixPoll)
        dialogView(s, R.id.gallery).performClick()
        val picked = File(s.cacheDir, "picked.png").apply { writeBytes(img) }
        // The cache file is returned as the data of a successful GET_CONTENT result, as a gallery
        // app would return it.
        answer(s, Intent.ACTION_GET_CONTENT, Intent().setData(Uri.fromFile(picked)))
        // The avatar counts as replaced once the server path starts with files/upload/.
        val first = waitFor { avatar().takeIf { it.startsWith("files/upload/") } }
        assertArrayEquals(img, URL(BASE_URL_IMAGE + first).readBytes())
        s.click(R.id.rlFixPoll)
        dialogView(s, R.id.takePhoto).performClick()
        // Ten extra zero bytes make the camera upload differ byte for byte from the gallery
        // upload.
        val shot = img + ByteArray(10)
        answer(s, MediaStore.ACTION_IMAGE_CAPTURE, null) {
            assertNotNull(it.getParcelableExtra(MediaStore.EXTRA_OUTPUT))
            // The request must carry EXTRA_OUTPUT. The photo is written to Pictures/photo.jpg in
            // external storage before the result is delivered.
            File(Environment.getExternalStorageDirectory(), "Pictures/photo.jpg").writeBytes(shot)
        }
        val second = waitFor { avatar().takeIf { it != first } }
        assertArrayEquals(shot, URL(BASE_URL_IMAGE + second).readBytes())

        // A new instance reloads the profile, so the values checked below are the ones the server
        // stored.
        val again = start(MineSettingActivity::class.java)
        waitUntil { again.text(R.id.etName) == "小明" }
        assertEquals(listOf("女", "广东", "1990-5-6", "ming@mail.com"),
                listOf(R.id.tvSex, R.id.tvPlace, R.id.tvCalendar, R.id.etEmail).map { again.text(it) })

        again.click(R.id.btExitLogin)
        waitUntil { again.isFinishing }
        assertFalse(UserInfo.isLogin)
        // Logging out empties the token and sets the uid to 0.
        assertEquals("" to 0, UserInfo.api_token to UserInfo.uid)

        // an e-mail account has the phone row instead of the e-mail row
        loginNewUser("m" + (1000000..9999999).random() + "@mail.com")
        val mail = start(MineSettingActivity::class.java)
        waitUntil { mail.text(R.id.etName).isNotEmpty() }
        assertEquals(View.GONE, mail.findViewById<View>(R.id.rlEmail).visibility)
        mail.findViewById<View>(R.id.etPhone).requestFocus()
        mail.type(R.id.etPhone, "13800000000")
        mail.findViewById<View>(R.id.tvSavePhone).requestFocus()
        // The phone number is checked on the server, since the screen shows no toast count here.
        waitUntil { HttpManager.mApiService.userInfo().blockingFirst().datas.phone == "13800000000" }
    }

    @Test
    fun settingsClearCacheAndChooseLanguage() {
        freshApp()
        // Starting from language 2 means the tap on Chinese must change the stored value to 1.
        SP.language = 2
        val s = start(SettingActivity::class.java)
        val junk = File(s.cacheDir, "junk.tmp").apply { writeText("x") }
        s.click(R.id.rlClear)
        waitToast("清除缓存成功")
        assertFalse(junk.exists())

        s.click(R.id.rlLanguage)
        val lang = startNext(s)
        lang.click(R.id.tvChinese)
        assertEquals(1, SP.language)
        // Choosing a language starts MainActivity for a result.
        assertEquals(MainActivity::class.java.name, shadowOf(lang).nextStartedActivityForResult.intent.component!!.className)
    }

    private fun avatar() = HttpManager.mApiService.userInfo().blockingFirst().datas.avatar

    /** Picks row [index] in the open OptionsPickerView and confirms; its buttons must be drawn in [black]. */
    private fun pick(index: Int, black: Int) {
        // Takes the latest dialog, flattens its views, sets the only NumberPicker (single fails if
        // there are more), and requires the cancel and confirm texts to be drawn in black before
        // confirming.
        val d = ShadowDialog.getLatestDialog()
        val views = all(d.window!!.decorView)
        views.filterIsInstance<NumberPicker>().single().value = index
        val buttons = views.filterIsInstance<TextView>().filter { it.text == "取消" || it.text == "确定" }
        assertEquals(listOf(black, black), buttons.map { it.currentTextColor })
        buttons.single { it.text == "确定" }.performClick()
    }

    /**
     * Returns v followed by all of its descendants, depth-first and in child order.
     */
    private fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
}

/** A view of the NiceDialog last shown by [a]. */
fun dialogView(a: FragmentActivity, id: Int): View = waitFor {
    // Returns the view from the last DialogFragment in the activity's support fragment manager,
    // waiting until it and the view exist.
    a.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().lastOrNull()?.dialog?.findViewById<View>(id)
}

/** Answers the activity [a] started for a result with [action], as the other app would. */
fun answer(a: Activity, action: String, data: Intent?, before: (Intent) -> Unit = {}) {
    // Waits for the next activity started for a result, checks its action, lets before inspect or
    // prepare the request, then delivers RESULT_OK with data for that same intent.
    val req = waitFor { shadowOf(a).nextStartedActivityForResult }
    assertEquals(action, req.intent.action)
    before(req.intent)
    shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, data)
}
