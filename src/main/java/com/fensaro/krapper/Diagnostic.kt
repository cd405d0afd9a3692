/*
 * Holds one serializable diagnostic and renders it as a single text line.
 */
package com.fensaro.krapper

import kotlinx.serialization.Serializable

@Serializable
data class Diagnostic(
  val severity: Severity,
  val message: String,
  val symbol: String? = null,
  val location: SourceLocation? = null,
  val phase: DiagnosticPhase? = null,
  val hint: String? = null
) {
  /**
   * Builds the line as location, lowercased severity, bracketed phase, symbol with a dash,
   * message, then the hint in parentheses, skipping each null field; e.g. ERROR, "bad", hint "x"
   * gives "error: bad (x)".
   */
  fun render(): String {
    return buildString {
      location?.let {
        append(it.toString())
        append(": ")
      }
      append(severity.name.lowercase())
      append(": ")
      phase?.let { append("[${it.name}] ") }
      symbol?.let { append("$it — ") }
      append(message)
      hint?.let { append(" ($it)") }
    }
  }
}
