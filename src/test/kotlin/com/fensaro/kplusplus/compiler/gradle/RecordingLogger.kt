/*
 * Any call whose only argument is a String is recorded under the method name. Every method
 * returning a primitive boolean, such as isInfoEnabled, answers true.
 */
package com.fensaro.kplusplus.compiler.gradle

import org.gradle.api.logging.Logger
import java.lang.reflect.Proxy

/** A Logger that records each plain-message call as (level, message). */
fun recordingLogger(lines: MutableList<Pair<String, String>>): Logger =
    Proxy.newProxyInstance(Logger::class.java.classLoader, arrayOf(Logger::class.java)) { _, method, args ->
        val message = args?.singleOrNull()
        if (message is String) synchronized(lines) { lines += method.name to message }
        if (method.returnType == Boolean::class.javaPrimitiveType) true else null
    } as Logger
