/*
 * Runs KrapperSession against the krapper launcher under stubs as a real child process, then
 * checks the report, the logged lines and the written binding index. Each run writes the same two
 * headers into a fresh temporary directory and sends one instantiation and two fixups. Only the
 * allow-list, reference policy and binary change, and failure cases swap in small shell scripts as
 * the binary.
 */
package com.fensaro.kplusplus.compiler.gradle

import com.fensaro.krapper.AddUniquePtrGet
import com.fensaro.krapper.BindingIndex
import com.fensaro.krapper.ErrorPolicy
import com.fensaro.krapper.IndexRequest
import com.fensaro.krapper.KrapperConfig
import com.fensaro.krapper.RemoveMethodByCName
import com.fensaro.krapper.Severity
import kotlinx.serialization.json.Json
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

/** Runs sessions against the krapper stand-in, stubs/krapper/krapper. */
class KrapperSessionTest {
    @TempDir lateinit var dir: File
    private val launcher = File("stubs/krapper/krapper")
    private val lines = mutableListOf<Pair<String, String>>()

    private fun run(allowList: List<String>, policy: ErrorPolicy? = null, binary: File = launcher): KrapperRunReport {
        // Alpha, Beta and Delta are defined with a body. Gamma is only declared and is never
        // expected among the bindings.
        File(dir, "a.h").writeText("class Alpha {};\nstruct Beta : public Alpha {\n};\n")
        File(dir, "b.h").writeText("class Gamma;\nclass Delta { int x; };\n")
        val job = KrapperJob("core", KrapperConfig("core", rootPackage = "com.example", referencePolicy = policy),
            IndexRequest(listOf("$dir/a.h", "$dir/b.h")), allowList, listOf("Box<int, float>"),
            listOf(RemoveMethodByCName("Alpha_x"), AddUniquePtrGet), File(dir, "out"))
        return KrapperSession.run(binary, job, recordingLogger(lines))
    }

    private fun index() = Json.decodeFromString(BindingIndex.serializer(), File(dir, "out/${BindingIndex.FILE_NAME}").readText())

    /**
     * Needs /bin/sh. Each call overwrites the script named tool in the same directory.
     */
    private fun script(text: String) = File(dir, "tool").apply { writeText("#!/bin/sh\n$text\n"); setExecutable(true) }

    private fun failure(allowList: List<String> = emptyList(), policy: ErrorPolicy? = null, binary: File = launcher) =
        assertThrows(KrapperRunException::class.java) { run(allowList, policy, binary) }

    @Test
    fun `a session binds the allow-listed classes and reports what it could not find`() {
        // Missing is absent from the headers and the policy is not FAIL, so it yields one warning.
        // That warning is logged at warn level and kept in the index drops, while Beta alone is
        // bound.
        val report = run(listOf("Beta", "Missing"))
        val warning = report.diagnostics.single { it.severity == Severity.WARNING }
        assertEquals("Missing", warning.symbol)
        assertEquals(2, report.diagnostics.count { it.severity == Severity.INFO && "fixup recorded" in it.message })
        assertTrue("warn" to "kplusplus[core]: ${warning.render()}" in lines)
        val index = index()
        assertEquals(listOf("Beta"), index.bindings.map { it.spec })
        assertEquals(listOf("Box<int, float>"), index.templates!!.map { it.base })
        assertEquals(listOf(warning), index.drops)
    }

    @Test
    fun `an empty allow-list binds every class defined`() {
        run(emptyList())
        assertEquals(listOf("Alpha", "Beta", "Delta"), index().bindings.map { it.spec })
    }

    @Test
    fun `failures carry a readable message and the diagnostics so far`() {
        // Each of these needs its own message: a binary that cannot start, a non-zero exit, and a
        // script that reads one line then exits 0 without answering.
        assertTrue("could not be started" in failure(binary = File(dir, "absent")).message!!)
        assertTrue("exited with code 3" in failure(binary = script("exit 3")).message!!)
        assertTrue("exited cleanly (code 0)" in failure(binary = script("read line\nexit 0")).message!!)
        // Under FAIL the missing name becomes an error that ends the run, and the report still
        // holds that diagnostic.
        val policy = failure(listOf("Missing"), ErrorPolicy.FAIL)
        assertTrue("allow-listed class not found in the headers: Missing" in policy.message!!, policy.message)
        assertTrue("error: [RESOLVE] Missing" in policy.report.detail())
        // exec makes sleep the process itself, so terminating it ends the wait. The session is
        // expected to give up after 10 seconds.
        val hung = failure(binary = script("echo hello\nexec sleep 30")).message!!
        assertTrue("did not exit within 10s" in hung && "terminated" in hung, hung)
    }
}
