/*
 * Checks the Gradle-side helpers in memory, with no krapper process: the log sink, the run
 * report's summary and detail, instantiation spec parsing, and the fixup DSL with its JSON. The
 * assertions compare exact strings, so a change to any of those formats must be made here too.
 */
package com.fensaro.kplusplus.compiler.gradle

import com.fensaro.krapper.AddUniquePtrGet
import com.fensaro.krapper.Diagnostic
import com.fensaro.krapper.InstantiationRequest
import com.fensaro.krapper.RemoveMethodByCName
import com.fensaro.krapper.ScriptOriginOptionsFix
import com.fensaro.krapper.Severity
import com.fensaro.krapper.StripConstFromReturnType
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class GradleSideTest {
    @Test
    fun `log sink prefixes, logs errors as errors, caps warnings and keeps every diagnostic`() = runBlocking {
        val lines = mutableListOf<Pair<String, String>>()
        val kept = mutableListOf<Diagnostic>()
        val sink = GradleLogSink(recordingLogger(lines), "core", kept)
        val warnings = List(27) { Diagnostic(Severity.WARNING, "w${it + 1}") }
        // One error, 27 warnings and one info make 29 diagnostics, and all of them are expected in
        // kept.
        sink.diagnostics(listOf(Diagnostic(Severity.ERROR, "bad")) + warnings + Diagnostic(Severity.INFO, "fyi"))

        assertEquals(29, kept.size)
        assertEquals("error" to "kplusplus[core]: error: bad", lines.first())
        // Warn-level lines are expected only for w1 to w25. The map keeps the text after the last
        // space.
        assertEquals((1..25).map { "w$it" }, lines.filter { it.first == "warn" && "warning: w" in it.second }.map { it.second.substringAfterLast(' ') })
        // w26 and w27 still appear, at info level, followed by the info diagnostic.
        assertEquals(listOf("kplusplus[core]: warning: w26", "kplusplus[core]: warning: w27", "kplusplus[core]: info: fyi"),
            lines.filter { it.first == "info" }.map { it.second })
        // The cap is announced once, not once per suppressed warning.
        assertEquals(1, lines.count { "further warnings suppressed" in it.second })
    }

    @Test
    fun `report summary counts by severity in enum order`() {
        assertEquals("no diagnostics.", KrapperRunReport(emptyList()).summary())
        val mixed = listOf(Severity.ERROR, Severity.INFO, Severity.ERROR, Severity.WARNING).map { Diagnostic(it, "m") }
        // Counts follow Severity order INFO, WARNING, ERROR whatever the input order.
        assertEquals("4 diagnostic(s) (1 info, 1 warning, 2 error).", KrapperRunReport(mixed).summary())
    }

    @Test
    fun `report detail leaves out info, puts errors first and cuts at 20`() {
        assertEquals("", KrapperRunReport(listOf(Diagnostic(Severity.INFO, "i"))).detail())
        val diagnostics = listOf(Diagnostic(Severity.INFO, "i")) +
            List(22) { Diagnostic(Severity.WARNING, "w$it") } + List(3) { Diagnostic(Severity.ERROR, "e$it") }
        // There are 25 non-info diagnostics. The output is a heading, 20 listed lines with the 3
        // errors before 17 warnings, and a trailer for the 5 that were cut, 22 lines in all. The
        // info is counted in the heading only.
        val lines = KrapperRunReport(diagnostics).detail().trim().lines()
        assertEquals("krapper reported 26 diagnostic(s) (1 info, 22 warning, 3 error):", lines[0])
        assertEquals(listOf("error: e0", "error: e1", "error: e2", "warning: w0"), lines.subList(1, 5).map { it.trim() })
        assertEquals(22, lines.size)
        assertEquals("... and 5 more (re-run with --info).", lines.last().trim())
        assertFalse(lines.any { "info: i" in it })
    }

    @Test
    fun `instantiation specs parse into name and trimmed arguments`() {
        assertEquals(InstantiationRequest("Vec", emptyList()), " Vec ".toInstantiationRequest())
        // The name and arguments are trimmed, and the empty argument between two commas is
        // dropped.
        assertEquals(InstantiationRequest("Map", listOf("int", "float")), "Map< int , ,float >".toInstantiationRequest())
        // A missing closing '>' is expected to throw IndexOutOfBoundsException.
        assertThrows(IndexOutOfBoundsException::class.java) { "Box<int".toInstantiationRequest() }
    }

    @Test
    fun `fixup blocks append in call order and encode with their type`() {
        val extension = KPlusPlusExtension()
        extension.fixup { it.removeMethod("a"); it.addUniquePtrGet() }
        extension.fixup { it.removeMethod("a"); it.scriptOriginOptionsFix(); it.stripConstFromReturnType("const") }
        // Fixups from both blocks accumulate in call order, duplicates included.
        assertEquals(listOf(RemoveMethodByCName("a"), AddUniquePtrGet, RemoveMethodByCName("a"), ScriptOriginOptionsFix,
            StripConstFromReturnType("const")), extension.fixups)
        // Each element is an object whose type field holds the fixup's qualified class name,
        // followed by its properties.
        assertEquals("""[{"type":"com.fensaro.krapper.RemoveMethodByCName","uniqueCName":"a"},""" +
            """{"type":"com.fensaro.krapper.AddUniquePtrGet"}]""", extension.fixups.take(2).toJsonArray())
        assertTrue(extension.fixups.toJsonArray().contains(""""matchPrefix":"const""""))
    }
}
