package com.calvonex.smart.nhbwg.m

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v4.content.FileProvider
import com.calvonex.smart.nhbwg.m.bean.User
import com.calvonex.smart.nhbwg.m.net.HttpManager
import com.calvonex.smart.nhbwg.m.tool.UserInfo
import museumserver.MuseumServer
import org.junit.Assert.fail
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Runs the main looper until [check] gives a non-null value (network answers arrive from other threads).
 * Each round lets one frame of looper time pass, so layout passes and short delays run as on a device.
 */
fun <T> waitFor(seconds: Int = 10, check: () -> T?): T {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        check()?.let { return it }
        if (System.currentTimeMillis() > end) fail("timed out")
        Thread.sleep(20)
    }
}

/** Waits until [cond] holds. */
fun waitUntil(seconds: Int = 10, cond: () -> Boolean) = waitFor(seconds) { if (cond()) true else null }

/** Waits until a toast with this text was shown. */
fun waitToast(text: String) = waitUntil { ShadowToast.showedToast(text) }

/** Server up, a clean session and the permissions the screens ask for. */
fun freshApp() {
    MuseumServer.start()
    UserInfo.clear()
    // FileProvider keeps its roots in a static cache, which would point at an earlier test's storage
    FileProvider::class.java.getDeclaredField("sCache").run { isAccessible = true; (get(null) as MutableMap<*, *>).clear() }
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
}

/** Registers a fresh account on the server and keeps its session as LoginActivity does. */
fun loginNewUser(phone: String = "139" + (10000000..99999999).random(), password: String = "pass123"): User {
    freshApp()
    val api = HttpManager.mApiService
    api.sendVcode(phone).blockingFirst()
    api.usersRegister(phone, MuseumServer.lastCode(phone)!!, password).blockingFirst()
    val user = api.usersLogin(phone, password, "").blockingFirst().datas
    UserInfo.api_token = user.api_token
    UserInfo.uid = user.uid
    UserInfo.isLogin = true
    return user
}

/** Starts an activity the way the system would, to resumed. */
fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get()

/** Follows the intent an activity started last, as the system would. */
fun startNext(from: Activity): Activity {
    val intent = waitFor { shadowOf(from).nextStartedActivity }
    return start(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
}
