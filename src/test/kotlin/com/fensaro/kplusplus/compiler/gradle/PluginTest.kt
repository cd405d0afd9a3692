/*
 * Runs a real gradle executable offline on a temporary project. Its buildscript classpath is
 * target/classes plus the entries of target/classpath.txt, and kplusplus.krapper points at the
 * launcher under stubs; both files must exist from a prior build. The first run must succeed and
 * write the index. The second, in the same directory, appends settings that must fail the task.
 */
package com.fensaro.kplusplus.compiler.gradle

import com.fensaro.krapper.BindingIndex
import kotlinx.serialization.json.Json
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.util.concurrent.TimeUnit

/** Applies the plugin in Debian's Gradle, on the built classes, with the krapper stand-in. */
class PluginTest {
    @TempDir lateinit var dir: File

    private fun gradle(settings: String): Pair<Int, String> {
        // The split on ':' assumes a Unix path separator.
        val classpath = listOf(File("target/classes").absolutePath) + File("target/classpath.txt").readText().trim().split(':')
        File(dir, "build.gradle").writeText("""
            buildscript { dependencies { classpath files(${classpath.joinToString { "'$it'" }}) } }
            apply plugin: 'com.fensaro.kplusplus.compiler'
            kplusplus {
                header 'include/shapes.h'
                only 'Circle'
                onlyFile 'names.txt'
                fixup { removeMethod 'Circle_area' }
                $settings
            }
        """.trimIndent())
        val process = ProcessBuilder("gradle", "--offline", "--no-daemon", "-p", dir.path, "kplusplusGenerate",
            "-Pkplusplus.krapper=${File("stubs/krapper/krapper").absolutePath}").redirectErrorStream(true).start()
        // Output, with stderr merged in, is read to the end before waiting, so a full pipe cannot
        // stall the build.
        val output = process.inputStream.bufferedReader().readText()
        assertTrue(process.waitFor(5, TimeUnit.MINUTES))
        return process.exitValue() to output
    }

    @Test
    fun `the task writes the allow-listed bindings, and a missing name fails it under the fail policy`() {
        File(dir, "include").mkdirs()
        File(dir, "include/shapes.h").writeText("class Circle {};\nstruct Square {};\nclass Line {};\n")
        // A blank line and a padded Square give the allow-list Circle, then Square.
        File(dir, "names.txt").writeText("\n  Square \n")
        File(dir, "settings.gradle").writeText("rootProject.name = 'shapes'\n")

        val (code, output) = gradle("")
        assertEquals(0, code, output)
        assertTrue("kplusplus[shapes]: 1 diagnostic(s) (1 info)." in output, output)
        val index = Json.decodeFromString(BindingIndex.serializer(), File(dir, "build/kplusplus/${BindingIndex.FILE_NAME}").readText())
        assertEquals(listOf("Circle", "Square"), index.bindings.map { it.spec })

        // only adds Missing to Circle and Square. Under the fail policy the build must fail and
        // show the report detail.
        val (failed, report) = gradle("only 'Missing'\nreferencePolicy = 'fail'")
        assertTrue(failed != 0, report)
        assertTrue("krapper reported" in report && "error: [RESOLVE] Missing" in report, report)
    }
}
