package com.galvelio.diniya16;

/**
 * State of a playlist manager job (a PlaylistFile read or write, a PlaylistBuilder expansion).
 */
public enum JobState {
    WAITING, RUNNING, DONE, FAILED, CANCELLED
}
