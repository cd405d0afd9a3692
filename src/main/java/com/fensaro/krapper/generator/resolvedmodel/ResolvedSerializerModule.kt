/*
 * Registers concrete subclasses so that a Json built with this module can encode and decode the
 * resolved model through its base types.
 */
package com.fensaro.krapper.generator.resolvedmodel

import com.fensaro.krapper.generator.resolvedmodel.type.ResolvedCppType
import com.fensaro.krapper.generator.resolvedmodel.type.ResolvedType
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import kotlinx.serialization.modules.subclass

/**
 * The subclasses of [ResolvedElement] and [ResolvedType], for polymorphic JSON.
 */
val resolvedSerializerModule = SerializersModule {
    polymorphic(ResolvedElement::class) {
        subclass(ResolvedField::class)
    }
    polymorphic(ResolvedType::class) {
        // Written with its SerialName cpp_type as the class discriminator.
        subclass(ResolvedCppType::class)
    }
}
