/*
 * Shows one central controller, found through the deviceId extra, and lets the user diagnose it,
 * reboot it, see its firmware version and open rename or log screens from a popup. A reboot runs
 * through rebootStatus: once the device answers STATUS_OK, the state becomes booting, other
 * non-IPC devices are marked remotely disconnected and timeout message 1 is queued 35 s ahead. A
 * Connected event for this controller from DeviceCenter ends the wait as success; otherwise
 * message 1 checks the connection state itself. onStop drops the timeout and onStart re-arms it at
 * the saved deadline.
 */
package com.cydalin.ehouse.ui.device.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.base.BaseActivity;
import com.cydalin.base.BaseController;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.center.device.IMonitor;
import com.cydalin.business.center.device.Monitorable;
import com.cydalin.business.device.DeviceFactory;
import com.cydalin.business.device.interfaces.Querying;
import com.cydalin.business.product.Packet;
import com.cydalin.business.settings.bean.CBox;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.ProgressUtil;
import com.cydalin.common.util.StringUtils;
import com.cydalin.common.view.CustomTitlebar;
import com.cydalin.constant.StatusCode;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.core.net.bean.GetDevBaseInfoRes;
import com.cydalin.ehouse.constants.Constants;
import com.cydalin.ehouse.ui.settings.adapter.ShowPopupWindowUtil;
import com.cydalin.spotmau.R;

import java.util.List;

/**
 * 功能描述:中控设备详情 
 */
public class CBoxActivity extends BaseActivity implements IMonitor.OnConnectionChangeListener {

    private static final String TAG = "CBoxActivity";

    private CustomTitlebar mTitlebar;// titlebar

    /**
     * Null when there is no intent, no deviceId extra, no match or a non-CBox device; the buttons
     * then do nothing and the popup screens open without a DEVICE_ID extra.
     */
    private CBox mDevice;
    /**
     * Set by getDevice from the istest extra; when true the titlebar's right button, which opens
     * the popup, is hidden.
     */
    private boolean isTest = false;
    private ImageView mCirCle;
    private TextView mTvId, mTvStatus, mTvVersion;
    private Button mBtnCheck, mBtnRestart;

    private Animation mAnim;

    /*********** Popwindow begin **************/
    private String[] mTxtArray = {"\u4fee\u6539\u540d\u79f0", "\u8bbe\u5907\u65e5\u5fd7"};
    /**
     * Icons paired by index with the popup labels in mTxtArray, so both arrays must keep the same
     * length and order.
     */
    private int[] mImgArray = {R.drawable.btn_public_popwindows_edit,
            R.drawable.btn_public_popwindows_log};
    private ShowPopupWindowUtil mPopupWindowUtil;
    private ProgressUtil mProgressUtil;

    /*********** Popwindow end **************/

    private Handler mHandler = new Handler();

    private enum ReBootStatus {bootFailed, booting, bootSuccess}

    /**
     * Null until the first reboot attempt; only the booting state lets message 1 or a Connected
     * event settle the outcome.
     */
    private ReBootStatus rebootStatus;

    /**
     * Uptime at which the pending reboot timeout (message 1) is due.
     */
    private long rebootDeadline;

