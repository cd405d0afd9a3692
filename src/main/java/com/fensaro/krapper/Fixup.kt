package com.fensaro.krapper

import com.fensaro.kplusplus.compiler.shaded.kotlinx.serialization.Serializable

/**
 * Sealed, so every Fixup subtype must sit in this module, letting serialization and
 * when-expressions list all cases.
 */
@Serializable
sealed class Fixup
