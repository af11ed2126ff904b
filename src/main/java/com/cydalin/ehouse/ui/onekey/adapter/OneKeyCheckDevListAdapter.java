/*
 * Lists the devices a scene depends on, limited to the three product ids in isRigthType, and shows
 * for each what the scene's instructions will do to it. changeData stores the scene, maps its
 * depended device ids to devices from the device list manager through convertToDeviceItem, and
 * redraws. Until changeData is first called the list is null and the adapter shows no rows. For
 * each device, getView reads the stored scene's instructions and turns their action into a status
 * line via the show* helpers; for product 2300 it also reads the payload channels.
 */
package com.cydalin.ehouse.ui.onekey.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cydalin.business.device.DeviceFactory;
import com.cydalin.business.device.cbox.bean.Instruction;
import com.cydalin.business.device.interfaces.IDeviceListManager;
import com.cydalin.business.device.switcher.SwitchOnReqPayload;
import com.cydalin.business.product.Packet;
import com.cydalin.business.scene.bean.ControlScene;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.coap.extend.CoapPath;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.core.net.bean.ProductsInf;
import com.cydalin.ehouse.ui.device.adapter.DeviceItemHandler;
import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OneKeyCheckDevListAdapter extends BaseAdapter{

	private static final String TAG = "OneKeyCheckDevListAdapter";
	protected List<Device> mDeviceList;
	private IDeviceListManager mDevListMgr;
	protected List<Device> aDeviceList;
	private LayoutInflater mFactory;
	private Context mContext;
	private ControlScene cs = null;
	
	/**
	 * 需要显示的右边设备ProductId
	 */
	private List<Integer> isRigthType = new ArrayList<Integer>();
 
	/**
	 * Leaves mDeviceList null; the scene passed here is kept only until changeData replaces it.
	 */
	public OneKeyCheckDevListAdapter(Context context, ControlScene cs) {
		this.cs = cs;
		mDevListMgr = DeviceFactory.getDeviceListManager();
		aDeviceList = mDevListMgr.getDeviceList();
    	this.mContext = context;
        this.mFactory = LayoutInflater.from(context);
        isRigthType.add(2300);
        isRigthType.add(2104);
        isRigthType.add(2101);

	}
	
	/**
	 * Walks ids in order and, for each id, the whole device list, so rows follow the scene's order
	 * and an id listed twice yields two rows. Ids with no matching device, or with a product id
	 * outside isRigthType, are dropped.
	 */
	protected List<Device> convertToDeviceItem(List<String> ids) {
		List<Device> deviceList = new ArrayList<Device>();
		for(String id: ids){
			for (Device adev : aDeviceList) {
				if(adev.id.equals(id)){
					if(isRigthType.contains(adev.productId) ){
						deviceList.add(adev);
					}
				}
			}
		}
		return deviceList;
	}
	
	@Override
	public int getCount() {
		return mDeviceList != null ? mDeviceList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDeviceList != null ? mDeviceList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void changeData(ControlScene cs) {
		this.cs = cs;
		List<String> ids = new ArrayList<String>();
		// A null scene gives no rows, so getView, which reads cs, only runs while cs is non-null.
		if(cs != null){
			ids = cs.getDependedDevices();
		}
		LogUtils.d(TAG, "changeData...");
		mDeviceList = convertToDeviceItem(ids);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			
			
			convertView = mFactory.inflate(R.layout.adapter_onekeydev_listitem, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.mLogo = (ImageView) convertView
					.findViewById(R.id.iv_onekeyitem_devicon);
			viewHolder.mName = (TextView) convertView
					.findViewById(R.id.tv_onekeyitem_devName);
			viewHolder.cName = (TextView) convertView
					.findViewById(R.id.tv_onekeyitem_devstatus);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Device dev = (Device) getItem(position);
		int pId = dev.productId;
		List<Instruction> instructions = cs.getInstructionsBy(dev.id);
			
		switch (pId) {
		case 2200:
			showDeviceIcon(viewHolder.mLogo, pId, DeviceItemHandler.getDefaultDevIcon(pId));
			viewHolder.mName.setText(dev.name);
			break;
		case 2201:
			showDeviceIcon(viewHolder.mLogo, pId, DeviceItemHandler.getDefaultDevIcon(pId));
			viewHolder.mName.setText(dev.name);
			break;
		case 2000:
			showDeviceIcon(viewHolder.mLogo, pId, DeviceItemHandler.getDefaultDevIcon(pId));
			viewHolder.mName.setText(dev.name);
			break;
		case 2104:			
			// Only the first instruction is read, because the inner break leaves the loop after
			// one pass; with no instructions, nothing in this case runs.
			for(Instruction is: instructions){
				showDeviceIcon(viewHolder.mLogo, pId, DeviceItemHandler.getDefaultDevIcon(pId));
				viewHolder.mName.setText(dev.name);
				showDoorMagneticStatus(viewHolder, is.action);
				break;
			}
			break;
		case 2100:
			showDeviceIcon(viewHolder.mLogo, pId, DeviceItemHandler.getDefaultDevIcon(pId));
			viewHolder.mName.setText(dev.name);
			break;
		case 2102:
			showDeviceIcon(viewHolder.mLogo, pId, DeviceItemHandler.getDefaultDevIcon(pId));
			viewHolder.mName.setText(dev.name);
			break;
		case 2101:
			showDeviceIcon(viewHolder.mLogo, pId, DeviceItemHandler.getDefaultDevIcon(pId));
			viewHolder.mName.setText(dev.name);
			for(Instruction is: instructions){
				showDetectStatus(viewHolder, is.action);
				break;
			}
			break;
		case 2300:
			// Each entry pairs a channel with "1" when the instruction's action is the switch-on
			// path with a leading slash, and with "2" for any other action. This covers every
			// channel of every instruction.
			List<String[]> strlist = new ArrayList<String[]>();
			for(Instruction is: instructions){
				String str[] =  ((SwitchOnReqPayload) new SwitchOnReqPayload(null).fromJson(is.payload)).channels;
				for (String channels : str) {
					String devStatus[] = new String[2];
					if(is.action.equals("/"+CoapPath.REQ_CTRL_SWITCHON.getPath())){
						devStatus[0] = channels;
						devStatus[1] = "1";
						strlist.add(devStatus);
					} else {
						devStatus[0] = channels;
						devStatus[1] = "2";
						strlist.add(devStatus);
					}
				}
			}
			
			showDeviceIcon(viewHolder.mLogo, pId, DeviceItemHandler.getDefaultDevIcon(pId));
			// The name must be reset to the bare device name before showSwitchStatus, which reads
			// it back and appends the channel count; without this reset a recycled row would gain
			// a second suffix.
			viewHolder.mName.setText(dev.name);
			
			showSwitchStatus(viewHolder,strlist);
			break;
		default:
			break;
		}
		return convertView;
	}
	/**
	 * Sorts the pairs by channel string in descending order. When there is at least one pair, it
	 * sets the on/off summary in green and appends the pair count to the name. Example: channels 1
	 * and 2, both switched on, give pairs [2,1],[1,1], status 开 / 开 and name Name(2位). With an
	 * empty list the row is left as it is.
	 */
	public void showSwitchStatus(ViewHolder viewHolder , List<String[]> list){
		
		for (int i = 0; i < 1; i++) {		
			Collections.sort(list, new Comparator<String[]>() {

				@Override
				public int compare(String[] lhs, String[] rhs) {
					return rhs[0].compareTo(lhs[0]);
				}

			});
		}
		String s = viewHolder.mName.getText() != null? viewHolder.mName.getText().toString():"";
		if(list.size() != 0){
			String switcherStatus =getSwitcherStatus(list);
			viewHolder.cName.setText(switcherStatus);
			viewHolder.cName.setTextColor(ResourceUtils.getResourcesColor(R.color.text_green_nomal));
			viewHolder.mName.setText(s+"("+list.size()+"位)");
		}
		
	}
	
	/**
	 * An action equal to /ctrl/set_def shows the arming string; every other action shows the
	 * disarming string, both in green.
	 */
	public void showDoorMagneticStatus(ViewHolder viewHolder , String action){
		int status = 1;
		if(action.equals("/ctrl/set_def")){
			status = 2;
		}
		viewHolder.cName.setText(status == 2 ? R.string.device_list_arming : R.string.device_list_disarming);
		viewHolder.cName.setTextColor(ResourceUtils.getResourcesColor(R.color.text_green_nomal));
	}
	/**
	 * Applies the same action-to-string mapping as showDoorMagneticStatus; getView uses it for
	 * product 2101.
	 */
	public void showDetectStatus(ViewHolder viewHolder , String action){
    	int status = 1;
    	if(action.equals("/ctrl/set_def")){
    		status = 2;
    	}
    	viewHolder.cName.setText(status == 2 ? R.string.device_list_arming : R.string.device_list_disarming);
    	viewHolder.cName.setTextColor(ResourceUtils.getResourcesColor(R.color.text_green_nomal));
	}

	/**
	 * Joins 开 for status "1" and 关 for any other status, with " / " between entries and no
	 * trailing separator; an empty list gives "".
	 */
	private String getSwitcherStatus(List<String[]> list) {
		StringBuilder sb = new StringBuilder("");

		for (int i = 0; i <list.size(); i++) {
			sb.append(list.get(i)[1].equals("1") ? "开" : "关");
			if (i != list.size() - 1) {
				sb.append(" / ");
			}
		}

		return sb.toString();
	}
	
	/**
	 * A defaultIcon of -1 falls back to app_icon. The fallback covers loading, a null or empty URI
	 * and load failure, with memory and disk caching on.
	 */
	private void showDeviceIcon(ImageView imageView, int productId, int defaultIcon) {
		if(imageView != null){
			String url = getIconUri(productId);
			defaultIcon = defaultIcon == -1 ? R.drawable.app_icon : defaultIcon;
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(defaultIcon)
			.showImageForEmptyUri(defaultIcon)
			.showImageOnFail(defaultIcon)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.build();
			ImageLoader.getInstance().displayImage(url, imageView, options);
		}
	}
	
	/**
	 * Null when Packet has no product for the id.
	 */
	public static String getIconUri(int productId) {
		String uri = null;
		ProductsInf info = Packet.getInstance().getProduct(productId);
		if(info != null){
			uri = info.getIcon();
		}
		return uri;
	}
	
	public class SceneDevInfo{
		
	}
	
	private class ViewHolder {
		public ImageView mLogo;
		public TextView mName;
		public TextView cName;
	}
}
