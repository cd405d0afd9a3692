package com.fensaro.krapper.generator.resolvedmodel.type

import kotlinx.serialization.Serializable

/** A Kotlin type by its fully qualified name. */
@Serializable
data class ResolvedKotlinType(val fullyQualifiedName: String)
