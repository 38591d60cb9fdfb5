package io.github.gartano.autoexpand

import android.content.Context

import io.github.gartano.autoexpand.report.DiagClient
import io.github.gartano.autoexpand.report.DiagResult

// Live request with a 2-second timeout.
internal suspend fun loadLiveDiag(context: Context): DiagResult =
    DiagClient.request(context, timeoutMs = 2000L)
