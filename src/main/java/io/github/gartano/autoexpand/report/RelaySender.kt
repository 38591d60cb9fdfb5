/*
 * Hands a report zip to the relay over HTTP and returns the ticket the relay answers with. The
 * relay's address is a setting, not part of the app: the system property "autoexpand.relay.url"
 * or else the environment variable AUTOEXPAND_RELAY_URL. Unset or blank means not configured.
 * The zip is POSTed to <url>/report with the caption as a query parameter; a 2xx answer carries
 * the ticket as its body.
 */
package io.github.gartano.autoexpand.report

import android.net.Network
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

object RelaySender {
    const val URL_PROPERTY = "autoexpand.relay.url"
    const val URL_ENV = "AUTOEXPAND_RELAY_URL"
    private const val TIMEOUT_MS = 15_000

    private fun endpoint(): String? =
        (System.getProperty(URL_PROPERTY) ?: System.getenv(URL_ENV))?.trim()?.trimEnd('/')?.takeIf { it.isNotEmpty() }

    fun configured(): Boolean = endpoint() != null

    fun send(file: File, caption: String, network: Network? = null): RelaySend {
        val base = endpoint() ?: return RelaySend(RelayOutcome.NOT_CONFIGURED, reason = "relay-not-configured")
        return try {
            val url = URL("$base/report?caption=" + URLEncoder.encode(caption, "UTF-8"))
            val conn = (network?.openConnection(url) ?: url.openConnection()) as HttpURLConnection
            try {
                conn.requestMethod = "POST"
                conn.doOutput = true
                conn.connectTimeout = TIMEOUT_MS
                conn.readTimeout = TIMEOUT_MS
                conn.setRequestProperty("Content-Type", "application/zip")
                conn.setFixedLengthStreamingMode(file.length())
                conn.outputStream.use { out -> file.inputStream().use { it.copyTo(out) } }
                val code = conn.responseCode
                if (code !in 200..299) return RelaySend(RelayOutcome.FAILED, reason = "http-$code")
                val ticket = conn.inputStream.bufferedReader().use { it.readText() }.trim()
                if (ticket.isEmpty()) RelaySend(RelayOutcome.FAILED, reason = "relay-no-ticket")
                else RelaySend(RelayOutcome.SENT, ticket = ticket)
            } finally {
                conn.disconnect()
            }
        } catch (err: Exception) {
            RelaySend(RelayOutcome.FAILED, reason = "io:${err.javaClass.simpleName}")
        }
    }
}
