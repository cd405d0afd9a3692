package com.fensaro.krapper

import kotlinx.serialization.Serializable

/**
 * A FilterDefinition which filters based on types
 *
 * You can add types which should be targeted using [types]
 */
@Serializable
class TypeFilter internal constructor(vararg val types: FilterableTypes) : FilterDefinition()
