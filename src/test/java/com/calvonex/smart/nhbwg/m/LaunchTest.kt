package com.calvonex.smart.nhbwg.m

import android.Manifest
import android.widget.RadioButton
import com.calvonex.smart.nhbwg.m.ui.ac.LanguageActivity
import com.calvonex.smart.nhbwg.m.ui.ac.MainActivity
import com.calvonex.smart.nhbwg.m.ui.ac.SplashActivity
import com.calvonex.smart.nhbwg.m.ui.fragment.InteractivityFragment
import com.calvonex.smart.nhbwg.m.ui.fragment.exhibitionhall.ExhibitionhallFragment
import com.calvonex.smart.nhbwg.m.ui.fragment.map.MapFragment
import com.calvonex.smart.nhbwg.m.ui.fragment.mine.MineFragment
import com.calvonex.smart.nhbwg.m.ui.fragment.service.ServiceFragment
import kotlinx.android.synthetic.main.activity_language.*
import museumserver.MuseumServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun splashLanguageThenFiveTabs() {
        MuseumServer.start()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val toLanguage = waitFor { shadowOf(splash).nextStartedActivity }
        assertEquals(LanguageActivity::class.java.name, toLanguage.component!!.className)

        val language = Robolectric.buildActivity(LanguageActivity::class.java, toLanguage).setup().get()
        language.tvChinese.performClick()
        val toMain = shadowOf(language).nextStartedActivityForResult.intent
        assertEquals(MainActivity::class.java.name, toMain.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, toMain).setup().get()
        val tabs = listOf(R.id.rbMap to MapFragment::class.java, R.id.rbService to ServiceFragment::class.java,
                R.id.rbInteractivity to InteractivityFragment::class.java, R.id.rbMine to MineFragment::class.java,
                R.id.rbExhibits to ExhibitionhallFragment::class.java)
        for ((tab, fragment) in tabs) {
            main.findViewById<RadioButton>(tab).performClick()
            waitUntil { main.supportFragmentManager.fragments.any { fragment.isInstance(it) && it.isVisible } }
            assertTrue(main.supportFragmentManager.fragments.filter { it.isVisible && it.id == R.id.fl_all }.size == 1)
        }
    }
}
