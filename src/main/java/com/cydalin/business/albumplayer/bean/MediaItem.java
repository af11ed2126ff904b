/*
 * Lets any media entry be turned into a MediaData; MediaData meets this by returning itself.
 */
package com.cydalin.business.albumplayer.bean;

public interface MediaItem {

    MediaData parseToMediaData();

}
