/*
 * Marker effect that makes a located marker bob. It rises by distance pixels over duration
 * milliseconds, then falls back, and repeats forever. E.g. 400 and 20 rise 20 px in 400 ms.
 */
package com.calvonex.smart.nhbwg.m.ui.fragment.map

import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import com.calvonex.frame.tileview.effect.MarkerLocatedEffect

/**
 * 定位到的标记上下跳动：每次 duration 毫秒，高度 distance 像素，直到 clearAnimation。
 */
class MyLocateEffect(private val duration: Int, private val distance: Int) : MarkerLocatedEffect() {
    override fun onLocated(markerView: View) {
        // A negative y delta moves the view up on screen.
        val anim = TranslateAnimation(0f, 0f, 0f, -distance.toFloat())
        anim.duration = duration.toLong()
        anim.repeatCount = Animation.INFINITE
        anim.repeatMode = Animation.REVERSE
        markerView.startAnimation(anim)
    }
}
