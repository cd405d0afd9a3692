/*
 * Serializable match rule holding a comparison type and the string it compares against.
 */
package com.fensaro.krapper

import kotlinx.serialization.Serializable

@Serializable
class StringMatcher(val type: StringMatcherType, val str: String)
