package com.galvelio.diniya16;

/**
 * Where a playlist came from.
 */
public enum PlaylistSource {
    AUTOMATIC
}
