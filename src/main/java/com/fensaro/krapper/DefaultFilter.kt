/*
 * Declares a serializable singleton FilterDefinition that adds no members of its own.
 */
package com.fensaro.krapper

import kotlinx.serialization.Serializable

@Serializable object DefaultFilter : FilterDefinition()
