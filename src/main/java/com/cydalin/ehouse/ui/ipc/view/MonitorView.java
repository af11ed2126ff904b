/*
 * Draws video on a BaseP2PView, sizes it for the shared MediaPlayer, and turns touch gestures into
 * pan and zoom calls. setFullScreen computes the target size with computeSize, writes it into
 * LinearLayout params centred in the parent, and passes the size and window mode to MediaPlayer;
 * setWindowType reruns that only when the type changes. Touches go to a P2PGestureDetector set by
 * setGestureDetector, using MonitorGestureCallback, and onMove, onZoom and onStopMoving forward to
 * static MediaPlayer calls. Both sizing methods read the parent's measured size and cast to
 * LinearLayout params, so the view must sit in a measured LinearLayout.
 */
package com.cydalin.ehouse.ui.ipc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.LinearLayout;

import com.p2p.core.BaseP2PView;
import com.p2p.core.MediaPlayer;
import com.cydalin.common.util.Logger;

public class MonitorView extends BaseP2PView {

	protected com.p2p.core.P2PGestureDetector gestureDetector;
	private int screenHeight;

	MediaPlayer player;

	Context context;

	int videoWidth, videoHeight;
	int screenWidth;

	boolean zoomed = false;

	boolean fullScreen = false;

	private int deviceType;
	private WindowType windowType = WindowType.Fill;

	public com.p2p.core.GestureCallback gestureCallback = new MonitorGestureCallback(this);

	SurfaceHolder.Callback surfaceCallback = new MonitorSurfaceCallback(this);

	/**
	 * The screen size is read once here, so later rotations don't change it.
	 */
	public MonitorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		player = MediaPlayer.getInstance();

		new DisplayMetrics();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		this.screenWidth = dm.widthPixels;
		this.screenHeight = dm.heightPixels;
	}

	/**
	 * The margins are taken from the videoWidth/videoHeight fields, which setFullScreen has just
	 * set; e.g. a 1080x720 parent and 960x540 video give leftMargin 60 and topMargin 90.
	 */
	final void applyLayoutSize(int videoWidth, int videoHeight) {
		int left = 0;
		int top = 0;

		int parentWidth = ((View) getParent()).getMeasuredWidth();
		int parentHeight = ((View) getParent()).getMeasuredHeight();

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
		lp.width = videoWidth;
		lp.height = videoHeight;

		left = (parentWidth - this.videoWidth) / 2;
		top = (parentHeight - this.videoHeight) / 2;
		lp.leftMargin = left;
		lp.topMargin = top;

		setLayoutParams(lp);
	}

	/**
	 * Full screen uses the screen size. Fill copies the parent's measured size. Other types keep a
	 * ratio: for deviceType 2, 1280x720 gives 1280*1024/720 = 1820 > 1365, so the width becomes
	 * 720*4/3 = 960. Otherwise a 1080x800 container gives 1080x607, and a portrait container keeps
	 * its height and gets a 16:9 width.
	 */
	private void computeSize(boolean isFullScreen) {
		if (isFullScreen) {
			videoWidth = screenWidth;
			videoHeight = screenHeight;
		} else {
			switch (windowType) {
			case Fill:
				// 填满父视图
				videoWidth = ((View) getParent()).getMeasuredWidth();
				videoHeight = ((View) getParent()).getMeasuredHeight();
				break;
			default:
				// 原比例
				if (deviceType == 2) {
					int width = videoWidth * 1024 / videoHeight;
					if (width > 1365) {
						videoWidth = videoHeight * 4 / 3;
					} else {
						videoHeight = videoWidth * 3 / 4;
					}
				} else {
					int containerWidth = ((View) getParent()).getMeasuredWidth();
					int containerHeight = ((View) getParent()).getMeasuredHeight();
					if (containerWidth > containerHeight) {
						videoWidth = containerWidth;
						videoHeight = videoWidth * 9 / 16;
					} else {
						videoHeight = containerHeight;
						videoWidth = videoHeight * 16 / 9;
					}
				}
				break;
			}
		}
	}

	@Override
	protected void onStopMoving() {
		Logger.info("Gview", "stop moving ");
		// Reports a zero offset to MediaPlayer when panning ends.
		MediaPlayer.MoveView(0, 0);
	}

	@Override
	protected void onZoom(int firstScale, int secondScale, float dScale) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.getLayoutParams();
		// The second coordinate is measured from the video's bottom edge after removing the top
		// margin; e.g. videoHeight 540, topMargin 90 and secondScale 200 give 250.
		MediaPlayer.ZoomView(firstScale, this.videoHeight - (lp.topMargin + secondScale), dScale);
	}

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;

		// computeSize must run first because applyLayoutSize and ChangeScreenSize read the fields
		// it sets; setWillNotDraw(false) lets the invalidate call reach onDraw.
		computeSize(fullScreen);
		applyLayoutSize(this.videoWidth, this.videoHeight);

		if (player != null) {
			MediaPlayer.ChangeScreenSize(this.videoWidth, this.videoHeight, windowType.getMode());
		}

		this.setWillNotDraw(false);
		this.invalidate();
	}

	@Override
	protected boolean onMove(int dx, int dy) {
		Logger.info("Gview", "move" + dx + ":" + -dy + "       ");
		// dy is negated, so the player's y axis runs opposite to the screen's; a non-zero result
		// counts as handled.
		return MediaPlayer.MoveView(dx, -dy) != 0;
	}

	/**
	 * Synchronized and null-checked so a second call skips stopping the cleared instance, but
	 * releaseAll still runs every time.
	 */
	public synchronized void releasePlayer() {
		Log.d("MonitorView", "releasing player");

		if (null != player) {
			player.stop();
			player.release();
			player = null;
		}

		MediaPlayer.releaseAll();
		Log.d("MonitorView", "released");
	}

	@Override
	protected int getCurrentHeight() {
		// Both size getters return the screen size from construction, not the view's own size.
		return this.screenHeight;
	}

	@Override
	protected int getCurrentWidth() {
		return this.screenWidth;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d("MonitorView", "onTouchEvent");
		// The callback is set again on every event, and the touch is consumed even when no
		// detector is set.
		if (null != gestureDetector) {
			gestureDetector.setCallback(gestureCallback);
			gestureDetector.onTouchEvent(event);
		}
		return true;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public void setGestureDetector(com.p2p.core.P2PGestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}

	public void setWindowType(WindowType windowType) {
		// Recomputes the layout only when the type actually changes, keeping the current
		// full-screen flag.
		if (!this.windowType.equals(windowType)) {
			this.windowType = windowType;
			setFullScreen(fullScreen);
		}
	}
}
