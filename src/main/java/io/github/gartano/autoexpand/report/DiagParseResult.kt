/*
 * Carries either a parsed snapshot or DiagParser's short error code.
 */
package io.github.gartano.autoexpand.report

import io.github.gartano.autoexpand.hook.notif.diag.DiagSnapshot

data class DiagParseResult(val snapshot: DiagSnapshot?, val error: String?)
