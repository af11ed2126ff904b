/*
 * Lets the user view and edit the family's message quiet-period setting (the message shield):
 * begin and end times, repeat weekdays, an on/off switch and a skip-holiday switch. bindViews
 * wires the views and then calls loadSettings, whose callback passes the server's shield config
 * (or null on failure) to applySettings to fill those views. beginTime, endTime and repeatDays are
 * shared state: the time dialog and the weekday circles change them, and saveSettings reads them
 * when the title bar's right text is tapped. A successful save shows a message and closes the
 * activity; a failed one keeps it open.
 */
package com.cydalin.ui.message.msgsetting;

import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.base.BasePresenter;
import app.component.AppServices;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.smessage.bean.MessageDisturbSettings;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.dlock.DlockSetTimeDialog;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.SettingItemView;
import com.cydalin.ui.view.customcalendarview.common.bean.CustomDate;

import java.util.ArrayList;
import java.util.List;

public class SubMsgDisturbActivity extends BaseActivity implements View.OnClickListener {
    private CustomTitlebar titlebar;
    private SettingItemView toggleView;
    private SettingItemView startTimeView;
    private SettingItemView endTimeView;
    private SettingItemView skipHolidayView;
    private View repeatLayout;

    /**
     * Defaults shown until a load succeeds; applySettings keeps these values when the server's
     * begin or end is empty.
     */
    private String beginTime = "22:00";
    private String endTime = "06:00";
    /**
     * Index i in both arrays stands for day number i + 1, the numbering sent to and read from the
     * server.
     */
    private TextView[] weekDayViews = new TextView[7];
    private boolean[] repeatDays = new boolean[7];
    /**
     * Becomes true only when the load callback reports code 5401.
     */
    private boolean needReload;

    /**
     * Turns the flags into 1-based day numbers for saving; for example, flags set at indexes 0 and
     * 4 give [1, 5].
     */
    private ArrayList<Integer> getSelectedDays() {
        ArrayList<Integer> list = new ArrayList<>();
        for(int i = 1; i <= 7; ++i) {
            if (repeatDays[i - 1])
                list.add(i);
        }
        return list;
    }

    /**
     * Used by the weekday click handler to spot the last selected day.
     */
    private int countSelectedDays() {
        int c = 0;
        for (boolean b : repeatDays) {
            if (b)
                c++;
        }
        return c;
    }


    private void loadSettings() {
        showLoading(ResourceUtils.getString(R.string.submsg_disturb_req_loading));
        AppServices.getMessageManager().loadSettings(FamilyStorage.getFamilyId(), new ResultCallback<MessageDisturbSettings>() {
            @Override
            public void onResultCallback(int retCode, MessageDisturbSettings data) {
                dismissLoading();

                // Code 200 alone is not enough; the data and its shield section must also be
                // present, or the branch below treats it as a failure.
                boolean success = retCode == 200 && data != null
                        && data.getMessage_shield() != null;

                if (success) {
                    applySettings(data.getMessage_shield());
                    return;
                }

                showMessage(R.string.submsg_disturb_req_err);
                // Passing null resets the screen to defaults: the current times stay, both
                // switches go off, and the first five day indexes are selected.
                applySettings(null);

                if (retCode == 5401)
                    needReload = true;
            }
        });
    }

