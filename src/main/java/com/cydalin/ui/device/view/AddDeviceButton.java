/*
 * A centered button whose integer mode, taken from XML or from setMode, picks its label and what a
 * click does. Each click first asks FamilyStorage whether the user is the family head; if not, a
 * toast chosen by mode is shown and nothing else happens. For a family head, mode 0 reports a
 * usage event and opens the manual add-device list, mode 1 opens the same list, mode 2 opens the
 * one-key editor when scenes exist, mode 3 opens the group list and mode 4 does nothing.
 */
package com.cydalin.ui.device.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.component.AppServices;
import app.ui.ScreenUtil;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.group.activity.GroupListManageActivity;

/**
 * 添加按钮
 */

public class AddDeviceButton extends LinearLayout {
    public AddDeviceButton(Context context) {
        // With null attrs nothing is read, so mode stays 0 and the two-argument constructor still
        // inflates the button.
        this(context, null);
    }

    private TextView label;
    /**
     * Mode values 0 to 4 are handled by setMode and the click switch; any other value leaves the
     * label as it is, and a family head's click then does nothing.
     */
    private int mode = 0;

    public AddDeviceButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The XML attribute only assigns the field; the label text is set by setMode, which this
        // constructor does not call.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AddButton);
        // index 0: mode
        if (typedArray.hasValue(0)) {
            mode = typedArray.getInt(0, 0);
        }

        // The TypedArray has to be recycled once it has been read.
        typedArray.recycle();

        initView();
    }

    public AddDeviceButton(Context context, int mode) {
        this(context);
        // setMode is called after this(context) has inflated the layout, because it needs label.
        setMode(mode);
    }

    private View inflateButton() {

        // Inflating with this as the attached root returns this view, so the click listener and
        // layout params below apply to the button itself.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.btn_add_dev, this);
        label = (TextView) rootView.findViewById(R.id.btn_add_device);

        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a user who is not the family head: mode 2 without a zone for the current
                // user gets the no-permission toast, mode 3 gets the not-head toast, and every
                // other mode gets the deny tip. The return stops any navigation.
                if (!FamilyStorage.isFamilyHead()) {
                    if (mode == 2 && !AppServices.getFamilyDeviceService().hasZone(AppServices.getUserManager().getUserId())) {
                        Toast.makeText(getContext(), R.string.scene_not_permission, Toast.LENGTH_SHORT).show();
                    } else if (mode == 3) {
                        Toast.makeText(getContext(), R.string.add_scene_not_header, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), R.string.add_device_deny_tip, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                // There is no default branch, so a mode outside 0 to 4 does nothing.
                switch (mode) {
                    case 0:
                        onDefaultClick();
                        break;
                    case 1:
                        onMonitorClick();
                        break;
                    case 2:
                        onOneKeyClick();
                        break;
                    case 3:
                        openGroupList();
                        break;
                    case 4:
                        onBindClick();
                        break;
                }
            }
        });

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        // Margins of 53 dp above and 46 dp below, converted to pixels by ScreenUtil.
        layoutParams.bottomMargin = ScreenUtil.dpToPxScaled(46.0F);
        layoutParams.topMargin = ScreenUtil.dpToPxScaled(53.0F);
        rootView.setLayoutParams(layoutParams);

        return rootView;
    }

    private void onBindClick() {
    }

    private void openGroupList() {
        Intent intent = new Intent(getContext(), GroupListManageActivity.class);
        getContext().startActivity(intent);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looks the label up again once XML children are inflated, since the button is its own
        // inflation root.
        label = (TextView) this.findViewById(R.id.btn_add_device);
    }

    private void initView() {
        setGravity(Gravity.CENTER);
        inflateButton();
    }

    /**
     * 点击新增
     */
    private void onDefaultClick() {

        // Reports the behavior event with a count of 1 before opening the list; mode 1 skips the
        // report.
        UsageReporter.reportAppBehavior("shebei-tianjia",
                "shebei-tianjia-sby",
                "shebei-tianjia-sby", 1, null);

        AppNavigator.openManualAddDeviceList(getContext());
    }

    private void onMonitorClick() {
        AppNavigator.openManualAddDeviceList(getContext());
    }

    public void setBtnText(int resId) {
        label.setText(resId);
    }

    public void setBtnText(String src) {
        label.setText(src);
    }

    /**
     * 点击一键添加
     */
    private void onOneKeyClick() {
        // Without any scenes the user only gets a toast and stays on this screen.
        if (!AppServices.getDeviceDataService().hasScenes()) {
            Toast.makeText(getContext(), R.string.add_scene_toolong, Toast.LENGTH_SHORT).show();
        } else {
            AppNavigator.openOnekeyAdvancedEdit(getContext(), false);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
        switch (mode) {
            case 0:
                setBtnText(R.string.add_dev_btn_text);
                break;
            case 1:
                setBtnText(R.string.add_dev_monitor_btn_text);
                break;
            case 2:
                setBtnText(R.string.onekey_add_btn_text);
                break;
            case 3:
                // Mode 3 removes the label's compound drawables, so only the text shows.
                label.setCompoundDrawables(null, null, null, null);
                setBtnText(R.string.zone_add_btn_text);
                break;
            case 4:
                setBtnText(R.string.room_detail_dev_bind);
                break;
            default:
                break;
        }
    }
}
