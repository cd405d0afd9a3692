/*
 * Defines five plain enum constants with no fields or behavior of their own.
 */
package com.fensaro.krapper

enum class FilterableTypes {
    CLASS,
    METHOD,
    FIELD,
    TYPE,
    NAMESPACE,
}
