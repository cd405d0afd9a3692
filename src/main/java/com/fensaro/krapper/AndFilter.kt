/*
 * Serializable FilterDefinition subtype grouping any number of nested filter definitions, passed
 * as varargs.
 */
package com.fensaro.krapper

import kotlinx.serialization.Serializable

@Serializable
public class AndFilter(public vararg val elements: FilterDefinition) : FilterDefinition()
