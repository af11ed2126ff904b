/*
 * Renders one zone card in a zone list. bind reads the zone's devices and fills a camera snapshot
 * and name, device totals, a presence-sensor text and temperature and humidity readings. Tapping
 * the card opens ZoneActivity, and the settings icon opens a bottom popup whose entries depend on
 * owner status and whether the zone is fixed. The snapshot area's height is three quarters of a
 * width measured once after layout and shared by all cards in a static field. Pinning a zone to
 * top is saved per user and reported through OnTopRegionChangedListener.
 */
package com.cydalin.ui.zone.bean;

import com.cydalin.spotmau.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.device.ipc.ConnectMode;
import com.cydalin.business.device.sensor.bean.DetectStatusResPayload;
import com.cydalin.business.device.sensor.bean.InfraredSensor;
import com.cydalin.business.device.sensor.bean.SensorStatus;
import com.cydalin.business.device.sensor.bean.TemperHumidityDevice;
import com.cydalin.business.family.manager.FamilyManager;
import com.cydalin.business.settings.SettingsProvider;
import com.cydalin.business.user.UserManager;
import com.cydalin.business.zone.manager.ZoneManager;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.core.hal.Zone;
import com.cydalin.core.hal.helper.ZoneDeviceHelper;
import com.cydalin.ui.BaseSpotmauActivity;
import com.cydalin.ui.device.adapter.DeviceAdapterUtil;
import com.cydalin.ui.device.bean.DeviceItem;
import com.cydalin.ui.usr.utils.BottomListPopup;
import com.cydalin.ui.zone.activiy.ModifyZoneNameDialog;
import com.cydalin.ui.zone.activiy.ZoneActivity;
import com.cydalin.ui.zone.activiy.ZoneDetailActivity;

import java.util.List;

public class ZoneListItem extends RecyclerView.ViewHolder implements View.OnClickListener{
	private static final String TAG = "ZoneListItem";

	/**
	 * Zone currently bound; null before bind and after unbind, in which case a card tap opens
	 * ZoneActivity without a zone extra.
	 */
	Zone 	mLocation;
	Context	mContext;

    private TextView mLocationNameView;
    private TextView mDevCountView;
    private TextView mIpcNameView;
    private ImageView mIpcImageView;
    private ImageView mSettingView;
    RelativeLayout mIpcLayout;

    private TextView mDevOnlineView;
    private TextView mDevOfflineView;
    private TextView mDevLowBatView;
    private TextView mSensorView;
    private TextView mTemView;
    private TextView mHumView;
    private ImageView mIpcImgView;
    /**
     * Receives pin-to-top events from this card's popup; null means pinning is saved but nobody is
     * told.
     */
    OnTopRegionChangedListener mTopRegionlistener;

