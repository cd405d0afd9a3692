// Stand-in for the krapper tool, a C++ indexer and binding generator that is not rebuilt here: it
// serves the real protocol over stdin/stdout, finds class and struct definitions with a plain
// regex and writes the binding index from them. See README.md.
package com.fensaro.krapper.standin

import com.fensaro.krapper.AllowListFilter
import com.fensaro.krapper.BindingIndex
import com.fensaro.krapper.BindingRef
import com.fensaro.krapper.DefaultFilter
import com.fensaro.krapper.Diagnostic
import com.fensaro.krapper.DiagnosticPhase
import com.fensaro.krapper.ErrorPolicy
import com.fensaro.krapper.FilterDefinition
import com.fensaro.krapper.Fixup
import com.fensaro.krapper.IndexRequest
import com.fensaro.krapper.IndexedService
import com.fensaro.krapper.InstantiationRequest
import com.fensaro.krapper.KrapperConfig
import com.fensaro.krapper.KrapperService
import com.fensaro.krapper.RemoteLogger
import com.fensaro.krapper.Severity
import com.fensaro.krapper.TemplateFacadeRef
import com.fensaro.krapper.generator.resolvedmodel.resolvedSerializerModule
import com.fensaro.ksrpc.ErrorListener
import com.fensaro.ksrpc.RpcObjectKey
import com.fensaro.ksrpc.ksrpcEnvironment
import com.fensaro.ksrpc.sockets.asConnection
import java.io.File
import java.util.UUID
import kotlin.system.exitProcess
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json

private val DEFINITION = Regex("""\b(?:class|struct)\s+(\w+)\s*(?::[^;{]*)?\{""")
private val INDEX_JSON = Json { prettyPrint = true; encodeDefaults = true }

fun main(args: Array<String>) {
    if (args.toList() != listOf("-s")) {
        System.err.println("usage: krapper -s   (serves the krapper channel on stdin/stdout)")
        exitProcess(2)
    }
    // stdout carries the channel alone.
    val channelOut = System.out
    System.setOut(System.err)
    val json = Json { serializersModule = resolvedSerializerModule }
    val env = ksrpcEnvironment(json) {
        errorListener = ErrorListener { System.err.println("krapper stand-in: channel error: $it") }
    }
    runBlocking {
        val connection = (System.`in` to channelOut).asConnection(env)
        connection.registerDefault(KrapperService::class.java, StandInKrapper())
        connection.awaitClosed()
    }
}

private class StandInKrapper : KrapperService {
    private lateinit var logger: RemoteLogger
    private var config = KrapperConfig(moduleName = "")

    override suspend fun setLogger(logger: RemoteLogger) {
        this.logger = logger
    }

    override suspend fun setConfig(config: KrapperConfig) {
        this.config = config
        logger.i("config: $config")
    }

    override suspend fun index(request: IndexRequest): IndexedService {
        logger.i("indexing ${request.headers.size} header(s); header directories " +
            "${request.headerDirectories}, libraries ${request.libraries}")
        val classes = request.headers.flatMap { header ->
            val file = File(header)
            if (!file.isFile) {
                logger.diagnostics(listOf(Diagnostic(Severity.ERROR, "header not found", header, phase = DiagnosticPhase.PARSE)))
                error("header not found: $header")
            }
            DEFINITION.findAll(file.readText()).map { it.groupValues[1] }.toList()
        }.distinct()
        logger.i("found ${classes.size} class(es): ${classes.joinToString(", ")}")
        return StandInIndex(config, logger, classes)
    }
}

@RpcObjectKey(IndexedService.Companion::class)
private class StandInIndex(
    private val config: KrapperConfig,
    private val logger: RemoteLogger,
    private val classes: List<String>,
) : IndexedService {
    private val kept = mutableListOf<String>()
    private val templates = mutableListOf<InstantiationRequest>()
    private val drops = mutableListOf<Diagnostic>()
    private val pkg = config.rootPackage.orEmpty()

    private suspend fun report(diagnostic: Diagnostic) {
        if (diagnostic.severity != Severity.INFO) drops += diagnostic
        logger.diagnostics(listOf(diagnostic))
    }

    override suspend fun filterAndResolve(filter: FilterDefinition) {
        when (filter) {
            is DefaultFilter -> kept += classes
            is AllowListFilter -> for (name in filter.qualifiedNames) {
                if (name in classes) {
                    kept += name
                    continue
                }
                val fail = config.referencePolicy == ErrorPolicy.FAIL
                val message = "allow-listed class not found in the headers"
                report(Diagnostic(if (fail) Severity.ERROR else Severity.WARNING, message, name, phase = DiagnosticPhase.RESOLVE))
                if (fail) error("$message: $name (reference policy FAIL)")
            }
            else -> error("the stand-in does not apply ${filter::class.simpleName}")
        }
    }

    override suspend fun requestInstantiation(request: InstantiationRequest) {
        templates += request
        report(Diagnostic(Severity.INFO, "instantiation recorded: ${request.spec()}", request.name, phase = DiagnosticPhase.RESOLVE))
    }

    override suspend fun applyFixups(fixups: List<Fixup>) {
        for (fixup in fixups) report(Diagnostic(Severity.INFO, "fixup recorded: $fixup", phase = DiagnosticPhase.GENERATE))
    }

    override suspend fun writeTo(path: String) {
        val index = BindingIndex.canonical(
            runId = UUID.randomUUID().toString(),
            rootPackage = config.rootPackage,
            bindings = kept.map { BindingRef(it, if (pkg.isEmpty()) it else "$pkg.$it", pkg, it) },
            templates = templates.map { TemplateFacadeRef(it.spec(), pkg) },
            drops = drops,
        )
        val file = File(path, BindingIndex.FILE_NAME)
        file.parentFile.mkdirs()
        file.writeText(INDEX_JSON.encodeToString(BindingIndex.serializer(), index))
        logger.i("wrote ${kept.size} binding(s) and ${templates.size} template(s) to $file")
    }

    override suspend fun close() {}

    private fun InstantiationRequest.spec() = "$name<${typeArguments.joinToString(", ")}>"
}
