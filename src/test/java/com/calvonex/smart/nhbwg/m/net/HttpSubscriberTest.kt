/*
 * Checks that HttpSubscriber hands every failure to the screen's OnResultCallBack as a code and a
 * message. heard gives the subscriber a LifecycleOwner backed by its own LifecycleRegistry, calls
 * onError directly, and collects what onError reports.
 */
package com.calvonex.smart.nhbwg.m.net

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LifecycleRegistry
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.exception.ApiException
import com.calvonex.smart.nhbwg.m.net.subscriber.HttpSubscriber
import io.reactivex.exceptions.CompositeException
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.EOFException
import java.io.IOException

class HttpSubscriberTest {

    /** What a screen's listener hears when its request fails with [e]. */
    private fun heard(e: Throwable): List<Pair<Int, String>> {
        val heard = mutableListOf<Pair<Int, String>>()
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry(this)
            override fun getLifecycle() = registry
        }
        HttpSubscriber(object : OnResultCallBack<Any> {
            override fun onSuccess(t: Any) {}
            override fun onError(code: Int, errorMsg: String) { heard += code to errorMsg }
        }, owner.lifecycle).onError(e)
        return heard
    }

    @Test
    fun everyFailureReachesTheListener() {
        assertEquals(listOf(401 to "expired"), heard(ApiException(401, "expired")))
        // EOFException has no message, so only the default code is compared.
        assertEquals(ApiException.code_Default, heard(EOFException()).single().first)   // no message
        assertEquals(listOf(ApiException.code_Default to "see #2"), heard(IOException("see #2")))
        // An ApiException wrapped in a CompositeException still reports its own code and message.
        assertEquals(listOf(404 to "gone"), heard(CompositeException(ApiException(404, "gone"))))
    }
}
