/*
 * What the System page's read-only health section (BehaviourSection) draws: a headline, an
 * optional note, and one row per behaviour whose status text is coloured by its SystemHealth.
 */
package io.github.gartano.autoexpand.ui.report

data class SystemBehaviourUi(
    val headline: String,
    val note: String?,
    val rows: List<Row>,
) {
    data class Row(
        val title: String,
        val description: String?,
        val status: String,
        val health: SystemHealth,
    )
}

/** How well one behaviour works; BehaviourSection gives each value its own colour. */
enum class SystemHealth { WORKING, PARTIAL, OFF, UNKNOWN }
