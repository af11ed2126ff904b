/*
 * Empty interface that VoicePlayerHelper implements; it requires no methods.
 */
package com.cydalin.business.voice.contract;

public interface VoicePlayer {
}
