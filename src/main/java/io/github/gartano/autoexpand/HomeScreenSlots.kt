/*
 * Holds fixed composable content as static fields, each a lambda that captures nothing, so every
 * caller reading a field shares one instance.
 */
package io.github.gartano.autoexpand

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.github.gartano.autoexpand.ui.components.Chevron

/**
 * Composable lambdas used by the HomeScreen list: section headers (a 28dp
 * Spacer, `SectionLabel` and a 4dp Spacer), the debug card, and a trailing
 * chevron.
 */
@Suppress("EXPERIMENTAL_FEATURE_WARNING")
object HomeScreenSlots {
    @JvmField
    internal var areasHeader: @Composable LazyItemScope.() -> Unit = @Composable {
        // The 28dp gap above and 4dp below place each label nearer to what follows it.
        Spacer(Modifier.height(28.dp))
        SectionLabel(
            text = stringResource(R.string.home_section_areas),
        )
        Spacer(Modifier.height(4.dp))
    }

    @JvmField
    internal var helpHeader: @Composable LazyItemScope.() -> Unit = @Composable {
        Spacer(Modifier.height(28.dp))
        SectionLabel(
            text = stringResource(R.string.home_section_help),
        )
        Spacer(Modifier.height(4.dp))
    }

    @JvmField
    internal var debugHeader: @Composable LazyItemScope.() -> Unit = @Composable {
        Spacer(Modifier.height(28.dp))
        SectionLabel(
            text = stringResource(R.string.home_section_debug),
        )
        Spacer(Modifier.height(4.dp))
    }

    /**
     * Only a 16dp gap sits above the card, and this lambda draws no label.
     */
    @JvmField
    internal var debugCard: @Composable LazyItemScope.() -> Unit = @Composable {
        Spacer(Modifier.height(16.dp))
        DebugCard()
    }

    /**
     * With no LazyItemScope receiver, this lambda fits any plain composable slot, not only a lazy
     * list item.
     */
    @JvmField
    internal var chevron: @Composable () -> Unit = @Composable {
        Chevron()
    }
}
