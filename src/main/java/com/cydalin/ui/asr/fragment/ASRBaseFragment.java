/*
 * Supplies the shared setup for fragments hosted by ASRMainActivity: each subclass names its
 * layout and wires its views, and the base inflates that layout, keeps a typed reference to the
 * host activity, and calls initViews once the view exists.
 */
package com.cydalin.ui.asr.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import app.base.BaseFragment;
import app.base.BasePresenter;

import com.cydalin.ui.asr.activity.ASRMainActivity;

public abstract class ASRBaseFragment extends BaseFragment {
    protected ASRMainActivity activity;

    @Override
    public BasePresenter getPresenter() {
        return null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflates without attaching, so the container adds the returned view itself and the
        // superclass's result is discarded.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        this.activity = (ASRMainActivity) getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after inflation, so subclasses can look up views from rootView here.
        initViews(view);
    }


    public abstract void initViews(View rootView);

    public abstract int getLayoutId();

}
