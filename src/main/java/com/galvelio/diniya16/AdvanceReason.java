package com.galvelio.diniya16;

/**
 * Why a playlist moves to its next track.
 */
public enum AdvanceReason {
    MANUAL
}
