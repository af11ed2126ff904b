/*
 * Renders one root trigger row for the newer trigger list. It inflates a row layout into itself
 * and, when the device is reported present, shows the trigger's device name and a built
 * description. Otherwise it shows a fallback label in the alert color with no status. It hides the
 * bottom divider for the last or only item. Editability is decided once at construction from
 * family role and zone membership; only editable rows get a visible delete icon and long-press
 * edit, which are forwarded to the TriggerListener with the trigger's id as root and -1 as child.
 */
package com.cydalin.ui.onekey.add.TriggerView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.component.AppServices;
import app.ui.ScreenUtil;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.ui.scene.SceneUiUtils;

public class NewTriggerRootView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {
    Context context;
    IntelligentBean bean;

    private LinearLayout contentLayout;
    private TextView nameText;
    private TextView statusText;
    private ImageView deleteIcon;
    private View bottomLine;
    private TriggerView.TriggerListener listener;

    private boolean isOnline = false;
    private boolean canEdit;
    int mode;


    public NewTriggerRootView(Context context, IntelligentBean bean, TriggerView.TriggerListener listener, int mode) {
        super(context);
        this.context = context;
        this.bean = bean;
        this.listener = listener;
        this.mode = mode;
        // canEdit must be set before initViews, which reads it to wire listeners and show or hide
        // the delete icon. refresh runs last because it writes into the views that initViews
        // binds.
        canEdit = computeCanEdit();
        initViews();
        refresh();
    }

    /**
     * Any count of zero or more from DeviceCenter for the trigger's dev_id counts as online; only
     * a negative count means offline.
     */
    private boolean isDeviceOnline() {
        boolean result;
        int count = DeviceCenter.getInstance().getDeviceCount(bean.dev_id);
        result = count >= 0;
        return result;
    }

    // mode 2: last item, mode 4: only item
    private void updateBottomLineVisibility() {
        bottomLine.setVisibility(
                mode == 2 || mode == 4 ? View.GONE : View.VISIBLE
        );
    }

    /**
     * The row layout is inflated without a parent and then added with full width and wrapped
     * height, so the params given at addView are the ones that apply.
     */
    private void initViews() {
          View rootView = LayoutInflater.from(context).inflate(R.layout.view_trigger_parent_new, null);
          contentLayout = (LinearLayout) rootView.findViewById(R.id.llView);
          deleteIcon = (ImageView) rootView.findViewById(R.id.ivDel);
          nameText = (TextView) rootView.findViewById(R.id.tvName);
          statusText = (TextView) rootView.findViewById(R.id.tvStatus);
          bottomLine = rootView.findViewById(R.id.vLineBottom);

          if (canEdit) {
              contentLayout.setOnClickListener(this);
              contentLayout.setOnLongClickListener(this);
              deleteIcon.setVisibility(VISIBLE);
              deleteIcon.setOnClickListener(this);
          } else {
              deleteIcon.setVisibility(GONE);
          }

          // With the delete icon shown, the status text needs no right margin; without it, a
          // scaled 17dp margin keeps the text off the edge. The cast assumes the status text sits
          // in a LinearLayout.
          LayoutParams layoutParams = (LayoutParams) statusText.getLayoutParams();
          if (layoutParams != null) {
              if (canEdit) {
                  layoutParams.rightMargin = 0;
              } else {
                  layoutParams.rightMargin = ScreenUtil.dpToPxScaled(17.0F);
              }
              statusText.setLayoutParams(layoutParams);
          }
          addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * True if the user is family head, or the current scene has no positive id and the user has
     * any zone, or the user belongs to the zone found by the scene's id. The check reads the app's
     * current scene, not this row's bean.
     */
    private boolean computeCanEdit() {
        ControlScene scene = AppServices.getDeviceDataService().getCurrentScene();
        return FamilyStorage.isFamilyHead() ||
                (scene.sceneId <= 0 && AppServices.getFamilyDeviceService().hasZone(AppServices.getUserManager().getUserId()))
                || (AppServices.getFamilyDeviceService().hasUser(AppServices.getFamilyDeviceService().findZoneById(scene.sceneId), AppServices.getUserManager().getUserId()));
    }

    /**
     * Offline rows show the default string as name in the alert color and an empty status. Only
     * online rows query DeviceCenter for the device name and build a description from the bean.
     */
    private void updateTexts() {
        String defValue = ResourceUtils.getString(R.string.onekey_execute_device_innormal);

        String name = defValue;
        if (isOnline) {
          name = DeviceCenter.getInstance().getDevice(bean.dev_id).name;
        }
        nameText.setText(name);
        nameText.setTextColor(ResourceUtils.getColor(isOnline ? R.color.public_color_text_remind : R.color.public_color_text_alert));

        String status = "";
        if (isOnline) {
           status = SceneUiUtils.buildTriggerDesc(bean);
        }
        statusText.setText(status);
    }

    private void refresh() {
        isOnline = isDeviceOnline();
        updateTexts();
        updateBottomLineVisibility();
    }

    /**
     * Only the delete icon is handled here; other click sources, such as the content layout of an
     * editable row, do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivDel:
                listener.onDelete(bean.id, -1);
                break;
        }
    }

    /**
     * Returning true consumes the long press. Offline rows show a toast instead of opening edit.
     */
    public boolean onLongClick(View v) {
        if (isOnline) {
            listener.onEdit(bean.id, -1);
        } else {
            ToastUtil.showShort(context, R.string.onekey_opreate_device_null);
        }
        return true;
    }
}
