/*
 * Serializable, mutable pairing of an optional uniqueCName with resolved setter arguments.
 */
package com.fensaro.krapper.generator.resolvedmodel

import kotlinx.serialization.Serializable

@Serializable
data class ResolvedFieldSetter(
    var uniqueCName: String?,
    var argument: List<ResolvedArgument>
)
