/*
 * Lets the user pick the weekdays a timed scene repeats on and returns them to the caller. The
 * incoming weekday_repeat string is wrapped in a TimerBean for WeekdayAdapter, which reports
 * changes back through onDaysChanged. The right title button sends adapter.getRepeat() back as
 * weekday_repeat. When weekday_is_point is true, an extra row lets the user toggle between every
 * day selected and none, with selectIcon marking the none-selected state.
 */
package com.cydalin.ui.onekey.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.base.BasePresenter;
import com.cydalin.business.scene.bean.TimerBean;
import com.cydalin.common.util.Logger;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.onekey.adapter.OnWeekdayChangeListener;
import com.cydalin.ui.onekey.adapter.WeekdayAdapter;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.TitlebarButton;
import com.cydalin.ui.view.TitlebarClickListener;

public class OneKeyWeekDaySelectActivity extends BaseSpotmauActivity implements OnWeekdayChangeListener {
    //只执行一次左边View
    View pointView;
    //时间选择容器
    LinearLayout repeatLayout;
    ListView weekdayList;

    /**
     * True when no weekday is selected; both onDaysChanged and the repeatLayout toggle keep it in
     * step.
     */
    boolean noneSelected = false;
    boolean isPoint;//标记是否只执行一次
    WeekdayAdapter adapter;
    //是否有选中时间
    private ImageView selectIcon;


    @Override
    public void initViews() {
        pointView = findViewById(2131362440);
        repeatLayout = (LinearLayout) findViewById(2131362441);
        selectIcon=(ImageView)findViewById(2131362442);
        repeatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is flipped and its negation passed on. From false it becomes true,
                // which clears all days and shows selectIcon; pressing again selects all days and
                // hides it.
                noneSelected = !noneSelected;
                setNoneSelected(!noneSelected);
            }
        });
        weekdayList = (ListView) findViewById(2131362443);
        initTitlebar();
    }


    /**
     * An argument of true selects every day and hides selectIcon, and false clears them all and
     * shows it. This is the reverse sense of the field with the same name.
     */
    final void setNoneSelected(boolean noneSelected) {
        if (noneSelected) {
            adapter.selectAll();
        } else {
            adapter.clearAll();
        }
        selectIcon.setVisibility(noneSelected?View.GONE:View.VISIBLE);

    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initAdapter needs weekdayList from initViews, and updateLayoutVisibility needs isPoint,
        // which initAdapter reads, so this order matters.
        initAdapter();
        updateLayoutVisibility();
    }


    private void initAdapter() {
        adapter = new WeekdayAdapter(this);
        adapter.setOnWeekdayChangeListener(this);
        String repeat = getIntent().getStringExtra("weekday_repeat");
        isPoint=getIntent().getBooleanExtra("weekday_is_point",false);
        TimerBean timeBean = new TimerBean();
        timeBean.repeat = repeat;
        adapter.setTimer(timeBean);
        weekdayList.setAdapter(adapter);
    }

    private void updateLayoutVisibility() {
        repeatLayout.setVisibility(isPoint ? View.VISIBLE : View.GONE);
        pointView.setVisibility(isPoint ? View.VISIBLE : View.GONE);

    }

    private void initTitlebar() {
        CustomTitlebar titlebar = (CustomTitlebar) findViewById(2131362439);
        titlebar.setTitleAndRightText("时间", "完成");
        titlebar.setButtonOnClickCallback(new TitlebarClickListener() {
            @Override
            public void onTitleButtonClick(TitlebarButton button, View view) {
                switch (button) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        saveWeekdays();
                        break;
                }
            }
        });
    }

    /**
     * 保存选择 把结果返回给上个页面
     */
    final void saveWeekdays() {
        String result = adapter.getRepeat();
        // Reusing the launching intent returns its other extras, such as weekday_is_point,
        // alongside the new weekday_repeat.
        Intent intent=getIntent();
        intent.putExtra("weekday_repeat", result);
        setResult(RESULT_OK, intent);
        Logger.i("OnekeyEditActivity", "time repaeat:" + result);
        finish();
    }


    @Override
    public int getLayoutId() {
        return 2130903118;
    }

    @Override
    public void onDaysChanged(boolean[] selectedDays) {
        boolean selected = false;
        // Reads the first seven entries, one per weekday, so the array must hold at least seven.
        for (int i = 0; i < 7; i++) {
            if (selectedDays[i]) {
                selected = true;
            }
        }
        noneSelected = !selected;
        // selectIcon shows only when no day is checked, the same rule setNoneSelected applies.
        selectIcon.setVisibility(selected?View.GONE:View.VISIBLE);
    }

}
