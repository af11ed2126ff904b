/*
 * Compound view that lists the selected entries of a family-member list as removable rows, with an
 * add button supplied from outside. The view keeps its own list of all members and, on every
 * refresh, rebuilds the rows and the selected count from the isMsgSelect flags. Add and delete
 * taps go to the OperateListener with the full list. A delete does not change selection itself, so
 * the owner calls deselectMember. setAddButton must be called before setMemberInfos or
 * setItemsEnabled, since both dereference the button.
 */
package com.cydalin.ui.mdb.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;

import java.util.ArrayList;
import java.util.List;

public class AddRingCallMemberView extends LinearLayout implements View.OnClickListener {
    private LinearLayout itemContainer;
    private ImageView addButton;
    private List<FamilyMemberInfo> memberInfos;
    /**
     * Receives the full member list, selected or not, on both add and remove.
     */
    private OperateListener<List<FamilyMemberInfo>> operateListener;
    /**
     * Number of rows now shown, recounted by refreshMemberViews. It gates removal (at least one
     * must stay) and the add button (at most four).
     */
    private int selectedCount = 0;
    // 为false时不响应删除操作
    private boolean enabled = true;

    private void updateAddButton() {
        // Four or more selected rows hide the add button; three leave it visible.
        if (selectedCount >= 4) {
            addButton.setVisibility(View.GONE);
        } else {
            addButton.setVisibility(VISIBLE);
        }
    }

    public interface OperateListener<T> {
        void onAddClicked(T data);

        void onMemberRemoved(int position, T data);
    }

    public AddRingCallMemberView(Context context) {
        this(context, null);
    }

    public AddRingCallMemberView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddRingCallMemberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The list is owned by this view. setMemberInfos copies the entries into it, but the
        // FamilyMemberInfo objects stay shared with the caller.
        memberInfos = new ArrayList<>();
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Attaches the layout to this view; rows are later added into ll_item_container.
        View mainView = layoutInflater.inflate(R.layout.view_add_ring_call_member, this, true);
        itemContainer = mainView.findViewById(R.id.ll_item_container);
        setBackgroundResource(R.color.public_color_bg_protrude);
    }

    @Override
    public void onClick(View v) {
        // Only the add button is handled here; each row's delete icon has its own listener.
        if (v.getId() == addButton.getId() && operateListener != null) {
            operateListener.onAddClicked(memberInfos);
        }
    }

    public void setAddButton(ImageButton imageButton) {
        addButton = imageButton;
        addButton.setOnClickListener(this);
    }

    private void removeMember(int position) {
        if (!enabled) {
            return;
        }
        // Refuses to delete the last shown member and shows a Toast instead. position indexes the
        // full list, not the row order.
        if (selectedCount <= 1) {
            ToastUtil.showShort(getContext(), R.string.mdb_visitor_ring_at_least_one);
            return;
        }
        if (operateListener != null) {
            operateListener.onMemberRemoved(position, memberInfos);
        }
    }

    public void setItemsEnabled(boolean enabled, boolean enableAlpha) {
        this.enabled = enabled;
        // Opacity follows enableAlpha, independent of enabled, and applies to every direct child.
        float alpha = (enableAlpha) ? 1 : 0.4f;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).setAlpha(alpha);
        }
        itemContainer.setEnabled(enabled);
        addButton.setEnabled(enabled);
    }

    public void setMemberInfos(List<FamilyMemberInfo> familyMemberInfos) {
        // A null list is ignored and the previous members stay.
        if (familyMemberInfos == null) {
            return;
        }
        this.memberInfos.clear();
        this.memberInfos.addAll(familyMemberInfos);
        refreshMemberViews();
    }

    public void refreshMemberViews() {
        itemContainer.removeAllViews();
        selectedCount = 0;
        for (int i = 0; i < memberInfos.size(); i++) {
            FamilyMemberInfo memberInfo = memberInfos.get(i);
            // Unselected entries get no row but keep their index: for [A unselected, B selected],
            // one row appears and its delete reports position 1.
            if (memberInfo.isMsgSelect) {
                addMemberView(i, memberInfo, itemContainer);
                selectedCount++;
            }
        }
        updateAddButton();
    }

    public List<FamilyMemberInfo> getMemberInfos() {
        // Returns the internal list itself; edits made by the caller show only after
        // refreshMemberViews.
        return memberInfos;
    }

    public void setOnOperateListener(OperateListener<List<FamilyMemberInfo>> onOperateListener) {
        this.operateListener = onOperateListener;
    }

    public void deselectMember(int position) {
        // An out-of-range position throws. The flag is cleared on the shared object, so the
        // caller's copy changes too.
        FamilyMemberInfo info = memberInfos.get(position);
        info.isMsgSelect = false;
        refreshMemberViews();
    }

    private void addMemberView(final int position, FamilyMemberInfo info, ViewGroup parent) {
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.view_add_ring_call_member_view_item, parent, false);
        TextView textView = itemView.findViewById(R.id.tv_item_content);
        ImageView imageButton = itemView.findViewById(R.id.iv_image_delete);
        textView.setText(formatMemberText(info));
        imageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeMember(position);
            }
        });
        parent.addView(itemView);
    }

    public String formatMemberText(FamilyMemberInfo info) {
        String nickName = TextUtils.isEmpty(info.name) ? ResourceUtils.getString(R.string.settings_no_nickname) : info.name;
        // Contact falls back from phone to email; the email is used as is, even if empty.
        String contact = TextUtils.isEmpty(info.phone) ? info.email : info.phone;
        // Fills the bracket template with the nickname and the contact.
        return String.format(ResourceUtils.getString(R.string.string_with_bracket), nickName, contact);
    }
}
