package com.galvelio.diniya16;

import android.app.Activity;

/**
 * Stand-in for the app framework's ad hook: every screen calls init() in onCreate and nothing
 * reads its result, so it does nothing here.
 */
final class ActivityHelper {

    static void init(Activity activity) {
    }
}
