/*
 * The device makers that OemDetector tells apart, each with the label its log line prints.
 */
package io.github.gartano.autoexpand.hook.notif

enum class Oem(val label: String) {
    OPLUS("OPPO/OnePlus/Realme"),
    XIAOMI("Xiaomi/Redmi/POCO"),
    SAMSUNG("Samsung"),
    VIVO("vivo/iQOO"),
    HONOR("Honor"),
    ASUS("ASUS"),
    AOSP("AOSP"),
    UNKNOWN("unknown"),
}
