package com.galvelio.diniya16;

/**
 * Receives the tags an AssetLoadTask or FileInfoTask read, or null when none could be read.
 */
public interface TrackInfoCallback {

    void onTrackInfo(TrackInfo trackInfo);

}
