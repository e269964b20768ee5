package com.torsavio.module.basecommon.response.update

import com.squareup.moshi.JsonClass

/** The newest app release: an update exists when [versionCode] is above the installed one. */
@JsonClass(generateAdapter = true)
class AppVersionResponse(
    var versionCode: Int? = null,
    var versionName: String? = null,
    /** What the release brings, shown in the update dialog. */
    var content: String? = null,
    var downloadUrl: String? = null,
    /** The old version may no longer be used: the dialog can't be closed. */
    var forceUpdate: Boolean = false
)
