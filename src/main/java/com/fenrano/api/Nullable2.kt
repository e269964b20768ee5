package com.fenrano.api

/** Marks a value, parameter or return value that may be null. */
@MustBeDocumented
@Retention(AnnotationRetention.BINARY)
@Target(
    AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FIELD,
    AnnotationTarget.PROPERTY, AnnotationTarget.LOCAL_VARIABLE
)
annotation class Nullable2
