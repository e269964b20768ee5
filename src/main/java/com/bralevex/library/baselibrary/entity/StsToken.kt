package com.bralevex.library.baselibrary.entity

import com.squareup.moshi.JsonClass

/** Temporary OSS credentials for uploads into [bucketName]; [expiration] epoch millis. */
@JsonClass(generateAdapter = true)
class StsToken(
    var bucketName: String? = null,
    var endpoint: String? = null,
    var accessKeyId: String? = null,
    var accessKeySecret: String? = null,
    var securityToken: String? = null,
    var expiration: Long? = null
)
