/*
 * A LinearLayout showing one found device's icon and name. The icon comes from a drawable resource
 * if one is set, otherwise from an image URL loaded by SmartImageView, otherwise from a default
 * drawable. Both setDevice overloads store their inputs and call reload, which redraws from the
 * stored fields; recycle clears the icon until the next reload.
 */
package com.cydalin.ehouse.ui.device.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.cydalin.spotmau.R;

public class DeviceFindView extends LinearLayout{
	private String iconUrl = "";
	/**
	 * -1 means no resource id; once the int overload sets one, it wins over any URL on every later
	 * reload, since nothing resets it.
	 */
	private int iconDrawale = -1;
	private String deviceName = "设备";
	private SmartImageView ivIcon ;
	private TextView tvDeviceName ;
	Context context ;
	private boolean isNew;
	public DeviceFindView(Context context) {
		super(context);
		this.context = context ;
		setViews();
	}	
	
	public void setDevice(String deviceName, String iconUrl, boolean isNew) {
		this.isNew = isNew;
		// A null name falls back to the default text.
		this.deviceName = deviceName == null ? "设备" : deviceName;
		// A null or empty URL keeps the previous one, so an earlier icon stays.
		this.iconUrl = TextUtils.isEmpty(iconUrl) ? this.iconUrl : iconUrl;
		reload();
	}
	
	public void setDevice(String deviceName, int iconDrawable, boolean isNew) {
		this.isNew = isNew;
		this.deviceName = deviceName == null ? "设备" : deviceName;
		iconDrawale = iconDrawable;
		reload();
	}
	
	public void reload(){
		if(iconDrawale!=-1)
			ivIcon.setImageResource(iconDrawale);
		else{
			if(!TextUtils.isEmpty(iconUrl)){
				// The default drawable is passed as the fallback resource for the URL load.
				ivIcon.setImageUrl(iconUrl,R.drawable.iv_add_dev_default);
			}else{
				ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.iv_add_dev_default));
			}
		}
		
		// The colour is only ever set to green, never reset, so a view once marked new keeps green
		// text.
		if(isNew){
			tvDeviceName.setTextColor(context.getResources().getColor(R.color.text_green_nomal));
		}
		tvDeviceName.setText(deviceName);
	}
	public void recycle(){
		ivIcon.setImageBitmap(null);
	}
	public void setViews() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_device_find, null);
		tvDeviceName = (TextView)view.findViewById(R.id.tvDeviceName);
		// From the constructor isNew is still false, so the colour is applied only later by
		// reload.
		if(isNew){
			tvDeviceName.setTextColor(context.getResources().getColor(R.color.text_green_nomal));
		}
		ivIcon = (SmartImageView)view.findViewById(R.id.ivIcon);
		addView(view);
	}
	
	
	@Override
	public String toString() {
		// Also logs the on-screen x and y from getX and getY.
		return "DeviceFindView [iconUrl=" + iconUrl + ", deviceName="
				+ deviceName + " position : "+  getX() + ":"+getY()+" ]";
	}

}
