// Replacement for the app's backend, which is not part of the project: an in-memory server on the
// JDK's HTTP server that answers the ops the Android client sends (URL_ROOT + op, form POSTs).
package backend

import com.sun.net.httpserver.HttpServer
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.InetSocketAddress
import java.net.URLDecoder

class Fail(message: String) : Exception(message)

fun fail(message: String): Nothing = throw Fail(message)

class Req(private val params: Map<String, String>) {
    operator fun get(key: String) = params[key] ?: ""
}

typealias Handler = Store.(Req) -> Map<String, Any>

fun op(run: Handler) = run

fun ok(message: String = "", vararg values: Pair<String, Any>): Map<String, Any> =
    linkedMapOf<String, Any>("error" to false, "message" to message).apply { putAll(values) }

fun money(value: Double): String =
    BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()

fun json(value: Any?): String = when (value) {
    is Map<*, *> -> value.entries.joinToString(",", "{", "}") { json(it.key) + ":" + json(it.value) }
    is Iterable<*> -> value.joinToString(",", "[", "]") { json(it) }
    is Boolean -> value.toString()
    else -> buildString {
        append('"')
        for (c in value?.toString() ?: "") when {
            c == '"' || c == '\\' -> append('\\').append(c)
            c < ' ' -> append("\\u%04x".format(c.code))
            else -> append(c)
        }
        append('"')
    }
}

fun form(text: String?): Map<String, String> =
    (text ?: "").split('&').filter { it.isNotEmpty() }.associate {
        val (k, v) = (it.split('=', limit = 2) + "").take(2).map { s -> URLDecoder.decode(s, Charsets.UTF_8) }
        k to v
    }

class Backend(port: Int = 0) {
    val store = Store()
    private val ops = coreOps + sellerExtraOps
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val port: Int get() = server.address.port

    init {
        server.createContext("/") { exchange ->
            val params = form(exchange.requestURI.rawQuery) + form(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
            val body = answer(params["op"] ?: "", params - "op").toByteArray(Charsets.UTF_8)
            exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    @Synchronized
    private fun answer(name: String, params: Map<String, String>): String {
        val op = ops[name] ?: return json(mapOf("error" to true, "message" to "Unknown op: $name"))
        return try {
            json(store.op(Req(params)))
        } catch (e: Exception) {
            json(mapOf("error" to true, "message" to (e.message ?: "Server error")))
        }
    }
}

fun main(args: Array<String>) {
    val backend = Backend(args.getOrNull(0)?.toInt() ?: 8080)
    println("Backend on http://127.0.0.1:${backend.port}/v1/?op=")
}
