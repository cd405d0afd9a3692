package com.fensaro.krapper.generator.resolvedmodel

/**
 * Different strategies we can use to allocate objects
 */
enum class AllocationStyle {
    /**
     * Refer to an object from Kotlin by holding a pointer directly to this object.
     */
    DIRECT,

    /**
     * Refer to an object from Kotlin through a stack allocation.
     */
    STACK
}
