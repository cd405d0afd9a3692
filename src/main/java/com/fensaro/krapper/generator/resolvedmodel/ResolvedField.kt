/*
 * Models a resolved field as a serializable element whose Kotlin type, unless given, comes from
 * its getter's return type.
 */
package com.fensaro.krapper.generator.resolvedmodel

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import com.fensaro.krapper.FilterableTypes
import com.fensaro.krapper.TypeTarget
import com.fensaro.krapper.generator.resolvedmodel.type.ResolvedCppType
import com.fensaro.krapper.generator.resolvedmodel.type.ResolvedKotlinType

/**
 * Serialized as "field"; omitting kotlinType throws unless the getter returns a ResolvedCppType.
 */
@Serializable
@SerialName("field")
data class ResolvedField(
    val name: String,
    val isConst: Boolean,
    val getter: ResolvedFieldGetter,
    val setter: ResolvedFieldSetter,
    val kotlinType: ResolvedKotlinType = (getter.returnType as? ResolvedCppType)?.kotlinType
        ?: error("No type supplied")
) : ResolvedElement() {

    /**
     * Name and isConst carry over unchanged, while getter, setter and kotlinType take the results
     * of their own copy calls.
     */
    override fun cloneWithoutChildren(): ResolvedField =
        copy(
            getter = getter.copy(),
            setter = setter.copy(),
            kotlinType = kotlinType.copy()
        )

    override fun toString(): String = "$name: $getter, $setter"

    companion object : TypeTarget<ResolvedField>(FilterableTypes.FIELD, ResolvedField::class)
}
