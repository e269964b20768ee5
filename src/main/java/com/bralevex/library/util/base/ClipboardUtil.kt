package com.bralevex.library.util.base

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

object ClipboardUtil {

    /** Puts [text] on the system clipboard as plain text; null copies an empty string. */
    @JvmStatic
    fun setContent(context: Context, text: String?) {
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        cm.setPrimaryClip(ClipData.newPlainText("text", text ?: ""))
    }
}
