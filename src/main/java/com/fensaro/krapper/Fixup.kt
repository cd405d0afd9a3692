package com.fensaro.krapper

import kotlinx.serialization.Serializable

/**
 * Sealed, so every Fixup subtype must sit in this module, letting serialization and
 * when-expressions list all cases.
 */
@Serializable
sealed class Fixup

/** Removes the method whose unique C name is [uniqueCName]. */
@Serializable
data class RemoveMethodByCName(val uniqueCName: String) : Fixup()

/** Strips `const` from return types that start with [matchPrefix]. */
@Serializable
data class StripConstFromReturnType(val matchPrefix: String) : Fixup()

@Serializable
data object ScriptOriginOptionsFix : Fixup()

@Serializable
data object AddUniquePtrGet : Fixup()
