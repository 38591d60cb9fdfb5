/*
 * Stages of one HUD entry; OFFERED and SHOWN count as active.
 */
package io.github.gartano.autoexpand.hook.notif.core

enum class HudPhase { OFFERED, SHOWN, ENDED }
