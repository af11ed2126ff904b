package com.cydalin.ui.onekey.add.TriggerView.old;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.component.AppServices;
import app.ui.ScreenUtil;

import com.cydalin.common.util.ResourceUtil;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.ui.onekey.add.TriggerView.TriggerView;
import com.cydalin.ui.scene.SceneUiUtils;

public class TriggerRootView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {
    // Position of this item within its branch of the trigger tree
    private static final int OFF_TYPE_FIRST = 1;
    private static final int OFF_TYPE_LAST = 2;
    private static final int OFF_TYPE_MIDDLE = 3;
    private static final int OFF_TYPE_SINGLE = 4;

    Context context;
    private boolean online = false;
    IntelligentBean bean;
    /**
     * One of the OFF_TYPE values; it picks the tree and relation icons and whether the top line's
     * margins are cleared.
     */
    int viewType;
    private TriggerView.TriggerListener listener;
    private boolean selected;
    private ImageView treeLineView, assoView, delView;
    private View contentLayout, topLine;
    private TextView nameView, statusView;
    private LinearLayout layoutView;
    private boolean editable;

    public TriggerRootView(Context context, IntelligentBean bean, TriggerView.TriggerListener listener, int viewType) {
        super(context);

        this.context = context;
        this.bean = bean;
        this.listener = listener;
        this.viewType = viewType;
        // editable is computed first because initViews attaches listeners only when it is true;
        // initState runs after the views are looked up.
        editable = isEditable();

        initViews();
        initState();
    }

    private void initViews() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_trigger_parent, null);
        this.layoutView = (LinearLayout) rootView.findViewById(R.id.llView);
        this.treeLineView = (ImageView) rootView.findViewById(R.id.ivTreeLine);
        this.assoView = (ImageView) rootView.findViewById(R.id.ivAsso);
        this.delView = (ImageView) rootView.findViewById(R.id.ivDel);
        this.nameView = (TextView) rootView.findViewById(R.id.tvName);
        this.statusView = (TextView) rootView.findViewById(R.id.tvStatus);
        this.topLine = rootView.findViewById(R.id.line_top);
        this.contentLayout = rootView.findViewById(R.id.layout_content);

        // Without edit rights no listener is set, so the row ignores taps and long presses and the
        // delete icon is GONE.
        if(editable){
            this.layoutView.setOnClickListener(this);
            this.layoutView.setOnLongClickListener(this);
            this.assoView.setOnClickListener(this);

            this.delView.setVisibility(VISIBLE);
            this.delView.setOnClickListener(this);
        } else {
            this.delView.setVisibility(GONE);
        }

        // The status text is flush right when the delete icon is visible and gets a 17dp scaled
        // right margin when it is GONE.
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) statusView.getLayoutParams();
        if(llp != null){
            if(editable){
                llp.rightMargin = 0;
            } else {
                llp.rightMargin = ScreenUtil.dpToPxScaled(17.0F);
            }

            statusView.setLayoutParams(llp);
        }

        addView(rootView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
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

        treeLineView.setImageResource(icon);

        // INVISIBLE hides the line but keeps its space, so a SINGLE row lines up with rows that
        // show the icon.
        if (viewType == OFF_TYPE_SINGLE) {
            treeLineView.setVisibility(INVISIBLE);
        }
    }

    private void updateAssoIcon() {
        boolean isOr = (bean.asso == IntelligentBean.OR);
        assoView.setImageResource(isOr ? R.drawable.scene_add_or : R.drawable.scene_add_and);
        // Hidden but still taking space for FIRST and SINGLE; shown for LAST, MIDDLE and any other
        // type.
        assoView.setVisibility(viewType == OFF_TYPE_FIRST || viewType == OFF_TYPE_SINGLE ? INVISIBLE : VISIBLE);
    }

    /**
     * When offline the row shows a fixed "abnormal device" string in the alert colour and an empty
     * description; when online it shows the device name in the remind colour and a description
     * built from the bean.
     */
    private void updateInfo() {
        String name;
        String desc = "";
        // name
        {
            name = ResourceUtil.getString(R.string.onekey_execute_device_innormal);
            if (online) {
                name = DeviceCenter.getInstance().getDevice(bean.dev_id).name;
            }

            nameView.setText(name);
            nameView.setTextColor(ResourceUtil.getColor(online ? R.color.public_color_text_remind : R.color.public_color_text_alert));
        }

        // desc
        {
            if (online) {
                desc = SceneUiUtils.buildTriggerDesc(bean);
            }
            statusView.setText(desc);
        }
    }

    private void updateSelectBg() {
        contentLayout.setBackgroundResource(selected ? R.drawable.frame_trigger_sel : 0);
    }

    private void initState() {
        // Only FIRST clears the top line's margins here; a SINGLE root keeps them, unlike a group
        // or child.
        if (viewType == OFF_TYPE_FIRST) {
            LayoutParams llp = (LayoutParams) topLine.getLayoutParams();
            llp.setMargins(0, 0, 0, 0);
            topLine.setLayoutParams(llp);
        }

        // Must be set before updateInfo, which reads it for the name, colour and description.
        online = isDeviceOnline();

        updateTreeIcon();

        updateAssoIcon();

        // Every row starts unselected until a caller highlights it.
        setSelectStatus(false);

        updateInfo();
    }

    private boolean isEditable() {
        ControlScene scene = AppServices.getDeviceDataService().getCurrentScene();
        // Editable for an admin, for a user with manage permission when sceneId is not positive, or
        // for the scene's owner.
        return FamilyStorage.isFamilyHead() || (scene.sceneId <= 0 && AppServices.getFamilyDeviceService().hasZone(AppServices.getUserManager().getUserId())) ||
                AppServices.getFamilyDeviceService().hasUser(AppServices.getFamilyDeviceService().findZoneById(scene.sceneId), AppServices.getUserManager().getUserId());
    }

    /**
     * Any count of 0 or more yields true and only a negative count yields false; e.g. 0 devices
     * reported still counts as online.
     */
    private boolean isDeviceOnline() {
        boolean isOnline = false;
        int success = DeviceCenter.getInstance().getDeviceCount(bean.dev_id);
        if (success >= 0) {
            isOnline = true;
        }

        return isOnline;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llView:
                openDetail();
                break;
            case R.id.ivDel:
                deleteItem();
                break;
            case R.id.ivAsso:
                toggleAsso();
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press so the row's click is not also delivered.
        onLongPressAction();

        return true;
    }

    private void deleteItem() {
        // The root row has no parent group, so its own id goes first and -1 takes the child slot.
        listener.onDelete(bean.id, -1);
    }

    private void onLongPressAction() {
        // Offline rows show a toast and never call onEdit.
        if (online) {
            listener.onEdit(bean.id, -1);
        } else {
            ToastUtil.show(context, R.string.onekey_opreate_device_null);
        }
    }

    private void openDetail() {
        listener.onSelect(bean.id, -1);
    }

    private void toggleAsso() {
        // Any value other than OR becomes OR, and OR becomes WITH; the listener is not notified.
        bean.asso = (bean.asso == IntelligentBean.OR)? IntelligentBean.WITH : IntelligentBean.OR;
        updateAssoIcon();
    }

    public void setSelectStatus(boolean select) {
        selected = select;
        updateSelectBg();
    }

}
