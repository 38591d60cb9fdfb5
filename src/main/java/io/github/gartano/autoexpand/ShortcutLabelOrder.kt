/*
 * Sorts shortcut entries by label without regard to case, lowercasing with Locale.ROOT so the
 * order is the same under any device locale.
 */
package io.github.gartano.autoexpand

import java.util.Comparator
import java.util.Locale

class ShortcutLabelOrder<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val aLower = (a as ZonesTabShortcutEntry).label.lowercase(Locale.ROOT)
        val bLower = (b as ZonesTabShortcutEntry).label.lowercase(Locale.ROOT)
        // Example: labels "Beta" and "alpha" compare as "beta" against "alpha", giving a positive
        // result.
        return compareValues(aLower, bLower)
    }
}
