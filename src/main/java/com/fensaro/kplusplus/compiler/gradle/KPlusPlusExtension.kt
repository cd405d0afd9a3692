package com.fensaro.kplusplus.compiler.gradle

import com.fensaro.krapper.Fixup
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import org.gradle.api.Action

/**
 * Plain settings object filled by the build script; the lists keep the order and duplicates of
 * each call.
 */
open class KPlusPlusExtension {
    internal val headers = mutableListOf<String>()
    internal val headerDirectories = mutableListOf<String>()
    internal val libraries = mutableListOf<String>()
    internal val fixups = mutableListOf<Fixup>()
    internal val instantiations = mutableListOf<String>()

    /** The C++ compiler to use. */
    var compiler: String? = null

    /** The -std= standard. */
    var cppStandard: String? = null

    /** Generate with -fno-rtti. Defaults to false. */
    var noRtti: Boolean = false

    /** Root package for the generated bindings. */
    var rootPackage: String? = null

    /** Expected-reference policy. */
    var referencePolicy: String? = null

    /** Path of an `llvm-config` to use. */
    var llvmConfig: String? = null

    // Allow-list of names to bind, given directly or through a file.
    internal val only = mutableListOf<String>()
    /**
     * Kept apart from the inline names so a file and direct names can both be given.
     */
    internal var onlyFile: String? = null

    /** Add names to the allow-list. */
    fun only(vararg names: String) {
        only += names
    }

    /** Set the allow-list file. */
    fun onlyFile(path: String) {
        onlyFile = path
    }

    /** Add a header to index. */
    fun header(path: String) {
        headers += path
    }

    /** Add a header directory. */
    fun headerDirectory(path: String) {
        headerDirectories += path
    }

    /** Add a library. */
    fun library(path: String) {
        libraries += path
    }

    /** Add a template instantiation to bind. */
    fun instantiate(spec: String) { instantiations += spec }

    /**
     * Each call runs a fresh spec and appends its fixups after those from earlier blocks.
     */
    fun fixup(configure: Action<FixupSpec>) {
        fixups += FixupSpec().apply { configure.execute(this) }.collected
    }
}

/**
 * Serializes through Fixup's serializer so each subtype keeps its form in the JSON array.
 */
fun List<Fixup>.toJsonArray(): String = Json.encodeToString(ListSerializer(Fixup.serializer()), this)
