// Stand-in for the ksrpc RPC library, which no registry serves: calls travel as newline-delimited
// JSON over two streams. See README.md.
package com.fensaro.ksrpc.channels

import com.fensaro.ksrpc.KsrpcEnvironment
import com.fensaro.ksrpc.RpcObjectKey
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.concurrent.thread
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put
import kotlinx.serialization.serializer

/** The service with the id [target] on the other side of [connection]; 0 is the default one. */
class Channel(val connection: Connection<*>, val target: Long)

/**
 * Both sides of one conversation. A call is `{"call", "target", "method", "args"}` and is answered
 * by `{"answer", "value"}` or `{"answer", "error"}`; a value is `{"value": json}` or, for an
 * object whose class carries [RpcObjectKey], `{"ref": id}`. Answers complete the waiting calls and
 * incoming calls are served at once, so calls nest.
 */
class Connection<T>(
    private val input: InputStream,
    private val output: OutputStream,
    private val env: KsrpcEnvironment,
) {
    private class Served(val type: Class<*>, val service: Any)

    private val json = env.json
    private val writer = output.bufferedWriter()
    private val ids = AtomicLong(1)
    private val waiting = ConcurrentHashMap<Long, CompletableDeferred<JsonObject>>()
    private val served = ConcurrentHashMap<Long, Served>()
    private val defaultService = CompletableDeferred<Served>()
    private val ended = CompletableDeferred<Unit>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    @Volatile private var endCause: Throwable? = null
    @Volatile private var closed = false

    init {
        thread(isDaemon = true, name = "ksrpc-reader") { read() }
    }

    fun defaultChannel(): Channel = Channel(this, 0)

    fun <S : Any> registerDefault(type: Class<S>, service: S) {
        defaultService.complete(Served(type, service))
    }

    /** Returns when the incoming stream has ended. */
    suspend fun awaitClosed() = ended.await()

    fun close() {
        closed = true
        runCatching { output.close() }
        runCatching { input.close() }
    }

    fun <S> stub(type: Class<S>, target: Long): S = type.cast(
        Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
            when {
                method.declaringClass == Any::class.java -> when (method.name) {
                    "equals" -> proxy === args[0]
                    "hashCode" -> System.identityHashCode(proxy)
                    else -> "stub of ${type.name} #$target"
                }
                else -> {
                    @Suppress("UNCHECKED_CAST")
                    val continuation = args.last() as Continuation<Any?>
                    val call: suspend () -> Any? = { call(target, method, args.dropLast(1)) }
                    call.startCoroutineUninterceptedOrReturn(continuation)
                }
            }
        }
    )

    private suspend fun call(target: Long, method: Method, args: List<Any?>): Any? {
        val id = ids.getAndIncrement()
        val answer = CompletableDeferred<JsonObject>()
        waiting[id] = answer
        endCause?.let { waiting.remove(id); throw it }
        val types = method.genericParameterTypes
        try {
            send(buildJsonObject {
                put("call", id)
                put("target", target)
                put("method", method.name)
                put("args", JsonArray(args.mapIndexed { i, arg -> encode(arg, types[i]) }))
            })
        } catch (failure: IOException) {
            waiting.remove(id)
            throw failure
        }
        val message = answer.await()
        message["error"]?.let { throw IllegalStateException(it.jsonPrimitive.content) }
        return decode(message.getValue("value").jsonObject, returnType(method))
    }

    private suspend fun serve(message: JsonObject) {
        val id = message.getValue("call").jsonPrimitive.long
        val answer = try {
            val targetId = message.getValue("target").jsonPrimitive.long
            val target = if (targetId == 0L) defaultService.await() else served.getValue(targetId)
            val name = message.getValue("method").jsonPrimitive.content
            val method = target.type.methods.single { it.name == name }
            val types = method.genericParameterTypes
            val args = (message.getValue("args") as JsonArray).mapIndexed { i, arg -> decode(arg.jsonObject, types[i]) }
            val result = suspendCoroutineUninterceptedOrReturn<Any?> { method.invoke(target.service, *args.toTypedArray(), it) }
            buildJsonObject { put("answer", id); put("value", encode(result, returnType(method))) }
        } catch (failure: Throwable) {
            val cause = (failure as? InvocationTargetException)?.targetException ?: failure
            buildJsonObject { put("answer", id); put("error", cause.message ?: cause.toString()) }
        }
        try {
            send(answer)
        } catch (failure: IOException) {
            env.errorListener.onError(failure)
        }
    }

    private fun read() {
        try {
            val reader = input.bufferedReader()
            while (true) {
                val line = reader.readLine() ?: break
                if (line.isBlank()) continue
                val message = runCatching { json.parseToJsonElement(line).jsonObject }.getOrNull()
                when {
                    message != null && "answer" in message ->
                        waiting.remove(message.getValue("answer").jsonPrimitive.long)?.complete(message)
                    message != null && "call" in message -> scope.launch { serve(message) }
                    else -> {
                        // The stream can no longer be trusted: this call and every later one fail.
                        val failure = IllegalStateException("not a ksrpc message: $line")
                        env.errorListener.onError(failure)
                        end(failure)
                        return
                    }
                }
            }
        } catch (failure: IOException) {
            if (!closed) env.errorListener.onError(failure)
        }
        end(CancellationException("the ksrpc stream ended before the answer came"))
    }

    private fun end(cause: Throwable) {
        endCause = cause
        for (id in waiting.keys) waiting.remove(id)?.completeExceptionally(cause)
        ended.complete(Unit)
    }

    private fun send(message: JsonObject) = synchronized(writer) {
        writer.write(message.toString())
        writer.write("\n")
        writer.flush()
    }

    private fun encode(value: Any?, type: Type): JsonObject = when {
        value != null && value.javaClass.isAnnotationPresent(RpcObjectKey::class.java) -> {
            val id = ids.getAndIncrement()
            served[id] = Served(type as Class<*>, value)
            buildJsonObject { put("ref", id) }
        }
        value == null || value == Unit -> buildJsonObject { put("value", JsonNull) }
        else -> buildJsonObject { put("value", json.encodeToJsonElement(json.serializersModule.serializer(type), value)) }
    }

    private fun decode(value: JsonObject, type: Type): Any? {
        value["ref"]?.let { return stub(type as Class<*>, it.jsonPrimitive.long) }
        val element = value.getValue("value")
        return when {
            element !is JsonNull -> json.decodeFromJsonElement(json.serializersModule.serializer(type), element)
            type == Unit::class.java -> Unit
            else -> null
        }
    }

    /** The declared result of a suspend function, from the type of its continuation. */
    private fun returnType(method: Method): Type {
        val continuation = method.genericParameterTypes.last() as ParameterizedType
        val result = continuation.actualTypeArguments[0]
        return if (result is WildcardType) result.lowerBounds[0] else result
    }
}
