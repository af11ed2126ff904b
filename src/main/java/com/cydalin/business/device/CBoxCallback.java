package com.cydalin.business.device;

import com.cydalin.spotmau.dev.cbox.CBox;

/**
 * Told the result of a CBox firmware version check. Type 0 carries the version, or null when the
 * box never answered; type 1 means the app itself must be upgraded first.
 */
public interface CBoxCallback {

    void onVersionGot(CBox cbox, String version, int type);
}
