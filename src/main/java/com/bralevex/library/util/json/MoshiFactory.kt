package com.bralevex.library.util.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.math.BigDecimal

/**
 * Builds the app's Moshi: generated adapters (@JsonClass) are found by Moshi itself; amounts
 * typed BigDecimal read from JSON numbers or strings.
 */
object MoshiFactory {

    private val bigDecimalAdapter = object : JsonAdapter<BigDecimal>() {
        override fun fromJson(reader: JsonReader): BigDecimal = BigDecimal(reader.nextString())

        override fun toJson(writer: JsonWriter, value: BigDecimal?) {
            writer.value(value)
        }
    }.nullSafe()

    @JvmStatic
    fun build(): Moshi = Moshi.Builder()
        .add(BigDecimal::class.java, bigDecimalAdapter)
        .build()
}
