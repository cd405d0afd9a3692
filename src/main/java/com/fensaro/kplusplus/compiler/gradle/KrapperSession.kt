package com.fensaro.kplusplus.compiler.gradle

import com.fensaro.krapper.InstantiationRequest

/**
 * Parses `Name<Arg1, Arg2, ...>` into an [InstantiationRequest] with trimmed, non-empty type
 * arguments; a string without `<` is a plain name with no type arguments.
 */
fun String.toInstantiationRequest(): InstantiationRequest {
    val lt = indexOf('<')
    if (lt < 0) {
        return InstantiationRequest(trim(), emptyList())
    }
    // Arguments run from the first '<' to the last '>', so nested generics stay whole but are also
    // split at their inner commas; a string with '<' and no '>' throws.
    val args = substring(lt + 1, lastIndexOf('>'))
        .split(',')
        .map { it.trim() }
        .filter { it.isNotEmpty() }
    return InstantiationRequest(substring(0, lt).trim(), args)
}
