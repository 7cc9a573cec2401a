package com.galvelio.diniya16;

/**
 * What happens at the end of a track; stored with name() under the REPEAT_MODE preference.
 */
public enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}
