/*
 * Hosts the message list screen, which uses the activity_message layout and has no presenter. When
 * views are bound it adds a MessageListFragment to the message_container view under the tag
 * "MessageFragment" and commits the transaction at once.
 */
package com.cydalin.ui.message.activity;

import androidx.fragment.app.FragmentTransaction;

import app.base.BasePresenter;
import com.cydalin.spotmau.R;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.message.list.MessageListFragment;

/**
 * Description: 消息Activity
 */
public class MessageActivity extends BaseActivity {

    @Override
    public void bindViews() {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.add(R.id.message_container, new MessageListFragment(), "MessageFragment");
        trans.commit();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

}
