package com.bralevex.library.baselibrary.config

/**
 * Where the app's servers are: set per environment by EnvConfig, and settable at run time (a start
 * script or a test points the app at local servers this way). The OSS bucket comes with the STS answer.
 */
object EnvConfigManager {

    /**
     * Volatile so a value set at run time is seen by every thread. Everything starts empty, with
     * port 0, until set.
     */
    @Volatile private var baseUrl = ""
    @Volatile private var integralUrl = ""
    @Volatile private var webUrl = ""
    @Volatile private var fileUrl = ""
    @Volatile private var host = ""
    @Volatile private var port = 0
    @Volatile private var ossBucketName = ""

    /** The TCP push server. */
    val tcpHost: String
        get() = host
    val tcpPort: Int
        get() = port

    /** The driver back end (LxApi), ending with "/". */
    @JvmStatic fun getBaseUrl(): String = baseUrl
    @JvmStatic fun setBaseUrl(url: String) { baseUrl = url }

    /** The points-mall back end. */
    @JvmStatic fun getIntegralUrl(): String = integralUrl
    /**
     * IntegralApiManager reads this only when it first builds its client, so later changes do not
     * reach it.
     */
    @JvmStatic fun setIntegralUrl(url: String) { integralUrl = url }

    /** The H5 pages (message detail, protocols). */
    @JvmStatic fun getWebUrl(): String = webUrl
    @JvmStatic fun setWebUrl(url: String) { webUrl = url }

    /** The file upload server. */
    @JvmStatic fun getFileUrl(): String = fileUrl
    @JvmStatic fun setFileUrl(url: String) { fileUrl = url }

    @JvmStatic fun setTcpHost(tcpHost: String) { host = tcpHost }
    @JvmStatic fun setTcpPort(tcpPort: Int) { port = tcpPort }

    /** Empty until the STS credentials have been fetched. */
    @JvmStatic fun getOssBucketName(): String = ossBucketName
    /**
     * A null becomes empty, so the bucket reads empty whenever the STS answer has none.
     */
    @JvmStatic fun setOssBucketName(name: String?) { ossBucketName = name.orEmpty() }
}
