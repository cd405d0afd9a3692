package com.fensaro.kplusplus.compiler.gradle

import com.fensaro.krapper.Diagnostic
import com.fensaro.krapper.Severity

/**
 * The `diagnostics` krapper emitted for one run, rendered for build messages.
 */
class KrapperRunReport(val diagnostics: List<Diagnostic>) {
    /**
     * One-line count summary by severity, e.g. "3 diagnostic(s) (...).", or "no diagnostics." if
     * none were reported.
     */
    fun summary(): String {
        if (diagnostics.isEmpty()) {
            return "no diagnostics."
        }
        // Walking Severity.entries keeps the counts in enum order and leaves out severities with
        // no entries, e.g. "3 diagnostic(s) (1 warning, 2 error)."
        val bySeverity = Severity.entries.mapNotNull { severity ->
            val count = diagnostics.count { it.severity == severity }
            if (count > 0) "$count ${severity.name.lowercase()}" else null
        }
        return "${diagnostics.size} diagnostic(s) (${bySeverity.joinToString(", ")})."
    }

    /**
     * Multi-line detail for the build failure message: up to [MAX_DETAIL] non-info diagnostics,
     * one per line, in descending severity order. Empty when there are none.
     */
    fun detail(): String {
        val ordered = diagnostics
            .filter { it.severity != Severity.INFO }
            .sortedByDescending { it.severity.ordinal }
        if (ordered.isEmpty()) return ""
        val shown = ordered.take(MAX_DETAIL)
        return buildString {
            append("\n\nkrapper reported ")
            // The summary still counts every diagnostic, info included, though only non-info ones
            // are listed.
            append(summary().removeSuffix("."))
            append(":")
            for (d in shown) append("\n  ").append(d.render())
            if (ordered.size > shown.size) {
                // With 25 non-info diagnostics, 20 are listed and this line reads "... and 5
                // more".
                append("\n  ... and ${ordered.size - shown.size} more (re-run with --info).")
            }
        }
    }

    private companion object {
        const val MAX_DETAIL = 20
    }
}
