/*
 * Serializable FilterDefinition subtype that carries a list of qualified names as plain strings.
 */
package com.fensaro.krapper

import kotlinx.serialization.Serializable

@Serializable
public class AllowListFilter(public val qualifiedNames: List<String>) : FilterDefinition()
