/*
 * Serializable filter definition that pairs a string selector with a matcher to apply.
 */
package com.fensaro.krapper

import kotlinx.serialization.Serializable

@Serializable
class StringFilter(val selector: StringSelector, val matcher: StringMatcher) : FilterDefinition()
