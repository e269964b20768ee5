package com.fenrano.api

/**
 * The name of a type, e.g. a type variable's name.
 */
class TypeName(val identifier: String) {
    override fun toString() = identifier
}
