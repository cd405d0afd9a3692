package com.fensaro.krapper

/**
 * The protocol between the plugin and krapper: the tool serves [KrapperService] on its default
 * channel and the plugin hands it a [RemoteLogger]; [IndexedService] and [RemoteLogger] travel by
 * reference.
 */
interface KrapperService {
  suspend fun setLogger(logger: RemoteLogger)
  suspend fun setConfig(config: KrapperConfig)
  suspend fun index(request: IndexRequest): IndexedService
}

/** The indexed headers, ready to be filtered, resolved and written out. */
interface IndexedService {
  suspend fun filterAndResolve(filter: FilterDefinition)
  suspend fun requestInstantiation(request: InstantiationRequest)
  suspend fun applyFixups(fixups: List<Fixup>)
  suspend fun writeTo(path: String)
  suspend fun close()

  /**
   * Empty on purpose: the tool's implementation names this companion as its RpcObjectKey.
   */
  companion object
}

/** Where krapper sends its progress messages and diagnostics. */
interface RemoteLogger {
  suspend fun i(message: String)
  suspend fun w(message: String)
  suspend fun e(message: String)
  suspend fun diagnostics(batch: List<Diagnostic>)

  companion object
}
