/*
 * Diagnosis severities, where the manifest counts HIGH and MEDIUM as triggers.
 */
package io.github.gartano.autoexpand.report

enum class Severity { HIGH, MEDIUM, INFO }
