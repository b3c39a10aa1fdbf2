/*
 * Retrofit converter factory that gives every response type the same converter. The converter
 * reads the body once as text and parses it as a raw ApiResponse to check the code. On anything
 * but 200 it throws an ApiException built from code and msg; otherwise it parses the same text
 * again into the requested type.
 */
package com.calvonex.smart.nhbwg.m.net.convert

import com.calvonex.smart.nhbwg.m.net.api.ApiResponse
import com.calvonex.smart.nhbwg.m.net.exception.ApiException
import com.google.gson.Gson
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * 把响应体解析为 ApiResponse<T>；status 不是 200 时抛出 ApiException("status#message")。
 */
class GsonConverterFactory private constructor(private val gson: Gson) : Converter.Factory() {
    companion object {
        fun create() = GsonConverterFactory(Gson())
    }

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> =
            Converter<ResponseBody, Any> { body ->
                val json = body.use { it.string() }
                // 先只看 status：出错时 data 未必能按 T 解析
                val head = gson.fromJson(json, ApiResponse::class.java)
                if (head.code != ApiException.code_Success) throw ApiException(head.code, head.msg)
                gson.fromJson<Any>(json, type)
            }
}
