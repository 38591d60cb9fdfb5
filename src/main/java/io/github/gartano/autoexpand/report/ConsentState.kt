/*
 * answer() yields only YES or NO, so UNANSWERED means no choice yet.
 */
package io.github.gartano.autoexpand.report

enum class ConsentState { UNANSWERED, YES, NO }
