/*
 * Adds no methods to IpcProvider; ImageMediaPresenter implements it.
 */
package com.cydalin.ui.media.view;

public interface PlayableSource extends IpcProvider {

}
