/*
 * Packs thirteen one-argument conversions into a single Function1 keyed by a selector. The
 * selector is fixed at construction, so each instance applies exactly one mapping. It captures no
 * other state, so one instance can be shared freely.
 */
package io.github.gartano.autoexpand;

import java.util.Map;

import kotlin.jvm.functions.Function1;

public final class ValueMapper implements Function1 {
    public final int type;

    public ValueMapper(int type) {
        this.type = type;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        // The argument is cast to whatever the chosen helper needs: AppInfo, Boolean, a
        // SnapHistoryDb entry, Byte, String or Map.Entry. A mismatch throws ClassCastException.
        // Selector 12 and any value outside 0 to 11 go to formatLogLine.
        switch (type) {
            case 0:
                return AppListActivityKt$AppListScreen$2.packageKeyOf((AppInfo) value);
            case 1:
                return SettingsScreensKt$SettingsScreen$9$1$2$2$1$16.ignoreUndoChange((Boolean) value);
            case 2:
                return SnapHistoryActivityKt$SnapHistoryScreen$3.entryKey((SnapHistoryDb.Entry) value);
            case 3:
                return ClipboardImageStore.formatByte((Byte) value);
            case 4:
                return CouiAccentFix.formatAccentByte((Byte) value);
            case 5:
                return CouiAccentFix.transformColorName((String) value);
            case 6:
                return CouiAccentFix.transformResourceName((String) value);
            case 7:
                return CouiAccentFix.transformAttrName((String) value);
            case 8:
                return CouiAccentFix.transformStyleName((String) value);
            case 9:
                return CouiAccentFix.transformKey((String) value);
            case 10:
                return CouiAccentFix.transformValue((String) value);
            case 11:
                return CouiPalette.formatPaletteEntry((Map.Entry) value);
            default:
                return DebugLogHelper.formatLogLine((String) value);
        }
    }
}
