/*
 * A row in the message list for one EZMessage. bind shows a date header only when the message
 * falls on a different day from the previous one. It also fills time, home name, title and text,
 * and sets the read or unread background. It then picks a device icon from the device's category
 * and shows a capture image for image captures. onItemClick jumps to the device and, if the
 * message is unread, marks it read in the local database and remotely. clear resets the views for
 * reuse, and bind must have run before onItemClick, markAsRead or getMessageType, which all use
 * the stored message.
 */
package com.cydalin.ui.usr.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.device.curtain.CurtainDevice;
import com.cydalin.business.message.MessageBus;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.db.bean.EZMessage;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.ui.usr.utils.DateUtils2;
import com.cydalin.ui.usr.utils.DeviceJumpUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;
import com.cydalin.spotmau.R;

public class MessageListItem extends RelativeLayout {
    private TextView homeNameView;
    private TextView titleView;
    private TextView contentView;
    private RelativeLayout dateLayout;
    private TextView dayView;
    private TextView monthView;
    private TextView yearView;
    private TextView timeView;
    private ImageView deviceIcon;
    private RelativeLayout backgroundLayout;
    private ImageView captureImageView;

    /**
     * Set only by bind with a non-null message; onItemClick, markAsRead and getMessageType
     * dereference it.
     */
    private EZMessage message;

    public MessageListItem(Context context) {
        super(context);
    }

    public MessageListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No loading placeholder is set, only the capture drawable for an empty URI or a failure;
     * clear hides the view again.
     */
    private void showCaptureImage(String path) {
        captureImageView.setVisibility(VISIBLE);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageForEmptyUri(R.drawable.msg_capture_icon)
                .showImageOnFail(R.drawable.msg_capture_icon)
                .build();
        Logger.debug("MessageListItem", "showMsgImage:path=" + path);
        ImageLoader.getInstance().displayImage(path, captureImageView, options);
    }

    /**
     * For today, the month is GONE but the year is INVISIBLE, so its space stays reserved.
     * Calendar.MONTH is zero-based, hence the +1: March is 2 and is formatted as 3.
     */
    private void showDate(GregorianCalendar date) {
        dateLayout.setVisibility(VISIBLE);

        if (DateUtils2.isToday(date)) {
            dayView.setText(ResourceUtils.getString(R.string.today));
            monthView.setVisibility(GONE);
            yearView.setVisibility(INVISIBLE);
        } else {
            dayView.setText(String.valueOf(date.get(Calendar.DAY_OF_MONTH)));
            monthView.setText(ResourceUtils.getString(R.string.event_month, date.get(Calendar.MONTH) + 1));
            monthView.setVisibility(VISIBLE);
            yearView.setText(String.valueOf(date.get(Calendar.YEAR)));
            yearView.setVisibility(VISIBLE);
        }
    }

    /**
     * Three outcomes: an empty id gives default_icon; an id not found in DeviceCenter gives
     * other_msg_icon; a found device gets its category icon.
     */
    private void bindDeviceIcon(String deviceId) {
        int resId = R.drawable.default_icon;
        if (!TextUtils.isEmpty(deviceId)) {
            Device device = DeviceCenter.getInstance().getDevice(deviceId);
            if (device != null) {
                resId = getDeviceIcon(device);
            } else {
                resId = R.drawable.other_msg_icon;
            }
        }

        deviceIcon.setImageResource(resId);
    }

    /**
     * Switches on the category enum, so a null category throws NullPointerException. Curtain and
     * LedLight defer to the device-specific lookups below, and unlisted categories fall back to
     * default_icon.
     */
    private int getDeviceIcon(Device device) {
        int resId;
        switch (device.category) {
            case CentralBox:
                resId = R.drawable.msg_center_icon;
                break;
            case Curtain:
                resId = getCurtainIcon(device);
                break;
            case Switcher:
                resId = R.drawable.msg_switcher_icon;
                break;
            case SensorDoorContact:
                resId = R.drawable.msg_door_icon;
                break;
            case DoorLock:
                resId = R.drawable.msg_lock_icon;
                break;
            case SensorTemperHumidity:
                resId = R.drawable.msg_temp_icon;
                break;
            case SensorInfrared:
                resId = R.drawable.msg_sensor_icon;
                break;
            case IPC:
                resId = R.drawable.msg_camera_icon;
                break;
            case Doorbell:
                resId = R.drawable.msg_doorbell_icon;
                break;
            case LedLight:
                resId = getLedLightIcon(device);
                break;
            case Outlet:
                resId = R.drawable.msg_socket_icon;
                break;
            default:
                resId = R.drawable.default_icon;
                break;
        }
        return resId;
    }

    /**
     * Only logs; it holds no state to release.
     */
    public final void onUnbind() {
        Log.v("MessageListItem", "unbind: " + this);
    }

