/*
 * Lists the five phase names a diagnostic can be tagged with.
 */
package com.fensaro.krapper

enum class DiagnosticPhase {
  PARSE,
  RESOLVE,
  DEDUP,
  GENERATE,
  COMPILE
}
