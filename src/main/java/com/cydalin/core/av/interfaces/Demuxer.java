package com.cydalin.core.av.interfaces;

/**
 *  Demuxing Interface
 */
public interface Demuxer {
}
