package com.calvonex.smart.nhbwg.m.net.okgo

/**
 * OkGo 请求的响应外壳，与 ApiResponse 相同的 JSON 字段。
 */
class LzyResponse<T> {
    var status: Int = 0
    var message: String = ""
    var data: T? = null
}
