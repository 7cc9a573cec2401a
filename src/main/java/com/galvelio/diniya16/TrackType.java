package com.galvelio.diniya16;

/**
 * Kind of a playlist entry. The constant names are the strings of the *_track_types arrays.
 */
public enum TrackType {
    /** A file in the APK under the playlist folder. */
    asset,
    /** A local file path. */
    file,
    /** A remote file: downloadable, streamed when played. */
    url,
    /** A live stream: never downloaded or made a ringtone. */
    stream,
    /** A feed URL whose items become url tracks when the playlist is expanded. */
    podcast;

    public boolean isLiveStream() {
        return this == stream;
    }
}