    /**
     * The local row is updated by _ID. Only when at least one row changed are the object and its
     * background switched to read. The remote call runs whatever the local result was.
     */
    public void markAsRead(EZMessage message) {
        if (message != null) {
            int ret = MessageBus.getDb().updateReadState(new long[]{message.get_ID()});
            Logger.debug("MessageListItem", "markAsReaded:rowid=" + ret);
            if (ret > 0) {
                message.setRead(1);
                setReadedMessage(message);
            }
            // The type test and the type-3 id come from the bound field, not the argument;
            // onItemClick passes the field, so both agree there. For type 3 the long id is cast to
            // int, keeping its low 32 bits.
            if (3 != this.message.getMsgType()) {
                MessageBus.getRemote().markRead(message.getMsgId());
            } else {
                MessageBus.getRemote().markRead(new int[]{(int) this.message.getMsgId()}, null);
            }
        }
    }

    /**
     * A null message returns early and leaves the previous content in place.
     */
    public void bind(EZMessage msg, boolean readed, EZMessage last) {
        if (null == msg) {
            return;
        }
        this.message = msg;
        GregorianCalendar date = DateUtils2.toCalendar(msg.getCt());
        GregorianCalendar lastDate = last != null ? DateUtils2.toCalendar(last.getCt()) : null;
        // The header is shown when there is no previous message or the days differ. Example:
        // previous at 23:50 yesterday and this one at 00:10 today gives a header. On the same day
        // the header is not touched, so it keeps what clear or an earlier binding left.
        if (null != last && DateUtils2.isSameDay(date, lastDate)) {

        } else {
            showDate(date);
        }
        if (date != null) {
            timeView.setText(DateUtils2.formatTime(date));
            timeView.setVisibility(VISIBLE);
        } else {
            timeView.setVisibility(GONE);
        }

        Logger.debug("MessageListItem", "bind:msg=" + msg);
        // An empty home name hides the view and also blanks its text, so recycled rows do not show
        // a stale name.
        if (!TextUtils.isEmpty(msg.getHomeName())) {
            homeNameView.setVisibility(VISIBLE);
            homeNameView.setText(msg.getHomeName());
        } else {
            homeNameView.setVisibility(GONE);
            homeNameView.setText("");
        }
        titleView.setText(msg.getTitle());
        contentView.setText(msg.getText());
        if (msg.hasReaded()) {
            setReadedMessage(msg);
        } else {
            setUnReadedMessage(msg);
        }
        bindDeviceIcon(msg.getDeviceId());
        // Only image captures with non-empty cap info show the image; video captures change
        // nothing here. The capture view is hidden only by clear.
        if (msg.isCaptureMsg()) {
            if (msg.isImgCapType() && !TextUtils.isEmpty(msg.getCapInfo())) {
                showCaptureImage(msg.getCapInfo());
            } else if (msg.isVideoCapType()) {

            }
        }
    }

    /**
     * The cast throws ClassCastException for a non-curtain device; getDeviceIcon calls it only for
     * the Curtain category.
     */
    public int getCurtainIcon(Device device) {
        int resId;
        CurtainDevice curtain = (CurtainDevice) device;
        resId = curtain.opened ? R.drawable.msg_curtain_open_icon : R.drawable.msg_curtain_close_icon;
        return resId;
    }

    /**
     * Home name, day and month texts are not reset here; bind sets the home name every time and
     * the date views when showDate runs.
     */
    public void clear() {
        titleView.setText("");
        contentView.setText("");

        yearView.setVisibility(INVISIBLE);
        dateLayout.setVisibility(GONE);
        timeView.setText("");
        timeView.setVisibility(GONE);
        deviceIcon.setImageResource(0);
        backgroundLayout.setBackgroundResource(0);
        captureImageView.setVisibility(GONE);
    }

    /**
     * Navigation happens first, then the read marking, and only for unread messages.
     */
    public void onItemClick() {
        DeviceJumpUtil.jumpToDevice(getContext(), message);
        if (!message.hasReaded()) {
            markAsRead(message);
        }
    }

    public int getMessageType() {
        return message.getMsgType();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        homeNameView = findViewById(R.id.msg_home_name);
        titleView = findViewById(R.id.item_msg_title);
        dayView = findViewById(R.id.item_day);
        monthView = findViewById(R.id.item_month);
        yearView = findViewById(R.id.item_year);
        timeView = findViewById(R.id.item_time);
        contentView = findViewById(R.id.item_msg_content);
        deviceIcon = findViewById(R.id.item_msg_device_icon);
        dateLayout = findViewById(R.id.item_date);
        backgroundLayout = findViewById(R.id.item_content_layout);
        captureImageView = findViewById(R.id.item_msg_capture_image);
    }

    /**
     * Removes the unread highlight; the message argument does not affect the result.
     */
    public void setReadedMessage(EZMessage msg) {
        backgroundLayout.setBackgroundResource(0);
    }

    public void setUnReadedMessage(EZMessage msg) {
        backgroundLayout.setBackgroundResource(R.drawable.calendar_bg_shape);
    }

    /**
     * Product ids 2802 and 2803 share one icon; any id not listed falls back to default_icon.
     */
    public int getLedLightIcon(Device device) {
        int resId;
        switch (device.productId) {
            case 2800:
                resId = R.drawable.msg_led_s1_icon;
                break;
            case 2801:
                resId = R.drawable.msg_led_b1_tf_icon;
                break;
            case 2802:
            case 2803:
                resId = R.drawable.msg_led_m1_icon;
                break;
            default:
                resId = R.drawable.default_icon;
                break;
        }
        return resId;
    }
}
