package com.fensaro.krapper

import kotlin.reflect.KClass

/**
 * Core unit for targeting code to wrap.
 */
open class TypeTarget<T : Any> internal constructor(
    val filterType: FilterableTypes,
    val targetClass: KClass<T>
)
