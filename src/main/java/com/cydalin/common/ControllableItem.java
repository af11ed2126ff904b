package com.cydalin.common;

/**
 * Something a user controls and that belongs to a zone group: a device, a scene or a bound user.
 */
public interface ControllableItem {
}
