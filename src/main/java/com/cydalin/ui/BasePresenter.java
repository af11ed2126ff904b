/*
 * Keeps the view behind a weak reference, so a view attached through attachView or the
 * one-argument constructor can still be garbage collected; subclasses should check isViewAttached
 * before using getView.
 */
package com.cydalin.ui;

import java.lang.ref.WeakReference;

import app.base.MvpPresenter;

public abstract class BasePresenter<T> implements MvpPresenter<T> {
    private WeakReference<T> viewRef;

    public BasePresenter() {
    }

    public BasePresenter(T t) {
        attachView(t);
    }

    @Override
    public void attachView(T view) {
        viewRef = new WeakReference<T>(view);
    }

    public T getView() {
        return viewRef.get();
    }

    public boolean isViewAttached() {
        // False before any attach, after detachView clears the reference, and after the view has
        // been collected.
        return viewRef != null && viewRef.get() != null;
    }

    @Override
    public void detachView() {
        if (viewRef != null && viewRef.get() != null) {
            viewRef.clear();
        }
    }
}
