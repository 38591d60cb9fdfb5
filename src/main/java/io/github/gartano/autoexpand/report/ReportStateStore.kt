/*
 * Reads and writes the whole ReportPersisted value as one unit.
 */
package io.github.gartano.autoexpand.report

/** Loads and saves the report's persisted state. */
interface ReportStateStore {
    fun load(): ReportPersisted
    fun save(state: ReportPersisted)
}
