/*
 * Screen that hosts the message detail list. It uses the `msg_activity_detail` layout and, in
 * `bindViews`, adds a new `MessageDetailFragment` into `message_container` under a fixed tag. It
 * supplies no presenter.
 */
package com.cydalin.ui.message.detail2;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.base.BasePresenter;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseActivity;

public class MessageDetailActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.msg_activity_detail;
    }

    @Override
    public void bindViews() {
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        MessageDetailFragment fragment = MessageDetailFragment.newInstance();
        ft.add(R.id.message_container, fragment,"MessageDetailFragment");
        ft.commit();

    }

    @Override
    public BasePresenter getPresenter() {
        // The activity has no presenter of its own; the hosted fragment carries the screen's
        // behaviour.
        return null;
    }
}
