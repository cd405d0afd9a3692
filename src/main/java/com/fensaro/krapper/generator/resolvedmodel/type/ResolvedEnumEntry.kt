/*
 * Pairs an enum constant's name with its Long value, serialized under the name enum_entry.
 */
package com.fensaro.krapper.generator.resolvedmodel.type

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("enum_entry")
data class ResolvedEnumEntry(val name: String, val value: Long)
