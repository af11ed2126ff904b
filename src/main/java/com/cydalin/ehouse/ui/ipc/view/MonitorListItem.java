/*
 * Shows one camera as a list row: a live Monitor surface over a cached snapshot image, a title, a
 * play button, a loading spinner and a hidden panel of three action views. bindIPC sizes the row,
 * then either starts live play or shows only the stored snapshot, depending on IPCTutk.isValidIPC.
 * Status changes come back from the IPCTutk through onPlayStatusChanged into updateStatus, which
 * switches the snapshot, spinner and button on and off. Camera callbacks arrive on the IOTC
 * listener methods and are posted to the handler as Messages. The owning list drives pause, resume
 * and teardown through registerListeners, unregisterListeners and stopAndSnapshot.
 */
package com.cydalin.ehouse.ui.ipc.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Monitor;
import com.tutk.IOTC.TutkCamera;
import com.cydalin.business.device.ipc.listener.IPCListener;
import com.cydalin.business.device.ipc.bean.IPCTutk;
import com.cydalin.business.device.ipc.bean.IPCTutk.PlayStatus;
import com.cydalin.common.util.Logger;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.view.LoadingAnimator;
import com.cydalin.core.hal.bean.AdapterType;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.ehouse.R;
import com.cydalin.main.Navigator;

public class MonitorListItem extends RelativeLayout implements View.OnClickListener, IRegisterIOTCListener, IPCListener {

	/**
	 * Camera bound by bindIPC and null until then; disconnectAll, toggleStream,
	 * refreshConnectState and the receive callbacks read it unchecked, so they may only run after
	 * binding.
	 */
	IPCTutk ipc;
	/**
	 * Channel passed to the stop calls and used to filter channel and frame callbacks; nothing in
	 * this class assigns it, so it stays 0 unless code in the same package sets it.
	 */
	int avChannel;

	private boolean pending = false;
	private Monitor monitor;// 视频控件
	private IPCCtrlView controlView;

	// 默认截图显示
	private ImageView snapshotView;

	// 默认设备名称显示
	private TextView nameView;

	// 控制面板
	private RelativeLayout controlPanel;

	// 开始视频
	private Button playButton;

	// 等待控件
	private ImageView loadingView;

	// 操作按钮
	private TextView actionOneView, actionTwoView, actionThreeView;

	/**
	 * Most recent non-null frame from receiveFrameData; saved as the header snapshot whenever this
	 * row stops playback.
	 */
	private Bitmap lastFrame;

	MonitorItemListener listener;

	/**
	 * Handler(Callback) binds to the looper of the thread that builds the view, so IOTC results
	 * posted below are handled by MonitorItemHandlerCallback on that thread.
	 */
	private Handler handler = new Handler(new MonitorItemHandlerCallback(this));

	public MonitorListItem(Context context) {
		super(context);
	}

	public MonitorListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Preparing is applied first so the spinner starts, then the IPC's real status overrides it;
	 * e.g. if the IPC already reports Playing, the second call hides the spinner and the snapshot.
	 */
	private void startPlay(IPCTutk ipc) {
		setupMonitor(ipc);

		loadSnapshot();

		monitor.setVisibility(VISIBLE);
		monitor.SetOnMonitorClickListener(new MonitorItemClickListener(this));

		registerListeners();

		updateStatus(IPCTutk.PlayStatus.Preparing);
		updateStatus(ipc.getPlayStatus());
	}

	/**
	 * Used for cameras that isValidIPC rejects: no click listener is attached to the monitor and
	 * only the stored snapshot is shown.
	 */
	private void showStillPreview(IPCTutk ipc) {
		setupMonitor(ipc);
		loadSnapshot();
	}

	private void setupMonitor(IPCTutk ipc) {
		monitor.setFixXY(true);
		monitor.setMaxZoom(3.0f);
		registerListeners();
	}

	private void loadSnapshot() {
		if (null != ipc) {
			String fileUrl = ipc.getHeaderSnapshot();
			ImageLoader.getInstance().displayImage(
					"file://" + fileUrl, snapshotView);
		}
	}

	/**
	 * Makes the row as wide as the screen and 55% as tall, e.g. 1080 px wide gives 594 px.
	 * getLayoutParams must be non-null, which holds because MonitorListLayout adds the row before
	 * calling bindIPC.
	 */
	private void applyAspectSize() {
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = getResources().getDisplayMetrics().widthPixels;
		lp.height = (int) (lp.width * 0.55);
		setLayoutParams(lp);
	}

	/**
	 * 停止并断开连接，稍后再做后续处理
	 */
	final void stopStreaming() {
		// Stops talk, display and the stream on avChannel, then disconnects;
		// MonitorItemStopRunnable runs the rest one second later on the handler's thread.
		if (ipc != null) {
			ipc.stopSpeaking(avChannel);
			ipc.stopShow(avChannel);
			ipc.stop(avChannel);
			ipc.disconnect();
			handler.postDelayed(new MonitorItemStopRunnable(this), 1000);
		}
	}

