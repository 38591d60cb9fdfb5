/*
 * Stand-in for the report relay, a server that can't be had here. A small HTTP server on loopback
 * (port 0, so the system picks a free one) takes what RelaySender POSTs to /report: it stores the
 * zip bytes with their caption and answers 200 with a ticket it makes (T-1, T-2, ...). url is what
 * the "autoexpand.relay.url" setting is pointed at.
 */
package relay

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

class RelayServer : AutoCloseable {
    class Received(val ticket: String, val caption: String, val zip: ByteArray)

    val received = CopyOnWriteArrayList<Received>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    init {
        server.createContext("/report") { exchange ->
            val zip = exchange.requestBody.use { it.readBytes() }
            val caption = exchange.requestURI.rawQuery.orEmpty().split('&')
                .firstOrNull { it.startsWith("caption=") }?.let { URLDecoder.decode(it.removePrefix("caption="), "UTF-8") }.orEmpty()
            val ticket = synchronized(received) { "T-${received.size + 1}".also { received += Received(it, caption, zip) } }
            val body = ticket.toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    override fun close() = server.stop(0)
}
