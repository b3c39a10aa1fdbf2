/*
 * Holds the server base URLs and push endpoint settings shared across the app. As top-level vals,
 * Java reaches them through AppConfigKt getters.
 */
package com.calvonex.smart.nhbwg.m.base

// 服务器地址（plain vals: Java reads AppConfigKt.getBASE_URL_IMAGE()）
val BASE_URL_API = "http://127.0.0.1:18080/api/"
// 志愿者接口：同一路径，另一端口
val BASE_URL_API10 = "http://127.0.0.1:18081/api/"
val BASE_URL_HTML = "http://127.0.0.1:18080/"
val BASE_URL_IMAGE = "http://127.0.0.1:18080/"
// 瓦片地图前缀，后接楼层号
val BASE_URL_MAP = "http://127.0.0.1:18080/map/"
val PUSH_IP = "127.0.0.1"
val PUSH_PORT = 18082
