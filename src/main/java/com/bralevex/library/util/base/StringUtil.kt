package com.bralevex.library.util.base

object StringUtil {

    /** Wraps [text] in an HTML font tag of [color], e.g. `<font color='black'>3.2</font>`. */
    @JvmStatic
    fun wrapHtmlFont(text: String?, color: String): String = "<font color='$color'>${text ?: ""}</font>"
}
