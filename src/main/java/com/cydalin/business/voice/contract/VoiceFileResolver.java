/*
 * Empty interface with no methods, so implementing it adds no obligation.
 */
package com.cydalin.business.voice.contract;

public interface VoiceFileResolver {
}
