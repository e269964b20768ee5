package com.fenrano.api

/**
 * Query-string helpers for URLs handed between screens.
 */
object UrlUtil {

    /**
     * The first "key=value" pair named [key] in [url]'s query, as written there, or null when the
     * URL has no such parameter.
     */
    @JvmStatic
    fun getQueryParam(url: String?, key: String): String? {
        if (url == null || !url.contains('?')) return null
        return url.substringAfter('?').substringBefore('#').split('&')
            .firstOrNull { it.contains('=') && it.substringBefore('=') == key }
    }

    /**
     * Adds [param] ("key=value") to [url]'s query, before any "#" part. A null or empty param
     * leaves the URL as it is.
     */
    @JvmStatic
    fun appendParam(url: String, param: String?): String {
        if (param.isNullOrEmpty()) return url
        val base = url.substringBefore('#')
        val tail = url.substring(base.length)
        val separator = when {
            !base.contains('?') -> "?"
            base.endsWith("?") || base.endsWith("&") -> ""
            else -> "&"
        }
        return base + separator + param + tail
    }
}
