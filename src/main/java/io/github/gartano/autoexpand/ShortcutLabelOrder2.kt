/*
 * Compares shortcut entries by their Locale.ROOT-lowercased labels, so case never affects the
 * resulting order.
 */
package io.github.gartano.autoexpand

import java.util.Comparator
import java.util.Locale

class ShortcutLabelOrder2<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Any element that is not a ShortcutEntry makes this cast throw ClassCastException.
        val aShort = a as ZonesTabShortcutEntry
        val aLabel = aShort.label
        val aLower = aLabel.lowercase(Locale.ROOT)
        val bShort = b as ZonesTabShortcutEntry
        val bLabel = bShort.label
        val bLower = bLabel.lowercase(Locale.ROOT)
        return compareValues(aLower, bLower)
    }
}
