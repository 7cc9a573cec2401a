package com.galvelio.diniya16;

import android.content.Context;

/**
 * The player settings the screens read in onStart.
 */
public final class PodcastPreferences {

    private PodcastPreferences() {
    }

    /** The player a screen uses; STREAM is the only one. */
    public static PlayerType getPlayerType(Context context) {
        return PlayerType.STREAM;
    }

}
