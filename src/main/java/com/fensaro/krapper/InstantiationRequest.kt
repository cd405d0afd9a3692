package com.fensaro.krapper

import kotlinx.serialization.Serializable

/**
 * A template to instantiate: its [name] and the C++ type arguments, in order.
 */
@Serializable
data class InstantiationRequest(val name: String, val typeArguments: List<String>)
