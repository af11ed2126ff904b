/*
 * Renders one steward card. bind stores the steward, starts a background loader thread for it, and
 * fills the name, extension, contact, intro and address. It underlines the extension and both
 * contact fields, then shows or hides the actions area with a matching bottom margin on the
 * content. isBoundTo lets other code check whether the row still holds a given steward object. The
 * package-visible handler and avatar view can be reached by classes in this package such as that
 * loader, and taps are forwarded by position to an optional listener through notifyItemClick.
 */
package com.cydalin.ehouse.ui.usr.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.common.util.DensityUtils;
import com.cydalin.core.net.bean.StewardInfo;
import com.cydalin.ehouse.R;

public class StewardListItem extends LinearLayout {
    private static String logTag = "StewardListItem";
    private TextView addressView;
    private LinearLayout actionsContainer;
    private RelativeLayout contentContainer;
    private TextView contactLinkView;
    private TextView contactView;
    private TextView extNumberView;
    /**
     * Created with the row, so it is tied to the looper of the thread that constructs the view.
     */
    Handler handler = new Handler();
    private TextView introView;
    private OnListItemClick itemClickListener;
    private TextView nameView;
    private StewardInfo steward;
    ImageView avatarView;

    public StewardListItem(Context context) {
        super(context);
    }

    public StewardListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.nameView = (TextView) findViewById(R.id.name_text);
        this.extNumberView = (TextView) findViewById(R.id.ext_number_text);
        this.contactView = (TextView) findViewById(R.id.contact_number_text);
        this.avatarView = (ImageView) findViewById(R.id.steward_avatar_img);
        this.introView = (TextView) findViewById(R.id.intro_text);
        this.contactLinkView = (TextView) findViewById(R.id.call_contact_text);
        this.addressView = (TextView) findViewById(R.id.steward_address);
        this.actionsContainer = (LinearLayout) findViewById(R.id.actions_container);
        this.contentContainer = (RelativeLayout) findViewById(R.id.content_container);
    }

    /**
     * Only text is cleared; the avatar, the actions' visibility and the margins stay until the
     * next bind.
     */
    public void clearViews() {
        this.nameView.setText("");
        this.extNumberView.setText("");
        this.contactView.setText("");
        this.introView.setText("");
        this.contactLinkView.setText("");
        this.addressView.setText("");
    }

    /**
     * Does nothing when no listener is set.
     */
    public void notifyItemClick(int position) {
        if (this.itemClickListener != null) {
            this.itemClickListener.onClick(position);
        }
    }

    /**
     * The loader thread starts before the text fields are filled and runs alongside them.
     */
    public void bind(StewardInfo steward, boolean hasAction) {
        this.steward = steward;
        new Thread(new StewardInfoLoader(this, steward)).start();
        this.nameView.setText(this.steward.getName());
        this.extNumberView.setText(this.steward.getExt_number());
        // OR-ing the underline flag into the current paint flags keeps the other flags, and
        // repeated binds leave them unchanged.
        this.extNumberView.getPaint().setFlags(this.extNumberView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        this.contactView.setText(this.steward.getContact());
        this.contactView.getPaint().setFlags(this.contactView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        this.introView.setText(this.steward.getIntro());
        this.contactLinkView.setText(this.steward.getContact());
        this.contactLinkView.getPaint().setFlags(this.contactLinkView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        this.addressView.setText(this.steward.getAddress());
        // With actions shown, the content's bottom margin is 0 dp; without them, it takes a
        // dimension resource. The cast requires the content container to sit in a LinearLayout.
        if (hasAction) {
            this.actionsContainer.setVisibility(View.VISIBLE);
            ((LayoutParams) this.contentContainer.getLayoutParams()).bottomMargin = DensityUtils.dpToPx(getContext(), 0.0f);
            return;
        }
        this.actionsContainer.setVisibility(View.GONE);
        ((LayoutParams) this.contentContainer.getLayoutParams()).bottomMargin = getContext().getResources().getDimensionPixelSize(2131296345);
    }

    /**
     * Compares by reference, so an equal but distinct StewardInfo object gives false.
     */
    boolean isBoundTo(StewardInfo info) {
        return this.steward == info;
    }

    public void setOnListItemClickListener(OnListItemClick listener) {
        this.itemClickListener = listener;
    }

    /** Told when a steward row is tapped, with the row's position. */
    public interface OnListItemClick {
        void onClick(int position);
    }
}
