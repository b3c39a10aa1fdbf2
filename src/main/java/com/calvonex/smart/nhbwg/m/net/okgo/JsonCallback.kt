/*
 * OkGo callback base that reads the target type from the subclass's generic argument, so it must
 * be subclassed with a concrete type. The body text is parsed once as a raw LzyResponse to check
 * status, then again into that type.
 */
package com.calvonex.smart.nhbwg.m.net.okgo

import com.calvonex.smart.nhbwg.m.net.exception.ApiException
import com.google.gson.Gson
import com.lzy.okgo.callback.AbsCallback
import java.lang.reflect.ParameterizedType

/**
 * 按子类声明的泛型参数（如 LzyResponse<Int>）用 Gson 解析响应；status 不是 200 时抛出异常，
 * 其 message 为服务器的 message。
 */
abstract class JsonCallback<T> : AbsCallback<T>() {
    override fun convertResponse(response: okhttp3.Response): T {
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
        val json = response.body()!!.string()
        val head = Gson().fromJson(json, LzyResponse::class.java)
        if (head.status != ApiException.code_Success) throw IllegalStateException(head.message)
        return Gson().fromJson(json, type)
    }
}