	/**
	 * 播放或停止
	 */
	private void toggleStream() {
		// Idle starts the monitor; any active state first saves lastFrame as the snapshot so the
		// row keeps showing the last image, then stops. Other states are ignored.
		switch (ipc.getPlayStatus()) {
		case Idle:// 第一次点击播放
			ipc.startIPCMonitor(monitor, false);
			break;
		case Preparing:
		case Ready:
		case Playing:
			ipc.saveHeaderSnapShot(lastFrame);
			ipc.stopIPCMonitor(monitor);
			break;
		default:
			break;
		}
	}

	/**
	 * Each top icon gets bounds from its minimum size because setCompoundDrawables draws nothing
	 * without bounds; all three views also get the online text colour.
	 */
	private void applyOnlineStyle() {
		Drawable drawable1 = ResourceUtils.getDrawable(2130837660);
		drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
		actionOneView.setCompoundDrawables(null, drawable1, null, null);
		actionOneView.setTextColor(ResourceUtils.getColor(2131492883));

		Drawable drawable2 = ResourceUtils.getDrawable(2130837670);
		drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
		actionTwoView.setCompoundDrawables(null, drawable2, null, null);
		actionTwoView.setTextColor(ResourceUtils.getColor(2131492883));

		Drawable drawable3 = ResourceUtils.getDrawable(2130837676);
		drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
		actionThreeView.setCompoundDrawables(null, drawable3, null, null);
		actionThreeView.setTextColor(ResourceUtils.getColor(2131492883));

		playButton.setBackgroundResource(2130837663);
	}

	/**
	 * Same steps as applyOnlineStyle with the offline icons and colour; the play button background
	 * is the same in both styles.
	 */
	private void applyOfflineStyle() {
		Drawable drawable1 = ResourceUtils.getDrawable(2130837922);
		drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
		actionOneView.setCompoundDrawables(null, drawable1, null, null);
		actionOneView.setTextColor(ResourceUtils.getColor(2131492897));

		Drawable drawable2 = ResourceUtils.getDrawable(2130837765);
		drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
		actionTwoView.setCompoundDrawables(null, drawable2, null, null);
		actionTwoView.setTextColor(ResourceUtils.getColor(2131492897));

		Drawable drawable3 = ResourceUtils.getDrawable(2130837775);
		drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
		actionThreeView.setCompoundDrawables(null, drawable3, null, null);
		actionThreeView.setTextColor(ResourceUtils.getColor(2131492897));

		playButton.setBackgroundResource(2130837663);
	}

	/**
	 * The camera is detached from the surface before the channel 0 services are stopped and the
	 * session is disconnected; the UI then returns to Idle.
	 */
	final void disconnectAll() {
		if (monitor != null) {
			monitor.deattachCamera();
		}

		ipc.stopListenning(0);
		ipc.stopSpeaking(0);
		ipc.stopShow(0);
		ipc.stop(0);

		ipc.disconnect();
		updateStatus(IPCTutk.PlayStatus.Idle);
	}

	/**
	 * 恢复播放
	 */
	public void resumePlayback() {
		// Does nothing for an invalid camera; otherwise restarts the monitor and syncs the UI to
		// the status the IPC reports right after the call.
		if (IPCTutk.isValidIPC(ipc)) {
			ipc.startIPCMonitor(monitor, true);
			updateStatus(ipc.getPlayStatus());
		}
	}

	@Override
	public void onPlayStatusChanged(PlayStatus status) {
		this.updateStatus(status);
	}

	/**
	 * 调用自动播放或者播放截图预览
	 */
	public void bindIPC(IPCTutk ipc) {
		// Set before anything else because loadSnapshot and registerListeners read this field, not
		// the argument.
		this.ipc = ipc;
		applyAspectSize();

		nameView.setText(ipc.name);

		if (IPCTutk.isValidIPC(ipc)) {
			startPlay(ipc);
		} else {
			showStillPreview(ipc);
		}
	}

	public void refreshName(Device device) {
		// Updates the title only when the changed device equals the bound camera; nameView is null
		// until inflation finishes.
		if (null != device && device.equals(ipc)) {
			if (null != nameView) {
				nameView.setText(ipc.name);
			}
		}
	}

	@Override
	public void showSnapshotFile(Device device, String file) {
		// The context is cast to Activity, so this row must be hosted by one; snapshots that
		// arrive after the Activity starts finishing are dropped.
		if (((Activity) getContext()).isFinishing()) {
			return;
		}

		if (null != ipc && ipc.equals(device)) {
			ImageLoader.getInstance().displayImage("file://" + file, snapshotView);
		}
	}

