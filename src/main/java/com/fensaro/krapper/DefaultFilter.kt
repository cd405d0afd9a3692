package com.fensaro.krapper

import com.fensaro.kplusplus.compiler.shaded.kotlinx.serialization.Serializable

/**
 * Stateless singleton filter, serializable, so it needs no constructor arguments.
 */
@Serializable object DefaultFilter : FilterDefinition()
