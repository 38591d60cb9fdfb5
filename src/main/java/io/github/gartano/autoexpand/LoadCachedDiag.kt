package io.github.gartano.autoexpand

import android.content.Context

import io.github.gartano.autoexpand.report.DiagClient
import io.github.gartano.autoexpand.report.DiagParseResult
import io.github.gartano.autoexpand.report.DiagParser

// Read the last stored dump — no live request.
internal suspend fun loadCachedDiag(context: Context): DiagParseResult? =
    DiagClient.lastDump(context)?.let(DiagParser::parse)
