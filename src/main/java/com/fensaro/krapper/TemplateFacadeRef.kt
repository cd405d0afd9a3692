package com.fensaro.krapper

import kotlinx.serialization.Serializable

/**
 * A generated facade for a template instantiation: the instantiated [base] and its package.
 */
@Serializable
data class TemplateFacadeRef(val base: String, val pkg: String)
