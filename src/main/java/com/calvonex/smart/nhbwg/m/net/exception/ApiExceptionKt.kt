@file:JvmName("ApiExceptionKt")

package com.calvonex.smart.nhbwg.m.net.exception

//获取异常Message
fun getApiExceptionMessage(resultCode: Int, msg: String): String {
    // Joins code and message with '#', e.g. (500, "fail") gives "500#fail"; HttpSubscriber.onError
    // splits on '#' to recover both.
    return "$resultCode#$msg"
}
