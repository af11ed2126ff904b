/*
 * Base presenter that builds its model from the launching Intent and registers itself with that
 * model as the receiver of lock events. It keeps its view only through a weak reference. Its
 * capability queries read straight from the model's door lock. start() registers the model for
 * status updates and detachView() drops the view and unregisters the model, so the two bracket a
 * screen's lifetime. The three listener callbacks are empty hooks for subclasses.
 */
package com.cydalin.ui.base;

import android.content.Intent;

import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.dev.door.bean.DoorLockStatus;
import com.cydalin.ui.doorlock.interfaces.DoorLockListener;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class BasePresenter<M extends DoorLockModel, V extends BaseView> implements DoorLockPresenterContract<V>, DoorLockListener {

    private WeakReference<V> viewRef;
    protected M model;

    public BasePresenter(Intent intent) {
        // createModel runs inside this constructor, before subclass field initialisers have run,
        // so implementations should rely only on the intent.
        model = createModel(intent);
        if (model != null) {
            model.setPresenter(this);
        }
    }

    protected abstract M createModel(Intent intent);

    public boolean isViewAttached() {
        // The view can be garbage-collected while the reference object remains, so both the
        // reference and its target are checked.
        return viewRef != null && viewRef.get() != null;
    }

    @Override
    public boolean isBleConnected() {
        // Precondition for this and the other lock queries: hasDoorLock() must be true.
        // PresenterActivity and PresenterFragment check this before attaching a view.
        return model.getDoorLock().isBLEConnected();
    }

    @Override
    public boolean hasDoorLock() {
        return model.hasDoorLock();
    }

    @Override
    public boolean isLegacyProtocol() {
        return model.getDoorLock().isLegacyProtocol();
    }

    @Override
    public boolean isBluetoothLock() {
        return model.getDoorLock().isBluetoothLock();
    }

    @Override
    public boolean isSupportRemoteUnlock() {
        return model.getDoorLock().isProduct2004();
    }

    @Override
    public boolean isSupportIgnoreLockId() {
        return model.getDoorLock().isSupportIgnoreLockId();
    }

    @Override
    public int getFingerprintCount() {
        return model.getDoorLock().getFingerprintCount();
    }

    @Override
    public boolean isSupportPassword() {
        return model.getDoorLock().isNotProduct6006();
    }

    @Override
    public boolean isFingerprintLock() {
        return model.getDoorLock().isProduct2002Or2003();
    }

    @Override
    public boolean hasLockInfo() {
        // Lock info counts as present once the door lock holds a password.
        return model.getDoorLock().getPassword() != null;
    }

    @Override
    public boolean isHandleLock() {
        return model.getDoorLock().isSupportsCard();
    }

    @Override
    public boolean isSimpleVolume() {
        return model.getDoorLock().isSimpleVolume();
    }

    @Override
    public boolean isSupportBackLocking() {
        return model.getDoorLock().isSupportBackLocking();
    }

    @Override
    public boolean hasFeatureSet() {
        return model.getDoorLock().hasFeatureSet();
    }

    public M getModel() {
        return model;
    }

    public V getView() {
        // Returns null once detached or collected, so callers check before using the view.
        return isViewAttached() ? viewRef.get() : null;
    }

    @Override
    public void start() {
        // Adds the model as a status listener. A matching detachView is needed so the listener is
        // removed or the status manager is destroyed.
        model.register();
    }

    public boolean isRemoteConnected() {
        return model.getDoorLock().isRemoteConnected();
    }

    public boolean isSleep() {
        return model.getDoorLock().isSleep();
    }

    @Override
    public void attachView(V view) {
        viewRef = new WeakReference<>(view);
    }

    @Override
    public void detachView() {
        if (isViewAttached()) {
            viewRef.clear();
        }
        viewRef = null;
        if (model != null) {
            // Runs even if no view was attached, so a status manager this model initialised is
            // still released.
            model.unregister();
        }
    }

    @Override
    public void onStatusChanged(DoorLockStatus status, List<String> changedKeys) {

    }

    @Override
    public void onConnectStateChanged(DeviceConnectState state) {

    }

    @Override
    public void onItemsChanged(List<String> changedKeys) {

    }
}
