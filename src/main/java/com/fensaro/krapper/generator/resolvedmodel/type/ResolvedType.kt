package com.fensaro.krapper.generator.resolvedmodel.type

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A resolved type; subclasses are registered in the resolved serializer module.
 */
@Serializable
abstract class ResolvedType {
    /**
     * Copies this node alone. Implementations copy nested values too, so the clone shares no
     * object with the original.
     */
    abstract fun cloneWithoutChildren(): ResolvedType
}

/** A C++ type and the Kotlin type it is bound to. */
@Serializable
@SerialName("cpp_type")
data class ResolvedCppType(val kotlinType: ResolvedKotlinType) : ResolvedType() {
    /**
     * A plain copy() would keep the same kotlinType instance; copying it gives the clone its own.
     */
    override fun cloneWithoutChildren(): ResolvedCppType = copy(kotlinType = kotlinType.copy())
}
