/*
 * Relays remote log calls and diagnostic batches to a Gradle Logger under a module-name prefix,
 * appending each batch to the shared sink before logging it; the warning count spans all batches
 * for the instance's lifetime.
 */
package com.fensaro.kplusplus.compiler.gradle

import com.fensaro.ksrpc.RpcObjectKey
import com.fensaro.krapper.Diagnostic
import com.fensaro.krapper.RemoteLogger
import com.fensaro.krapper.Severity
import org.gradle.api.logging.Logger

@RpcObjectKey(RemoteLogger.Companion::class)
internal class GradleLogSink(
    private val logger: Logger,
    private val moduleName: String,
    private val sink: MutableList<Diagnostic>,
) : RemoteLogger {
    // Number of warnings seen; only the first MAX_WARNINGS are logged at warn level.
    private var warned = 0

    private fun prefixed(message: String) = "kplusplus[$moduleName]: $message"

    override suspend fun i(message: String) = logger.info(prefixed(message))
    override suspend fun w(message: String) = logger.warn(prefixed(message))
    override suspend fun e(message: String) = logger.error(prefixed(message))

    override suspend fun diagnostics(batch: List<Diagnostic>) {
        sink += batch
        for (d in batch) {
            val line = prefixed(d.render())
            when {
                d.severity == Severity.ERROR -> logger.error(line)
                // The counter rises only for warnings, because && short-circuits; with the
                // post-increment, values 0 through 24 pass, so the first 25 warnings log at warn
                // level.
                d.severity == Severity.WARNING && warned++ < MAX_WARNINGS -> logger.warn(line)
                // The 26th warning leaves the counter at 26, so it logs at info and the notice is
                // printed once; later warnings push the counter to 27 and above and fall to info.
                d.severity == Severity.WARNING && warned == MAX_WARNINGS + 1 -> {
                    logger.info(line)
                    logger.warn(prefixed("... further warnings suppressed; re-run with --info to see all."))
                }
                else -> logger.info(line)
            }
        }
    }

    private companion object {
        const val MAX_WARNINGS = 25
    }
}
