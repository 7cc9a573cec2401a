package com.galvelio.diniya16;

import android.content.Context;

/**
 * Tells whether the app runs a given named theme (the style resource named in the manifest).
 */
public class ThemeHelper {

    public boolean isTheme(Context context, String name) {
        int theme = ThemeUtils.getThemeId(context);
        return theme != 0 && name.equalsIgnoreCase(context.getResources().getResourceEntryName(theme));
    }

}
