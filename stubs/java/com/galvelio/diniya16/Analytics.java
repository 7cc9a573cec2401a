package com.galvelio.diniya16;

/**
 * Stand-in for the app framework's analytics hook: AboutDialogs calls init() and nothing reads
 * its result, so it does nothing here.
 */
final class Analytics {

    static void init() {
    }
}
