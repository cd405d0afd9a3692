/*
 * Declares a serializable sealed root type that has no members of its own.
 */
package com.fensaro.krapper

import kotlinx.serialization.Serializable

@Serializable
sealed class FilterDefinition
