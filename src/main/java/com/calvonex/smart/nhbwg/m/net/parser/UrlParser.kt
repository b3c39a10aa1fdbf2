/*
 * Contract for rewriting a request URL against a chosen domain URL.
 */
package com.calvonex.smart.nhbwg.m.net.parser

import okhttp3.HttpUrl

/**
 * <p>描述：URL解析器</p>
 */

interface UrlParser {

    fun parseUrl(domainUrl: HttpUrl, url: HttpUrl): HttpUrl
}
