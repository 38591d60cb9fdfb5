/*
 * A report zip written to disk: the file, its size in bytes and the manifest text it starts with.
 */
package io.github.gartano.autoexpand.report

import java.io.File

data class ReportFile(
    val file: File,
    val size: Int,
    val manifest: String,
)
