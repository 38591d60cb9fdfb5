/*
 * Names the four states a root entry can take, from MISSING to UNAVAILABLE.
 */
package io.github.gartano.autoexpand.hook.notif.systemui

enum class RootEntryState { MISSING, DEFERRED, PRESENT, UNAVAILABLE }
