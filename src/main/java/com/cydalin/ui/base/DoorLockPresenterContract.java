package com.cydalin.ui.base;

/**
 * A door lock presenter as its screens see it: the view lifecycle, and what the lock it serves
 * can do. V is the view type bound by attachView.
 */
public interface DoorLockPresenterContract<V> extends app.base.MvpPresenter<V> {

    boolean hasDoorLock();

    boolean isBleConnected();

    boolean isLegacyProtocol();

    boolean isBluetoothLock();

    boolean isSupportRemoteUnlock();

    boolean isSupportIgnoreLockId();

    int getFingerprintCount();

    boolean isSupportPassword();

    boolean isFingerprintLock();

    boolean hasLockInfo();

    boolean isHandleLock();

    boolean isSimpleVolume();

    boolean isSupportBackLocking();

    boolean hasFeatureSet();
}
