/*
 * Bridges an RxJava request stream to an OnResultCallBack and ties its lifetime to an Android
 * Lifecycle. The constructor registers with the lifecycle, onSubscribe keeps the Disposable,
 * onNext forwards each value to onSuccess, and onError turns exceptions into a code and message.
 * When the lifecycle reaches ON_DESTROY, the kept Disposable is disposed unless it already is.
 */
package com.calvonex.smart.nhbwg.m.net.subscriber

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent

import com.google.gson.stream.MalformedJsonException
import com.calvonex.smart.nhbwg.m.net.callback.OnResultCallBack
import com.calvonex.smart.nhbwg.m.net.exception.ApiException

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * 请求订阅者。用来订阅请求的回调
 * */
class HttpSubscriber<T> : Observer<T>, LifecycleObserver {
    //请求返回数据的回调
    var mOnResultListener: OnResultCallBack<in T>? = null
    /**
     * Set in onSubscribe and null until then, so a destroy that comes before subscription disposes
     * nothing.
     */
    var mDisposable: Disposable? = null

    constructor(listener: OnResultCallBack<in T>, lifcycle: Lifecycle) {
        mOnResultListener = listener
        // Registering here is what makes the lifecycle call unSubscribe at ON_DESTROY.
        lifcycle.addObserver(this)
    }

    override fun onComplete() {}

    override fun onNext(t: T) {
        mOnResultListener?.onSuccess(t)
    }

    override fun onSubscribe(d: Disposable) {
        mDisposable = d
    }

    override fun onError(e: Throwable) {
        // Each inner exception triggers its own onError call, so the listener may hear several
        // errors; other kinds are handled as the single exception below.
        if (e is CompositeException) {
            // Unmatched inner exceptions go back through onError alone and reach the
            // message-parsing branch; MalformedJsonException gets its own code only inside a
            // composite.
            for (e1 in e.exceptions) when (e1) {
                is SocketTimeoutException -> mOnResultListener?.onError(ApiException.code_TimeOut, ApiException.SOCKET_TIMEOUT_EXCEPTION)
                is ConnectException -> mOnResultListener?.onError(ApiException.code_UnConnected, ApiException.CONNECT_EXCEPTION)
                is UnknownHostException -> mOnResultListener?.onError(ApiException.code_UnConnected, ApiException.CONNECT_EXCEPTION)
                is MalformedJsonException -> mOnResultListener?.onError(ApiException.code_MalformedJson, ApiException.MALFORMED_JSON_EXCEPTION)
                else -> onError(e1)
            }
        }
        //特定异常处理
        else when (e) {
            is SocketTimeoutException -> mOnResultListener?.onError(ApiException.code_TimeOut, ApiException.SOCKET_TIMEOUT_EXCEPTION)
            is ConnectException -> mOnResultListener?.onError(ApiException.code_UnConnected, ApiException.CONNECT_EXCEPTION)
            is UnknownHostException -> mOnResultListener?.onError(ApiException.code_UnConnected, ApiException.CONNECT_EXCEPTION)
            else -> {
                //数据返回时解析响应码拼接在message中
                val message = e.message ?: e.toString()
                // A message like "401#token expired" gives code 401 and message "token expired";
                // "abc#x" fails toIntOrNull and falls to the default code.
                if (message.contains("#") && message.split("#")[0].toIntOrNull() != null) {
                    val code = message.split("#")[0].toInt()
                    // Only the text between the first and second '#' is kept, so "500#a#b" reports
                    // "a".
                    val actualMessage = message.split("#")[1]
                    mOnResultListener?.onError(code, actualMessage)
                } else {
                    // Other messages are passed on whole with the default code.
                    mOnResultListener?.onError(ApiException.code_Default, message)
                }
            }
        }
    }

    //解除订阅
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun unSubscribe() {
        // Skips disposing when no subscription arrived or it is already disposed.
        mDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }
}
