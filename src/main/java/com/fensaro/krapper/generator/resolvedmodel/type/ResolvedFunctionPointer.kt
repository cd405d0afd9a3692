/*
 * Models a C function pointer type, serialized as func_pointer, where cppName defaults to cName
 * unless given.
 */
package com.fensaro.krapper.generator.resolvedmodel.type

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("func_pointer")
data class ResolvedFunctionPointer(
    val cName: String,
    val returnCType: String,
    val argCTypes: List<String>,
    val cppName: String = cName,
) {
    /**
     * Example: returnCType int, cName cb and argCTypes [int, void*] give typedef int (*cb)(int,
     * void*).
     */
    val typedefDeclaration: String
        get() = "typedef $returnCType (*$cName)(${argCTypes.joinToString(", ")})"
}
