package com.fensaro.krapper.generator.resolvedmodel

import kotlinx.serialization.Serializable

/**
 * A node of the resolved model; subclasses are registered in [resolvedSerializerModule].
 */
@Serializable
abstract class ResolvedElement {
    val children: MutableList<ResolvedElement> = mutableListOf()

    /** A copy of this element alone, with no children. */
    abstract fun cloneWithoutChildren(): ResolvedElement
}

/**
 * Lazy pre-order walk: each element comes before its children, roots in collection order.
 */
fun Collection<ResolvedElement>.recursiveSequence() = sequence {
    forEach {
        emitRecursive(it)
    }
}

private suspend fun SequenceScope<ResolvedElement>.emitRecursive(resolvedElement: ResolvedElement) {
    yield(resolvedElement)
    // Children are copied first, so iteration does not run over the live collection.
    resolvedElement.children.toList().forEach {
        emitRecursive(it)
    }
}
