package com.fensaro.kplusplus.compiler.gradle

/**
 * A failed krapper run, carrying the diagnostics krapper reported so the caller can see which
 * entries caused it.
 */
class KrapperRunException(
    message: String,
    val report: KrapperRunReport,
    cause: Throwable,
) : Exception(message, cause)
