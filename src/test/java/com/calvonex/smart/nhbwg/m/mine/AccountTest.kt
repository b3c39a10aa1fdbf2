/*
 * Tests the account flows end to end: login from the Mine tab, third-party login, registration
 * with a verification code, three-step password recovery, and a password change. Each test sets up
 * a user with loginNewUser or freshApp. It drives screens through the click and type helpers and
 * follows each screen that is started with startNext. Outcomes are checked through toasts,
 * finishing activities, and a final request to the API.
 */
package com.calvonex.smart.nhbwg.m.mine

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.calvonex.smart.nhbwg.m.*
import com.calvonex.smart.nhbwg.m.R
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.tool.SP
import com.calvonex.smart.nhbwg.m.tool.UserInfo
import com.calvonex.smart.nhbwg.m.ui.ac.MainActivity
import com.calvonex.smart.nhbwg.m.ui.ac.XxdActivity
import com.calvonex.smart.nhbwg.m.ui.ac.mine.*
import com.calvonex.smart.nhbwg.m.ui.fragment.InteractivityFragment
import com.calvonex.smart.nhbwg.m.ui.fragment.mine.MineFragment
import museumserver.MuseumServer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AccountTest {

    @Test
    fun loginFromMineTabShowsProfile() {
        val user = loginNewUser()
        UserInfo.clear()
        // Clearing the device number makes the app fetch a new one. Typing waits until it is set
        // again.
        SP.deviceno = ""
        val ctl = Robolectric.buildActivity(MainActivity::class.java).setup()
        val mine = openTab(ctl.get(), R.id.rbMine, MineFragment::class.java)
        mine.view!!.findViewById<View>(R.id.ivHead).performClick()
        val login = startNext(ctl.get()) as LoginActivity
        waitUntil { SP.deviceno.isNotBlank() }

        login.type(R.id.etAccount, user.phone)
        login.type(R.id.etPassWord, "wrong")
        login.click(R.id.btLogin)
        waitToast("密码错误")
        Thread.sleep(2100)   // btLogin takes one tap per 2 s
        login.type(R.id.etPassWord, "pass123")
        login.click(R.id.btLogin)
        waitToast("登录成功")
        assertTrue(login.isFinishing && UserInfo.isLogin)
        assertEquals(user.uid, UserInfo.uid)
        assertTrue(ShadowLog.getLogsForTag("HttpManager").none { "pass123" in it.msg })   // no bodies logged outside a debuggable build

        ctl.pause().resume()   // back on the Mine tab
        waitUntil { mine.view!!.findViewById<TextView>(R.id.tvName).text.toString() == user.nickname }
    }

    /** Logged out, Interact tab → 学习单: the login screen it asks for. */
    private fun loginAskedByXxd(): LoginActivity {
        freshApp()
        val main = start(MainActivity::class.java)
        openTab(main, R.id.rbInteractivity, InteractivityFragment::class.java).view!!.findViewById<View>(R.id.viewXxd).performClick()
        return startNext(main) as LoginActivity
    }

    /** The login succeeded and handed on to 学习单. */
    private fun assertLoggedInToXxd(login: LoginActivity) {
        waitToast("登录成功")
        assertTrue(UserInfo.isLogin && login.isFinishing)
        // After logging in, the next screen started is XxdActivity, the one that asked for the
        // login.
        assertEquals(XxdActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }

    @Test
    fun thirdPartyLoginOpensTarget() {
        val login = loginAskedByXxd()
        login.click(R.id.tvQQ)
        waitToast("应用未安装")

        // Registering a package with this name in the shadow package manager is what lets the
        // tvChat login go ahead instead of showing the not-installed toast.
        shadowOf(login.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            applicationInfo = ApplicationInfo().also { it.packageName = packageName }
        })
        login.click(R.id.tvChat)
        assertLoggedInToXxd(login)
        val me = HttpManager.mApiService.userInfo().blockingFirst().datas
        assertEquals(UserInfo.uid, me.uid)
        assertTrue(me.nickname, me.nickname.startsWith("WEIXIN"))
    }

    @Test
    fun registerThenLogInOpensTarget() {
        val login = loginAskedByXxd()
        login.click(R.id.tvToRegist)
        val reg = startNext(login)
        // Eight random digits after 137 give an 11-digit number that is unlikely to match one
        // registered earlier.
        val phone = "137" + (10000000..99999999).random()
        reg.type(R.id.etName, phone)
        reg.click(R.id.tbCode)
        waitToast("发送成功")
        val tb = reg.findViewById<Button>(R.id.tbCode)
        // Right after sending, the button shows 60s and is disabled.
        assertEquals("60s", tb.text.toString())
        assertFalse(tb.isEnabled)

        reg.type(R.id.etCode, "x")
        reg.type(R.id.etPassWord, "pw1")
        reg.click(R.id.btRegist)
        waitToast("验证码错误")
        // lastCode gives the code most recently sent to this phone. The !! fails the test if none
        // was sent.
        reg.type(R.id.etCode, MuseumServer.lastCode(phone)!!)
        reg.click(R.id.btRegist)
        waitToast("注册成功")
        assertTrue(reg.isFinishing)

        // The login screen is still open once registration finishes, so the same activity is used.
        login.type(R.id.etAccount, phone)
        login.type(R.id.etPassWord, "pw1")
        login.click(R.id.btLogin)
        assertLoggedInToXxd(login)
    }

    @Test
    fun recoverPasswordInThreeSteps() {
        val user = loginNewUser()
        UserInfo.clear()
        val login = start(LoginActivity::class.java)
        login.click(R.id.tvToPWA)
        val a = startNext(login)
        a.type(R.id.etAccount, user.phone)
        a.click(R.id.tvNext)
        waitToast("发送成功")
        val b = startNext(a)
        assertEquals(user.phone, b.text(R.id.etAccount))
        val tb = b.findViewById<Button>(R.id.tbCode)
        assertFalse(tb.isEnabled)   // counting from the code step 1 sent
        // Idling 61 seconds runs the whole 60-second countdown, and the button comes back enabled.
        shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS)
        assertTrue(tb.isEnabled)

        // An empty account is rejected with a toast before any code is sent.
        b.type(R.id.etAccount, "")
        b.click(R.id.tbCode)
        waitToast("请输入手机号或邮箱")
        b.type(R.id.etAccount, user.phone)
        b.click(R.id.tbCode)
        waitUntil { !tb.isEnabled }   // resent
        b.type(R.id.etCode, MuseumServer.lastCode(user.phone)!!)
        b.click(R.id.tvNext)
        val c = startNext(b)
        c.type(R.id.etPassword, "new456")
        c.type(R.id.etPasswordTwo, "new456")
        c.click(R.id.tvNext)
        waitToast("设置成功")

        // Saving the new password leads to a login screen, where the new password must work.
        val again = startNext(c)
        again.type(R.id.etAccount, user.phone)
        again.type(R.id.etPassWord, "new456")
        again.click(R.id.btLogin)
        waitToast("登录成功")
    }

    @Test
    fun changePasswordFromProfile() {
        // Seven random digits make the address unlikely to match an earlier test user.
        val email = "u" + (1000000..9999999).random() + "@mail.com"
        loginNewUser(email, "old123")
        val s = start(MineSettingActivity::class.java)
        waitUntil { s.text(R.id.etName).isNotEmpty() }
        s.click(R.id.tvNewPassword)
        val np = startNext(s)
        np.type(R.id.etPassword, "old123")
        np.type(R.id.etPasswordTwo, "new123")
        // The two new passwords differ, and that is reported before the old password is checked.
        np.type(R.id.etPasswordThree, "new124")
        np.click(R.id.tvNext)
        waitToast("两次不一致")
        np.type(R.id.etPassword, "bad")
        np.type(R.id.etPasswordThree, "new123")
        np.click(R.id.tvNext)
        waitToast("原密码错误")
        np.type(R.id.etPassword, "old123")
        np.click(R.id.tvNext)
        waitToast("设置成功")
        assertTrue(np.isFinishing)

        val api = HttpManager.mApiService
        assertEquals(email, api.userInfo().blockingFirst().datas.email)   // the new token is kept
        // Logging in against the server with the new password confirms that the change was stored.
        assertEquals(email, api.usersLogin(email, "new123", "").blockingFirst().datas.email)
    }
}

fun Activity.click(id: Int) = findViewById<View>(id).performClick()
/**
 * setText fires any TextWatchers as typing would, but sends no key events.
 */
fun Activity.type(id: Int, s: String) = findViewById<TextView>(id).setText(s)
fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

/** Taps a bottom tab of MainActivity and returns its fragment once visible. */
fun <F : android.support.v4.app.Fragment> openTab(main: MainActivity, tab: Int, cls: Class<F>): F {
    main.findViewById<View>(tab).performClick()
    // isInstance and cast keep the result typed as F. A fragment that is added but hidden does not
    // match.
    return waitFor { main.supportFragmentManager.fragments.firstOrNull { cls.isInstance(it) && it.isVisible }?.let { cls.cast(it) } }
}
