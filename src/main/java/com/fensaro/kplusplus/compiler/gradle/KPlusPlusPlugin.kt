/*
 * Registers the kplusplus extension and a kplusplusGenerate task whose action builds a KrapperJob
 * from the extension and runs it with KrapperSession. The extension is read in doLast, at
 * execution time, so settings made in the build script after apply still count. On success the
 * report's summary is logged at lifecycle level. A KrapperRunException becomes a GradleException
 * whose message is followed by the report's detail.
 */
package com.fensaro.kplusplus.compiler.gradle

import com.fensaro.krapper.ErrorPolicy
import com.fensaro.krapper.IndexRequest
import com.fensaro.krapper.KrapperConfig
import org.gradle.api.GradleException
import org.gradle.api.Plugin
import org.gradle.api.Project
import java.io.File

/**
 * Plugin `com.fensaro.kplusplus.compiler`: adds the `kplusplus` extension and the
 * `kplusplusGenerate` task, which runs krapper on what the extension holds.
 */
class KPlusPlusPlugin : Plugin<Project> {
    override fun apply(project: Project) {
        val extension = project.extensions.create("kplusplus", KPlusPlusExtension::class.java)
        project.tasks.create("kplusplusGenerate") { task ->
            task.description = "Generates Kotlin bindings for the kplusplus headers with krapper."
            task.doLast { generate(project, extension) }
        }
    }

    private fun generate(project: Project, extension: KPlusPlusExtension) {
        // The tool is named by the Gradle property kplusplus.krapper, else `krapper` in the project.
        val binary = project.file(project.findProperty("kplusplus.krapper") ?: "krapper")
        val job = extension.toJob(project)
        try {
            val report = KrapperSession.run(binary, job, project.logger)
            project.logger.lifecycle("kplusplus[${job.moduleName}]: ${report.summary()}")
        } catch (failure: KrapperRunException) {
            throw GradleException(failure.message + failure.report.detail(), failure)
        }
    }

    private fun KPlusPlusExtension.toJob(project: Project): KrapperJob {
        fun resolve(paths: List<String>) = paths.map { project.file(it).path }
        // Lines are trimmed and blank ones are dropped, so a file with a blank line and "  Square
        // " yields [Square]. With no onlyFile the list is empty.
        val fromFile = onlyFile?.let { file ->
            project.file(file).readLines().map { it.trim() }.filter { it.isNotEmpty() }
        }.orEmpty()
        // Names from only come before those from the file, and duplicates are kept. A
        // referencePolicy such as 'fail' is uppercased to FAIL, and a value matching no
        // ErrorPolicy constant makes valueOf throw.
        return KrapperJob(
            moduleName = project.name,
            config = KrapperConfig(
                moduleName = project.name,
                compiler = compiler,
                cppStandard = cppStandard,
                noRtti = noRtti,
                rootPackage = rootPackage,
                referencePolicy = referencePolicy?.let { ErrorPolicy.valueOf(it.uppercase()) },
                llvmConfig = llvmConfig,
            ),
            request = IndexRequest(resolve(headers), resolve(headerDirectories), resolve(libraries)),
            allowList = only + fromFile,
            instantiations = instantiations.toList(),
            fixups = fixups.toList(),
            outputDir = File(project.buildDir, "kplusplus"),
        )
    }
}
