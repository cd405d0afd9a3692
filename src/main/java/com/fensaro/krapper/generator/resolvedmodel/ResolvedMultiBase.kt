/*
 * Serializable record of one base type, defaulting to a public, non-virtual base.
 */
package com.fensaro.krapper.generator.resolvedmodel

import kotlinx.serialization.Serializable
import com.fensaro.krapper.generator.resolvedmodel.type.ResolvedType

@Serializable
data class ResolvedMultiBase(
    val type: ResolvedType,
    val isPublic: Boolean = true,
    val isVirtualBase: Boolean = false
) {
    /**
     * Keeps both flags and swaps only the type for its own cloneWithoutChildren result.
     */
    fun cloneWithoutChildren(): ResolvedMultiBase {
        return copy(type = type.cloneWithoutChildren())
    }
}
