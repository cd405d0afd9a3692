package com.fensaro.krapper

import kotlinx.serialization.Serializable
import com.fensaro.krapper.generator.resolvedmodel.ResolvedElement

/**
 * Serializable so a request can be encoded; childIndex must be below parent.children size when
 * non-negative.
 */
@Serializable
data class MapRequest(val parent: ResolvedElement, val childIndex: Int) {
  // A negative childIndex refers to the parent itself.
  val child
    get() = if (childIndex >= 0) parent.children[childIndex] else parent
}
