/*
 * Comparison types available to StringMatcher for testing its string.
 */
package com.fensaro.krapper

enum class StringMatcherType {
    STARTS_WITH,
    CONTAINS,
    EQUALS,
    ENDS_WITH,
    REGEX
}
