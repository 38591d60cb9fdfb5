/*
 * Sorts shortcut entries by label without regard to case, lowercasing with Locale.ROOT so the
 * order is the same under any device locale.
 */
package io.github.gartano.autoexpand

import java.util.Comparator
import java.util.Locale

class ShortcutLabelOrder1<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val aShort = a as ZonesTabShortcutEntry
        val aLabel = aShort.label
        val aLower = aLabel.lowercase(Locale.ROOT)
        val bShort = b as ZonesTabShortcutEntry
        val bLabel = bShort.label
        val bLower = bLabel.lowercase(Locale.ROOT)
        // Example: labels "Beta" and "alpha" compare as "beta" against "alpha", giving a positive
        // result.
        return compareValues(aLower, bLower)
    }
}
