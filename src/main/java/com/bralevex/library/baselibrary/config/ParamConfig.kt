package com.bralevex.library.baselibrary.config

import com.bralevex.library.baselibrary.cache.BuildInfoCacheModel

/** Fixed parameters of this build. */
object ParamConfig {

    /** The operator brand the app is built for (build info BRAND_NO); part of the TCP auth. */
    @JvmStatic
    val brandNo: String
        get() = BuildInfoCacheModel.getInstance().getBuildInfo("BRAND_NO")
}