	/**
	 * 控制工具条显示隐藏
	 * 
	 * @param selected
	 */
	public void toggleControls(boolean selected) {
		// A selected row flips its panel between visible and gone, so tapping the same row twice
		// hides it again; every row that is not selected is hidden.
		if (selected) {
			if (controlPanel.getVisibility() != View.VISIBLE) {
				controlPanel.setVisibility(View.VISIBLE);
			} else {
				controlPanel.setVisibility(View.GONE);
			}
		} else {
			controlPanel.setVisibility(View.GONE);
		}
	}

	/**
	 * 停止监控并保存截图
	 */
	public void stopAndSnapshot() {
		// Registers the listeners again first, so the status changes caused by stopping still
		// reach this row even right after pauseItems or hideItems unregistered it.
		if (IPCTutk.isValidIPC(ipc)) {
			registerListeners();
			ipc.saveHeaderSnapShot(lastFrame);
			ipc.stopIPCMonitor(monitor);
		}
	}

	/**
	 * 更新播放状态
	 * 
	 * @param status
	 */
	public void updateStatus(PlayStatus status) {
		// Idle shows the button and the snapshot; Preparing and Ready show the spinner over the
		// snapshot and hide the button; Playing hides the spinner and the snapshot so the live
		// surface shows through.
		Logger.info("IPCTutkListItem", "ipc list item -stat-" + status);
		switch (status) {
		case Idle:
			// 默认
			{
				LoadingAnimator.stopAnimation(loadingView);
				loadingView.setVisibility(View.INVISIBLE);

				playButton.setBackgroundResource(2130837663);
				playButton.setVisibility(View.VISIBLE);

				snapshotView.setVisibility(View.VISIBLE);
			}
			break;
		case Preparing:
			// 连接中.显示动画，按钮标志为缓冲中
			if (loadingView.getVisibility() != View.VISIBLE) {
				loadingView.setVisibility(View.VISIBLE);
				LoadingAnimator.startAnimation(loadingView, 2130968579);
			}

			playButton.setBackgroundResource(2130837662);
			playButton.setVisibility(View.GONE);

			snapshotView.setVisibility(View.VISIBLE);
			break;
		case Ready:
			// 和IPC链接成功等待视频播放
			if (loadingView.getVisibility() != View.VISIBLE) {
				loadingView.setVisibility(View.VISIBLE);
				LoadingAnimator.startAnimation(loadingView, 2130968579);
				playButton.setBackgroundResource(2130837662);
				playButton.setVisibility(View.GONE);
				snapshotView.setVisibility(View.VISIBLE);
			}
			break;
		case Playing:
			LoadingAnimator.stopAnimation(loadingView);
			loadingView.setVisibility(View.INVISIBLE);

			playButton.setBackgroundResource(2130837662);
			playButton.setVisibility(View.VISIBLE);

			snapshotView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * 添加监听器
	 */
	public void registerListeners() {
		// Subscribes to both IOTC data callbacks and IPC status callbacks; does nothing before
		// bindIPC.
		if (ipc != null) {
			ipc.registerIOTCListener(this);
			ipc.addOnIPCTutkListener(this);
		}
	}

	/**
	 * 取消所有监听器
	 */
	public void unregisterListeners() {
		if (ipc != null) {
			ipc.removeOnIPCTutkListener(this);
			ipc.unregisterIOTCListener(this);
		}
	}

	public void refreshConnectState() {
		DeviceConnectState cs = ipc.getDeviceConnectState(AdapterType.Remote);
		// Waiting has no break, so it logs and falls through to the Connected case and gets the
		// online style; every other state except Connected gets the offline style.
		switch (cs) {
		case Waiting:
			Logger.info("IPCTutkListItem", "waiting...");
		case Connected:
			Logger.info("IPCTutkListItem", "online...");
			applyOnlineStyle();
			break;
		case Disconnected:
			Logger.info("IPCTutkListItem", "offline...");
			applyOfflineStyle();
			break;
		default:
			applyOfflineStyle();
			break;
		}
	}

	public IPCTutk getIPC() {
		return ipc;
	}

	@Override
	public void onClick(View v) {
		// An invalid camera gets an error toast on every click, including clicks on the row
		// itself. Sync, settings and play need a Connected remote state, but full screen opens
		// even when offline. Before opening another screen the row stops playback and saves a
		// snapshot.
		if (!IPCTutk.isValidIPC(ipc)) {
			Toast.makeText(getContext(), "设备错误", Toast.LENGTH_SHORT).show();
			return;
		}

		// 确定控件的点击触发事件
		DeviceConnectState cs = ipc.getDeviceConnectState(AdapterType.Remote);
		switch (v.getId()) {
		case R.id.ipc_control_duration:
			// 播放或者停止
			if (!cs.equals(DeviceConnectState.Connected)) {
				Toast.makeText(getContext(), 2131165699, Toast.LENGTH_SHORT).show();
			} else {
				toggleStream();
			}
			break;
		case R.id.ipc_control_setting:
			// 设置画面，需要设备连接后进行
			if (!cs.equals(DeviceConnectState.Connected)) {
				Toast.makeText(getContext(), 2131165699, Toast.LENGTH_SHORT).show();
			} else {
				stopAndSnapshot();
				Navigator.openIPCSetting(getContext(), ipc);
			}
			break;
		case R.id.ipc_control_full:
			// 全屏
			stopAndSnapshot();
			Navigator.openIPCFullScreen(getContext(), ipc);
			break;
		case R.id.ipc_control_sync:
			if (!cs.equals(DeviceConnectState.Connected)) {
				Toast.makeText(getContext(), 2131165699, Toast.LENGTH_SHORT).show();
			} else {
				stopAndSnapshot();
				Navigator.openIPCSync(getContext(), ipc);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Clicks on the row itself also go to onClick.
		this.setOnClickListener(this);

		// All views are looked up here, so inflation must finish before bindIPC or updateStatus
		// run.
		monitor = (Monitor) findViewById(R.id.ipc_monitor);
		controlView = (IPCCtrlView) findViewById(R.id.ipc_control_view);
		controlView.setVisibility(View.GONE);

		snapshotView = (ImageView) findViewById(R.id.ipc_snapshot);

		nameView = (TextView) findViewById(R.id.ipc_name_title);

		controlPanel = (RelativeLayout) findViewById(R.id.ipc_control_panel);
		controlPanel.setVisibility(View.GONE);

		loadingView = (ImageView) findViewById(R.id.ipc_loading);
		loadingView.setVisibility(View.GONE);

		actionOneView = (TextView) findViewById(R.id.ipc_control_sync);
		actionOneView.setOnClickListener(this);

		actionTwoView = (TextView) findViewById(R.id.ipc_control_setting);
		actionTwoView.setOnClickListener(this);

		actionThreeView = (TextView) findViewById(R.id.ipc_control_full);
		actionThreeView.setOnClickListener(this);

		playButton = (Button) findViewById(R.id.ipc_control_duration);
		playButton.setOnClickListener(this);
	}

	@Override
	public void receiveChannelInfo(Camera camera, int channel, int result) {
		// Only this row's camera and channel are forwarded; the result code becomes Message.what
		// and the channel goes into the bundle under avChannel.
		if (ipc.camera == camera && channel == avChannel) {
			Logger.info("IPCTutkListItem", "channel camera#" + ((TutkCamera) camera).mUID + ", av:" + channel + ", rescode:"
					+ result);
			Bundle bundle = new Bundle();
			bundle.putInt("avChannel", channel);
			Message message = handler.obtainMessage();
			message.what = result;
			message.setData(bundle);
			handler.sendMessage(message);
		}
	}

	@Override
	public void receiveFrameData(Camera camera, int channel, Bitmap image) {
		// Only non-null frames replace lastFrame, so a null frame keeps the previous image for the
		// next snapshot.
		if (ipc.camera == camera && channel == avChannel) {
			if (image != null) {
				this.lastFrame = image;
			}
		}
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int channel, byte[] buf, int size, int type, byte[] data,
			boolean bPlayBack, int tag) {

	}

	@Override
	public void receiveFrameInfo(Camera camera, int channel, long bitRate, int frameRate, int onlineNM, int frameCount,
			int incompleteFrameCount) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int channel, int type, byte[] data) {
		// Filters by camera only, so every channel is forwarded; the IO-ctrl type becomes what and
		// the raw payload travels under data.
		if (ipc.camera == camera) {
			Logger.info("IPCTutkListItem", "io ctrl camera#" + ((TutkCamera) camera).mUID + ", av:" + channel + ", type:"
					+ type);
			Bundle bundle = new Bundle();
			bundle.putInt("avChannel", channel);
			bundle.putByteArray("data", data);
			Message message = handler.obtainMessage();
			message.what = type;
			message.setData(bundle);
			handler.sendMessage(message);
		}
	}

	@Override
	public void receiveSessionInfo(Camera camera, int result) {
		// The session result code becomes what, and the bundle stays empty.
		if (ipc.camera == camera) {
			Logger.info("IPCTutkListItem", "session camera#" + ((TutkCamera) camera).mUID + ", rescode:" + result);
			Bundle bundle = new Bundle();
			Message message = handler.obtainMessage();
			message.what = result;
			message.setData(bundle);
			handler.sendMessage(message);
		}
	}

	public void setMonitorVisibility(boolean visible) {
		if (null != monitor) {
			monitor.setVisibility(visible ? VISIBLE : GONE);
		}
	}

	public void setOnMonitorItemListener(MonitorItemListener listener) {
		this.listener = listener;
	}
}