	DeviceEditPopwindow  mDeviceEditPopwindow =null;
    /**
     * Created on the first rename and reused for later renames from this card.
     */
    ModifyZoneNameDialog mModifyZoneNameDialog;
	/**
	 * Snapshot-area width in pixels shared by all cards; 0 until some card finishes layout, and
	 * initIpcImgParam ignores 0.
	 */
	static int sItemWidth = 0;
	public ZoneListItem(Context context, final View itemView) {
		super(itemView);
		mContext = context;
        mLocationNameView = (TextView) itemView.findViewById(R.id.region_name_view);
        mDevCountView = (TextView) itemView.findViewById(R.id.device_count);
        mIpcImageView = (ImageView) itemView.findViewById(R.id.ipc_iv);
        mSettingView = (ImageView) itemView.findViewById(R.id.setting_iv);
        // The popup is created once per card, but init runs on every open so its entries match the
        // current owner status and zone.
        mSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDeviceEditPopwindow == null) {
                    mDeviceEditPopwindow = new DeviceEditPopwindow(ZoneListItem.this, (Activity) mContext);
                }
				mDeviceEditPopwindow.init();
                mDeviceEditPopwindow.showAtBottom(itemView);
            }
        });

        mIpcNameView = (TextView) itemView.findViewById(R.id.ipc_name);
        mIpcLayout = (RelativeLayout)itemView.findViewById(R.id.ipc_img_layout);
        mDevOnlineView = (TextView) itemView.findViewById(R.id.category_num1);
        mDevOfflineView = (TextView) itemView.findViewById(R.id.category_num2);
        mDevLowBatView = (TextView) itemView.findViewById(R.id.category_num3);
        mSensorView = (TextView) itemView.findViewById(R.id.sensor_state);
        mTemView = (TextView) itemView.findViewById(R.id.temperature_value);
        mHumView = (TextView) itemView.findViewById(R.id.humidity_value);

		itemView.setOnClickListener(this);
        initItemSize();
	}

	public void setOnTopIPCChangedListener(OnTopRegionChangedListener listener) {
		mTopRegionlistener = listener;
	}

	public void bind(Zone location) {
        // On the very first card sItemWidth is still 0, so nothing is sized here and the layout
        // listener sizes it later.
        initIpcImgParam(sItemWidth);
		mLocation = location;
		mLocationNameView.setText(location.name);
        // Each step below queries the device lists for mLocation again, so mLocation must be set
        // before them.
        bindIpcInfo();
        //在线设备数
        bindDevDetail();
        //人体传感器状态
        bindSensorView();
        //温湿度计
        bindTempHumData();
    }

    private void bindIpcInfo() {
        ConnectMode ipcDev = getIpcDev();
        // Without a camera in the zone the placeholder drawable shows and the name is hidden;
        // otherwise the first ConnectMode device supplies name and snapshot.
        if (ipcDev == null) {
            updateIpcImg(null, R.drawable.ic_region_info_bg);
            mIpcNameView.setVisibility(View.GONE);
        } else {
            mIpcNameView.setVisibility(View.VISIBLE);
            mIpcNameView.setText(DeviceAdapterUtil.getDeviceName(ipcDev));
            // With a camera, a raw resource id is the fallback image instead of the placeholder
            // used when no camera exists.
            updateIpcImg(ipcDev, 2130838785);
        }
    }

    private void bindDevDetail() {
        // Entries are total, offline and low-battery counts, in that order.
        int[] devOnlineInfo = getDeviceOnlineInfo();
        SpannableStringBuilder style=new SpannableStringBuilder("共"+devOnlineInfo[0]+"个设备");
        int devCount = String.valueOf(devOnlineInfo[0]).length();
        int color = (ResourceUtils.getColor(R.color.textPrimaryColor));
        // The span colours only the digits: for 12 devices the text has one leading character at
        // index 0 and digits at indices 1 and 2, so the span covers 1 up to 3.
        style.setSpan(new ForegroundColorSpan(color),1,1+devCount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置指定位置的文字颜色
        mDevCountView.setText(style);
        // Online is total minus offline: 5 devices with 2 disconnected shows 3.
        mDevOnlineView.setText(String.valueOf(devOnlineInfo[0] - devOnlineInfo[1]));
        mDevOfflineView.setText(String.valueOf(devOnlineInfo[1]));
        mDevLowBatView.setText(String.valueOf(devOnlineInfo[2]));
    }

    private void bindSensorView() {
        String sensorStr = getSensorStr();
        mSensorView.setText(sensorStr);
    }

    private void bindTempHumData() {
        SensorStatus sensorStatus = getTempData();
        // A zone without that sensor, an empty status or an unparsed status shows "--" in both
        // fields.
        if (sensorStatus == null) {
            mTemView.setText("--");
            mHumView.setText("--");
        } else {
            mTemView.setText(sensorStatus.temper+"°");
            mHumView.setText(sensorStatus.humid+"%");
        }
    }

    /**
     * Only the name, count and camera name are cleared; the other views keep their values until
     * the next bind overwrites them.
     */
    public void unbind() {
        mLocation = null;
        mLocationNameView.setText("");
        mDevCountView.setText("");
		mIpcNameView.setText("");
        mIpcNameView.setVisibility(View.GONE);
    }

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(mContext, ZoneActivity.class);
        if (mLocation != null) {
            intent.putExtra("key_location_info", mLocation.zoneId);
        }
		mContext.startActivity(intent);
	}

	/**
	 * 更新IPC设备图片
	 * @param ipc
	 */
    public void updateIpcImg(ConnectMode ipc,int defaultImg) {
        String path = null;
        if (ipc != null) {
            path = ipc.getSnapshotPath();
        }
        // With a snapshot path the file loads through Universal Image Loader with memory and disk
        // caching, falling back to the default image on failure; without one the default drawable
        // itself loads with caching off.
        if (!TextUtils.isEmpty(path)) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .showImageForEmptyUri(defaultImg)
                    .showImageOnFail(defaultImg)
                    .build();
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(path), mIpcImageView, options);
        } else {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .cacheOnDisk(false)
                    .considerExifParams(true)
                    .showImageOnLoading(defaultImg)
                    .showImageForEmptyUri(defaultImg)
                    .showImageOnFail(defaultImg)
                    .build();
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(defaultImg)), mIpcImageView, options);
        }
    }

    private ConnectMode getIpcDev() {
        // The camera lookup uses DeviceCenter's list by zone id, while the sensor and count
        // lookups go through ZoneDeviceHelper; the first ConnectMode device wins.
        List<Device> dataList = DeviceCenter.getInstance().getZoneDevices(mLocation.zoneId);
        if (dataList != null && !dataList.isEmpty()) {
            for (Device dev : dataList) {
                if ((dev!=null) && (dev instanceof ConnectMode)) {
                    return (ConnectMode)dev;
                }
            }
        }
        return null;
    }

    private InfraredSensor getBodySensor() {
        Device device = getDevice(CategoryType.SensorInfrared.id, mLocation);
        // Null when the first device of that category is not an InfraredSensor.
        return device instanceof InfraredSensor ? (InfraredSensor)device : null;
    }

    private TemperHumidityDevice getTempHumDev() {
        Device device = getDevice(CategoryType.SensorTemperHumidity.id, mLocation);
        return device instanceof TemperHumidityDevice ? (TemperHumidityDevice)device : null;
    }

    /**
     * Returns the first non-null device whose category id matches, or null for a missing or empty
     * list.
     */
    private Device getDevice(int categoryId, Zone zone) {
        List<Device> dataList = ZoneDeviceHelper.getDevices(zone);
        if (dataList != null && !dataList.isEmpty()) {
            for (Device dev : dataList) {
                if ((dev!=null) && (dev.category.id == categoryId)) {
                    return dev;
                }
            }
        }
        return null;
    }


    /**
     * A zone with no infrared sensor gives "--"; otherwise one of two strings, chosen by whether
     * presence is detected.
     */
    private String getSensorStr() {
        InfraredSensor bodyDev = getBodySensor();
        if (bodyDev != null) {
            if (hasSomebody(bodyDev)) {
                return ResourceUtils.getString(R.string.setting_zone_sensor_state2);
            } else {
                return ResourceUtils.getString(R.string.setting_zone_sensor_state1);
            }
        }
        return "--";
    }

    private SensorStatus getTempData() {
        SensorStatus sensorStatus = null;
        TemperHumidityDevice dev = getTempHumDev();
        if (dev != null) {
            String statusStr = dev.getRealTimeStatus();
            if (!TextUtils.isEmpty(statusStr)) {
                // The cast relies on this device returning a SensorStatus from its status string.
                sensorStatus = (SensorStatus) dev.transformRealTimeStatus(statusStr);
            }
        }
        return sensorStatus;
    }

    private int[] getDeviceOnlineInfo() {
        List<Device> devicesOfZone = ZoneDeviceHelper.getDevices(mLocation);
        // The total counts every list entry, while offline and low-battery counts include only
        // non-null devices.
        int total = devicesOfZone.size();
        int offline= 0;
        int lowBattery =0;
        if (devicesOfZone != null && !devicesOfZone.isEmpty()) {
            for (Device dev : devicesOfZone) {
                if (dev != null) {
                    boolean isDisconnected = isDevDisconnected(dev);
                    if (isDisconnected) {
                        offline++;
                    }
                    boolean isLowBattery = DeviceItem.isLowBattery(dev);
                    if (isLowBattery) {
                        lowBattery++;
                    }
                }
            }
        }
        return new int[]{total, offline, lowBattery};
    }

    private boolean isDevDisconnected(Device device) {
        // Only an explicit Disconnected state on the Remote adapter counts as offline; any other
        // state counts as connected.
        return device != null && DeviceConnectState.Disconnected.equals(device.getDeviceConnectState(AdapterType.Remote));
    }

    private boolean hasSomebody(InfraredSensor device) {
        if (device != null) {
            String statusStr = device.getRealTimeStatus();
            if (!TextUtils.isEmpty(statusStr)) {
                // Presence means the parsed payload's value equals 1; any other value, a null
                // payload or an empty status means nobody.
                DetectStatusResPayload status = (DetectStatusResPayload)device.transformRealTimeStatus(statusStr);
                if (status != null) {
                    return status !=null && status.value == 1;
                }
            }
        }
        return false;
    }

    private void initItemSize() {
        // The listener removes itself on its first call, so each card measures once; a width of 0
        // at that point leaves sItemWidth unchanged.
        mIpcLayout.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        mIpcLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int width = mIpcLayout.getMeasuredWidth();
                        if (width > 0) {
                            sItemWidth = width;
                            initIpcImgParam(sItemWidth);
                        }
                    }
                });
    }

    final void initIpcImgParam(int width) {
        if (width <= 0) {
            return;
        }
        // Height is three quarters of the width: a 400 px width gives 300 px.
        int itemHeight = (int) (width * 3/4.0);

        // The casts require the container to sit in a LinearLayout and the image in a
        // RelativeLayout; both get the same height.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mIpcLayout.getLayoutParams();
        layoutParams.height = itemHeight;
        mIpcLayout.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams ivParams = (RelativeLayout.LayoutParams) mIpcImageView.getLayoutParams();
        ivParams.height = itemHeight;
        mIpcImageView.setLayoutParams(ivParams);

    }

    /**
     * The constructor sets no entries; init must run before each show to fill them.
     */
    public static class DeviceEditPopwindow extends BottomListPopup {
        final ZoneListItem listItem;
        public DeviceEditPopwindow(ZoneListItem listItem, Activity context){
            super(context);
            this.listItem = listItem;
        }
        private void initDataForHeader() {
            setData(mActivity.getResources().getStringArray(R.array.zone_head_edit_item_array));
            setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dismiss();
                    // Positions follow the header string array: manage, rename, then pin to top.
                    if (position == 0) {
                        toManage();
                    } else if (position == 1) {
                        toEditName();
                    } else if (position == 2) {
                        toSetTop();
                    }
                }
            });
        }

        private void initDataForMember() {
            setData(mActivity.getResources().getStringArray(R.array.zone_member_edit_item_array));
            setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dismiss();
                    // The member menu has a single action, pinning the zone to top.
                    if (position == 0) {
                        toSetTop();
                    }
                }
            });
        }

        public void init(){
            // The full menu appears only for the owner on a non-fixed zone; a fixed zone or a
            // non-owner gets the pin-only menu.
            if (FamilyManager.isOwner()) {
                if (!ZoneManager.getInstance().isFixedZone(listItem.mLocation)) {
                    initDataForHeader();
                } else {
                    initDataForMember();
                }
            } else {
                initDataForMember();
            }
        }

        final void toManage() {
            Intent intent =  new Intent(listItem.mContext, ZoneDetailActivity.class);
            // The extra key here is "zone_id", unlike the "key_location_info" key a card tap uses.
            intent.putExtra("zone_id", listItem.mLocation.zoneId);
            listItem.mContext.startActivity(intent);
        }

        final void toEditName() {
            // The dialog is held by the card, not the popup, and is pointed at the current zone
            // before each show.
            if (listItem.mModifyZoneNameDialog == null) {
                listItem.mModifyZoneNameDialog = new ModifyZoneNameDialog((BaseSpotmauActivity) listItem.mContext);
            }
            listItem.mModifyZoneNameDialog.setZone(listItem.mLocation);
            listItem.mModifyZoneNameDialog.show();
        }

        final void toSetTop() {
            // Pins only when a zone is bound and the user id is non-negative; the setting is saved
            // per user before the listener hears of it.
            if (listItem.mLocation != null) {
                int userId = UserManager.getInstance().getUserId();
                if (userId >= 0) {
                    SettingsProvider.getInstance().setTopZone(userId, listItem.mLocation.zoneId);
                    if (listItem.mTopRegionlistener != null) {
                        listItem.mTopRegionlistener.onTopIPCChanged(listItem.mLocation);
                    }
                }
            }
        }
    }

    /**
     * Callback for a card's pin-to-top action; receives the pinned zone.
     */
    public interface OnTopRegionChangedListener {
        void onTopIPCChanged(Zone location);
    }

}
