package com.galvelio.diniya16;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * The screens' theme and action bar chores, and the menu items every screen shares
 * (R.menu.default_options_menu).
 */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    /** The theme the screen runs under: the app's theme from the manifest. */
    public static int getThemeId(Context context) {
        return context.getApplicationInfo().theme;
    }

    /** The screen's title (its label). */
    public static String getTitle(Activity activity, int themeId) {
        return String.valueOf(activity.getTitle());
    }

    /**
     * Shows the title, the up arrow if asked; the classic theme shows the app icon, the others
     * the logo.
     */
    public static void setupActionBar(ActionBar actionBar, boolean homeAsUp, boolean classic) {
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        actionBar.setDisplayUseLogoEnabled(!classic);
    }

    /** Puts the screen's title and the theme's bar background on the action bar. */
    public static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
        actionBar.setTitle(getTitle(activity, themeId));
        refreshActionBar(actionBar, themeId);
    }

    /** Sets the bar background of the theme's action bar style again. */
    public static void refreshActionBar(ActionBar actionBar, int themeId) {
        Context context = actionBar.getThemedContext();
        TypedArray theme = context.obtainStyledAttributes(themeId, new int[] { R.attr.actionBarStyle });
        int barStyle = theme.getResourceId(0, 0);
        theme.recycle();
        if (barStyle == 0)
            return;
        TypedArray style = context.obtainStyledAttributes(barStyle, new int[] { R.attr.background });
        Drawable background = style.getDrawable(0);
        style.recycle();
        if (background != null)
            actionBar.setBackgroundDrawable(background);
    }

    /** Opens the About dialog (dialog 0) for the about item; false for any other item. */
    public static boolean handleMenuItem(Activity activity, MenuItem item) {
        if (item.getItemId() == R.id.about) {
            activity.showDialog(0);
            return true;
        }
        return false;
    }

}
