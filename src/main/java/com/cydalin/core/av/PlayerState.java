package com.cydalin.core.av;

/**
 * States of SPMediaPlayer. A session goes Idle -> Initializing -> Initialized -> Preparing ->
 * Prepared -> Playing <-> Paused; a seek passes through Seeking and back through Preparing.
 */
public enum PlayerState {
    Idle,
    Initializing,
    Initialized,
    Preparing,
    Prepared,
    Playing,
    Paused,
    Seeking
}
