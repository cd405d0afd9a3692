// Stand-in for the ksrpc RPC library, which no registry serves. See README.md.
package com.fensaro.ksrpc.sockets

import com.fensaro.ksrpc.KsrpcEnvironment
import com.fensaro.ksrpc.channels.Connection
import java.io.InputStream
import java.io.OutputStream

/** A connection that reads messages from the first stream and writes them to the second. */
fun Pair<InputStream, OutputStream>.asConnection(env: KsrpcEnvironment): Connection<String> =
    Connection(first, second, env)