    /**
     * Handles message 1, the reboot timeout, and message 0, the success signal from
     * onConnectionChanged; both stop the loading animation and restore the ring image.
     */
    private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg != null){
				switch (msg.what) {
					case 1:
						// A timeout that arrives after the state has left booting does nothing.
						if(rebootStatus==ReBootStatus.booting){
							// The state read at the deadline decides: Connected counts as success,
							// any other state as failure.
							DeviceConnectState state = DeviceCenter.getInstance().getDeviceConnectState(mDevice.id);
							LogUtils.d(TAG, "state:" + state);
							mCirCle.clearAnimation();
							mCirCle.setBackgroundResource(R.drawable.iv_cbox_cir_bg);
							if(state == DeviceConnectState.Connected){
								mProgressUtil.showToast("\u91cd\u542f\u6210\u529f");
								rebootStatus = ReBootStatus.bootSuccess;
							}else {
								mProgressUtil.showToast("\u91cd\u542f\u5931\u8d25");
								rebootStatus = ReBootStatus.bootFailed;
							}
						}
						break;
					// Sent only after onConnectionChanged has already set bootSuccess, so this
					// case just updates the view and shows the same toast as the Connected branch
					// above.
					case 0:
						mCirCle.clearAnimation();
						mCirCle.setBackgroundResource(R.drawable.iv_cbox_cir_bg);
						mProgressUtil.showToast("\u91cd\u542f\u6210\u529f");
						break;
			
					default:
						break;
				}
			}
			
		};
	};

    @Override
    public int getContentViewLayoutId() {
        return R.layout.activity_cbox;
    }

    @Override
    public void initViewsAndListeners() {

        // Must run first, because it also sets isTest, which the titlebar check below reads.
        mDevice = getDevice();

        mProgressUtil = new ProgressUtil(this);

        mTitlebar = (CustomTitlebar) findViewById(R.id.tb_cbox_titlebar);
        mTitlebar.initViewNoTitle("\u4e2d\u63a7",
                -1, R.drawable.btn_public_title_more);
        if (isTest) {
            mTitlebar.hideRightButton();
        }
        mTitlebar.setButtonOnClickCallback((CustomTitlebar.ButtonCallback) (btnType, view) -> {
            switch (btnType) {
                case LeftimgBtn:
                    finish();
                    break;
                case RightimgBtn:
                    // The popup helper is created once and reused; its items and callback are set
                    // again on every open.
                    if (mPopupWindowUtil == null) {
                        mPopupWindowUtil = new ShowPopupWindowUtil(CBoxActivity.this);
                    }
                    mPopupWindowUtil.initPopupWindow(mTxtArray, mImgArray,
                            R.layout.view_custom_popwindow_listview_item,
                            R.layout.view_custom_popwindow_top_right, null,
                            1);
                    mPopupWindowUtil.showPopupWindow(view, 5, -10);
                    // The callback's value picks the action: 0 opens ModifyDevName, 1 opens
                    // DeviceLogActivity and any other value does nothing.
                    mPopupWindowUtil.setOnCallback((OnCallback<Integer>) (status, data) -> {
                        LogUtils.d(TAG,""+data);
                        switch (data) {
                            case 0:
                                Intent inten = new Intent(this, ModifyDevName.class);
                                if (mDevice != null) {
                                    inten.putExtra(Constants.DEVICE_ID, mDevice.id);
                                }
                                startActivity(inten);
                                break;
                            case 1:

                                Intent intent = new Intent(CBoxActivity.this, DeviceLogActivity.class);
                                if (mDevice != null) {
                                    intent.putExtra(Constants.DEVICE_ID, mDevice.id);
                                }
                                startActivity(intent);
                                break;
                            default:
                                break;
                        }
                    });
                    break;
                default:
                    break;

            }
        });

        mTvStatus = (TextView) findViewById(R.id.tv_cbox_status);
        mTvVersion = (TextView) findViewById(R.id.tv_cbox_version);
        mTvId = (TextView) findViewById(R.id.tv_cbox_id);

        mCirCle = (ImageView) findViewById(R.id.iv_cbox_circle);

        mBtnCheck = (Button) findViewById(R.id.btn_cbox_check);
        mBtnRestart = (Button) findViewById(R.id.btn_cbox_restart);

        mBtnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkStatus();
            }
        });

        mBtnRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reBoot();
            }
        });

        if (mDevice != null) {
            mTvId.setText("\u8bbe\u5907 ID:" + mDevice.id);
        }

        mAnim = AnimationUtils.loadAnimation(this, R.anim.anim_switch_loading);

        // Both requests start as soon as the views exist: a diagnosis behind a progress dialog and
        // the firmware-version fetch.
        checkStatus();
        getDevVersion();

    }

    private CBox getDevice() {
        Intent intent = getIntent();
        if (intent == null) {
            return null;
        }

        // Read before the deviceId check, so isTest is set even when no device is found.
        isTest = intent.getBooleanExtra("istest", false);

        String devId = intent.getStringExtra("deviceId");
        LogUtils.d(TAG, "deviceId:" + devId);
        if (StringUtils.isEmpty(devId)) {
            return null;
        }
        Device dev = DeviceCenter.getInstance().getDeviceById(devId);

        // The lookup returns a general Device; null or any other subtype gives null here.
        if (dev instanceof CBox) {
            return (CBox) dev;
        }

        return null;
    }

    @Override
    public BaseController getUIMainController() {
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        getDeviceName();
        DeviceCenter.getInstance().addOnConnectionChangeListener(this);
        // Re-queues the timeout that onStop removed, at the original uptime deadline; a deadline
        // already past is handled at once, and hasMessages stops a second copy from being queued.
        if (rebootStatus == ReBootStatus.booting && !handler.hasMessages(1)) {
            handler.sendEmptyMessageAtTime(1, rebootDeadline);
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is removed only here, so connection events still arrive while the screen is
        // stopped, and a Connected event can still end a pending reboot.
        DeviceCenter.getInstance().removeOnConnectionChangeListener(this);
        super.onDestroy();
    }

    private void getDeviceName() {
        if (mDevice != null) {
            String name = mDevice.name;
            if (StringUtils.isEmpty(name)) {
                // An empty name falls back to a fixed default title.
                name = "\u4e2d\u63a7";
            }
            mTitlebar.setBackTxt(name);
        }

    }

    private void checkStatus() {
        if (mDevice != null) {
            mProgressUtil.showProgressDialog("\u6b63\u5728\u8bca\u65ad");
            // The callback only logs the status and closes the dialog; the diagnosis result is not
            // shown on this screen.
            mDevice.diagnoseDev(new OnCallback<Boolean>() {
                @Override
                public void onResultCallback(int status, Boolean data) {
                    LogUtils.d(TAG, "diagnoseDev:" + status);
                    mProgressUtil.cancelProgressDialog();
                }
            });
        }
    }

    @Override
    protected void onStop() {
        mProgressUtil.cancelProgressDialog();
        // Drops a pending reboot timeout. If the screen stops mid-reboot, onStart re-arms it
        // for the original deadline.
        handler.removeMessages(1);
        super.onStop();
    }

    private void reBoot() {
        if (mDevice != null) {
            // The ring shows the loading animation until the outcome is known; a rejected command
            // hides it again.
            mCirCle.setVisibility(View.VISIBLE);
            mCirCle.clearAnimation();
            mCirCle.setBackgroundResource(R.drawable.iv_cbox_cir_loading);
            mCirCle.startAnimation(mAnim);

            // Wall-clock time of the request, used to keep the animation on screen for at least 2
            // s.
            final long currentTime = System.currentTimeMillis();

            mDevice.reBoot(new OnCallback<Boolean>() {
                @Override
                public void onResultCallback(int status, Boolean data) {
                    LogUtils.d(TAG, "reBoot:" + status);
                    long time = 0;
                    // A reply after 500 ms gives time = 2000 - 500 = 1500, so the outcome appears
                    // 2 s after the tap; a reply after 2 s or more gives 0 and runs at once.
                    if ((System.currentTimeMillis() - currentTime) < 2000) {
                        time = 2000 - (System.currentTimeMillis() - currentTime);
                    }
                    LogUtils.d(TAG, "reBoot: time:" + time);
                    // Posting to handler runs the outcome on the main thread, where the views may
                    // be changed.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (status == StatusCode.STATUS_OK) {
                                updateState();
                                // booting is set before the timeout is queued, so both message 1
                                // and onConnectionChanged see it.
                                rebootStatus = ReBootStatus.booting;
                                // (20 + 15) * 1000 = 35000 ms of uptime; uptimeMillis is the clock
                                // sendEmptyMessageAtTime uses, and the saved deadline lets onStart
                                // re-arm the same moment.
                                rebootDeadline = SystemClock.uptimeMillis() + (20 + 15) * 1000;
                                handler.sendEmptyMessageAtTime(1, rebootDeadline);
                            } else {
                                // A non-OK status fails at once: no timeout is queued and the ring
                                // is hidden.
                                rebootStatus = ReBootStatus.bootFailed;
                                mCirCle.clearAnimation();
                                mCirCle.setVisibility(View.GONE);
                                mProgressUtil.showToast("\u91cd\u542f\u5931\u8d25");
                            }
                        }
                    }, time);
                }
            });
        }
    }

    //将非IPC设备的远程连接状态置为断开
    private void updateState() {
        // Every device whose productId differs from the IPC product's id gets its Remote state set
        // to Disconnected.
        List<Device> list = DeviceCenter.getInstance().getDeviceList();
        if (list != null) {
            for (Device dev : list) {
                if (dev.productId != Packet.Product.IPC.productId) {
                    dev.setDeviceConnectState(AdapterType.Remote,
                            DeviceConnectState.Disconnected);
                }
            }
        }

    }

    /**
     * 获取固件版本
     */
    private void getDevVersion() {

        if (mDevice != null) {
            DeviceFactory.getDeviceCloudService().requestDeviceBaseInfo("requestbaseinfo", mDevice.id,
                    new OnCallback<GetDevBaseInfoRes>() {
                        @Override
                        public void onResultCallback(int status, final GetDevBaseInfoRes data) {
                            LogUtils.d(TAG, "requestDeviceBaseInfo:" + status +
                                    "data:" + data);
                            // Only a STATUS_OK reply with data changes the label; any failure
                            // leaves the version text as it was.
                            if (StatusCode.STATUS_OK == status && data != null) {
                                // The text is set through mHandler, a main-thread handler, because
                                // the TextView must be changed on the main thread.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mTvVersion.setText("\u56fa\u4ef6\u7248\u672c\uff1a" +
                                                data.firmware_version);
                                    }
                                });

                            }
                        }
                    });
        }

    }
    
    @Override
    public void onConnectionChanged(Monitorable target,
		    DeviceConnectState state, String jsState, Querying.QueryResultType errType) {
    	
    	LogUtils.d(TAG, "target" + target + "state:" + state);
    	// Events pass through filters in turn: the target needs a device, of product
    	// DEV_CENTRAL_CTRL, whose id equals this screen's controller id; anything else is ignored.
    	if(target == null || target.dev == null){
    		return;
    	}
    	
    	if(Constants.DEV_CENTRAL_CTRL != target.dev.productId){
    		return;
    	}
    	if(mDevice == null){
    		return;
    	}
    	if(!mDevice.id.equals(target.dev.id)){
    		return ;
    	}
    	
    	// Only a Connected event while booting counts; it cancels the timeout so message 1 cannot
    	// report failure later, then sends message 0 to update the view.
    	if((rebootStatus == ReBootStatus.booting) && state==DeviceConnectState.Connected){ 
    		handler.removeMessages(1);
    		rebootStatus = ReBootStatus.bootSuccess;
    		handler.sendEmptyMessage(0);
    	}
    	
    }

}
