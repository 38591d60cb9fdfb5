/*
 * Self-test states, where the manifest counts only PASS, FAIL and SKIPPED.
 */
package io.github.gartano.autoexpand.report

enum class SelfTestStatus { PENDING, RUNNING, PASS, FAIL, SKIPPED }
