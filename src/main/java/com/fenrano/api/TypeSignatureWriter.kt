package com.fenrano.api

/**
 * Keeps the first type it is given, wrapped in as many array dimensions as were visited before it.
 * Later types are ignored.
 */
open class TypeSignatureWriter<T>(private val typeMapper: TypeMapper<T>) {
    var type: T? = null
        private set
    private var arrayDepth = 0

    /**
     * Visits an array type.
     */
    open fun visitArrayType() {
        // Dimensions count only until a type is recorded, so an array visit after that has no
        // effect.
        if (type == null) {
            arrayDepth++
        }
    }

    /**
     * Visits a type.
     *
     * @param objectType the visited type
     */
    open fun visitType(objectType: T) {
        writeType(objectType)
    }

    /**
     * Visits a named type.
     *
     * @param name the type name
     * @param type the visited type
     */
    open fun visitTypeName(name: TypeName, type: T) {
        writeType(type)
    }

    /**
     * Records the type once, wrapped in the pending array dimensions.
     *
     * @param objectType the type to record
     */
    protected fun writeType(objectType: T) {
        if (type == null) {
            // For a depth of 2 and a mapped type "I", the descriptor "[[I" is mapped back.
            type = if (arrayDepth > 0) {
                typeMapper.mapDescriptor(
                    "[".repeat(arrayDepth) + typeMapper.mapType(
                        objectType
                    )
                )
            } else {
                objectType
            }
        }
    }

    /**
     * Called at the end; does nothing.
     */
    open fun visitEnd() {
    }
}
