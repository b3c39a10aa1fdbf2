package com.calvonex.smart.nhbwg.m.net.exception

import java.io.IOException

/**
 * 服务器返回非成功状态时抛出；message 为 "code#msg"（见 getApiExceptionMessage）。
 */
class ApiException(val code: Int, msg: String) : IOException(getApiExceptionMessage(code, msg)) {
    companion object {
        const val code_Success = 200
        const val code_Default = 1000
        const val code_TimeOut = 1001
        const val code_UnConnected = 1002
        const val code_MalformedJson = 1003

        const val SOCKET_TIMEOUT_EXCEPTION = "网络连接超时，请稍后重试"
        const val CONNECT_EXCEPTION = "网络连接失败，请检查网络"
        const val MALFORMED_JSON_EXCEPTION = "数据解析错误"
    }
}

//获取异常Message
fun getApiExceptionMessage(resultCode: Int, msg: String): String {
    // Joins code and message with '#', e.g. (500, "fail") gives "500#fail"; HttpSubscriber.onError
    // splits on '#' to recover both.
    return "$resultCode#$msg"
}
