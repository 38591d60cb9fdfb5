/*
 * Reduces a notification key to its second "|"-separated field plus the first four SHA-256 bytes
 * in lowercase hex. For example, pkgOf("0|com.x|5") returns "com.x".
 */
package io.github.gartano.autoexpand.hook.notif.diag

import java.security.MessageDigest

internal object DiagKey {
    private const val HEX = "0123456789abcdef"
    fun hashOf(key: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(key.toByteArray())
        return buildString(8) { repeat(4) {
            val v = digest[it].toInt() and 255
            append(HEX[v ushr 4]); append(HEX[v and 15])
        } }
    }
    fun pkgOf(key: String): String = key.split('|').getOrNull(1)?.takeIf { it.isNotBlank() } ?: "unknown"
    fun redact(key: String): String = "${pkgOf(key)}#${hashOf(key)}"
}
