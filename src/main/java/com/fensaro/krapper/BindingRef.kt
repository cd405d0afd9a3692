package com.fensaro.krapper

import kotlinx.serialization.Serializable

/**
 * Identifies a generated binding and the C++ base class it is built on.
 *
 * @property spec the spec key of the binding.
 * @property classId stable identifier of the binding class.
 * @property pkg package of the base class.
 * @property simpleName base-class simple name.
 * @property cppBase the explicit C++ base type, or null when none is given.
 * @property templateArgs the type arguments forwarded to the base class template instance,
 *   in order, as C++ type expressions; null when none are given.
 */
@Serializable
data class BindingRef(
    val spec: String,
    val classId: String,
    val pkg: String,
    val simpleName: String,
    val cppBase: String? = null,
    val templateArgs: List<String>? = null
)
