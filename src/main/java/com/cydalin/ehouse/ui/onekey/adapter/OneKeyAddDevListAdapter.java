/*
 * Lists the devices that can still be added to the scene being edited. These are the devices from
 * the device list manager, minus those the cached scene already depends on, limited to a per-mode
 * set of product ids. The constructor fills both product-id sets before calling changeData, which
 * reads SceneManger's cached scene, filters through convertToDeviceItem and redraws. Each row
 * shows the device name and an icon that Universal Image Loader loads from the product's icon URI,
 * with a local drawable as fallback.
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
import com.cydalin.business.device.interfaces.IDeviceListManager;
import com.cydalin.business.product.Packet;
import com.cydalin.business.scene.bean.ControlScene;
import com.cydalin.business.scene.impl.SceneManger;
import com.cydalin.common.util.LogUtils;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.core.net.bean.ProductsInf;
import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.List;

public class OneKeyAddDevListAdapter extends BaseAdapter{

	private static final String TAG = "OneKeyAddDevListAdapter";
	protected List<Device> mDeviceList = new ArrayList<Device>();
	private IDeviceListManager mDevListMgr;
	protected List<Device> aDeviceList;
	private LayoutInflater mFactory;
    private Context mContext;
    /**
     * 1 filters by isRigthType; any other value filters by isSensorType.
     */
    private int devType = 1;
    
    /**
     * 需要显示的右边设备ProductId
     */
    private List<Integer> isRigthType = new ArrayList<Integer>();
    
    /**
     * 需要显示的所感设备ProductId
     */
    private List<Integer> isSensorType = new ArrayList<Integer>();
    
    public OneKeyAddDevListAdapter(Context context,int devType) {
        this.devType = devType;
        mDevListMgr = DeviceFactory.getDeviceListManager();
        // Fetched once here; convertToDeviceItem filters this same list reference on every
        // changeData call.
        aDeviceList = mDevListMgr.getDeviceList();
    	this.mContext = context;
        this.mFactory = LayoutInflater.from(context);
        isRigthType.add(2300);
        isRigthType.add(2104);
        isRigthType.add(2101);
        
        isSensorType.add(2100);
        isSensorType.add(2101);
        isSensorType.add(2102);
        isSensorType.add(2103);
        isSensorType.add(2200);
        isSensorType.add(2201);
        isSensorType.add(2104);
        // Must follow the filling of the two id sets, since filtering against empty sets would
        // yield no rows.
        changeData();
    }
    
    /**
     * Keeps a device when its id is not in ids and its productId is in the set for devType,
     * preserving the manager's order. Example: with devType 1, an unused device of product 2300 is
     * kept, while one of product 2100 is dropped because 2100 is only in isSensorType; products
     * 2101 and 2104 pass in either mode.
     */
    protected List<Device> convertToDeviceItem(List<String> ids) {
		List<Device> deviceList = new ArrayList<Device>();
		
			for (Device adev : aDeviceList) {
				if(devType == 1){
					if (!ids.contains(adev.id)) {
						if(isRigthType.contains(adev.productId) ){
							deviceList.add(adev);
						}
					}
				}else{
					if (!ids.contains(adev.id)) {
						if(isSensorType.contains(adev.productId)){
							deviceList.add(adev);
						}
					}
				}
			}


		return deviceList;
	}
    
    public class SceneDevInfo{
    	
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
	
	public void changeData() {

		List<String> ids = new ArrayList<String>();
		ControlScene cs = SceneManger.getInstance().getCacheScene();
		// With no cached scene, no device counts as used, so every device of an allowed product id
		// is listed.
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
			convertView = mFactory.inflate(R.layout.adapter_onekeyadddev_listitem, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.mLogo = (ImageView) convertView
					.findViewById(R.id.iv_onekeyadditem_devicon);
			viewHolder.mName = (TextView) convertView
					.findViewById(R.id.tv_onekeyadditem_devName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Device dev = (Device) getItem(position);
		// Each case passes its own fallback drawable; 2100 and unmatched ids pass -1, which
		// showDeviceIcon turns into app_icon.
		int pId = dev.productId;
		// A product id with no case gets the default icon and the device name, so a recycled row
		// does not keep the content of its previous item.
		switch (pId) {
		case 2104:
			showDeviceIcon(viewHolder.mLogo, pId, R.drawable.iv_doormag_listitem_open);
			viewHolder.mName.setText(dev.name);
			break;
		case 2000:
			showDeviceIcon(viewHolder.mLogo, pId, R.drawable.iv_lock_icon);
			viewHolder.mName.setText(dev.name);
			break;
		case 2101:
			showDeviceIcon(viewHolder.mLogo, pId, R.drawable.list_icon_infrad);
			viewHolder.mName.setText(dev.name);
			break;
		case 2201:
			showDeviceIcon(viewHolder.mLogo, pId, R.drawable.iv_lightsensor_icon);
			viewHolder.mName.setText(dev.name);
			break;
		case 2200:
			showDeviceIcon(viewHolder.mLogo, pId, R.drawable.list_icon_tem);
			viewHolder.mName.setText(dev.name);
			break;
		case 2100:
			showDeviceIcon(viewHolder.mLogo, pId, -1);
			viewHolder.mName.setText(dev.name);
			break;
		case 2102:
			showDeviceIcon(viewHolder.mLogo, pId, R.drawable.icon_water);
			viewHolder.mName.setText(dev.name);
			break;
		case 2300:
			showDeviceIcon(viewHolder.mLogo, pId, R.drawable.list_icon_switch);
			viewHolder.mName.setText(dev.name);
			break;
		default:
			showDeviceIcon(viewHolder.mLogo, pId, -1);
			viewHolder.mName.setText(dev.name);
			break;
		}

		return convertView;
	}
	/**
	 * A defaultIcon of -1 maps to app_icon. The chosen drawable is shown while loading, when the
	 * URI is null or empty, and when loading fails, and loaded images are cached in memory and on
	 * disk.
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
	 * Returns the icon URI of the product known to Packet, or null when Packet has no such
	 * product.
	 */
	public static String getIconUri(int productId) {
		String uri = null;
		ProductsInf info = Packet.getInstance().getProduct(productId);
		if(info != null){
			uri = info.getIcon();
		}
		return uri;
	}
	
	private class ViewHolder {
		public ImageView mLogo;
		public TextView mName;
	}
}
