/*
 * Renders one stored message and handles opening it. bind parses the message's content field into
 * a tag and an optional sub-tag, fills the title and body, sets the read-state icon, and only then
 * stores the message. openMessage builds an intent from the message's routing fields, may record
 * the home as current, starts the intent and marks the message read. markAsRead updates the local
 * store and then reports the read to the remote service whatever the store returned.
 * onFinishInflate and bind must both run before openMessage or markAsRead.
 */
package com.cydalin.ehouse.ui.usr.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.business.family.store.CurrentFamily;
import com.cydalin.business.message.MessageProcessorProvider;
import com.cydalin.business.message.utils.MessageContentParser;
import com.cydalin.business.message.utils.MessageIntentFactory;
import com.cydalin.business.user.UserManager;
import com.cydalin.business.user.bean.User;
import com.cydalin.common.util.Logger;
import com.cydalin.core.db.bean.EZMessage;
import com.cydalin.ehouse.R;

public class MessageListItem extends RelativeLayout {
    private TextView contentView;
    private EZMessage message;
    private ImageView readStateIcon;
    private TextView subTagView;
    private TextView tagView;
    private TextView titleView;

    public MessageListItem(Context context) {
        super(context);
    }

    public MessageListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.titleView = (TextView) findViewById(R.id.msg_title);
        this.tagView = (TextView) findViewById(R.id.msg_tag);
        this.subTagView = (TextView) findViewById(R.id.msg_sub_tag);
        this.contentView = (TextView) findViewById(R.id.msg_content);
        this.readStateIcon = (ImageView) findViewById(R.id.msg_read_state);
    }

    /**
     * A null argument does nothing. The id sent to the local store comes from the bound message,
     * not from the argument. The icon switches to read only when the store reports more than zero
     * changed rows, but the remote report is always sent: message type 3 goes through the batch
     * call with its id narrowed to int, every other type through the single call.
     */
    public void markAsRead(EZMessage message) {
        if (message != null) {
            long[] ids = new long[]{this.message.getId().longValue()};
            int rowid = MessageProcessorProvider.getLocalStore().markAsRead(ids);
            Logger.debug("MessageListItem", "markAsReaded:rowid=" + rowid);
            if (rowid > 0) {
                message.setRead(1);
                setReadedMessage(message);
            }
            if (3 != this.message.getMsgType()) {
                MessageProcessorProvider.getRemoteService().reportRead(message.getMsgId());
            } else {
                MessageProcessorProvider.getRemoteService().reportReadBatch(new int[]{(int) this.message.getMsgId()}, null);
            }
        }
    }

    public void bind(EZMessage msg, boolean isLast) {
        // tags[0] is applied only when present, so without one the tag view keeps its earlier text
        // until reset clears it; tags[1] decides the sub-tag's visibility.
        String[] tags = MessageContentParser.parse(msg.getCt());
        if (!(tags == null || TextUtils.isEmpty(tags[0]))) {
            this.tagView.setText(tags[0]);
        }
        if (tags == null || TextUtils.isEmpty(tags[1])) {
            this.subTagView.setVisibility(View.GONE);
        } else {
            this.subTagView.setText(tags[1]);
            this.subTagView.setVisibility(View.VISIBLE);
        }
        Logger.debug("MessageListItem", "bind:msg=" + msg);
        this.titleView.setText(msg.getTitle());
        this.contentView.setText(msg.getText());
        if (msg.hasReaded()) {
            setReadedMessage(msg);
        } else {
            setUnReadedMessage(msg);
        }
        this.message = msg;
    }

    public int getMessageType() {
        return this.message.getMsgType();
    }

    public void openMessage() {
        // The home id is unboxed here, so the bound message must carry one.
        Intent intent = MessageIntentFactory.createIntent(getContext(), this.message.getGo(), this.message.getGo_v(), this.message.getDeviceId(), this.message.getHomeId().intValue(), this.message.getInbox());
        // A null intent skips navigation, but an unread message is still marked read below.
        if (intent != null) {
            // For an approved join request, the message's home is saved as the current family for
            // the signed-in user (-1 when none) before the screen starts.
            if ("JOIN_APPLY_APPROVED".equalsIgnoreCase(this.message.getGo_v())) {
                User user = UserManager.getInstance().getCurrentUser();
                int homeid = this.message.getHomeId().intValue();
                Logger.debug("MessageListItem", "CUSTOM_GO_JOIN_APPLY_APPROVED:save cur home=" + homeid);
                CurrentFamily.saveCurrentFamilyId(homeid, user != null ? user.getUser_id() : -1);
            }
            getContext().startActivity(intent);
        }
        if (!this.message.hasReaded()) {
            markAsRead(this.message);
        }
    }

    public void setReadedMessage(EZMessage msg) {
        this.readStateIcon.setImageResource(2130838139);
    }

    public void setUnReadedMessage(EZMessage msg) {
        this.readStateIcon.setImageResource(2130838140);
    }

    public final void unbind() {
        Log.v("MessageListItem", "unbind: " + this);
    }

    /**
     * Setting resource 0 leaves the read-state icon empty until bind sets it again.
     */
    public void reset() {
        this.titleView.setText("");
        this.contentView.setText("");
        this.tagView.setText("");
        this.subTagView.setText("");
        this.subTagView.setVisibility(View.GONE);
        this.readStateIcon.setImageResource(0);
    }
}
