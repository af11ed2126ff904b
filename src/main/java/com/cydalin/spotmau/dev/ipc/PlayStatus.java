package com.cydalin.spotmau.dev.ipc;

/**
 * State of a camera player, from idle (or one of the idle error states) through connecting and
 * preparing to playing.
 */
public enum PlayStatus {
    Idle,
    IdleAuthFailed,
    IdleConnectErr,
    IdleUnknownErr,
    IdlePwdErr,
    IdleUnknownDevice,
    IdleTimeout,
    IdleUnsupport,
    Connecting,
    Connected,
    Prepare,
    Preparing,
    Ready,
    TryPlaying,
    Playing
}
