package com.galvelio.diniya16;

/**
 * State of AudioService's player, sent by name() in the STATE_CHANGED broadcast.
 */
public enum PlayerState {
    Preparing, Playing, Paused, Stopped
}