    private void saveSettings() {
        showLoading(ResourceUtils.getString(R.string.submsg_disturb_save_loading));
        MessageDisturbSettings settings = new MessageDisturbSettings();
        // ShieldConfig is an inner class, so it is created through the settings instance that it
        // is then attached to.
        MessageDisturbSettings.ShieldConfig config = settings.new ShieldConfig();
        // Switch states go out as 1 or 0; applySettings reads them back by comparing with 1.
        config.setEnable(toggleView.getSwitchToggleButton().isChecked() ? 1 : 0);
        config.setBegin(beginTime);
        config.setEnd(endTime);
        config.setRepeat(getSelectedDays());
        config.setSkip_holiday(skipHolidayView.getSwitchToggleButton().isChecked() ? 1 : 0);
        settings.setMessage_shield(config);
        AppServices.getMessageManager().setMessageSetting(settings, FamilyStorage.getFamilyId(), new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int retCode, Boolean data) {
                dismissLoading();

                boolean success =  retCode == 200;
                if (success) {
                    showMessage(R.string.submsg_disturb_save_suc);
                    finish();
                    return;
                }

                showMessage(R.string.submsg_disturb_save_err);
            }
        });

    }

    /**
     * A null or empty list selects indexes 0 to 4. Otherwise index i is selected when the list
     * holds i + 1, so [6, 7] selects indexes 5 and 6, and numbers outside 1 to 7 match nothing.
     */
    private void setRepeatDays(List<Integer> repeat) {
        for(int i = 0; i < 7; ++i) {
            if (repeat == null || repeat.isEmpty())
                repeatDays[i] = i < 5;
            else
                repeatDays[i] = repeat.contains(i + 1);
        }
        // Views are looked up again and their listeners replaced on each call; applySettings calls
        // this once for each load result.
        weekDayViews[0] = (TextView) findViewById(R.id.scene_date_repeat_1);
        weekDayViews[1] = (TextView) findViewById(R.id.scene_date_repeat_2);
        weekDayViews[2] = (TextView) findViewById(R.id.scene_date_repeat_3);
        weekDayViews[3] = (TextView) findViewById(R.id.scene_date_repeat_4);
        weekDayViews[4] = (TextView) findViewById(R.id.scene_date_repeat_5);
        weekDayViews[5] = (TextView) findViewById(R.id.scene_date_repeat_6);
        weekDayViews[6] = (TextView) findViewById(R.id.scene_date_repeat_7);
        for(int i = 0; i < repeatDays.length; i++){
            weekDayViews[i].setBackgroundResource(repeatDays[i] ? R.drawable.bg_circle_color : R.drawable.bg_circle_color_disable);
            final int position = i;
            weekDayViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The last selected day cannot be cleared; the user gets a prompt instead.
                    if(repeatDays[position] && countSelectedDays() == 1) {
                        showMessage(R.string.scene_need_set_week_one);
                        return;
                    }
                    repeatDays[position] = !repeatDays[position];
                    weekDayViews[position].setBackgroundResource(repeatDays[position]?R.drawable.bg_circle_color:R.drawable.bg_circle_color_disable);
                    onSettingChanged();
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_submsg_disturb;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindViews() {
        titlebar = (CustomTitlebar)findViewById(R.id.tb_titlebar);
        titlebar.showBackTitleAndRightText(ResourceUtils.getString(R.string.submsg_disturb_title), ResourceUtils.getString(R.string.str_gobal_save));
        // The left image button closes without saving, and the right text button saves.
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType buttonType, View targetView) {
                switch (buttonType){
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        saveSettings();
                        break;
                }
            }
        });

        toggleView = (SettingItemView)findViewById(R.id.siv_submsg_disturb_toggle);
        startTimeView = (SettingItemView)findViewById(R.id.siv_submsg_disturb_start);
        endTimeView = (SettingItemView)findViewById(R.id.siv_submsg_disturb_end);
        skipHolidayView = (SettingItemView)findViewById(R.id.siv_submsg_disturb_skip);
        repeatLayout = findViewById(R.id.ll_submsg_disturb_layout);
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        // Turning the switch on shows the weekday row and turning it off hides it.
        toggleView.getSwitchToggleButton().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                repeatLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                onSettingChanged();
            }
        });
        skipHolidayView.getSwitchToggleButton().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onSettingChanged();
            }
        });
        // Shows the defaults while the load is in progress.
        startTimeView.getContentTextView().setText(beginTime);
        endTimeView.getContentTextView().setText(endTime);

        // Runs last because its callback writes to every view bound above.
        loadSettings();

    }

    /**
     * A null shield means the load failed. Each field then falls back to its current or default
     * value.
     */
    private void applySettings(MessageDisturbSettings.ShieldConfig shield) {
        if(shield != null && !TextUtils.isEmpty(shield.getBegin())) {
            beginTime = shield.getBegin();
        }

        if(shield != null && !TextUtils.isEmpty(shield.getEnd())) {
            endTime = shield.getEnd();
        }

        startTimeView.getContentTextView().setText(beginTime);
        endTimeView.getContentTextView().setText(endTime);

        // setChecked calls the listeners set in bindViews only when the state actually changes.
        skipHolidayView.getSwitchToggleButton().setChecked(shield!=null&&shield.getSkip_holiday()==1);

        setRepeatDays(shield != null ? shield.getRepeat() : null);

        toggleView.getSwitchToggleButton().setChecked(shield!=null&&shield.getEnable()==1);

        // Set directly because the toggle listener does not run when the switch state is
        // unchanged.
        repeatLayout.setVisibility((shield!=null&&shield.getEnable()==1)?View.VISIBLE:View.GONE);
    }


    private void onSettingChanged() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.siv_submsg_disturb_start:
            case R.id.siv_submsg_disturb_end:
                // The dialog gets both current times plus a flag telling which row was tapped.
                DlockSetTimeDialog dialog = DlockSetTimeDialog.newInstance(beginTime, endTime, v.getId() == R.id.siv_submsg_disturb_start);
                dialog.setDirectSubmit(true);
                dialog.setOnTimeSetListener(new DlockSetTimeDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(CustomDate startTime, CustomDate endTime) {
                        // Builds zero-padded HH:mm strings; hour 7 and minute 5 give "07:05", and
                        // hour 22 and minute 30 give "22:30". append(0) adds the digit "0".
                        StringBuilder sBeginTime = new StringBuilder();
                        StringBuilder sEndTime = new StringBuilder();
                        if(startTime.hour < 10){
                            sBeginTime.append(0).append(startTime.hour).append(":");
                        }else {
                            sBeginTime.append(startTime.hour).append(":");
                        }

                        if(startTime.min < 10){
                            sBeginTime.append(0).append(startTime.min);
                        }else {
                            sBeginTime.append(startTime.min);
                        }

                        if(endTime.hour < 10){
                            sEndTime.append(0).append(endTime.hour).append(":");
                        }else {
                            sEndTime.append(endTime.hour).append(":");
                        }

                        if(endTime.min < 10){
                            sEndTime.append(0).append(endTime.min);
                        }else {
                            sEndTime.append(endTime.min);
                        }
                        beginTime = sBeginTime.toString();
                        // Qualified because the endTime parameter hides the field of the same
                        // name.
                        SubMsgDisturbActivity.this.endTime = sEndTime.toString();
                        startTimeView.getContentTextView().setText(beginTime);
                        endTimeView.getContentTextView().setText(SubMsgDisturbActivity.this.endTime);
                        onSettingChanged();
                    }
                });
                dialog.show(getSupportFragmentManager(), "SubMsgDisturbActivity");

                break;
        }
    }
}
