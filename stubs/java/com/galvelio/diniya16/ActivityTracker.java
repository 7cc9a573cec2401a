package com.galvelio.diniya16;

import android.app.Activity;

/**
 * Stand-in for the app framework's lifecycle hooks: every screen calls them from its own lifecycle
 * methods and nothing reads their result, so they do nothing here.
 */
final class ActivityTracker {

    static void onCreate(Activity activity) {
    }

    static void onStart(Activity activity) {
    }

    static void onResume(Activity activity) {
    }

    static void onPause(Activity activity) {
    }

    static void onStop(Activity activity) {
    }

    static void onDestroy(Activity activity) {
    }

    static void onRestart() {
    }

    static void onBackPressed(Activity activity) {
    }
}
