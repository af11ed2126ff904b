package com.cydalin.spotmau.main;

/**
 * Base of the process-wide managers; they are registered with ActivityTracker and follow the app's
 * state transitions.
 */
public abstract class BaseManager extends AppStateCallback {
}
