/*
 * Shows three selectable rows for a family home's message alert level and sends the chosen level
 * to the family manager. setFamilyMsgLevelInfo must be called first: it stores the
 * FamilyHomeSetting that later clicks read for the home id and write the new level into. A click
 * shows a loading indicator and sends the request. Only a reply with code 200 changes the stored
 * level, moves the tick mark and passes the setting as JSON to the registered listener.
 */
package com.cydalin.ui.message.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.component.AppServices;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.bean.FamilyLevelSettingRequest;
import com.cydalin.spotmau.family.bean.FamilyHomeSetting;
import com.cydalin.ui.BaseActivity;

public class MsgLevelSettingView extends LinearLayout {

    private RelativeLayout noneLevelLayout;
    private RelativeLayout normalLevelLayout;
    private RelativeLayout allLevelLayout;
    private ImageView noneSelectHint;
    private ImageView normalSelectHint;
    private ImageView allSelectHint;

    /**
     * Must be set through setFamilyMsgLevelInfo before any row is clicked, because
     * setMsgAlertLevel reads its home id.
     */
    private FamilyHomeSetting familyMember;

    private OnMsgLevelChangedListener levelChangedListener = null;

    /**
     * The cast requires the view to be inflated with a BaseActivity as its context, which supplies
     * showLoading and dismissLoading.
     */
    private BaseActivity getActivityContext() {
        return (BaseActivity) getContext();
    }

    /**
     * The loading indicator is dismissed in the callback whatever the result. On failure only a
     * toast is shown, and the model and tick marks keep the previous level.
     */
    private void setMsgAlertLevel(final int level) {
        getActivityContext().showLoading(getContext().getString(R.string.msg_box_alert_level_setting_loading));
        FamilyLevelSettingRequest levelSettingRequest = new FamilyLevelSettingRequest(familyMember.getHomeId(), level);

        AppServices.getFamilyManager().setMsgAlertLevel("setFamilyMsgLevel", levelSettingRequest, new ResultCallback<Boolean>() {

            @Override
            public void onResultCallback(int msgId, Boolean isResultOK) {
                getActivityContext().dismissLoading();
                if (msgId == 200) {
                    Toast.makeText(getActivityContext(), R.string.msg_box_alert_level_setting_suc, Toast.LENGTH_SHORT).show();
                    // The model is updated before serialising, so the listener's JSON already
                    // carries the new level; clicking the all row stores 2 and the JSON reports 2.
                    familyMember.setMsgAlertLevel(level);
                    updateLevelHints(level);

                    if (levelChangedListener != null) {
                        levelChangedListener.onLevelChanged(JsonUtils.toJson2(familyMember));
                    }
                } else {
                    Toast.makeText(getActivityContext(), R.string.msg_box_alert_level_setting_fail, Toast.LENGTH_SHORT).show();
                }
            }

        });

    }

    public MsgLevelSettingView(Context context) {
        this(context, null);
    }

    public MsgLevelSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Inflates into this view itself, then gives each row a fixed level: the none row sends 10,
     * the normal row 3 and the all row 2. updateLevelHints maps the same three values back to a
     * tick.
     */
    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_msg_level_setting, this);

        noneLevelLayout = (RelativeLayout) view.findViewById(R.id.rl_level_none);
        noneLevelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setMsgAlertLevel(10);
            }

        });

        normalLevelLayout = (RelativeLayout) view.findViewById(R.id.rl_level_normal);
        normalLevelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setMsgAlertLevel(3);
            }

        });

        allLevelLayout = (RelativeLayout) view.findViewById(R.id.rl_level_all);
        allLevelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setMsgAlertLevel(2);
            }

        });

        noneSelectHint = (ImageView) view.findViewById(R.id.iv_level_none_select_hint);
        normalSelectHint = (ImageView) view.findViewById(R.id.iv_level_normal_select_hint);
        allSelectHint = (ImageView) view.findViewById(R.id.iv_level_all_select_hint);
    }

    private void setHintImages(boolean noneSelect, boolean normalSelect, boolean allSelect) {
        noneSelectHint.setImageResource(getHintResource(noneSelect));
        normalSelectHint.setImageResource(getHintResource(normalSelect));
        allSelectHint.setImageResource(getHintResource(allSelect));
    }

    /**
     * Resource id 0 clears the image, so unselected rows show no tick.
     */
    private int getHintResource(boolean isSelect) {
        if (isSelect) {
            return R.drawable.select_tick;
        } else {
            return 0;
        }
    }

    /**
     * Any value other than 10, 3 or 2 falls into the default and ticks the normal row, so a stored
     * level of 5 looks the same as 3.
     */
    private void updateLevelHints(int level) {
        switch (level) {
            case 10:
                setHintImages(true, false, false);
                break;
            case 3:
                setHintImages(false, true, false);
                break;
            case 2:
                setHintImages(false, false, true);
                break;
            default:
                setHintImages(false, true, false);
                break;
        }
    }

    /**
     * Keeps the caller's setting object itself, so later successful changes write into that same
     * object.
     */
    public void setFamilyMsgLevelInfo(FamilyHomeSetting familyInfo) {
        this.familyMember = familyInfo;
        updateLevelHints(familyInfo.getMsgAlertLevel());
    }

    public void setOnMsgLevelChangedListener(OnMsgLevelChangedListener listener) {
        levelChangedListener = listener;
    }

    /***** 消息确警级别设置接口 *****/
    public interface OnMsgLevelChangedListener {

        void onLevelChanged(String siteJson);

    }
}
