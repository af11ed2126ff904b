/*
 * A RelativeLayout row that shows one family device log entry. onFinishInflate finds the icon and
 * three text views, bind fills them from a FamilyDevLog, and clearContent blanks the text. bind
 * picks an error or ok icon and message colour from the log level, formats the creation time, and
 * looks up a device name through DeviceCenter when the log has none. openLog starts
 * DeviceLogActivity from the view's own context. bind sets a text view only when its new text is
 * non-empty, so a reused row needs clearContent first or it keeps the old text.
 */
package com.cydalin.ehouse.ui.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.family.bean.FamilyDevLog;
import com.cydalin.business.product.ProductHelper;
import com.cydalin.business.product.bean.ProductType;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.TimeFormatter;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.device.activity.DeviceLogActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ActionListItem extends RelativeLayout {
	private TextView timeView;
	private TextView messageView;
	private TextView deviceNameView;
	private ImageView statusIcon;

	public ActionListItem(Context context) {
		super(context);
	}

	public ActionListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * An empty or unparseable time gives -1, which formats as an empty string.
	 */
	private String formatTime(String time) {
		long timestamp = parseTime(time);
		if (timestamp == -1) {
			return "";
		}
		// The pattern has month and day but no year. A new formatter is built on each call, using
		// the default locale and time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd HH:mm:ss");
		return dateFormat.format(new Date(timestamp));
	}

	/**
	 * TimeFormatter does the parsing. Any exception is caught and logged and leaves -1, including
	 * the NullPointerException from calling getTime on a null date.
	 */
	private long parseTime(String time) {
		long timestamp = -1;

		if (!TextUtils.isEmpty(time)) {
			try {
				Date date = TimeFormatter.parse(time);
				timestamp = date.getTime();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return timestamp;
	}

	// Falls back to the device's own name, or its product name, when the log carries none
	private String getDeviceName(FamilyDevLog item){
		String name = item.name;
		String devID = item.device_id;
		if(TextUtils.isEmpty(name) && !TextUtils.isEmpty(devID)){
			Device device = DeviceCenter.getInstance().getDevice(devID);
			// Only a device known to DeviceCenter can supply a name. Otherwise the log's own empty
			// name is returned.
			if(device != null){
				if(TextUtils.isEmpty(device.name)){
					name = ProductHelper.getName(ProductType.valueOf(device.productId));
				} else {
					name = device.name;
				}
			}
		}
		return name;
	}

	/**
	 * Only the text is cleared, because bind always resets the icon and the message colour.
	 */
	public void clearContent() {
		timeView.setText("");
		messageView.setText("");
		deviceNameView.setText("");
	}

	public void bind(FamilyDevLog item) {
		// Level 3 and above counts as an error. For example, level 3 gives log_icon_err and level
		// 2 gives log_icon_ok.
		if (item.level >= 3) {
			statusIcon.setImageResource(R.drawable.log_icon_err);
			messageView.setTextColor(ResourceUtils.getColor(R.color.log_message));
		} else {
			statusIcon.setImageResource(R.drawable.log_icon_ok);
			messageView.setTextColor(ResourceUtils.getColor(R.color.log_message_ok));
		}

		String timeText = formatTime(item.ctime);
		// Empty values are skipped, so whatever the view already showed stays in place.
		if(!TextUtils.isEmpty(timeText)){
			timeView.setText(timeText);
		}
		String devName = getDeviceName(item);
		if(!TextUtils.isEmpty(devName)){
			deviceNameView.setText(devName);
		}
		String messageText = item.getMessage();
		if(!TextUtils.isEmpty(messageText)){
			messageView.setText(messageText);
		}
	}

	public void openLog(){
		// The intent carries no extras, so the log activity is not told which entry was tapped.
		Intent intent = new Intent(getContext(), DeviceLogActivity.class);
		getContext().startActivity(intent);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		statusIcon = (ImageView) findViewById(R.id.item_status);
		timeView = (TextView) findViewById(R.id.log_time);
		messageView = (TextView) findViewById(R.id.log_message);
		deviceNameView = (TextView) findViewById(2131361829);
	}
}
