package com.fenrano.api

/**
 * Converts between a type representation and its JVM descriptor (such as "I" or "[Ljava/lang/String;").
 */
interface TypeMapper<T> {
    fun mapType(type: T): String

    fun mapDescriptor(descriptor: String): T
}
