/*
 * Renders the body of a collapsible guide card: a header row with a title and a rotating chevron,
 * and below it labelled text sections that show only while the expanded flag is true. The caller
 * owns both states and changes them; this code only reads them, so the chevron angle and the open
 * or closed state stay driven from outside.
 */
package io.github.gartano.autoexpand

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import io.github.gartano.autoexpand.ui.components.AppText
import io.github.gartano.autoexpand.ui.components.Chevron
import io.github.gartano.autoexpand.ui.theme.AppTheme

import kotlin.Pair

/**
 * Declared on ColumnScope, so it can only be called from inside a Column's content.
 */
@Composable
private fun ColumnScope.GuideCardContent(
    title: String,
    chevron: State<Float>,
    expanded: MutableState<Boolean>,
    sections: List<Pair<String, String>>,
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppText(
                title,
                style = AppTheme.type.headline,
                color = AppTheme.colors.ink,
                weight = FontWeight.SemiBold,
            )
            // The angle is read inside the graphicsLayer block, so a change updates only the
            // drawing layer and does not recompose the header row.
            Chevron(
                modifier = Modifier.graphicsLayer { rotationZ = chevron.value },
                color = AppTheme.colors.muted,
            )
        }

        // Called within the outer Column's scope, so the ColumnScope overload of
        // AnimatedVisibility is used, and flipping the flag animates the sections in or out.
        AnimatedVisibility(expanded.value) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each Pair becomes a label above its body text; an empty list gives an empty
                // column when expanded.
                sections.forEach { (label, body) ->
                    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        AppText(label, style = AppTheme.type.label, color = AppTheme.colors.muted)
                        AppText(body, style = AppTheme.type.body, color = AppTheme.colors.ink)
                    }
                }
            }
        }
    }
}

/**
 * A guide card that starts closed: a tap anywhere on it opens or closes the sections, and the
 * chevron turns a quarter to point down while it is open.
 */
@Composable
internal fun GuideCard(title: String, sections: List<Pair<String, String>>) {
    val expanded = remember { mutableStateOf(false) }
    val chevron = animateFloatAsState(if (expanded.value) 90f else 0f, label = "guideChevron")
    VaultCard(
        modifier = Modifier.testTag("guide_card"),
        onClick = { expanded.value = !expanded.value },
    ) {
        GuideCardContent(title, chevron, expanded, sections)
    }
}
