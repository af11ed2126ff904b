/*
 * Shows Wi-Fi network names for a picker and accepts a mix of scan results and saved
 * configurations in one list. Each row shows the SSID; saved configurations have their surrounding
 * quotes removed first, while scan results are shown as they are.
 */
package com.cydalin.ehouse.ui.settings.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydalin.common.util.StringUtils;
import com.cydalin.spotmau.R;

import java.util.List;

/**
 * 切换WiFi ListView的Adapter
 */
public class SelectWiFiListAdapter extends BaseAdapter {

	private List<Object> mSsidList;
	private Context mContext;
	
	public SelectWiFiListAdapter(Context context,List<Object> mList) {
		mContext = context;
		mSsidList = mList;
	}
	
	/**
	 * Keeps the given list itself rather than a copy, then redraws.
	 */
	public void setData(List<Object> mList) {
		mSsidList = mList;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mSsidList!=null&&mSsidList.size()>0?mSsidList.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for positions past the end and for null entries.
		return mSsidList!=null&&mSsidList.size()>0&&position<mSsidList.size()&&mSsidList.get(position)!=null?mSsidList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (mSsidList!=null&&mSsidList.size() > 0) {
			Object obj = mSsidList.get(position);
			if (obj != null) {
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.adapter_selectwifi_listitem, null);
					holder.mSsid = (TextView) convertView.findViewById(R.id.tv_selectwifi_ssid);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				
				if (obj instanceof ScanResult) {
					holder.mSsid.setText(((ScanResult)obj).SSID);
				}
				if (obj instanceof WifiConfiguration) {
					// 去掉SSID两侧的引号
					String ssid = ((WifiConfiguration)obj).SSID;
					// The length check keeps a lone quote character, which both starts and ends
					// with a quote, from being stripped. For example, "Home" in quotes loses its
					// last character, giving a leading quote plus Home, and replaceFirst then
					// drops the leading quote, leaving Home.
					if (!StringUtils.stringEmpty(ssid) && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
						ssid = ssid.substring(0, ssid.length()-1).replaceFirst("\"", "");
					}
					holder.mSsid.setText(ssid);
				}
				
			}
		}
		
		return convertView;
	}

	public class ViewHolder {
		public TextView mSsid;
	}
}
