package com.galvelio.diniya16;

/**
 * Playing order of a playlist; stored with name() under the PLAYLIST_MODE preference.
 */
public enum PlaylistMode {
    SEQUENTIAL, SHUFFLE
}
