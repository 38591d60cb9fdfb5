/*
 * Plain app record holding a display name and a package.
 */
package io.github.gartano.autoexpand

data class ZonesTabAppEntry(
    val name: String,
    val pkg: String,
) {
    override fun toString(): String = "AppEntry(name=$name, pkg=$pkg)"
}
