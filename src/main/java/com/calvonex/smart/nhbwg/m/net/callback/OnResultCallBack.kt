/*
 * Receives a request's outcome: the value, or an error code and message.
 */
package com.calvonex.smart.nhbwg.m.net.callback

interface OnResultCallBack<T> {
    /**
     * 成功返回
     */
    fun onSuccess(t: T)

    /**
     * 失败返回
     */
    fun onError(code: Int, errorMsg: String)
}
