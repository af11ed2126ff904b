/*
 * A pager page that shows one IP camera. bind stores the Device, keeps it as IPCTutk when it is
 * one, sizes the page, shows either the camera's snapshot or a default image, and registers this
 * view as a listener on the camera. startMonitor and stopMonitor attach and detach live video on
 * the Monitor child. Play status changes, reported by the camera or set by this class, drive
 * updateStatus, which switches between thumbnail, loading animation and live video. IOTC callbacks
 * for this camera are turned into messages on a Handler whose callback holds this view, so they
 * are handled on the thread that created the view. unregisterListeners, also called from
 * resetView, undoes the registration made in bind.
 */
package com.cydalin.ehouse.ui.home.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IMonitor;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Monitor;
import com.tutk.IOTC.TutkCamera;
import com.cydalin.business.device.ipc.listener.IPCListener;
import com.cydalin.business.device.ipc.bean.IPCTutk;
import com.cydalin.business.device.ipc.bean.IPCTutk.PlayStatus;
import com.cydalin.common.util.DensityUtils;
import com.cydalin.common.util.Logger;
import com.cydalin.common.view.LoadingAnimator;
import com.cydalin.core.coap.bean.UnknownDevice;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.ehouse.R;
import com.cydalin.ehouse.ui.device.adapter.DeviceIconUtils;
import com.cydalin.ehouse.ui.device.dialog.DialogFactory;
import com.cydalin.main.Navigator;

public class IPCPagerItem extends RelativeLayout implements IRegisterIOTCListener, IPCListener {

	private Device device;
	/**
	 * This is null whenever the bound device is not an IPCTutk.
	 */
	IPCTutk ipcTutk;
	private Monitor monitor;
	private TextView nameView;
	private ImageView thumbnailView;
	private ImageView loadingView;
	/**
	 * Only channel-info events whose avChannel equals this value are forwarded. As an int field it
	 * starts at 0.
	 */
	int channel;
	/**
	 * Created with no explicit Looper, so messages run on the thread that constructed the view.
	 */
	Handler handler = new Handler(new IPCMessageCallback(this));

	public IPCPagerItem(Context context) {
		super(context);
	}

	public IPCPagerItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void showMonitor(IPCTutk ipcTutk) {
		// showMonitor and prepareMonitor differ only in that showMonitor also makes the monitor
		// visible.
		setupMonitor(ipcTutk);
		monitor.setVisibility(View.VISIBLE);
	}

	private void prepareMonitor(IPCTutk ipcTutk) {
		setupMonitor(ipcTutk);
	}

	private boolean isDeviceRemoteConnected(Device device) {
		return device != null && device.isRemoteConnected();
	}

	private void setupMonitor(IPCTutk ipcTutk) {
		monitor.setFixXY(true);
		monitor.setMaxZoom(3.0F);
	}

