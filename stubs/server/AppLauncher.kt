// Starts the app as a user would, under Robolectric (its host here), against this server; prints each home tab's screen.
// Run: mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
package museumserver

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import com.calvonex.smart.nhbwg.m.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    private fun settle(ms: Long = 1500) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
    }

    private fun launch(intent: Intent): android.app.Activity =
            Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(android.app.Activity::class.java), intent).setup().get()

    private fun dump(v: View, depth: Int = 0, out: StringBuilder = StringBuilder()): StringBuilder {
        if (v.visibility != View.VISIBLE || (v.width == 0 && v.height == 0 && depth > 0)) return out
        val id = if (v.id ushr 24 in 1..0x7f) try { v.resources.getResourceEntryName(v.id) } catch (e: Exception) { "" } else ""
        val text = (v as? TextView)?.text?.toString()?.replace('\n', ' ')?.takeIf { it.isNotBlank() }
        if (text != null || v is ImageView || id.isNotEmpty()) out.append("  ".repeat(depth)).append(v.javaClass.simpleName)
                .append(if (id.isNotEmpty()) " #$id" else "").append(if (text != null) "  \"$text\"" else "").append('\n')
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1, out)
        return out
    }

    @Test
    fun start() {
        MuseumServer.start()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val splash = Robolectric.buildActivity(Class.forName(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component!!.className)
                .asSubclass(android.app.Activity::class.java)).setup().get()
        var next: Intent? = null
        while (next == null) { ShadowLooper.idleMainLooper(); Thread.sleep(50); next = shadowOf(splash).nextStartedActivity }
        val language = launch(next)
        settle()
        language.findViewById<View>(R.id.tvChinese).performClick()
        val main = launch(shadowOf(language).nextStartedActivityForResult.intent)
        for ((tab, name) in listOf(R.id.rbExhibits to "展厅", R.id.rbMap to "地图", R.id.rbService to "服务", R.id.rbInteractivity to "互动", R.id.rbMine to "我的")) {
            main.findViewById<RadioButton>(tab).performClick()
            settle()
            println("===== ${main.javaClass.simpleName}: tab $name =====")
            print(dump(main.window.decorView))
        }
        check(Looper.myLooper() == Looper.getMainLooper())
    }
}
