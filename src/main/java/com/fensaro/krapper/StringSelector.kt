/*
 * Kinds of string a StringFilter can take as input for its matcher.
 */
package com.fensaro.krapper

enum class StringSelector {
    STRINGIFY,
    CLASS_NAME,
    CLASS_QUALIFIED,
    METHOD_NAME,
    METHOD_TYPE,
    METHOD_RETURN_TYPE,
    NAMESPACE,
}
