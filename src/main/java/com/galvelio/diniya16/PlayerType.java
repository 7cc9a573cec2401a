package com.galvelio.diniya16;

/**
 * The player a screen uses; STREAM is ordinal 0, the PLAYER_TYPE extra the screens send.
 */
public enum PlayerType {
    STREAM
}
