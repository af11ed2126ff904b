/*
 * Renders one alarm message row: bind fills the date header, time, title, text, an optional
 * capture thumbnail and a level dot from an EZMessage, and onItemClick opens the related device
 * page. Views are looked up in onFinishInflate, so the item must be inflated from XML before bind.
 * bind only ever makes the date header and the thumbnail visible, never hides them, so a reused
 * row needs clearContent before each bind. The bound message is kept for onItemClick, which must
 * come after a bind with a non-null message.
 */
package com.cydalin.ui.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cydalin.business.family.manager.FamilyManager;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.db.bean.EZMessage;
import com.cydalin.ui.device.activity.IPCDetectCaptureActivity;
import com.cydalin.ui.usr.utils.DateUtils2;
import com.cydalin.ui.usr.utils.DeviceJumpUtil;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import com.cydalin.spotmau.R;

public class AlarmMsgListItem extends RelativeLayout {

    private EZMessage msg;
    private TextView dateText;
    private TextView titleText;
    private TextView contentText;
    private ImageView dotImage;
    private ImageView msgImage;


    private RelativeLayout dateLayout;

    private TextView yearText;

    private TextView dayText;
    private TextView monthText;

    public AlarmMsgListItem(Context context) {
        super(context);
    }

    public AlarmMsgListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the capture thumbnail for a URI and makes a tap open the full-size capture screen; the
     * same default cover is used when the URI is empty or loading fails. Each call replaces the
     * earlier click listener, so a reused row opens the latest path.
     */
    private void showMsgImage(final String path) {
        msgImage.setVisibility(View.VISIBLE);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .showImageForEmptyUri(R.drawable.default_cover_device_ipc)
                .showImageOnFail(R.drawable.default_cover_device_ipc).build();
        Logger.info("AlarmMsgListItem", "showMsgImage:path=" + path);
        ImageLoader.getInstance().displayImage(path, msgImage, options);
        msgImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCapture(path);
            }
        });

    }

    /**
     * Fills the day header: for today it shows the today label, removes the month and makes the
     * year INVISIBLE so its space is kept; any other day shows day, month and year numbers.
     */
    private void bindDate(GregorianCalendar date) {
        dateLayout.setVisibility(View.VISIBLE);
        boolean isToday = DateUtils2.isToday(date);
        if (isToday) {
            dayText.setText(ResourceUtils.getString(R.string.home_info_today));
            monthText.setVisibility(View.GONE);
            yearText.setVisibility(View.INVISIBLE);
        } else {
            dayText.setText(String.valueOf(date.get(GregorianCalendar.DATE)));
            // Calendar.MONTH counts from 0, hence the +1: a March date gives 2 and is shown as 3.
            monthText.setText(ResourceUtils.getString(R.string.lock_record_month_model,
                    date.get(GregorianCalendar.MONTH) + 1));
            monthText.setVisibility(View.VISIBLE);
            yearText.setText(String.valueOf(date.get(GregorianCalendar.YEAR)));
            yearText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The single path is wrapped in a list because it is sent as a string ArrayList extra under
     * the ipc_url key.
     */
    final void openCapture(String path) {
        Intent intent = new Intent(getContext(), IPCDetectCaptureActivity.class);
        ArrayList<String> urls = new ArrayList<>();
        urls.add(path);
        intent.putStringArrayListExtra("ipc_url", urls);
        getContext().startActivity(intent);
    }

    /**
     * Level 4 gives list_dot_r_bg, 3 gives list_dot_y_bg, and every other value, including 0 or
     * negatives, gives list_dot_g_bg.
     */
    private void setDotImg(int level) {
        if (level == 4) {
            dotImage.setImageResource(R.drawable.list_dot_r_bg);
        } else if (level == 3) {
            dotImage.setImageResource(R.drawable.list_dot_y_bg);
        } else {
            dotImage.setImageResource(R.drawable.list_dot_g_bg);
        }
    }

    /**
     * Empties the texts and hides the date header, time and thumbnail; the level dot is left alone
     * because bind always sets it.
     */
    public void clearContent() {
        titleText.setText("");
        contentText.setText("");
        yearText.setVisibility(View.INVISIBLE);
        dateLayout.setVisibility(View.GONE);
        dateText.setText("");
        dateText.setVisibility(View.GONE);
        msgImage.setVisibility(View.GONE);
    }

    public void bind(EZMessage msg, EZMessage upMsg) {
        // A null message returns before anything changes, so the row keeps its old content and msg
        // is not replaced.
        if (msg == null) {
            return;
        }
        this.msg = msg;
        GregorianCalendar date = DateUtils2.toCalendar(msg.getCt());
        GregorianCalendar upDate = null;
        if (upMsg != null) {
            upDate = DateUtils2.toCalendar(upMsg.getCt());
        }
        // the date header is shown only when the day differs from the previous message
        if (upMsg == null || !DateUtils2.isSameDay(date, upDate)) {
            Logger.info("AlarmMsgListItem", "showMsgDate...");
            bindDate(date);
        }
        // The time label depends only on this message's own date and is hidden when conversion
        // gives null.
        if (date != null) {
            dateText.setText(DateUtils2.formatTime(date));
            dateText.setVisibility(View.VISIBLE);
        } else {
            dateText.setVisibility(View.GONE);
        }
        Logger.info("AlarmMsgListItem", "bind:msg=" + msg);
        titleText.setText(msg.getTitle());
        contentText.setText(msg.getText());

        // A thumbnail appears only for capture messages of image type with non-empty capture info,
        // which is used as the image URI.
        if (msg.isCaptureMsg()) {
            if (msg.isImgCapType() && !TextUtils.isEmpty(msg.getCapInfo())) {
                showMsgImage(msg.getCapInfo());
            } else if (msg.isVideoCapType()) {

            }
        }
        setDotImg(msg.getLevel());
    }

    public void onItemClick() {
        // Messages with no home name, or from the current home, start the intent built by
        // DeviceJumpUtil (nothing starts if it is null); messages from another home go through
        // jumpToOtherHome. Both pass the same value 2.
        if (TextUtils.isEmpty(msg.getHomeName())
                || msg.getHomeId() == FamilyManager.getCurrentHomeId()) {
            Intent intent = DeviceJumpUtil.getJumpIntent(getContext(),
                    msg, 2);
            if (intent != null) {
                getContext().startActivity(intent);
            }
        } else {
            DeviceJumpUtil.jumpToOtherHome(getContext(), msg, 2);
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        yearText = findViewById(R.id.msgYearLabel);
        dateLayout = findViewById(R.id.msgDateLayout);
        dayText = findViewById(R.id.msgDayLabel);
        monthText = findViewById(R.id.msgMonthLabel);
        dateText = findViewById(R.id.bindAccount);
        titleText = findViewById(R.id.msgTitle);
        contentText = findViewById(R.id.msgContent);
        msgImage = findViewById(R.id.msgImage);
        dotImage = findViewById(R.id.list_dot);
    }
}
