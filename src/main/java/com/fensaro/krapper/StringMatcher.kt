package com.fensaro.krapper

import com.fensaro.kplusplus.compiler.shaded.kotlinx.serialization.Serializable

/**
 * Neither field has a default, so decoding requires both type and str.
 */
@Serializable
class StringMatcher(val type: StringMatcherType, val str: String) {
}
