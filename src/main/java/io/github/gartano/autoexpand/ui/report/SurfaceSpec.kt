/*
 * Groups a title, surface name, caps, three token lists and a static description, visible only
 * within this file.
 */
package io.github.gartano.autoexpand.ui.report

private data class SurfaceSpec(
    val title: String,
    val surface: String,
    val caps: List<String>,
    val hookTokens: List<String>,
    val labelTokens: List<String>,
    val decisionTokens: List<String>,
    val staticDescription: String,
)
