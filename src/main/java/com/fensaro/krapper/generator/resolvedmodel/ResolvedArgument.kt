package com.fensaro.krapper.generator.resolvedmodel

import kotlinx.serialization.Serializable

/**
 * An argument of a resolved method or setter.
 */
@Serializable
class ResolvedArgument
