/*
 * Runs one krapper job from start to finish. start launches the binary with stderr inherited and
 * turns its stdout and stdin into a JSON channel. run then installs a log sink, sends the config,
 * indexes the request and hands the index to generate, which filters, requests instantiations,
 * applies fixups and writes output. Diagnostics gathered by the sink go into one synchronized
 * list, and every report copies it. Any failure is wrapped in KrapperRunException, and shutdown
 * runs on every path once the process has started.
 */
package com.fensaro.kplusplus.compiler.gradle

import com.fensaro.ksrpc.ErrorListener
import com.fensaro.ksrpc.ksrpcEnvironment
import com.fensaro.ksrpc.sockets.asConnection
import com.fensaro.ksrpc.toStub
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import com.fensaro.krapper.AllowListFilter
import com.fensaro.krapper.DefaultFilter
import com.fensaro.krapper.Diagnostic
import com.fensaro.krapper.FilterDefinition
import com.fensaro.krapper.IndexedService
import com.fensaro.krapper.InstantiationRequest
import com.fensaro.krapper.KrapperService
import com.fensaro.krapper.generator.resolvedmodel.resolvedSerializerModule
import org.gradle.api.logging.Logger

import java.io.File
import java.io.IOException
import java.util.Collections

/**
 * Parses `Name<Arg1, Arg2, ...>` into an [InstantiationRequest] with trimmed, non-empty type
 * arguments; a string without `<` is a plain name with no type arguments.
 */
fun String.toInstantiationRequest(): InstantiationRequest {
    // "Map< K , V >" parses as follows: lt = 3, the text between '<' and the last '>' splits into
    // "K" and "V", and the name is "Map".
    val lt = indexOf('<')
    if (lt < 0) {
        return InstantiationRequest(trim(), emptyList())
    }
    val args = substring(lt + 1, lastIndexOf('>'))
        .split(',')
        .map { it.trim() }
        .filter { it.isNotEmpty() }
    return InstantiationRequest(substring(0, lt).trim(), args)
}

public object KrapperSession {

  @Suppress("LongParameterList")
  public fun run(
    binary: File,
    job: KrapperJob,
    logger: Logger,
    environment: Map<String, String> = emptyMap(),
  ): KrapperRunReport = runBlocking {
    // The sink appends to this list while the channel is active, so reports take a toList snapshot
    // of it.
    val diagnostics = Collections.synchronizedList(mutableListOf<Diagnostic>())
    val sink = GradleLogSink(logger, job.moduleName, diagnostics)

    val session = start(binary, environment, logger, diagnostics)
    try {
      val krapper =
        session.connection.defaultChannel().toStub<KrapperService>()
      krapper.setLogger(sink)
      krapper.setConfig(job.config)
      // The indexed service is a remote handle, and the finally block below closes it.
      val indexed = krapper.index(job.request)
      try {
        generate(indexed, job)
      } finally {
        // A failure while closing the index must not replace the outcome of generate().
        runCatching { indexed.close() }
      }
    } catch (t: Throwable) {
      // describeFailure first waits for or kills the process, so the message can report its exit
      // code.
      throw KrapperRunException(
        message = session.describeFailure(t),
        report = KrapperRunReport(diagnostics.toList()),
        cause = t
      )
    } finally {
      // The outcome is cached after the first wait, so this does not wait again after
      // describeFailure.
      session.shutdown()
    }
    // This is reached only on success and snapshots whatever diagnostics arrived.
    KrapperRunReport(diagnostics.toList())
  }

  private suspend fun start(
    binary: File,
    environment: Map<String, String>,
    logger: Logger,
    diagnostics: MutableList<Diagnostic>
  ): KrapperProcess {
    // The channel speaks JSON using the resolved model's serializers; channel errors go to the
    // Gradle log at info level.
    val env = ksrpcEnvironment(Json { serializersModule = resolvedSerializerModule }) {
      errorListener = ErrorListener { error -> logger.info("krapper channel error: $error") }
    }
    val process = try {
      ProcessBuilder(binary.absolutePath, "-s").redirectError(ProcessBuilder.Redirect.INHERIT).apply {
        environment().putAll(environment)
      }.start()
    } catch (failure: IOException) {
      // No sink is installed at this point, so this report is built before any krapper logs
      // arrive.
      throw KrapperRunException(
        "krapper could not be started from $binary (${failure.message}). The tool is either missing, " +
          "not executable, or not a binary this host can run.",
        KrapperRunReport(diagnostics.toList()),
        cause = failure
      )
    }
    val connection = (process.inputStream to process.outputStream).asConnection(env)
    return KrapperProcess(process, connection)
  }

  private suspend fun generate(indexedService: IndexedService, job: KrapperJob) {
    // Filtering only runs when headers were requested; an empty allow list means the default filter.
    if (job.request.headers.isNotEmpty()) {
      val filterDefinition: FilterDefinition = if (job.allowList.isEmpty()) {
        DefaultFilter
      } else {
        AllowListFilter(job.allowList)
      }
      indexedService.filterAndResolve(filterDefinition)
    }

    for (spec in job.instantiations) {
      // Each spec such as "Vec<int>" is parsed by toInstantiationRequest before it is sent.
      indexedService.requestInstantiation(spec.toInstantiationRequest())
    }

    indexedService.applyFixups(job.fixups)
    indexedService.writeTo(job.outputDir.absolutePath)
  }
}
