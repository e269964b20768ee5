/*
 * Checks that TypeSignatureWriter keeps only the first type it is given, wrapped in one array
 * level for each array visit before it. Any later visits leave the result unchanged.
 */
package com.fenrano.api

import org.junit.Assert.assertEquals
import org.junit.Test

class TypeSignatureWriterTest {
    private val mapper = object : TypeMapper<String> {
        override fun mapType(type: String) = if (type == "int") "I" else "L$type;"
        override fun mapDescriptor(descriptor: String) = "type of $descriptor"
    }

    @Test
    fun keepsTheFirstTypeWrappedInTheArraysVisitedBeforeIt() {
        val array = TypeSignatureWriter(mapper).apply {
            visitArrayType()
            visitArrayType()
            visitType("int")
            visitArrayType()
            visitTypeName(TypeName("T"), "java/lang/String")
        }
        // Two array visits and then int give [[I, which the stub mapper's mapDescriptor prefixes.
        // The third array visit and the type name after it change nothing.
        assertEquals("type of [[I", array.type)
        // When a type name is visited first it wins, and the later int does not replace T.
        assertEquals("T", TypeSignatureWriter(mapper).apply { visitTypeName(TypeName("T"), "T"); visitType("int") }.type)
    }
}
