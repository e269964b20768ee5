package com.bralevex.library.recoder.entity

/** Which stored recordings an upload takes: every one, or only those of one order. */
enum class UploadStrategy {
    ALL,
    SPECIFY
}
