package com.cydalin.core.av.interfaces;

/**
 *  Muxing Interface
 */
public interface Muxer {
}
