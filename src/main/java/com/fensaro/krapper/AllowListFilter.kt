package com.fensaro.krapper

import com.fensaro.kplusplus.compiler.shaded.kotlinx.serialization.Serializable

/**
 * Serialized with its single qualifiedNames list; the constructor also accepts an empty list.
 */
@Serializable
public class AllowListFilter(public val qualifiedNames: List<String>) : FilterDefinition()
