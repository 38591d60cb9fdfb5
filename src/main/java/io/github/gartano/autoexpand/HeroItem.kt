/*
 * Adds one LazyList item that shows Hero, passing all three status flags through unchanged.
 */
package io.github.gartano.autoexpand

import androidx.compose.foundation.lazy.LazyListScope

private fun LazyListScope.HeroItem(isActive: Boolean, inactiveAfterBoot: Boolean, rootAvailable: Boolean) =
    item {
        Hero(isActive = isActive, inactiveAfterBoot = inactiveAfterBoot, rootAvailable = rootAvailable)
    }
