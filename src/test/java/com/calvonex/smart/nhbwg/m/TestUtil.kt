package com.calvonex.smart.nhbwg.m

import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [check] gives a non-null value (network answers arrive from other threads). */
fun <T> waitFor(seconds: Int = 10, check: () -> T?): T {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        check()?.let { return it }
        if (System.currentTimeMillis() > end) fail("timed out")
        Thread.sleep(20)
    }
}

/** Waits until [cond] holds. */
fun waitUntil(seconds: Int = 10, cond: () -> Boolean) = waitFor(seconds) { if (cond()) true else null }
