/*
 * Base presenter that creates its model from the device id, holds its view only through a weak
 * reference, and gates its work on whether the model found the device. The model receives this
 * presenter only when the device was found, so a missing device never sends callbacks. detachView
 * clears the view and destroys the model, ending the model's listening.
 */
package com.cydalin.ui.devicesetting.detail.base;

import java.lang.ref.WeakReference;

public abstract class BaseDevDetailPresenter <M extends DevDetailModel, V extends DevDetailView> implements DevDetailPresenter<V> {
    protected M model;
    private WeakReference<V> viewRef;

    public BaseDevDetailPresenter(String devId) {
        model = createModel(devId);
        if(model != null && model.isDeviceFound()){
            model.setPresenter(this);
        }
    }

    protected abstract M createModel(String devId);

    public V getView(){
        if(isViewAttached()){
            return viewRef.get();
        }else {
            return null;
        }
    }

    @Override
    public boolean isReady(){
        // A null model counts as ready; only a model whose device lookup failed makes this false.
        return model == null || model.isDeviceFound();
    }

    public boolean isViewAttached() {
        return viewRef != null && viewRef.get() != null;
    }


    @Override
    public void start() {
        if(model == null || !model.isDeviceFound()){
            return;
        }
        model.start();
    }

    @Override
    public void attachView(V view) {
        viewRef = new WeakReference<>(view);
    }

    @Override
    public void detachView() {
        if(isViewAttached()){
            viewRef.clear();
        }
        viewRef = null;
        if(model != null){
            model.destroy();
        }
    }

}
