/*
 * Stand-in for the OEM's COUI framework inside SystemUI (it can't run here): COUIContextUtil,
 * through which COUI widgets read a colour attribute of their theme. getAttrColor answers the
 * colour the theme gives the attribute, or 0 when the theme has none.
 */
package com.coui.appcompat.contextutil;

import android.content.Context;
import android.util.TypedValue;

public final class COUIContextUtil {
    private COUIContextUtil() {}

    public static int getAttrColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value.data : 0;
    }
}
