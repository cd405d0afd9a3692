// Stand-in for the ksrpc RPC library, which no registry serves: only the members that the plugin
// and the krapper stand-in call. See README.md.
package com.fensaro.ksrpc

import com.fensaro.ksrpc.channels.Channel
import kotlin.reflect.KClass
import kotlinx.serialization.json.Json

/**
 * Marks a class whose instances travel by reference: the receiver gets a proxy of the declared
 * interface, and its calls come back to the instance.
 */
@Target(AnnotationTarget.CLASS)
annotation class RpcObjectKey(val key: KClass<*>)

/** Receives the channel's own errors. */
fun interface ErrorListener {
    fun onError(error: Throwable)
}

/** How a connection encodes its messages, and where it reports its errors. */
class KsrpcEnvironment(val json: Json) {
    var errorListener: ErrorListener = ErrorListener { }
}

fun ksrpcEnvironment(json: Json, configure: KsrpcEnvironment.() -> Unit = {}): KsrpcEnvironment =
    KsrpcEnvironment(json).apply(configure)

/** A proxy of [T] whose calls go to the service behind this channel. */
inline fun <reified T : Any> Channel.toStub(): T = connection.stub(T::class.java, target)
