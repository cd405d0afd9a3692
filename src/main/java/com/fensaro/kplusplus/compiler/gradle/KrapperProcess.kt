package com.fensaro.kplusplus.compiler.gradle

import com.fensaro.ksrpc.channels.Connection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

/**
 * A spawned `krapper` process and its two-way wire connection.
 */
internal class KrapperProcess(
    private val process: Process,
    /** The wire connection to krapper. */
    val connection: Connection<String>,
) {
    private var outcome: Outcome? = null

    /**
     * Best-effort shutdown: closes the connection, then waits for the process to exit, killing it
     * if it does not exit within the grace period.
     */
    suspend fun shutdown() {
        settle()
    }

    /** Closes the connection and reaps the process once; later calls return the cached outcome. */
    private suspend fun settle(): Outcome {
        // Caching makes describeFailure after shutdown (or the reverse) reuse one result instead
        // of closing and waiting a second time.
        outcome?.let { return it }
        // Closing first lets krapper see end of input and exit on its own; a failure to close must
        // not stop the process from being reaped.
        runCatching { connection.close() }
        // waitFor blocks the thread, so it runs on the IO dispatcher rather than the caller's.
        val exited = withContext(Dispatchers.IO) { process.waitFor(SHUTDOWN_GRACE_SECONDS, TimeUnit.SECONDS) }
        if (exited) return Outcome.Exited(process.exitValue()).also { outcome = it }
        // After the grace period the process is forced down and recorded as Killed, with no exit
        // code.
        process.destroyForcibly()
        return Outcome.Killed.also { outcome = it }
    }

    /**
     * Describes a session failure caused by [cause]: krapper's exit status is more specific than
     * the error the wire surfaced, so it is reported, with the channel's message appended.
     */
    suspend fun describeFailure(cause: Throwable): String {
        val settled = settle()
        // A cancellation's message says nothing about why the session failed, so it is only used
        // as the fallback text when it is not a cancellation and not blank.
        val reported = cause.message?.takeIf { it.isNotBlank() && cause !is CancellationException }
        return when {
            // A nonzero exit code is reported ahead of the wire error, which is appended when
            // present.
            settled is Outcome.Exited && settled.code != 0 ->
                "krapper exited with code ${settled.code} before the session completed" +
                    cause.message?.let { " (channel: $it)" }.orEmpty()
            settled is Outcome.Killed ->
                "krapper did not exit within ${SHUTDOWN_GRACE_SECONDS}s of the session failing and was terminated" +
                    cause.message?.let { " (channel: $it)" }.orEmpty()
            else ->
                reported
                    ?: "krapper exited cleanly (code 0) but the session did not complete — its " +
                        "protocol stream ended unexpectedly" + cause.message?.let { " (channel: $it)" }.orEmpty()
        }
    }

    private sealed interface Outcome {
        data class Exited(val code: Int) : Outcome
        data object Killed : Outcome
    }

    private companion object {
        const val SHUTDOWN_GRACE_SECONDS = 10L
    }
}