	private void showSnapshot() {
		if (thumbnailView != null) {
			// Memory and disk caching are both off, so each call reads the snapshot file again and
			// a new file at the same path shows up. err_img covers an empty path or a failed load.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(false)
					.cacheOnDisk(false)
					.considerExifParams(true)
					.showImageForEmptyUri(R.drawable.err_img)
					.showImageOnFail(R.drawable.err_img)
					.build();
			String snapshotPath = ipcTutk.getHeaderSnapshot();
			ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(snapshotPath),
					thumbnailView, options);
			thumbnailView.setVisibility(View.VISIBLE);
		}
	}

	private void showDefaultImage() {
		if (thumbnailView != null) {
			// The resource id is turned into a string and wrapped in the drawable scheme. Because
			// it never changes, this image is cached in memory and on disk.
			String uri = String.valueOf(R.drawable.home_no_video_bg);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.home_no_video_bg)
					.showImageOnFail(R.drawable.home_no_video_bg)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.build();
			ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(uri), thumbnailView,
					options);
			thumbnailView.setVisibility(View.VISIBLE);
		}
	}

	private void refreshImage() {
		// The default image is used when there is no camera or it is not remotely connected.
		// Otherwise the snapshot is shown.
		if (ipcTutk == null || !isDeviceRemoteConnected(ipcTutk)) {
			showDefaultImage();
		} else {
			showSnapshot();
		}
	}

	// Full screen width, height at 0.55 of it
	private void adjustLayoutSize() {
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		if (layoutParams == null) {
			// For example, a screen width of 1080 gives a height of 594 after the int cast.
			layoutParams = new LayoutParams(DensityUtils.screenWidth, (int) (DensityUtils.screenWidth * 0.55));
		} else {
			layoutParams.width = DensityUtils.screenWidth;
			layoutParams.height = (int) (layoutParams.width * 0.55);
		}
		setLayoutParams(layoutParams);
	}

	/**
	 * The monitor is detached first. Then listening, speaking, display and the stream on channel 0
	 * are stopped before disconnecting, and the Idle status brings back the still image.
	 */
	final void stopPlayback() {
		if (monitor != null) {
			monitor.deattachCamera();
		}

		ipcTutk.stopListenning(0);
		ipcTutk.stopSpeaking(0);
		ipcTutk.stopShow(0);
		ipcTutk.stop(0);
		ipcTutk.disconnect();

		updateStatus(PlayStatus.Idle);
	}

	public void resetView() {
		unregisterListeners();
		loadingView.setVisibility(View.GONE);
	}

	@Override
	public void onPlayStatusChanged(PlayStatus status) {
		updateStatus(status);
	}

	@Override
	public void onDeviceStateChanged(Device dev, String stat) {

	}

	public void bind(Device dev) {
		Logger.log("IPCTutkPageItem", "bind:dev=" + dev);
		this.device = dev;
		if (device != null) {
			nameView.setText(DeviceIconUtils.getDeviceName(device));

			if (device instanceof IPCTutk) {
				ipcTutk = (IPCTutk) device;
			} else {
				ipcTutk = null;
			}
			// The page is resized, and the monitor set up, only for a connected camera. Other
			// devices just get the default image at their current size.
			if (isDeviceRemoteConnected(device) && ipcTutk != null) {
				adjustLayoutSize();
				if (IPCTutk.isValidIPC(ipcTutk)) {
					showMonitor(ipcTutk);
				} else {
					prepareMonitor(ipcTutk);
				}
				showSnapshot();
			} else {
				showDefaultImage();
			}
			// Listeners are registered for any IPCTutk, connected or not, so later status changes
			// still reach this page.
			registerListeners();
			if(ipcTutk != null && ipcTutk.isRemoteConnected())
				updateStatus(PlayStatus.Preparing);
		}
	}

	/**
	 * Nothing happens without a connected camera. After starting, the view is synced right away to
	 * the camera's current play status.
	 */
	public void startMonitor() {
		if(ipcTutk == null || !ipcTutk.isRemoteConnected()) {
			return ;
		}
		Logger.log("IPCTutkPageItem", "play pageitem Monitor:monitorStatus= "+ipcTutk.getPlayStatus());
		ipcTutk.startIPCMonitor(monitor, true);
		updateStatus(ipcTutk.getPlayStatus());
	}

	public void updateStatus(PlayStatus status) {
		Logger.log("IPCTutkPageItem", "ipc pager item -stat-" + status);
		// Playing hides the thumbnail and loader. Preparing refreshes the image and starts the
		// loader. Idle stops the loader and refreshes the image. Ready only starts the loader. Any
		// other status is ignored.
		switch (status) {
			case Playing:
				LoadingAnimator.stop(loadingView);
				loadingView.setVisibility(View.INVISIBLE);
				thumbnailView.setVisibility(View.GONE);
				break;
			case Preparing:
				refreshImage();
				// The visibility check keeps a loader that is already running from being restarted
				// on repeated Preparing or Ready events.
				if (View.VISIBLE != loadingView.getVisibility()) {
					loadingView.setVisibility(View.VISIBLE);
					LoadingAnimator.start(loadingView, R.anim.loading_0);
				}
				break;
			case Idle:
				LoadingAnimator.stop(loadingView);
				refreshImage();
				loadingView.setVisibility(View.INVISIBLE);
				break;
			case Ready:
				if (View.VISIBLE != loadingView.getVisibility()) {
					loadingView.setVisibility(View.VISIBLE);
					LoadingAnimator.start(loadingView, R.anim.loading_0);
				}
				break;
			default:
				break;
		}
	}

	public void stopMonitor() {
		if(ipcTutk == null)
			return ;
		Logger.log("IPCTutkPageItem","play pageitem Monitor:monitorStatus= "+ipcTutk.getPlayStatus());
		// This does not change the UI itself; the page updates only when the camera reports a new
		// play status through onPlayStatusChanged.
		ipcTutk.stopIPCMonitor(monitor);
	}

	public void registerListeners() {
		if (ipcTutk != null) {
			ipcTutk.addOnIPCTutkListener(this);
			ipcTutk.registerIOTCListener(this);
		}
	}

	public void unregisterListeners() {
		if (ipcTutk != null) {
			ipcTutk.unregisterIOTCListener(this);
			ipcTutk.removeOnIPCTutkListener(this);
		}
	}

	public void openPlayer() {

		// The checks run in order: unknown devices get a dialog, disconnected cameras a toast, and
		// invalid cameras an error toast. Only a valid camera has its monitor stopped here before
		// the player opens.
		if (device instanceof UnknownDevice) {
			DialogFactory.showUnknownDeviceDialog(getContext(), device, new UnknownDeviceDialogListener(this));
			return;
		}
		if (!isDeviceRemoteConnected(ipcTutk)) {
			Toast.makeText(getContext(), R.string.device_disconnected, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!IPCTutk.isValidIPC(ipcTutk)) {
			Toast.makeText(this.getContext(), "设备出错", Toast.LENGTH_SHORT).show();
			return;
		}
		ipcTutk.stopIPCMonitor(monitor);
		Navigator.openIPCPlayer(getContext(), ipcTutk);
	}

	public IPCTutk getIPCTutk() {
		return this.ipcTutk;
	}

	public IMonitor getMonitor() {
		return this.monitor;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		nameView = (TextView) findViewById(2131362662);
		thumbnailView = (ImageView) findViewById(R.id.snapshot);
		monitor = (Monitor) findViewById(R.id.monitor);
		loadingView = (ImageView) findViewById(R.id.loading_iv);

		// The loader stays hidden until a status update shows it. The click listener holds this
		// view so that taps on the monitor can reach it.
		loadingView.setVisibility(View.GONE);
		monitor.SetOnMonitorClickListener(new PagerMonitorClickListener(this));
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		// Events are matched by camera identity and channel. resultCode becomes the message's
		// what, and the channel goes in the bundle under "avChannel".
		if(ipcTutk.camera == camera && avChannel == channel) {
			Logger.log(	"IPCTutkPageItem", "channel camera#" + ((TutkCamera) camera).mUID +", av:"+ avChannel + ", rescode:" + resultCode);
			Bundle bundle = new Bundle();
			bundle.putInt("avChannel", avChannel);
			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {

	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int size, byte[] infoHeader,
											  boolean keyFrame, int codecId) {

	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitrate, int frameRate, int onlineNm, int frameCount,
								 int incompleteFrameCount) {

	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		// IO control data is matched only by camera, not by channel. The message type becomes
		// what, and the payload bytes go in the bundle under "data".
		if(ipcTutk.camera == camera) {
			Logger.log(	"IPCTutkPageItem", "io ctrl camera#" + ((TutkCamera) camera).mUID +", av:"+ avChannel + ", type:" + avIOCtrlMsgType);
			Bundle bundle = new Bundle();
			bundle.putInt("avChannel", avChannel);
			bundle.putByteArray("data",data);
			Message msg = handler.obtainMessage();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		// Session result codes, channel result codes and IO control types all share the what field
		// of one handler, and the session message carries an empty bundle.
		if(ipcTutk.camera == camera) {
			Logger.log(	"IPCTutkPageItem", "session camera#" + ((TutkCamera) camera).mUID + ", rescode:" + resultCode);
			Bundle bundle = new Bundle();
			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	public void setMonitorVisibility(final boolean visibility) {
		if (monitor != null) {
			// Hiding uses GONE rather than INVISIBLE, so a hidden monitor takes no layout space.
			monitor.setVisibility(visibility ? View.VISIBLE : View.GONE);
		}
	}
}
