/*
 * A field getter reduced to the resolved type it returns.
 */
package com.fensaro.krapper.generator.resolvedmodel

import com.fensaro.krapper.generator.resolvedmodel.type.ResolvedType
import kotlinx.serialization.Serializable

@Serializable
data class ResolvedFieldGetter(val returnType: ResolvedType)
