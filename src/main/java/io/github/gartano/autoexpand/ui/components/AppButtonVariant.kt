/*
 * Enumerates the three button styles: Primary, Outline and Ghost.
 */
package io.github.gartano.autoexpand.ui.components

enum class AppButtonVariant {
    Primary,
    Outline,
    Ghost,
}
