package com.fensaro.kplusplus.compiler.gradle

import com.fensaro.krapper.AddUniquePtrGet
import com.fensaro.krapper.Fixup
import com.fensaro.krapper.RemoveMethodByCName
import com.fensaro.krapper.ScriptOriginOptionsFix
import com.fensaro.krapper.StripConstFromReturnType

/**
 * Gathers fixups from one fixup block; the extension copies out the collected list after the block
 * runs.
 */
class FixupSpec {
    /**
     * Keeps call order and duplicates, since each call appends.
     */
    internal val collected = mutableListOf<Fixup>()

    /** Remove the method whose unique C name is [uniqueCName]. */
    fun removeMethod(uniqueCName: String) {
        collected += RemoveMethodByCName(uniqueCName)
    }

    /** Strip `const` from return types matching [matchPrefix]. */
    fun stripConstFromReturnType(matchPrefix: String) {
        collected += StripConstFromReturnType(matchPrefix)
    }

    /** Apply the `ScriptOriginOptionsFix` fixup. */
    fun scriptOriginOptionsFix() {
        // Adds the object itself, so repeated calls add the same instance more than once.
        collected += ScriptOriginOptionsFix
    }

    /** Apply the `AddUniquePtrGet` fixup. */
    fun addUniquePtrGet() {
        collected += AddUniquePtrGet
    }
}
