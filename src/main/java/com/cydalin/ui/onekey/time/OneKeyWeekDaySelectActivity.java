/*
 * Lets the user pick which weekdays a one-key timer repeats on. It starts from the repeat string
 * in the launching intent and returns the adapter's new repeat string as an OK result. The adapter
 * reports each selection change through onWeekdaysChanged, which keeps the no-repeat toggle in
 * step with the list. The toggle in turn selects or clears every day. The no-repeat row and top
 * view appear only when the caller flags the time as a point.
 */
package com.cydalin.ui.onekey.time;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.base.BasePresenter;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.scene.bean.SceneTimer;
import com.cydalin.ui.BaseActivity;
import com.cydalin.ui.view.CustomTitlebar;

/**
 * 一键操作时间-星期选择
 */
public class OneKeyWeekDaySelectActivity extends BaseActivity implements WeekdaySelectAdapter.OnWeekdaysChangedListener {
    View topView;
    boolean isTimePoint;

    ListView weekdayList;

    WeekdaySelectAdapter adapter;

    LinearLayout unRepeatLayout;
    private ImageView unRepeatIcon;
    /**
     * True when no weekday is selected; both row clicks and adapter callbacks set it, so the
     * toggle and the list stay in agreement.
     */
    private boolean unRepeatChecked = false;

    private void showPointOptions() {
        unRepeatLayout.setVisibility(isTimePoint ? View.VISIBLE : View.GONE);
        topView.setVisibility(isTimePoint ? View.VISIBLE : View.GONE);
    }

    private void initData() {
        adapter = new WeekdaySelectAdapter(this);
        adapter.setOnWeekdaysChangedListener(this);
        String repeat = getIntent().getStringExtra("weekday_repeat");
        isTimePoint = getIntent().getBooleanExtra("weekday_is_point", false);
        SceneTimer stimer = new SceneTimer();
        // The repeat string is wrapped in a throwaway SceneTimer because applyRepeat takes a timer
        // rather than a string.
        stimer.repeat = repeat;
        adapter.applyRepeat(stimer);
        weekdayList.setAdapter(adapter);
    }

    private void initTitleBar() {
        CustomTitlebar titleBarView = (CustomTitlebar) findViewById(R.id.tbv_onkey_time_sel_titlebarview);
        titleBarView.showBackTitleAndRightText("\u65f6\u95f4", "\u5b8c\u6210");
        titleBarView.setButtonOnClickCallback(new CustomTitlebar.ButtonClickCallback() {
            @Override
            public void onButtonClick(CustomTitlebar.ButtonType btnType, View view) {
                switch (btnType) {
                    case LeftimgBtn:
                        // Back finishes without calling setResult, so the caller receives
                        // RESULT_CANCELED and keeps its previous repeat value.
                        finish();
                        break;
                    case RighttvBtn:
                        saveAndFinish();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void saveAndFinish() {
        String repeat = adapter.getRepeatString();
        // The launching intent is reused, so its other extras, such as weekday_is_point, travel
        // back to the caller unchanged.
        Intent intent = getIntent();
        intent.putExtra("weekday_repeat", repeat);
        setResult(Activity.RESULT_OK, intent);
        SpLogger.logDebug("OnekeyEditActivity", "time repaeat:" + repeat);
        finish();
    }

    private void applyUnRepeat(boolean enable) {
        if (enable) {
            adapter.selectAll();
        } else {
            adapter.clearSelection();
        }

        // The icon shows the no-repeat state: hidden after every day is selected, visible once
        // none are.
        unRepeatIcon.setVisibility(enable ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData fills weekdayList, which bindViews looks up, and it reads isTimePoint, which
        // showPointOptions uses. Keep these steps in this order.
        initData();
        showPointOptions();
    }

    @Override
    public void bindViews() {
        topView = findViewById(R.id.vpTop);
        unRepeatLayout = (LinearLayout) findViewById(R.id.llUnRepeat);
        unRepeatIcon = (ImageView) findViewById(R.id.iv_weekdaysel_unrepeat);
        unRepeatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flip first, then pass the inverse: turning no-repeat on (true) calls
                // applyUnRepeat(false), which clears every day and shows the icon, while turning
                // it off selects all days and hides it.
                unRepeatChecked = !unRepeatChecked;
                applyUnRepeat(!unRepeatChecked);
            }
        });

        weekdayList = (ListView) findViewById(R.id.lvWeek);

        initTitleBar();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_onekey_weekday_select;
    }

    @Override
    public void onWeekdaysChanged(boolean[] weekdays) {
        boolean hasChoose = false;
        // Only the first seven entries are read, so the adapter must supply at least that many; an
        // all-false array leaves hasChoose false and switches no-repeat on.
        for (int i = 0; i < 7; i++) {
            if (weekdays[i]) {
                hasChoose = true;
            }
        }

        unRepeatChecked = !hasChoose;
        unRepeatIcon.setVisibility(hasChoose ? View.GONE : View.VISIBLE);
    }

    @Override
    public BasePresenter getPresenter() {
        // No presenter is used; the screen works only from the adapter and the intent.
        return null;
    }
}
