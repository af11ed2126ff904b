/*
 * Lifecycle contract for a center: init and destory, plus start, stop, pause and restart, each
 * taking a Bundle.
 */
package com.cydalin.business.center;

import android.os.Bundle;

public interface ICenter {

    public void init();

    public void destory();

    public void start(Bundle extras);

    public void stop(Bundle extras);

    public void pause(Bundle extras);

    public void restart(Bundle extras);

}
