/*
 * Rebuilds a request URL onto another server, keeping its path and query but taking scheme, host
 * and port from the domain URL.
 */
package com.calvonex.smart.nhbwg.m.net.parser

import okhttp3.HttpUrl

/**
 * <p>描述：默认URL解析器</p>
 */

class DefaultUrlParser : UrlParser {
    override fun parseUrl(domainUrl: HttpUrl, url: HttpUrl): HttpUrl {
        return url.newBuilder()
            .scheme(domainUrl.scheme())
            .host(domainUrl.host())
            .port(domainUrl.port())
            .build()
    }
}
