package com.cydalin.ui.onekey.add.TriggerView.old;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.component.AppServices;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.ui.onekey.add.TriggerView.TriggerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TriggerGroupView extends LinearLayout implements View.OnClickListener {
    // Position of an item within its branch of the trigger tree
    private static final int OFF_TYPE_FIRST = 1;
    private static final int OFF_TYPE_LAST = 2;
    private static final int OFF_TYPE_MIDDLE = 3;
    private static final int OFF_TYPE_SINGLE = 4;

    private Context context;
    private int viewType;
    private TriggerView.TriggerListener listener;
    /**
     * Its asso value is changed in place by toggleAsso, and its cnd lists supply the child rows.
     */
    IntelligentBean bean;
    private boolean editable;
    private ImageView treeLineView, assoView;
    private LinearLayout childContainer;
    /**
     * Maps a child bean id to the index of its view in childContainer. setSelectStatus uses it to
     * find the child view.
     */
    private Map<Integer, Integer> childPositions;
    /**
     * Copied from bean.id and passed to every child as its position, and as the first argument of
     * the group's own onSelect.
     */
    private int groupId;
    /**
     * The same LayoutParams instance is passed for the inflated root and for every child row added
     * to childContainer.
     */
    ViewGroup.LayoutParams childParams;
    private View topLine;

    public TriggerGroupView(Context context, IntelligentBean bean, TriggerView.TriggerListener listener, int viewType) {
        super(context);

        this.context = context;
        this.bean = bean;
        this.listener = listener;
        this.viewType = viewType;
        this.groupId = bean.id;
        this.childPositions = new HashMap<>();
        this.editable = isEditable();

        initViews();

        initLayout();
    }

    private void initViews() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_trigger_group, null);
        childParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        this.treeLineView = (ImageView) rootView.findViewById(R.id.ivTreeLine);
        this.assoView = (ImageView) rootView.findViewById(R.id.ivAssociate);

        // The relation icon is the only view wired to this listener, and only when editable.
        if (editable)
            this.assoView.setOnClickListener(this);
        this.childContainer = (LinearLayout) rootView.findViewById(R.id.llChildContainer);
        this.topLine = rootView.findViewById(R.id.line_top);

        addView(rootView, childParams);
    }

    private boolean isEditable() {
        ControlScene scene = AppServices.getDeviceDataService().getCurrentScene();
        return FamilyStorage.isFamilyHead() || (scene.sceneId <= 0 && AppServices.getFamilyDeviceService().hasZone(AppServices.getUserManager().getUserId())) ||
                AppServices.getFamilyDeviceService().hasUser(AppServices.getFamilyDeviceService().findZoneById(scene.sceneId), AppServices.getUserManager().getUserId());
    }

    private void updateAssoIcon() {
        boolean isOr = (bean.asso == IntelligentBean.OR);
        assoView.setImageResource(isOr ? R.drawable.scene_add_or : R.drawable.scene_add_and);
        assoView.setVisibility(viewType == OFF_TYPE_FIRST || viewType == OFF_TYPE_SINGLE ? INVISIBLE : VISIBLE);
    }

    private void updateTreeIcon() {
        int icon;
        switch (viewType) {
            case OFF_TYPE_FIRST:
                icon = R.drawable.icon_tree_first;
                break;
            case OFF_TYPE_LAST:
                icon = R.drawable.icon_tree_last;
                break;
            case OFF_TYPE_SINGLE:
            case OFF_TYPE_MIDDLE:
            default:
                icon = R.drawable.icon_tree_mid;
        }

        // Set as the ImageView's background, while the row views set it as the image source.
        treeLineView.setBackgroundResource(icon);

        if (viewType == OFF_TYPE_SINGLE) {
            treeLineView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Type numbering restarts for each cnd entry; a null val is skipped. For a list of 3 beans the
     * types are FIRST, MIDDLE, LAST; for 2, FIRST and LAST; for 1, SINGLE overrides FIRST.
     */
    private void addChildren() {
        for (int k = 0; k < this.bean.cnd.size(); k++) {
            // Unchecked cast: each val is assumed to be a list of IntelligentBean.
            ArrayList<IntelligentBean> elems = (ArrayList<IntelligentBean>) bean.cnd.get(k).val;

            if (elems != null) {
                int singleType = elems.size() == 1 ? OFF_TYPE_SINGLE : 0;
                for (int i = 0; i < elems.size(); i++) {
                    IntelligentBean b = elems.get(i);

                    int type;
                    if (i == 0) {
                        type = OFF_TYPE_FIRST;
                    } else if (i == elems.size() - 1) {
                        type = OFF_TYPE_LAST;
                    } else {
                        type = OFF_TYPE_MIDDLE;
                    }

                    if (singleType != 0) {
                        type = singleType;
                    }

                    addChild(b, type);

                    // The row just added is the container's last child, so its index is count - 1;
                    // a repeated bean id overwrites the earlier index.
                    childPositions.put(b.id, childContainer.getChildCount() - 1);
                }
            }
        }
    }

    private void initLayout() {
        // FIRST and SINGLE groups keep the top line but clear its margins.
        if (viewType == OFF_TYPE_SINGLE || viewType == OFF_TYPE_FIRST) {
            LayoutParams llp = (LayoutParams) topLine.getLayoutParams();
            llp.setMargins(0, 0, 0, 0);
            topLine.setLayoutParams(llp);
        }

        updateTreeIcon();

        updateAssoIcon();

        // Children are added after the icons are set, so childPositions is filled only here.
        addChildren();
    }

    public void addChild(IntelligentBean bean, int type) {
        TriggerChildView view = new TriggerChildView(context, groupId, bean, listener, type);

        childContainer.addView(view, childParams);
    }

    private void notifyGroupClick() {
        // -1 in the second argument marks a tap on the group itself rather than on a child.
        listener.onSelect(groupId, -1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llView:
                notifyGroupClick();
                break;

            case R.id.ivAssociate:
                toggleAsso();
                break;
        }
    }

    private void toggleAsso() {
        // Any value other than OR becomes OR, and OR becomes WITH; only the icon is redrawn.
        bean.asso = (bean.asso == IntelligentBean.OR)? IntelligentBean.WITH : IntelligentBean.OR;
        updateAssoIcon();
    }

    /**
     * pos is a child bean id, not an index; it is looked up in childPositions to find the row.
     * Negative ids are ignored.
     */
    public void setSelectStatus(boolean select, int pos) {
        if (pos < 0) return;

        TriggerChildView child = (TriggerChildView) childContainer.getChildAt(childPositions.get(pos));

        // getChildAt returns null for an index outside the container, and the call then does
        // nothing.
        if (child == null) {
            return;
        }

        child.setSelectStatus(select);
    }
}
