/*
 * Hosts a filterable message list: a type row and a date row each open a selection dialog, and
 * each choice updates the row label and sends a filter to MessageListPresenter. The activity keeps
 * the current type id, device id and date, so a reopened dialog starts on the last choice. Both
 * dialogs are created on first use and reused afterwards, and their dismiss listeners turn the row
 * arrows back down. The title bar's right button switches to MessageReportActivity.
 */
package com.cydalin.ui.usr.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.BasePresenter;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.usr.presenter.MessageListPresenter;
import com.cydalin.ui.view.CustomTitlebar;
import com.cydalin.ui.view.DateSelectDialog;
import com.cydalin.ui.view.DateSelectListener;
import com.cydalin.ui.view.TitlebarButton;
import com.cydalin.ui.view.TitlebarClickListener;
import com.cydalin.ui.view.TypeSelectDialog;
import com.cydalin.ui.view.TypeSelectListener;

import java.text.SimpleDateFormat;
import com.cydalin.spotmau.R;

public class MessageListActivity extends BaseSpotmauActivity implements TypeSelectListener, DateSelectListener {

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, MessageListActivity.class);
        return intent;
    }

    private CustomTitlebar titlebar;
    private TextView typeResetText, dateResetText;
    private TextView typeText, dateText;
    private LinearLayout typeLayout, dateLayout;
    ImageView typeArrow, dateArrow;
    MessageListPresenter presenter;

    static Handler handler = new Handler();

    /**
     * The dialog is created once with the type and device of that first call; later calls reuse it
     * and only push the current selection through setSelectedType.
     */
    final void showTypeDialog(int typeId, String devId) {
        if (typeDialog == null) {
            typeDialog = createTypeDialog(typeId, devId);
            typeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    typeArrow.setImageResource(R.drawable.arrow_gray_down);
                }
            });
            typeDialog.setOnTypeSelectListener(this);
        }
        typeDialog.setSelectedType(typeId, devId);
        typeDialog.show();
    }

    /**
     * Same lazy pattern as showTypeDialog; -1 is passed through when no date has been chosen yet.
     */
    private void showDateDialog(long timestamp) {
        if (dateDialog == null) {
            dateDialog = createDateDialog();
            dateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dateArrow.setImageResource(R.drawable.arrow_gray_down);
                }
            });
            dateDialog.setOnDateSelectListener(this);
        }
        dateDialog.setSelectedDate(timestamp);
        dateDialog.show();
    }

    // Maps the selected fixed type to the message type used by the presenter
    private int toTypeId(int id) {
        // Ids not listed keep -1: id 1 gives 1, id 3 gives 2, id 0 gives 3, and id 2 gives -1.
        int type = -1;
        switch (id) {
            case 1:
                type = 1;
                break;
            case 3:
                type = 2;
                break;
            case 0:
                type = 3;
                break;
        }
        return type;
    }


    private TypeSelectDialog typeDialog;
    private DateSelectDialog dateDialog;


    private TypeSelectDialog createTypeDialog(int cmdId, String devId) {
        TypeSelectDialog typeDialog =
            new TypeSelectDialog(this, R.style.Theme_Spotmau_FullScreenDialog, cmdId, devId);
        return typeDialog;
    }

    private DateSelectDialog createDateDialog() {
        DateSelectDialog dateDialog = new DateSelectDialog(this);
        return dateDialog;
    }

    public void onSelectCleared(int cmdId) {
    }

    /**
     * Starts at 2 and is updated by both select callbacks; showTypeDialog preselects it on the
     * next open.
     */
    int typeId = 2;
    /**
     * Stays null until a device is picked in onTypeSelectChanged; a fixed-type choice leaves it
     * unchanged.
     */
    String devId = null;

    @Override
    public void onFixedTypeSelectChanged(int id, String type) {
        Logger.info("MessageListActivity", "onFixedTypeSelectChanged:type=" + id);

        this.typeId = id;
        typeText.setText(type);
        if (presenter !=  null) {
            // The presenter receives the toTypeId value, not the dialog id, so choosing id 3
            // filters by type 2.
            presenter.filterByType(toTypeId(id));
        }
    }

    @Override
    public void onTypeSelectChanged(int id, String devName, String devId, String type) {
        Logger.info("MessageListActivity", "onTypeSelectChanged:pId=" + id + " devId=" + devId);

        typeId = id;
        this.devId = devId;
        typeText.setText(type);
        if (presenter != null) {
            // Unlike the fixed-type path, this one filters by device id and sends no type to the
            // presenter.
            presenter.filterByDevice(this.devId);
        }
    }

    /**
     * -1 means no date chosen; onDateSelected writes it and the date row passes it back to the
     * dialog when reopened.
     */
    long selectedDate =-1;

    @Override
    public void onDateSelected(long timestamp) {
        selectedDate = timestamp;
        if (timestamp == -1) {
            dateText.setText(R.string.date_select_all_summary);
        } else {
            // The pattern prints year, month and day without zero padding, using the default time
            // zone, so month 3 day 5 shows as 3月5日 after the year.
            SimpleDateFormat chineseFormat = new SimpleDateFormat("yyyy年M月d日");
            String dateStr = chineseFormat.format(timestamp);
            dateText.setText(dateStr);
        }

        if (presenter !=  null) {
            presenter.filterByDate(timestamp);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_message_list;
    }

    @Override
    public void initView() {
        // 标题栏
        titlebar = (CustomTitlebar) findViewById(R.id.message_check_title_bar);
        titlebar.setupTitleWithRightImage(ResourceUtils.getString(R.string.message_list_check_title), R.drawable.messagecheck);
        titlebar.setButtonOnClickCallback(new TitlebarClickListener() {

            @Override
            public void onButtonClick(TitlebarButton titlebarBtn, View buttonView) {
                switch (titlebarBtn) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RightimgBtn: {
                        Intent intent = new Intent(MessageListActivity.this, MessageReportActivity.class);
                        // CLEAR_TOP with SINGLE_TOP brings back an existing report screen instead
                        // of stacking another; the report screen uses the same flags to return
                        // here, so switching back and forth does not grow the back stack.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        titlebar.setShadowLineVisibility(false);

        // 重置
        typeResetText = (TextView) findViewById(R.id.reset_type_text);
        dateResetText = (TextView) findViewById(R.id.reset_date_text);
        typeResetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null) {
                    presenter.resetTypeFilter();
                }
            }
        });

        dateResetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.resetDateFilter();
            }
        });

        typeText = (TextView) findViewById(R.id.type_text);
        dateText = (TextView) findViewById(R.id.date_text);
        typeLayout = (LinearLayout) findViewById(R.id.type_layout);
        typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTypeDialog(typeId, devId);
                // The arrow points up while the dialog is open; the dismiss listener set in
                // showTypeDialog turns it back down.
                typeArrow.setImageResource(R.drawable.arrow_gray_up);
            }
        });
        dateLayout = (LinearLayout) findViewById(R.id.date_layout);
        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateDialog(selectedDate);
                dateArrow.setImageResource(R.drawable.arrow_gray_up);
            }
        });

        // Assigned after the click listeners, which only read the arrows on a tap, after initView
        // has finished.
        typeArrow = (ImageView) findViewById(R.id.type_arrow);
        dateArrow = (ImageView) findViewById(R.id.date_arrow);
    }
    
    @Override
    public void initViews() {
        // The presenter is only created here, so select callbacks that fire while it is still null
        // skip the filter call.
        presenter = new MessageListPresenter(this);
    }
    
    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
