/*
 * Build constants; VERSION_NAME matches the manifest's versionName.
 */
package io.github.gartano.autoexpand;

public final class BuildConfig {
   public static final String VERSION_NAME = "1.0";
}
