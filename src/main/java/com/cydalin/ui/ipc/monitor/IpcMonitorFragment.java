/*
 * Shows live video from one or more cameras in pages of up to four split tiles. It offers controls
 * for snapshots, remote recording, hold-to-talk and two-way talk, mute, exposure, albums, settings
 * and device messages. The device list comes from DeviceCenter or the family zone service, and it
 * is rebuilt whenever a listener callback finds a different id sequence. Nearly every state change
 * ends in refreshUi, which first copies the focused tile's state into boolean flags and then
 * redraws every control group from those flags. Actions that need a playing stream first start
 * playback, and a delayed runnable replays them once the play listener reports Playing for the
 * same device.
 */
package com.cydalin.ui.ipc.monitor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cydalin.business.factory.FamilyIntegrateManager;
import com.cydalin.business.device.listener.DeviceEventListener;
import com.cydalin.business.device.listener.DeviceListenerManager;
import com.cydalin.business.device.listener.NoOpFamilyListener;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.view.CustomViewPager;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.common.view.VerticalSeekBar;
import com.cydalin.common.view.ViewAnimations;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.smessage.api.MessageEventListener;
import com.cydalin.smessage.bean.MessageTarget;
import com.cydalin.smessage.bean.SMessage;
import com.cydalin.smessage.bean.SMessageContact;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.collection.UsageReporter;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.IDeviceSourceOperation;
import com.cydalin.spotmau.coredev.devmgr.interfaces.MonitorHost;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.dev.ipc.PlayStatus;
import com.cydalin.spotmau.dev.ipc.bean.MdbInfo;
import com.cydalin.spotmau.dev.ipc.device.IPCPlayer;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.spotmau.dev.ipc.device.NativeMdbIpc;
import com.cydalin.spotmau.exception.HttpStatusChecker;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.shop.page.BuyPageLauncher;
import com.cydalin.spotmau.user.api.UserComponent;
import com.cydalin.spotmau.user.utils.UserShowGuideUtils;
import com.cydalin.spotmau.zone.bean.ZoneGroup;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.doorlock.view.DoorLockSlideView;
import com.cydalin.ui.entrance.activity.MainActivity;
import com.cydalin.ui.guide.dialog.GuideBuilder;
import com.cydalin.ui.ipc.view.BaseMonitorSplitView;
import com.cydalin.ui.ipc.view.MonitorSplitItem;
import com.cydalin.ui.ipc.view.MonitorSplitItemView;
import com.cydalin.ui.ipc.view.MonitorSplitView;
import com.cydalin.ui.message.data.Type;
import com.cydalin.ui.message.detail2.MessageDetailActivity;
import com.cydalin.ui.monitor.callback.DeviceSwitchListener;
import com.cydalin.ui.ipc.monitor2.MonitorSplitItemViewController;
import com.cydalin.ui.ipc.monitor2.MonitorSplitManager;
import com.cydalin.common.util.ScreenUtils;
import com.cydalin.ui.view.BaseAlertDialogFragment;
import com.cydalin.ui.view.CustomDialog;
import com.cydalin.ui.view.PinchView;
import com.cydalin.ui.view.SoundWaveView;

import app.ui.FrequencySortCache;
import app.component.AppServices;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the click listener for most buttons, and as a named-attribute listener on
 * DeviceCenter between onResume and onPause. onAttach also takes the host activity as
 * DeviceSwitchListener and VisibilityListener when it implements them.
 */
public class IpcMonitorFragment extends Fragment implements View.OnClickListener, MonitorHost.NamedAttributeListener {

    private static final String TAG = "WsIPCVMonitorFragment";
    /**
     * Argument bundle keys read in onViewCreated. newHomeInstance and newInstance write every key
     * except PADDING, which falls back to 0.
     */
    private static final String GROUP_ID = "GroupId";
    private static final String DEVICE_ID = "DeviceId";
    private static final String HOME_PAGE = "HomePage";
    private static final String MODE = "Mode";
    private static final String PADDING = "Padding";
    private static final String FORCE_PLAY = "ForcePlay";
    // 是否在振铃页调用
    private static final String FROM_RING_CALL = "from_ring_call";
    // 对讲音色
    private static final String TALK_VOICE = "talk_voice";

    /**
     * Layout modes. MODE_HOME shows homeControllerLayout. MODE_FLOW shows verFullLayout with the
     * door-lock slider. MODE_THUMBNAIL shows landscapeControlLayout and the return button.
     */
    private static final int MODE_HOME = 0;
    private static final int MODE_FLOW = 1;
    private static final int MODE_THUMBNAIL = 2;

    /**
     * Values of pendingAction: the operation playThenActionRunnable performs once a play started
     * by playDevice reaches Playing. PLAY_ACTION_NONE performs nothing.
     */
    private static final int PLAY_ACTION_NONE = -1;
    private static final int PLAY_ACTION_SNAPSHOT = 1;
    private static final int PLAY_ACTION_RECORD = 2;
    private static final int PLAY_ACTION_DUPLEX = 3;

    /**
     * Minimum gap in uptime milliseconds between two record starts, two record stops, two duplex
     * toggles or two snapshots; clicks inside the gap are dropped silently. The 1200 ms delay
     * before a pending action runs is a separate literal with the same value.
     */
    private static final long INTERVAL_RECORD_OP = 1200L;

    private ImageButton porReplayButton;
    private Handler guideHandler;
    private ImageButton porLocalReplayButton;
    private View btnVerLayout;
    private View porOnlyRecordStopLayout;
    private String deviceId;
    private ImageButton porOnlyRecordStopButton;
    private Context context;
    private View otherControlLayout;
    private ImageButton fullscreenButton;
    private ImageButton verSoundButton;
    private ImageButton returnButton;
    private ImageButton settingButton;
    private ViewGroup functionLayout;
    private DeviceSwitchListener deviceSwitchListener;
    private ViewGroup landscapeControlLayout;
    private VisibilityListener hostCallback;
    private ImageButton snapshotButton;
    private ImageButton recordButton;
    private ImageButton speakCtrlButton;
    private ImageButton soundCtrlButton;
    private ImageButton replayButton;
    private ImageButton playButton;
    private ImageButton duplexSpeakButton;
    private ImageButton lanOnlyRecordStopButton;
    private View verFullLayout;
    private DoorLockSlideView doorLockSlideView;
    private View verFullButtonLayout;
    private Button verFullSnapshotButton;
    private Button verFullRecordButton;
    private Button verFullAlbumButton;
    private Button verFullLocalAlbumButton;
    private View verFullMsgLayout;
    /**
     * Read from FROM_RING_CALL. Used only by showNoAccessTip, which toasts a no-access message
     * when the fragment was opened from a ring call.
     */
    private boolean fromRingCall;
    private Button verFullMsgButton;
    private TextView unreadMsgText;
    /**
     * Id of the device that playDevice was asked to start. It is null when no action is pending,
     * and also after setTalkState's play request, so in that case no follow-up runs.
     */
    private String pendingPlayDeviceId;
    private ImageButton verFullSpeakButton;
    private View emptyLayout;
    private View verFullOnlyRecordStopLayout;
    private ImageButton emptyPlayButton;
    private ImageButton verFullOnlyRecordStopButton;
    private ImageView emptyLoadingImage;
    private ImageButton verFullDuplexButton;
    private TextView emptyTipsText;
    private View monitorLayout;
    private ViewGroup popLayout;
    private CustomViewPager monitorPager;
    private ImageView popBgImage;
    private ImageButton backwardButton;
    private ImageView popIconImage;
    /**
     * Set through setControlsEnabled from updateFunctionButtons. While false, showControlBar only
     * restarts the timer and updates the return button and exposure panel, and leaves the other
     * controls hidden.
     */
    private boolean controlsEnabled;
    private ImageButton forwardButton;
    /**
     * 0 after a snapshot and 1 after a stopped recording. It is set just before
     * takeSnapshotForPlayer so that showCapturedPreview picks the photo icon or the video icon.
     */
    private int captureType;
    private ViewGroup safeTipsLayout;
    private ImageView safeIconImage;
    private TextView safeTipsText;
    /**
     * Index of the tile from the last single tap. setPlayButtonVisible toggles the play button of
     * this tile, which need not be the focused one.
     */
    private int clickedItemIndex;
    private View soundWaveLayout;
    private SoundWaveView soundWaveView;
    private View screenControlLayout;
    private PinchView pinchView;
    private ImageButton screenSplitButton;
    private View exposureLayout;
    private View homeControllerLayout;
    private VerticalSeekBar exposureSeekBar;
    private View porSpeakLayout;
    private TextView exposureText;
    private ImageButton porSpeakButton;
    private ImageButton porSnapshotButton;
    /**
     * Subtracted from the shorter screen side in computeVideoHeight before the 16:9 height is
     * derived.
     */
    private int padding;
    /**
     * Bounds of the pressed talk button in its parent's coordinates, captured on ACTION_DOWN.
     * ACTION_MOVE ends the talk once the finger leaves them.
     */
    private Rect touchDownRect;
    private ImageButton porRecordButton;
    private ImageButton porDuplexSpeakButton;
    private IDeviceSourceOperation.ListChangeListener deviceListListener;
    private int mode = MODE_HOME;
    private boolean forcePlay = false;
    private int pendingAction = PLAY_ACTION_NONE;
    /**
     * True until the current door-lock list has been handed to doorLockSlideView. Every
     * device-list change sets it again, so the next FLOW refresh reloads the slider.
     */
    private boolean doorLockListPending = true;
    /**
     * Whether the capture preview popup is showing. hideCapturePreview acts, and deletes the
     * preview file, only while this is true.
     */
    private boolean popShown = false;
    /**
     * Mode of the current split view as reported by onModeChanged. It is reset to 0 on every page
     * rebuild and pushed to a newly selected page by applySplitMode. Exposure, pinch zoom and the
     * normal control set are offered only when it is 0.
     */
    private int splitMode = 0;
    /**
     * Last orientation passed to applyOrientation. onClick and showGuideIfNeeded read this field,
     * while isLandscape reads the live configuration.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * One split view per pager page, in pager order. currentSplitView indexes it with
     * monitorPager.getCurrentItem().
     */
    private ArrayList<BaseMonitorSplitView> splitViews = new ArrayList<>();
    /**
     * Whether the control bar is currently meant to be visible. toggleControls flips between
     * showControlBar and hideControls on this value.
     */
    private boolean controlsVisible = false;
    /**
     * Set in onViewCreated. Before that, markActive and markInactive only flip active and do not
     * touch any views.
     */
    private boolean viewReady = false;
    /**
     * Pitch type passed to the talk calls. It is set from TALK_VOICE unless that is -1, and
     * cleared in onPause, so the argument applies only until the first pause.
     */
    private Integer talkVoice = null;
    /**
     * Created in onViewCreated with FragmentMessageCallback. Message 1 hides the controls and
     * message 2 shows the no-camera hint and the buy dialog. The pause, pending-action,
     * preview-hide and safe-tip runnables are posted here as well.
     */
    private Handler uiHandler = null;
    /**
     * -1 means unknown. In non-home mode, getMonitorDevices may fill it from the zone whose name
     * equals deviceId.
     */
    private int groupId = -1;
    /**
     * hasDevices and deviceCount are side results of getMonitorDevices, so devicesChanged updates
     * them too. deviceCount decides whether the split toggle is shown, which needs two or more
     * devices.
     */
    private boolean hasDevices = false;
    private int deviceCount = 0;
    /**
     * Page index before the latest selection. onPageSelected reads it to find the page being left,
     * then stores the new index.
     */
    private int currentPage = 0;
    /**
     * Chooses the device source (every IPCPlayer versus one device and its group) and the
     * analytics page names. It stays true until the arguments are read.
     */
    private boolean homePage = true;
    /**
     * The same background drawable serves as placeholder, fallback and error image for the capture
     * preview.
     */
    ImageOptions imageOptions = new ImageOptions.Builder()
            .placeholder(R.drawable.video_background_no).fallback(R.drawable.video_background_no)
            .error(R.drawable.video_background_no).build();
    private DeviceListenerManager deviceListenerManager = FamilyIntegrateManager.instance.getListenerManager();
    /**
     * Whether the host wants the monitors running. markActive and markInactive change it, and
     * onResume and reloadDevicesIfChanged resume views only while it is true.
     */
    private boolean active = true;
    /**
     * One instance reused by every pauseMonitors call, so a single removeCallbacks in
     * resumeMonitorView cancels any pause still waiting.
     */
    PendingPauseRunnable pausePendingRunnable = new PendingPauseRunnable();
    /**
     * -1 until the first portrait pass of applyOrientation computes it; the value is reused
     * afterwards.
     */
    private int portraitHeight = -1;
    /**
     * Uptime stamps for the INTERVAL_RECORD_OP checks; -1 means no earlier click, which always
     * passes. lastRecordStartTime is set when a record start succeeds, and stopLanRecord reads it
     * for the remaining-time toast.
     */
    private long lastRecordClickTime = -1L;
    private long lastRecordStartTime = -1L;
    /**
     * startRecordInProgress and stopRecordInProgress are true while the record buttons fly into or
     * out of the talk control. refreshUi does nothing meanwhile, so it cannot reset the animating
     * views.
     */
    private boolean startRecordInProgress = false;
    private long lastStopRecordTime = -1L;
    private boolean stopRecordInProgress = false;
    private long lastDuplexToggleTime = -1L;
    // 对讲前的声音开关状态
    private boolean savedSoundOn = false;
    private boolean blinkStarted = false;
    /**
     * Created together with the other two blink animators on the first startDuplexBlink and reused
     * afterwards. All three share one alpha PropertyValuesHolder.
     */
    private ObjectAnimator iconBlinkAnimator = null;
    private ObjectAnimator duplexBlinkAnimator = null;
    private ObjectAnimator callBlinkAnimator = null;
    private long lastSnapshotTime = -1L;
    /**
     * Sorted list the pages were built from. devicesChanged compares a fresh list against it by id
     * and position.
     */
    private List<DeviceBase> deviceList = new ArrayList<>();

    // 当前监视设备的状态
    private boolean recording = false;
    /**
     * Recomputed by refreshStateFlags at the start of each refreshUi. The update methods read only
     * these copies.
     */
    private boolean playing = false;
    private boolean available = false;
    private boolean blocked = false;
    private boolean talkSupported = false;
    private boolean duplexTalking = false;
    private boolean busy = false;

    /**
     * Only the sync-finished callback does work: it refreshes the unread badge of the focused
     * device. The listener is registered in onResume and removed in onPause.
     */
    private MessageEventListener messageListener = new MessageEventListener() {
        @Override
        public void onSyncFinished() {
            updateMessageBadge();
        }

        @Override
        public void onMessagesUpdated(ArrayList<SMessageContact> list) {}

        @Override
        public void onNoticesReceived(ArrayList<SMessage> list) {}
    };
    /**
     * Id of the device whose exposure was last loaded when the exposure panel appeared. Showing
     * the panel again for the same device skips the load.
     */
    private String lastExposureDeviceId = null;
    /**
     * False while a setExposureCompensation request is in flight. During that time the seek bar
     * stops rescheduling the request, and the runnable returns at once.
     */
    private boolean exposureRequestIdle = true;
    /**
     * Sends the value shown in exposureText, which the seek bar listener keeps equal to progress
     * minus 3. It only acts on an MdbIpcDevice.
     */
    private Runnable exposureRequest = new Runnable() {
        @Override
        public void run() {
            if (!exposureRequestIdle) {
                return;
            }
            exposureRequestIdle = false;
            // Parses the on-screen text rather than the seek bar, so the value sent is the one the
            // user sees.
            int exposure = Integer.valueOf(exposureText.getText().toString());
            BaseIPC device = currentDevice();
            if (device != null && device instanceof MdbIpcDevice) {
                SpLogger.logDebug(TAG, "req set exposure:" + exposure);
                ((MdbIpcDevice) device).setExposureCompensation(exposure, new ResultCallback<Boolean>() {
                    @Override
                    public void onResultCallback(int status, Boolean result) {
                        if (!HttpStatusChecker.isSuccess(status)) {
                            ToastUtil.showShort(context, R.string.doorlock_threatpwd_setting_fail);
                        }
                        // Whether or not the request succeeded, the bar and text are reset from
                        // the device's getExposureCompensation value, and requests are allowed
                        // again.
                        setExposureProgress(((MdbIpcDevice) device).getExposureCompensation());
                        exposureRequestIdle = true;
                    }
                });
            }
        }
    };
    /**
     * Zooms and pans the focused tile's monitor view and its cover view together, keeping the
     * scaled content inside the tile. With zoom s and width w, the horizontal offset is limited to
     * ±(w·s − w)/2, and the height works the same way.
     */
    private PinchView.PinchControlListener pinchListener = new PinchView.PinchControlListener() {
        // Only the direction of scale matters. Each callback moves the zoom by a fixed 0.05 step,
        // and the result is kept between 1 and 3.
        @Override
        public void onPinchScale(float scale, Point focus) {
            MonitorSplitItem item = currentSplitItem();
            if (item != null && item.getMonitorView() != null) {
                View monitorView = (View) currentSplitItem().getMonitorView();
                View coverView = ((MonitorSplitItemView) item).getCoverView();
                float oldScale = monitorView.getScaleX();
                float newScale = monitorView.getScaleX();
                if (scale < 1.0F) {
                    if (newScale > 1.0F) {
                        newScale = (float) (newScale - 0.05);
                    }
                } else if (scale > 1.0F && newScale < 3.0F) {
                    newScale = (float) (newScale + 0.05);
                }
                if (newScale < 1.0F) {
                    newScale = 1.0F;
                }
                if (newScale > 3.0F) {
                    newScale = 3.0F;
                }
                // When the zoom changed, the offset moves toward the pinch point in proportion to
                // its distance from the view centre over half the diagonal. For a 1000×600 view
                // and a step of 0.05 with the focus in a corner, the ratio is about 1 and dx =
                // 1000 × 0.05 / 2 = 25 pixels. A focus at the centre gives no shift.
                if (oldScale != newScale) {
                    Point center = new Point();
                    center.x = (int) (monitorView.getWidth() / 2 + monitorView.getTranslationX());
                    center.y = (int) (monitorView.getHeight() / 2 + monitorView.getTranslationY());
                    float halfDiagonal = distance(0.0F, 0.0F, monitorView.getWidth() / 2, monitorView.getHeight() / 2);
                    float focusDistance = distance(center.x, center.y, focus.x, focus.y);
                    float scaleDelta = newScale - oldScale;
                    float ratio = focusDistance / halfDiagonal;
                    int dx = (int) Math.abs(monitorView.getWidth() * scaleDelta / 2.0F * ratio);
                    int dy = (int) Math.abs(scaleDelta * monitorView.getHeight() / 2.0F * ratio);
                    // 以捏合点为中心缩放
                    float tx;
                    float ty;
                    // Zooming in shifts the offset away from the focus side on both axes, and
                    // zooming out shifts it the other way.
                    if (scale > 1.0F) {
                        if (focus.x > center.x) {
                            tx = monitorView.getTranslationX() - dx;
                            ty = focus.y < center.y ? monitorView.getTranslationY() + dy
                                    : monitorView.getTranslationY() - dy;
                        } else {
                            tx = monitorView.getTranslationX() + dx;
                            ty = focus.y < center.y ? monitorView.getTranslationY() + dy
                                    : monitorView.getTranslationY() - dy;
                        }
                    } else if (focus.x > center.x) {
                        tx = monitorView.getTranslationX() + dx;
                        ty = focus.y >= center.y ? monitorView.getTranslationY() + dy
                                : monitorView.getTranslationY() - dy;
                    } else {
                        tx = monitorView.getTranslationX() - dx;
                        ty = focus.y >= center.y ? monitorView.getTranslationY() + dy
                                : monitorView.getTranslationY() - dy;
                    }
                    // The bounds use the zoom from before this step. onPinchEnd later re-clamps
                    // against the final zoom.
                    float maxX = (monitorView.getWidth() * oldScale - monitorView.getWidth()) / 2.0F;
                    float maxY = (oldScale * monitorView.getHeight() - monitorView.getHeight()) / 2.0F;
                    float clampedX = tx > maxX ? maxX : (tx < -maxX ? -maxX : tx);
                    float clampedY = ty > maxY ? maxY : (ty < -maxY ? -maxY : ty);
                    monitorView.setTranslationX(clampedX);
                    monitorView.setTranslationY(clampedY);
                    coverView.setTranslationX(clampedX);
                    coverView.setTranslationY(clampedY);
                }
                // Scale is written even when unchanged, so the cover view always matches the
                // monitor view.
                monitorView.setScaleX(newScale);
                monitorView.setScaleY(newScale);
                coverView.setScaleX(newScale);
                coverView.setScaleY(newScale);
            }
        }

        // Animates the offset back inside the bounds of the current zoom; for example, zoom 1.5 on
        // a 1000-pixel width allows ±250. It also returns a zoom below 1 to 1, for both views.
        @Override
        public void onPinchEnd() {
            MonitorSplitItem item = currentSplitItem();
            if (item != null && item.getMonitorView() != null) {
                View monitorView = (View) currentSplitItem().getMonitorView();
                View coverView = ((MonitorSplitItemView) item).getCoverView();
                float scale = monitorView.getScaleX();
                float maxX = (monitorView.getWidth() * scale - monitorView.getWidth()) / 2.0F;
                float maxY = (scale * monitorView.getHeight() - monitorView.getHeight()) / 2.0F;
                float translationX = monitorView.getTranslationX();
                float translationY = monitorView.getTranslationY();
                float clampedX = translationX > maxX ? maxX : (translationX < -maxX ? -maxX : translationX);
                float clampedY = translationY > maxY ? maxY : (translationY < -maxY ? -maxY : translationY);
                ViewPropertyAnimator monitorAnimator = monitorView.animate();
                if (monitorView.getScaleX() < 1.0F) {
                    monitorAnimator.scaleX(1.0F).scaleY(1.0F);
                }
                monitorAnimator.translationX(clampedX).translationY(clampedY).start();
                ViewPropertyAnimator coverAnimator = coverView.animate();
                if (coverView.getScaleX() < 1.0F) {
                    coverAnimator.scaleX(1.0F).scaleY(1.0F);
                }
                coverAnimator.translationX(clampedX).translationY(clampedY).start();
            }
        }

        // A tap on the pinch layer shows or hides the control bar, just like tapping the focused
        // tile.
        @Override
        public void onTap() {
            toggleControls();
        }

        // Coordinates are truncated to int before squaring, so the result is an integer
        // approximation of the distance.
        private int distance(float x1, float y1, float x2, float y2) {
            int dx = (int) (x1 - x2);
            int dy = (int) (y1 - y2);
            return (int) Math.sqrt(dx * dx + dy * dy);
        }

        // Adds the drag delta to the current offset and clamps it. At zoom 1 both bounds are 0, so
        // an unzoomed view cannot be moved.
        @Override
        public void onDrag(float deltaX, float deltaY) {
            MonitorSplitItem item = currentSplitItem();
            if (item != null && item.getMonitorView() != null) {
                View monitorView = (View) currentSplitItem().getMonitorView();
                View coverView = ((MonitorSplitItemView) item).getCoverView();
                float tx = monitorView.getTranslationX() + deltaX;
                float ty = monitorView.getTranslationY() + deltaY;
                float scale = monitorView.getScaleX();
                float maxX = (monitorView.getWidth() * scale - monitorView.getWidth()) / 2.0F;
                float maxY = (scale * monitorView.getHeight() - monitorView.getHeight()) / 2.0F;
                float clampedX = tx > maxX ? maxX : (tx < -maxX ? -maxX : tx);
                float clampedY = ty > maxY ? maxY : (ty < -maxY ? -maxY : ty);
                monitorView.setTranslationX(clampedX);
                monitorView.setTranslationY(clampedY);
                coverView.setTranslationX(clampedX);
                coverView.setTranslationY(clampedY);
            }
        }
    };
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // currentPage still holds the old index here, so this page is the one being left. It
            // is paused before the new page resumes.
            BaseMonitorSplitView previous = currentPage < splitViews.size() ? splitViews.get(currentPage) : null;
            if (previous != null) {
                previous.setActive(false);
                if (previous.getMonitorSplitViewController() != null) {
                    previous.getMonitorSplitViewController().resumeAll();
                }
            }
            // currentSplitView already reads the new pager item, so this is the page being
            // entered. It is marked active and its speak state is refreshed.
            BaseMonitorSplitView view = currentSplitView();
            if (view != null) {
                view.setActive(true);
                if (view.getMonitorSplitViewController() != null) {
                    view.getMonitorSplitViewController().refreshAllSpeak();
                }
            }
            // Stored only after the old page was handled. applySplitMode then carries the current
            // split mode over to the new page.
            currentPage = position;
            applySplitMode();
            refreshUi();
        }

        @Override
        public void onPageScrollStateChanged(int state) {}

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
    };
    /**
     * The page reports mode changes here, for example after toggleScreenSplit or a double tap.
     */
    private BaseMonitorSplitView.MonitorSplitViewChangeListener splitViewChangeListener =
            new BaseMonitorSplitView.MonitorSplitViewChangeListener() {
        @Override
        public void onModeChanged(BaseMonitorSplitView view, int newMode) {
            splitMode = newMode;
            // Only in portrait does a mode change hide the control bar (mode 1) or show it (other
            // modes). In landscape the bar is left as it is.
            if (!isLandscape()) {
                if (newMode == 1) {
                    hideControls();
                } else {
                    showControlBar();
                }
            }
            refreshUi();
        }
    };
    // 播放成功后执行之前挂起的操作
    private Runnable playThenActionRunnable = new Runnable() {
        // Runs 1200 ms after the play listener sees Playing for pendingPlayDeviceId. Each action
        // repeats its own canOperateDevice and play checks, and resetPendingAction afterwards
        // keeps a later Playing report from repeating it.
        @Override
        public void run() {
            int action = pendingAction;
            if (action == PLAY_ACTION_SNAPSHOT) {
                SpLogger.logDebug(TAG, "do snapshot after play");
                takeSnapshot();
            } else if (action == PLAY_ACTION_RECORD) {
                SpLogger.logDebug(TAG, "do record after play");
                startRecord();
            } else if (action == PLAY_ACTION_DUPLEX) {
                SpLogger.logDebug(TAG, "do duplex after play");
                startDuplex();
            }
            resetPendingAction();
        }
    };
    /**
     * Receives per-tile callbacks from each page's MonitorSplitManager. Most of them refresh only
     * when the reporting tile is the focused one of its page.
     */
    private MonitorSplitManager.MonitorSplitListener splitViewPlayListener = new MonitorSplitManager.MonitorSplitListener() {
        @Override
        public void onPlayStatusChanged(BaseMonitorSplitView view, int index, PlayStatus status) {
            // When the focused tile leaves Playing while hold-to-talk is on, talk mode is ended so
            // that the sound wave and the talking flag are cleared.
            if (view.getCurrentFocusIndex() == index) {
                if (PlayStatus.Playing != status && talking) {
                    setTalkbackMode(false);
                }
                refreshUi();
                if (status == PlayStatus.Playing && currentDevice() != null) {
                    showSafeTips(true);
                }
            }
            // The pending action fires only when playback starts for the device id that playDevice
            // recorded and that device is still focused. Reports for other tiles, or with no
            // pending id, are ignored.
            if (PlayStatus.Playing.equals(status) && !TextUtils.isEmpty(pendingPlayDeviceId)) {
                DeviceBase device = currentDevice();
                if (device != null && pendingPlayDeviceId.equals(device.id)) {
                    uiHandler.postDelayed(playThenActionRunnable, 1200L);
                }
            }
        }

        @Override
        public void onListenChanged(BaseMonitorSplitView view, int index, boolean value) {
            if (view.getCurrentFocusIndex() == index) {
                refreshUi();
            }
        }

        @Override
        public void onVolumeChanged(BaseMonitorSplitView view, int index, double level) {
            // The level becomes a wave height of (level − 30) × 0.1, floored at 0.1 and capped at
            // 0.5. Level 32 gives 0.2, level 31 or below gives 0.1, and level 35 or above gives
            // 0.5.
            if (view.getMonitorSplitViewController().getIpcAt(view.getCurrentFocusIndex()) != null) {
                float ratio = (float) Math.min(0.5, Math.max(0.1F, Math.max(0.0, level - 30.0) * 0.1));
                soundWaveView.setRatio(ratio);
            }
        }

        // Receives a capture path and a success flag. On success the path is shown in the preview
        // popup, whose icon follows captureType.
        @Override
        public void onTalkRequest(BaseMonitorSplitView view, int index, BaseIPC ipc, String path, boolean success) {
            SpLogger.logDebug(TAG, "#snapshot# onIPCSnapshot path=" + path);
            if (success) {
                showCapturedPreview(path);
            }
        }

        // Recordings with a duration under 8 are discarded: the video and preview files are
        // deleted when a record path exists, and a too-short toast is shown. Longer recordings
        // show their preview image.
        @Override
        public void onRecordFinished(BaseMonitorSplitView view, int index, String recordPath, String previewPath,
                long duration) {
            SpLogger.logDebug(TAG, "#snapshot# onRecordComplete path=" + recordPath);
            if (duration < 8L) {
                if (!TextUtils.isEmpty(recordPath)) {
                    new File(recordPath).delete();
                    new File(previewPath).delete();
                }
                ToastUtil.showShort(context, R.string.ipc_record_time_short_warn);
            } else {
                showCapturedPreview(previewPath);
            }
        }

        // Speak state of the focused tile changed; the sound and talk buttons are redrawn.
        @Override
        public void onSpeakChanged(BaseMonitorSplitView view, int index, boolean value) {
            if (view.getCurrentFocusIndex() == index) {
                refreshUi();
            }
        }

        @Override
        public void onItemClosed(BaseMonitorSplitView view, int index) {
            if (view.getCurrentFocusIndex() == index) {
                refreshUi();
            }
        }
    };
    private BaseMonitorSplitView.MonitorSplitViewControlListener splitViewControlListener =
            new BaseMonitorSplitView.MonitorSplitViewControlListener() {
        // A double tap on the focused tile toggles the page's split mode when there are devices.
        // On another tile it only moves focus, and only in split mode 1 when that tile has a
        // controller.
        @Override
        public void onDoubleTap(BaseMonitorSplitView view, int index) {
            BaseMonitorSplitView current = currentSplitView();
            if (current != null) {
                if (current.getCurrentFocusIndex() == index) {
                    if (hasDevices) {
                        current.toggleMode();
                    }
                } else {
                    MonitorSplitItem item = current.getSplitItemView(index);
                    if (item != null && item.getMonitorController() != null && splitMode == 1) {
                        current.setCurrentFocusIndex(index);
                    }
                }
            }
        }

        // Remembers the tapped tile for setPlayButtonVisible. Tapping the focused tile toggles the
        // controls, and tapping any other tile only shows them.
        @Override
        public void onSingleTap(BaseMonitorSplitView view, int index) {
            int focusIndex = view.getCurrentFocusIndex();
            clickedItemIndex = index;
            if (focusIndex == index) {
                toggleControls();
            } else {
                showControlBar();
            }
        }

        // Focus moved within one page. The outer onFocusChanged stops two-way talk on the old
        // device and notifies the host activity.
        @Override
        public void onFocusChanged(BaseMonitorSplitView view, int oldIndex, int newIndex) {
            refreshUi();
            IpcMonitorFragment.this.onFocusChanged(oldIndex, newIndex);
        }
    };
    /**
     * A full sync and a list change both reload the pages and restart the monitors when active. A
     * list change also forces the door-lock list to reload, and it is forwarded to the listener
     * set by setDeviceListListener.
     */
    private DeviceEventListener deviceEventListener = new NoOpFamilyListener() {
        @Override
        public void onDevicesSynced() {
            reloadDevicesIfChanged(true);
        }

        @Override
        public void onDeviceListChanged(List<DeviceBase> added, List<DeviceBase> removed,
                IDeviceSourceOperation.ListChangeType type) {
            reloadDevicesIfChanged(true);
            doorLockListPending = true;
            updateDoorLockView();
            if (deviceListListener != null) {
                deviceListListener.onListChanged(added, removed, type);
            }
        }
    };
    /**
     * True while a RECORD_AUDIO request is outstanding, so repeated taps do not stack requests.
     * onRequestPermissionsResult clears it for request code 1.
     */
    boolean audioPermissionAsked = false;
    /**
     * Set once a press has ended the talk through UP, MOVE-out or CANCEL, so a later MOVE does not
     * stop it again.
     */
    private boolean touchCancelled = false;
    // 按住对讲
    private View.OnTouchListener intercomTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // A disabled button or a device that cannot be operated at press time leaves the touch
            // unconsumed. canOperateDevice shows the reason as a toast.
            if (!view.isEnabled()) {
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN && !canOperateDevice(true)) {
                return false;
            }
            // DOWN shows the pressed art on all three talk buttons, starts talk and cancels the
            // pending auto-hide. Each path that ends talk restores the normal art and re-arms the
            // 15-second auto-hide (message 1).
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                touchDownRect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                touchCancelled = false;
                porSpeakButton.setBackgroundResource(R.drawable.home_doorbell_button_intercom_p);
                speakCtrlButton.setBackgroundResource(R.drawable.video_controlacross_intercom_p);
                verFullSpeakButton.setBackgroundResource(R.drawable.device_doorbell_button_intercom_p);
                setTalkState(true);
                uiHandler.removeMessages(1);
            } else if (action == MotionEvent.ACTION_UP) {
                touchCancelled = true;
                porSpeakButton.setBackgroundResource(R.drawable.home_doorbell_button_intercom_n);
                speakCtrlButton.setBackgroundResource(R.drawable.video_controlacross_intercom_n);
                verFullSpeakButton.setBackgroundResource(R.drawable.device_doorbell_button_intercom_n);
                setTalkState(false);
                uiHandler.sendEmptyMessageDelayed(1, 15000L);
            } else if (action == MotionEvent.ACTION_MOVE) {
                // The touch point is converted to the parent's coordinates by adding the view's
                // left and top, the same space as touchDownRect.
                if (touchDownRect != null && !touchDownRect.contains(view.getLeft() + (int) event.getX(),
                        view.getTop() + (int) event.getY()) && !touchCancelled) {
                    porSpeakButton.setBackgroundResource(R.drawable.home_doorbell_button_intercom_n);
                    speakCtrlButton.setBackgroundResource(R.drawable.video_controlacross_intercom_n);
                    verFullSpeakButton.setBackgroundResource(R.drawable.device_doorbell_button_intercom_n);
                    setTalkState(false);
                    touchCancelled = true;
                    uiHandler.sendEmptyMessageDelayed(1, 15000L);
                }
            } else if (action == MotionEvent.ACTION_CANCEL) {
                porSpeakButton.setBackgroundResource(R.drawable.home_doorbell_button_intercom_n);
                speakCtrlButton.setBackgroundResource(R.drawable.video_controlacross_intercom_n);
                verFullSpeakButton.setBackgroundResource(R.drawable.device_doorbell_button_intercom_n);
                setTalkState(false);
                touchCancelled = true;
                uiHandler.sendEmptyMessageDelayed(1, 15000L);
            }
            // Returns true for every event that passes the checks, so the button keeps receiving
            // the rest of the gesture.
            return true;
        }
    };
    /**
     * Hold-to-talk state set by setTalkbackMode. The sound buttons read it to show sound off and
     * to disable themselves while talking.
     */
    private boolean talking = false;
    /**
     * talkStopped makes the stop branch of setTalkbackMode run once per talk. talkStarted limits
     * the talk analytics report to talks that actually began.
     */
    private boolean talkStopped = false;
    private boolean talkStarted = false;
    /**
     * Runs 3 seconds after a preview is shown. It animates the preview into the replay button only
     * while that button is shown, and otherwise hides it at once.
     */
    private Runnable hideCaptureRunnable = new Runnable() {
        @Override
        public void run() {
            hideCapturePreview(replayButton.isShown());
            uiHandler.removeCallbacks(hideCaptureRunnable);
        }
    };
    /**
     * Posted by showSafeTips 3 seconds after the tips slide in; it slides them back out.
     */
    private Runnable hideSafeTipsRunnable = new Runnable() {
        @Override
        public void run() {
            showSafeTips(false);
        }
    };
    /**
     * Each counts the fly animations still running; the completion callback fires when its count
     * returns to 0.
     */
    private int pendingCollapseAnimCount = 0;
    private int pendingFlyInAnimCount = 0;

    /**
     * Home page: every IPCPlayer device. Otherwise: the device named by deviceId first, then every
     * BaseIPC in the group that is not already listed. As a side effect it updates hasDevices and
     * deviceCount.
     */
    private List<DeviceBase> getMonitorDevices() {
        List<DeviceBase> devices = new ArrayList<>();
        if (homePage) {
            devices = DeviceCenter.getInstance().getDevicesByClass(IPCPlayer.class);
        } else {
            if (deviceId != null) {
                DeviceBase device = DeviceCenter.getInstance().getDevice(deviceId);
                if (device != null) {
                    devices.add(device);
                }
            }
            // When no group was passed, the zone whose name equals deviceId supplies the group id.
            // That id is kept for later calls.
            if (deviceId != null && groupId == -1) {
                ZoneGroup zoneGroup = AppServices.getFamilyDeviceService().getZoneByName(deviceId);
                if (zoneGroup != null) {
                    groupId = zoneGroup.groupId;
                }
            }
            List<DeviceBase> groupDevices = AppServices.getFamilyDeviceService().getZoneDevices(
                    AppServices.getFamilyDeviceService().getZoneById(groupId));
            if (groupDevices != null && groupDevices.size() > 0) {
                for (DeviceBase device : groupDevices) {
                    if (device instanceof BaseIPC && !devices.contains(device)) {
                        devices.add(device);
                    }
                }
            }
        }
        hasDevices = devices.size() > 0;
        deviceCount = devices.size();
        return devices;
    }

    /**
     * Ends two-way talk on the focused tile and stops the blinking. It restores the sound state
     * that startDuplex saved, or that toggleMute last chose.
     */
    private void stopDuplex() {
        MonitorSplitItemViewController ctrl = currentController();
        if (ctrl != null) {
            ctrl.toggleSpeaking(false);
            stopBlink();
            ctrl.setMotionSound(savedSoundOn);
            refreshUi();
        }
    }

    private MonitorSplitItem currentSplitItem() {
        BaseMonitorSplitView view = currentSplitView();
        if (view != null) {
            return view.getCurrentSplitItemView();
        }
        return null;
    }

    /**
     * Reached through message 2, 3 seconds after the empty-page play button. It stops the loading
     * animation and shows the play button again.
     */
    private void showNoCameraHint() {
        emptyPlayButton.setVisibility(View.VISIBLE);
        emptyLoadingImage.setVisibility(View.INVISIBLE);
        ViewAnimations.cancelAnimation(emptyLoadingImage);
        emptyTipsText.setText(R.string.ipc_no_cam_play_tips);
    }

    private MonitorSplitItemViewController currentController() {
        MonitorSplitItem item = currentSplitItem();
        if (item != null) {
            return item.getMonitorController();
        }
        return null;
    }

    /**
     * Stops remote recording on the focused tile, at most once per INTERVAL_RECORD_OP. The
     * timestamp is updated before the other checks, so any click in the window is dropped.
     */
    private void stopLanRecord() {
        if (lastStopRecordTime >= 0L && SystemClock.uptimeMillis() - lastStopRecordTime <= INTERVAL_RECORD_OP) {
            return;
        }
        lastStopRecordTime = SystemClock.uptimeMillis();
        BaseMonitorSplitView splitView = currentSplitView();
        MonitorSplitManager ctrl = currentSplitController();
        BaseIPC device = currentDevice();
        // Only a playing device is asked to stop; otherwise the click ends here.
        if (splitView != null && ctrl != null && device.getPlayStatus().equals(PlayStatus.Playing)) {
            ctrl.stopRemoteRecordAt(splitView.getCurrentFocusIndex(), new ResultCallback<Boolean>() {
                @Override
                public void onResultCallback(int status, Boolean result) {
                    SpLogger.logDebug(TAG, "#record# stop record status:" + status);
                    // Status 200 takes a frame for the preview, reports the event and restores the
                    // buttons. Status 501 and any other status only show a toast.
                    if (200 == status) {
                        // Set before takeSnapshotForPlayer so the preview popup uses the video
                        // icon.
                        captureType = 1;
                        MonitorSplitItem item = currentSplitItem();
                        if (item != null) {
                            device.takeSnapshotForPlayer(item.getMonitorView(), true);
                        }
                        String devId = null;
                        DeviceBase current = currentDevice();
                        if (current != null) {
                            devId = current.id;
                        }
                        String page;
                        String event;
                        // The analytics page and event names depend on whether the device is in
                        // the MDB category and on homePage. The same pattern repeats in the other
                        // report calls in this class.
                        if (current != null && current.category.equals(CategoryType.MDB)) {
                            page = homePage ? "shebei-caokong-my-sy" : "shebei-caokong-my-sby";
                            event = homePage ? "shebei-caokong-my-sy-tingzhiluxiang"
                                    : "shebei-caokong-my-sby-tingzhiluxiang";
                        } else {
                            page = homePage ? "shebei-caokong" : "shebei-caokong-sby";
                            event = homePage ? "shebei-caokong-tingzhiluxiang" : "shebei-caokong-sby-tingzhiluxiang";
                        }
                        UsageReporter.reportAppBehavior("shebei-caokong", page, event, 1, devId);
                        // Thumbnail mode has no fly animation, so it only refreshes.
                        if (mode == MODE_THUMBNAIL) {
                            refreshUi();
                        } else {
                            boolean isPortraitMode = mode == MODE_HOME;
                            // Blocks refreshUi until the fly-out ends. For that reason the
                            // stop-only layout and the normal button row are swapped here by hand.
                            stopRecordInProgress = true;
                            if (isPortraitMode) {
                                porOnlyRecordStopLayout.setVisibility(View.GONE);
                                btnVerLayout.setVisibility(View.VISIBLE);
                            } else {
                                verFullOnlyRecordStopLayout.setVisibility(View.GONE);
                                verFullButtonLayout.setVisibility(View.VISIBLE);
                            }
                            View[] views = isPortraitMode
                                    ? new View[]{porRecordButton, porSnapshotButton, porReplayButton, porLocalReplayButton}
                                    : new View[]{verFullRecordButton, verFullSnapshotButton, verFullMsgLayout,
                                            verFullAlbumButton, verFullLocalAlbumButton};
                            View orig = isPortraitMode ? porSpeakLayout
                                    : verFullSpeakButton.isShown() ? verFullSpeakButton : verFullDuplexButton;
                            // The buttons fly out from the talk control. The completion clears the
                            // flag and refreshes with the new state.
                            animateViewsFromButton(orig, new ResultCallback<Boolean>() {
                                @Override
                                public void onResultCallback(int status, Boolean result) {
                                    stopRecordInProgress = false;
                                    refreshUi();
                                }
                            }, !isPortraitMode, views);
                        }
                        // For a NativeMdbIpc, a stop within 4 whole seconds of the start shows
                        // ipc_recording_will_stop_in_d with 5 minus the elapsed seconds. For
                        // example, 2300 ms after the start gives elapsed 2 and shows 3.
                        if (device instanceof NativeMdbIpc) {
                            int elapsed = (int) (SystemClock.uptimeMillis() - lastRecordStartTime) / 1000;
                            if (elapsed <= 4) {
                                // 剩余时间提示
                                ToastUtil.showShort(context,
                                        String.format(context.getString(R.string.ipc_recording_will_stop_in_d),
                                        5 - elapsed));
                            }
                        }
                    } else if (501 == status) {
                        ToastUtil.showShort(context, R.string.ipc_record_too_short_warn);
                    } else {
                        ToastUtil.showShort(context, R.string.ipc_record_close_fail);
                    }
                }
            });
        }
    }

    /**
     * Null when no pages exist. Otherwise it is the page the pager currently shows.
     */
    private BaseMonitorSplitView currentSplitView() {
        if (splitViews != null && splitViews.size() > 0) {
            return splitViews.get(monitorPager.getCurrentItem());
        }
        return null;
    }

    private void toggleControls() {
        if (controlsVisible) {
            hideControls();
        } else {
            showControlBar();
        }
    }

    private MonitorSplitManager currentSplitController() {
        BaseMonitorSplitView view = currentSplitView();
        if (view != null) {
            return view.getMonitorSplitViewController();
        }
        return null;
    }

    /**
     * Starts or stops two-way talk on the focused tile, depending on isCurrentSpeaking. Toggles
     * within INTERVAL_RECORD_OP of the previous one are ignored.
     */
    private void toggleDuplex() {
        if (lastDuplexToggleTime >= 0L && SystemClock.uptimeMillis() - lastDuplexToggleTime <= INTERVAL_RECORD_OP) {
            return;
        }
        lastDuplexToggleTime = SystemClock.uptimeMillis();
        BaseMonitorSplitView view = currentSplitView();
        MonitorSplitManager ctrl = currentSplitController();
        if (view != null && ctrl != null) {
            if (!ctrl.isCurrentSpeaking()) {
                startDuplex();
            } else {
                stopDuplex();
            }
        }
    }

    /**
     * Uses INVISIBLE so the layouts keep their space. It is reached from the 15-second timeout
     * (message 1), from toggleControls, and from setControlsEnabled(false).
     */
    private void hideControls() {
        functionLayout.setVisibility(View.INVISIBLE);
        settingButton.setVisibility(View.INVISIBLE);
        returnButton.setVisibility(View.INVISIBLE);
        screenControlLayout.setVisibility(View.INVISIBLE);
        otherControlLayout.setVisibility(View.INVISIBLE);
        setExposureVisible(false);
        controlsVisible = false;
        setPlayButtonVisible(false);
    }

    /**
     * Mirrors registerListeners and is called from onPause.
     */
    private void unregisterListeners() {
        deviceListenerManager.removeListener(deviceEventListener);
        AppServices.getMessageManager().removeEventListener(messageListener);
        DeviceCenter.getInstance().removeOnRealtimeStateListener(this);
    }

    /**
     * Drops the hardware layer used for the fade-in, then hides the popup and sets alpha to 0 so
     * the next fade-in in showCapturedPreview starts from transparent.
     */
    private void hidePopView() {
        if (popLayout.isHardwareAccelerated()) {
            SpLogger.logVerbose("GPU", "is hardware accelerated!!");
            popLayout.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        popLayout.setVisibility(View.GONE);
        popLayout.setAlpha(0.0F);
    }

    /**
     * && binds tighter than ||, so the handler is created when MDB_HOR is unseen, or when
     * MDB_SHRINK is unseen and isCapableDevice is true. Without a handler, showGuideIfNeeded does
     * nothing.
     */
    private void initGuide() {
        if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.MDB_HOR)
                || !UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.MDB_SHRINK) && isCapableDevice()) {
            guideHandler = new GuideHandler(Looper.getMainLooper(), this);
        }
    }

    /**
     * Rebuilds all pages from scratch. Earlier pages are stopped and released, then the list is
     * sorted by FrequencySortCache and cut into pages of four. For example, 0 devices give 1 empty
     * page, 4 give 1 page, and 5 give 2.
     */
    private void initMonitorPages() {
        if (context == null) {
            SpLogger.logDebug(TAG, "initMonitorViewPage context is null");
            return;
        }
        releasePages();
        this.deviceList = getMonitorDevices();
        if (deviceList != null) {
            FrequencySortCache.getInstance().sortList(deviceList, false);
            int pages = Math.max(1, (deviceList.size() - 1) / 4 + 1);
            SpLogger.logDebug(TAG, "init page deviceSize=" + deviceList.size() + ",page=" + pages);
            int initIndex = 0;
            for (int index = 0; index < pages; index++) {
                MonitorSplitView view = new MonitorSplitView(context);
                view.getSelectedImageView().setImageResource(R.drawable.monitor_selected_bg);
                view.setBackgroundColor(Color.parseColor("#e7e7e7"));
                int start = index * 4;
                // A sublist of at most four devices; the last page takes the remainder, for
                // example only the fifth device of five.
                List<DeviceBase> streams = deviceList.subList(start, Math.min(deviceList.size(), start + 4));
                view.setDevices(streams);
                // Only the first page starts active. Later page selections switch activity in
                // onPageSelected.
                view.setActive(index == 0);
                view.setOnMonitorSplitViewChangeListener(splitViewChangeListener);
                view.setOnMonitorSplitViewControlListener(splitViewControlListener);
                view.getMonitorSplitViewController().setListener(splitViewPlayListener);
                splitViews.add(view);
                for (MonitorSplitItem item : view.getMonitorSplitItemViewList()) {
                    item.setActive(active);
                    BaseIPC device;
                    if (item.getMonitorController() != null) {
                        device = item.getMonitorController().getIpc();
                    } else {
                        device = null;
                    }
                    if (device != null) {
                        // Tiles start playing at once for devices that are not MdbIpcDevice, and
                        // for every device when forcePlay is set. Talkback is enabled only under
                        // forcePlay.
                        if (forcePlay || !(device instanceof MdbIpcDevice)) {
                            item.getMonitorController().setPlaying(true);
                        }
                        item.getMonitorController().setTalkBackEnabled(forcePlay);
                    }
                }
                // 初始化焦点页与焦点设备
                if (!TextUtils.isEmpty(deviceId) && streams.size() > 0) {
                    // The page and tile that hold deviceId get the focus. If the id matched on
                    // several pages, the last match wins.
                    for (int iFocus = 0; iFocus < streams.size(); iFocus++) {
                        if (streams.get(iFocus).id.equals(deviceId)) {
                            view.setCurrentFocusIndex(iFocus);
                            initIndex = index;
                        }
                    }
                }
            }
            monitorPager.setAdapter(new MonitorPagerAdapter());
            monitorPager.setCurrentItem(initIndex);
            // The rebuilt pages are paired with split mode 0 before the first refresh.
            splitMode = 0;
            refreshUi();
        }
        // With forcePlay and audio permission, a focused device that supports recording gets a
        // pending two-way talk. The talk starts once the device plays, and no connecting toast is
        // shown.
        if (forcePlay && hasAudioPermission()) {
            MonitorSplitItemViewController ctrl = currentController();
            if (ctrl != null) {
                BaseIPC device = ctrl.getIpc();
                if (device != null && device.isRecordingSupported()) {
                    SpLogger.logDebug(TAG, "set should speaking after init");
                    playDevice(PLAY_ACTION_DUPLEX, device.id, false);
                }
            }
        }
        // The empty layout is shown exactly when getMonitorDevices found no device.
        emptyLayout.setVisibility(hasDevices ? View.GONE : View.VISIBLE);
    }

    /**
     * The exposure panel needs an MdbIpcDevice that is remotely connected and awake, thumbnail
     * mode, split mode 0, and talkSupported.
     */
    private boolean canShowExposure() {
        BaseIPC device = currentDevice();
        return device != null && device instanceof MdbIpcDevice && device.isRemoteConnected()
                && !device.isSleep() && MODE_THUMBNAIL == mode && splitMode == 0 && talkSupported;
    }

    private boolean isHomeModeWithDevices() {
        return mode == MODE_HOME && hasDevices;
    }

    /**
     * Runtime permissions exist from Android M; below that the install-time grant is enough. A
     * result of 0 equals PackageManager.PERMISSION_GRANTED.
     */
    private boolean hasAudioPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(getActivity(), "android.permission.RECORD_AUDIO") == 0;
    }

    /**
     * Fetches and sorts a fresh list the same way initMonitorPages does, then compares ids
     * position by position. Any difference in size or order counts as a change.
     */
    private boolean devicesChanged() {
        List<DeviceBase> newList = getMonitorDevices();
        FrequencySortCache.getInstance().sortList(newList, false);
        if (newList.size() == deviceList.size()) {
            if (deviceList.size() > 0) {
                for (int index = 0; index < deviceList.size(); index++) {
                    if (!deviceList.get(index).id.equals(newList.get(index).id)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    private boolean isLandscape() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private boolean isNormalSplit() {
        return (MODE_FLOW == mode || mode == MODE_HOME) && splitMode == 0;
    }

    /**
     * The split controls are offered when the page is in mode 0, or in any mode while in
     * landscape.
     */
    private boolean canShowScreenSplit() {
        BaseMonitorSplitView view = currentSplitView();
        return view != null && (view.getMode() == 0 || isLandscape());
    }

    /**
     * Gates pinch zoom, MDB_SHRINK and the guide handler. It needs Android N or newer, a focused
     * device, and a productId other than 2502.
     */
    private boolean isCapableDevice() {
        DeviceBase device = currentDevice();
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && device != null && device.productId != 2502;
    }

    /**
     * Moves focus back one tile. From the first tile of a page it goes to the previous page, first
     * focusing that page's last tile when in split mode 0. On the first tile of the first page
     * nothing happens.
     */
    private void showPreviousPage() {
        BaseMonitorSplitView view = currentSplitView();
        if (view == null) {
            return;
        }
        int prevFocusIndex = view.getCurrentFocusIndex();
        if (!view.canFocusPrevious()) {
            int page = monitorPager.getCurrentItem() - 1;
            if (page < 0 || page >= splitViews.size()) {
                return;
            }
            if (splitMode == 0) {
                splitViews.get(page).focusLast();
            }
            monitorPager.setCurrentItem(page);
        } else {
            view.focusPrevious();
        }
        // view is still the page from before the move, so the old index is looked up on the page
        // that was left.
        onFocusChanged(view, prevFocusIndex, currentSplitView().getCurrentFocusIndex());
        refreshUi();
        // Any capture preview is closed without animation, which also deletes its file.
        hideCapturePreview(false);
    }

    /**
     * Without RECORD_AUDIO it asks once (request code 1) and does not toggle, so the user has to
     * tap again after granting.
     */
    private void startDuplexTalk() {
        if (hasAudioPermission()) {
            toggleDuplex();
        } else {
            if (audioPermissionAsked) {
                return;
            }
            audioPermissionAsked = true;
            ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.RECORD_AUDIO"}, 1);
        }
    }

    /**
     * Mirror of showPreviousPage. Past the last tile of a page it moves to the next page, focusing
     * that page's first tile in split mode 0. On the last page nothing happens.
     */
    private void showNextPage() {
        BaseMonitorSplitView view = currentSplitView();
        if (view == null) {
            return;
        }
        int prevFocusIndex = view.getCurrentFocusIndex();
        if (!view.hasNextDevice()) {
            int page = monitorPager.getCurrentItem() + 1;
            if (page < 0 || page >= splitViews.size()) {
                return;
            }
            if (splitMode == 0) {
                splitViews.get(page).focusFirst();
            }
            monitorPager.setCurrentItem(page);
        } else {
            view.focusNext();
        }
        onFocusChanged(view, prevFocusIndex, currentSplitView().getCurrentFocusIndex());
        refreshUi();
        hideCapturePreview(false);
    }

    /**
     * Opens the monitor screen for the focused device and reports the click. The report is sent
     * even when there is no device.
     */
    private void openFullscreen() {
        DeviceBase device = currentDevice();
        if (device != null) {
            AppNavigator.openIpcMonitor(context, device);
        }
        String devId = null;
        DeviceBase current = currentDevice();
        if (current != null) {
            devId = current.id;
        }
        String page;
        String event;
        if (current != null && current.category.equals(CategoryType.MDB)) {
            page = homePage ? "shebei-caokong-my-sy" : "shebei-caokong-my-sby";
            event = homePage ? "shebei-caokong-my-sy-quanping" : "shebei-caokong-my-sby-quanping";
        } else {
            page = homePage ? "shebei-caokong" : "shebei-caokong-sby";
            event = homePage ? "shebei-caokong-quanping" : "shebei-caokong-sby-quanping";
        }
        UsageReporter.reportAppBehavior("shebei-caokong", page, event, 1, devId);
    }

    /**
     * Requires canOperateDevice and an accessible controller. An inaccessible controller shows the
     * no-permission toast.
     */
    private void openLocalAlbum() {
        if (!canOperateDevice(true)) {
            return;
        }
        if (currentSplitView() != null) {
            MonitorSplitItemViewController ctrl = currentController();
            if (ctrl != null && ctrl.isAccessible()) {
                BaseIPC device = currentDevice();
                // A NativeMdbIpc opens the local album only when supportsVersion370000() returns true.
                // Otherwise it shows the unsupported toast.
                if (device instanceof NativeMdbIpc && !((NativeMdbIpc) device).supportsVersion370000()) {
                    ToastUtil.showShort(context, R.string.device_no_support);
                    return;
                }
                if (device != null) {
                    AppNavigator.openIpcAlbum(getActivity(), currentDevice().id);
                    String devId = null;
                    DeviceBase current = currentDevice();
                    if (current != null) {
                        devId = current.id;
                    }
                    String page;
                    String event;
                    if (current != null && current.category.equals(CategoryType.MDB)) {
                        page = homePage ? "shebei-caokong-my-sy" : "shebei-caokong-my-sby";
                        event = homePage ? "shebei-caokong-my-sy-xiangce" : "shebei-caokong-my-sby-xiangce";
                    } else {
                        page = homePage ? "shebei-caokong" : "shebei-caokong-sby";
                        event = homePage ? "shebei-caokong-xiangce" : "shebei-caokong-sby-xiangce";
                    }
                    UsageReporter.reportAppBehavior("shebei-caokong", page, event, 1, devId);
                }
            } else {
                ToastUtil.showShort(getActivity(), R.string.device_no_permission);
            }
        }
    }

    /**
     * Cancels a pause still waiting in pausePendingRunnable, then marks only the current page
     * active again and refreshes its speak state.
     */
    private void resumeMonitorView() {
        Handler handler = uiHandler;
        if (handler != null) {
            handler.removeCallbacks(pausePendingRunnable);
        }
        BaseMonitorSplitView view = currentSplitView();
        if (view != null && view.getMonitorSplitViewController() != null) {
            view.setActive(true);
            view.getMonitorSplitViewController().refreshAllSpeak();
        }
    }

    /**
     * Opens the device's message list and at once marks its messages read for the current family
     * and user. Analytics are sent only when not on the home page.
     */
    private void openMessageDetail() {
        MonitorSplitItemViewController ctrl = currentController();
        if (ctrl != null && ctrl.isAccessible()) {
            DeviceBase device = currentDevice();
            if (device != null) {
                Intent intent = new Intent(getActivity(), MessageDetailActivity.class);
                intent.putExtra("TYPE", Type.DEVICE.key);
                intent.putExtra("DEVICE", device.id);
                intent.putExtra("USER", 0);
                intent.putExtra("TITLE", device.name);
                startActivity(intent);
                MessageTarget target = new MessageTarget();
                target.setMsgType("device");
                target.setTargetDeviceId(device.id);
                UserComponent user = AppServices.getComponents().getUserManager();
                AppServices.getMessageManager().markMessageRead(FamilyStorage.getFamilyId(), user.getCurrentUserId(), target);
                if (!homePage) {
                    UsageReporter.reportAppBehavior("shebei-caokong", "shebei-caokong-my-sby",
                            "shebei-caokong-my-sby-xiaoxi", 1, device.id);
                }
            }
        } else {
            ToastUtil.showShort(context, R.string.device_no_permission);
        }
    }

    /**
     * Calls stopSpeakCurrent when isCurrentMuted is true and stopListenCurrent otherwise.
     * refreshStateFlags derives playing from isCurrentMuted, so the choice follows the same flag
     * as the play button icon.
     */
    private void togglePlayPauseClick() {
        if (!canOperateDevice(true)) {
            return;
        }
        MonitorSplitManager ctrl = currentSplitController();
        if (ctrl == null) {
            return;
        }
        if (ctrl.isCurrentMuted()) {
            ctrl.stopSpeakCurrent();
        } else {
            ctrl.stopListenCurrent();
        }
        refreshUi();
    }

    /**
     * A tap on the preview opens the album for the focused device and closes the preview, deleting
     * its file.
     */
    private void onPopClick() {
        openAlbum(currentDevice());
        hideCapturePreview(false);
    }

    /**
     * Only an MdbIpcDevice has this album. The event name is the same on home and non-home pages;
     * only the page name changes.
     */
    private void openCloudAlbum() {
        if (currentSplitView() != null) {
            MonitorSplitItemViewController ctrl = currentController();
            if (ctrl != null && ctrl.isAccessible()) {
                DeviceBase device = currentDevice();
                if (!(device instanceof MdbIpcDevice)) {
                    ToastUtil.showShort(context, R.string.device_no_support);
                    return;
                }
                AppNavigator.openVisitorCloudForDevice(getActivity(), device);
                String devId = device.id;
                String page;
                String event;
                if (device.category.equals(CategoryType.MDB)) {
                    page = homePage ? "shebei-caokong-my-sy" : "shebei-caokong-my-sby";
                    event = "shebei-caokong-my-sby-yunxiangce";
                } else {
                    page = homePage ? "shebei-caokong" : "shebei-caokong-sby";
                    event = "shebei-caokong-sby-yunxiangce";
                }
                UsageReporter.reportAppBehavior("shebei-caokong", page, event, 1, devId);
            } else {
                ToastUtil.showShort(getActivity(), R.string.device_no_permission);
            }
        }
    }

    /**
     * The page reports its new mode through splitViewChangeListener.onModeChanged, which updates
     * splitMode and the controls.
     */
    private void toggleScreenSplit() {
        BaseMonitorSplitView view = currentSplitView();
        if (view != null) {
            view.toggleMode();
            hideCapturePreview(false);
            UsageReporter.reportAppBehavior("shebei-caokong", "shebei-caokong", "shebei-caokong-sipingqiehuan",
                    1, "");
        }
    }

    /**
     * refreshStateFlags must run first, because every later update reads its flags.
     */
    private void refreshUi() {
        // 录像按钮动画进行中,不刷新界面
        if (!startRecordInProgress && !stopRecordInProgress) {
            refreshStateFlags();
            updateSplitPlayButtons();
            updateNavButtons();
            updateFunctionButtons();
            updateHomeLayout();
            updateDoorLockView();
            updatePinchView();
        }
    }

    /**
     * Both buttons are hidden while recording or when there are no devices. Backward hides only on
     * the first tile of the first page. Forward shows while the page has a next tile or is not the
     * last page.
     */
    private void updateNavButtons() {
        if (hasDevices && !recording) {
            int page = monitorPager.getCurrentItem();
            BaseMonitorSplitView view = currentSplitView();
            if (view != null) {
                backwardButton.setVisibility(!view.canFocusPrevious() && page == 0 ? View.GONE : View.VISIBLE);
                forwardButton.setVisibility(view.hasNextDevice() || page != splitViews.size() - 1
                        ? View.VISIBLE : View.GONE);
            }
        } else {
            backwardButton.setVisibility(View.GONE);
            forwardButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sound shows as on only when the focused tile has motion sound and no hold-to-talk is active.
     * Both sound buttons are enabled only while the device plays and no talk is active.
     */
    private void updateSoundButtons() {
        MonitorSplitManager ctrl = currentSplitController();
        boolean soundOn = ctrl != null && currentController() != null && currentController().isMotionSound();
        if (!talking && soundOn) {
            soundCtrlButton.setBackgroundResource(R.drawable.btn_ipc_full_sound_on_selection);
            verSoundButton.setBackgroundResource(R.drawable.btn_ipc_ver_full_sound_on_selector);
        } else {
            soundCtrlButton.setBackgroundResource(R.drawable.btn_ipc_full_sound_off_selection);
            verSoundButton.setBackgroundResource(R.drawable.btn_ipc_ver_full_sound_off_selector);
        }
        boolean enableForSound = currentDevice() != null && currentDevice().getPlayStatus() == PlayStatus.Playing
                && !talking;
        soundCtrlButton.setEnabled(enableForSound);
        verSoundButton.setEnabled(enableForSound);
        otherControlLayout.setVisibility(controlsVisible && isNormalSplit() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Redraws each control from the flags set by refreshStateFlags. The same state is applied to
     * the landscape buttons, the portrait por* buttons and the vertical verFull* buttons.
     */
    private void updateFunctionButtons() {
        BaseIPC device = currentDevice();
        landscapeControlLayout.setVisibility(MODE_THUMBNAIL == mode ? View.VISIBLE : View.GONE);
        if (MODE_THUMBNAIL != mode) {
            functionLayout.setVisibility(View.VISIBLE);
            returnButton.setVisibility(View.INVISIBLE);
        }
        setExposureVisible(canShowExposure());

        // 播放状态
        if (playing) {
            playButton.setImageResource(R.drawable.btn_ipc_full_pause);
        } else {
            playButton.setImageResource(R.drawable.btn_ipc_full_play);
        }
        // The play button works only on an available device that is not blocked, and it is hidden
        // while recording.
        playButton.setEnabled(available && !blocked);
        playButton.setVisibility(recording ? View.INVISIBLE : View.VISIBLE);

        // 拍照
        if (available && !busy && !blocked) {
            snapshotButton.setBackgroundResource(R.drawable.btn_ipc_full_snapshot);
            porSnapshotButton.setBackgroundResource(R.drawable.btn_ipc_snapshot);
            verFullSnapshotButton.setBackgroundResource(R.drawable.btn_ipc_ver_full_snapshot_selector);
        } else {
            snapshotButton.setBackgroundResource(R.drawable.video_controlacross_photograph_d);
            porSnapshotButton.setBackgroundResource(R.drawable.home_doorbell_button_photograph_d);
            verFullSnapshotButton.setBackgroundResource(R.drawable.device_doorbell_button_photograph_d);
        }

        // 声音
        updateSoundButtons();

        // 回放
        replayButton.setEnabled(available && !blocked
                || currentDevice() != null && currentDevice() instanceof MdbIpcDevice);

        // 本地回放
        if (available && !blocked && !busy
                && (!(device instanceof NativeMdbIpc) || ((NativeMdbIpc) device).supportsVersion370000())) {
            porLocalReplayButton.setBackgroundResource(R.drawable.btn_ipc_local_replay);
            verFullLocalAlbumButton.setBackgroundResource(R.drawable.btn_ipc_ver_full_local_replay_selector);
        } else {
            porLocalReplayButton.setBackgroundResource(R.drawable.home_doorbell_button_album_d);
            verFullLocalAlbumButton.setBackgroundResource(R.drawable.device_doorbell_button_album_d);
        }

        // 录制状态
        if (recording) {
            recordButton.setBackgroundResource(R.drawable.btn_ipc_fullscreen_record_stop);
            porRecordButton.setBackgroundResource(R.drawable.btn_ipc_stop_record);
        } else {
            recordButton.setBackgroundResource(R.drawable.btn_ipc_full_record);
            porRecordButton.setBackgroundResource(R.drawable.btn_ipc_record);
        }
        if (available && !busy && !blocked) {
            recordButton.setBackgroundResource(R.drawable.btn_ipc_full_record);
            porRecordButton.setBackgroundResource(R.drawable.btn_ipc_record);
            verFullRecordButton.setBackgroundResource(R.drawable.btn_ipc_ver_full_record_selector);
        } else {
            recordButton.setBackgroundResource(R.drawable.video_controlacross_video_d);
            porRecordButton.setBackgroundResource(R.drawable.home_doorbell_button_video_d);
            verFullRecordButton.setBackgroundResource(R.drawable.device_doorbell_button_video_d);
        }

        settingButton.setEnabled(currentDevice() != null);

        // 双向对讲与按住对讲按钮切换
        if (device != null && device.isRecordingSupported()) {
            // Devices with isRecordingSupported get the duplex buttons. The hold-to-talk buttons
            // become INVISIBLE rather than GONE, so the layout keeps their place. Other devices
            // get the reverse, with the duplex buttons GONE.
            verFullDuplexButton.setVisibility(View.VISIBLE);
            porDuplexSpeakButton.setVisibility(View.VISIBLE);
            duplexSpeakButton.setVisibility(View.VISIBLE);
            verFullSpeakButton.setVisibility(View.INVISIBLE);
            porSpeakButton.setVisibility(View.INVISIBLE);
            speakCtrlButton.setVisibility(View.INVISIBLE);
        } else {
            verFullDuplexButton.setVisibility(View.GONE);
            porDuplexSpeakButton.setVisibility(View.GONE);
            duplexSpeakButton.setVisibility(View.GONE);
            verFullSpeakButton.setVisibility(View.VISIBLE);
            porSpeakButton.setVisibility(View.VISIBLE);
            speakCtrlButton.setVisibility(View.VISIBLE);
        }

        // 对讲
        boolean canTalk = available && !blocked && !busy;
        // canTalk picks normal or disabled art for every talk button. The duplex buttons also show
        // pressed art while duplexTalking.
        speakCtrlButton.setBackgroundResource(canTalk ? R.drawable.video_controlacross_intercom_n
                : R.drawable.video_controlacross_intercom_d);
        porSpeakButton.setBackgroundResource(canTalk ? R.drawable.home_doorbell_button_intercom_n
                : R.drawable.home_doorbell_button_intercom_d);
        verFullSpeakButton.setBackgroundResource(canTalk ? R.drawable.device_doorbell_button_intercom_n
                : R.drawable.device_doorbell_button_intercom_d);
        verFullDuplexButton.setBackgroundResource(canTalk
                ? duplexTalking ? R.drawable.device_doorbell_button_call_p : R.drawable.device_doorbell_button_call_n
                : R.drawable.device_doorbell_button_call_d);
        porDuplexSpeakButton.setBackgroundResource(canTalk
                ? duplexTalking ? R.drawable.home_doorbell_button_call_p : R.drawable.home_doorbell_button_call_n
                : R.drawable.home_doorbell_button_call_d);
        duplexSpeakButton.setBackgroundResource(canTalk
                ? duplexTalking ? R.drawable.video_controlacross_call_p : R.drawable.video_controlacross_call_n
                : R.drawable.video_controlacross_call_d);
        // Blinking follows duplexTalking on every refresh, and startDuplexBlink does not restart
        // animators that are already running.
        if (duplexTalking) {
            if (device != null && device.isRecordingSupported()) {
                startDuplexBlink();
            }
        } else {
            stopBlink();
        }

        // 分屏控制
        screenControlLayout.setVisibility(canShowScreenSplit() && controlsVisible ? View.VISIBLE : View.INVISIBLE);
        // The split toggle appears only with two or more devices, and its icon depends on whether
        // split mode is 0.
        screenSplitButton.setVisibility(deviceCount >= 2 ? View.VISIBLE : View.GONE);
        screenSplitButton.setImageResource(splitMode == 0 ? R.drawable.btn_ipc_four_screen_selector
                : R.drawable.btn_ipc_single_screen_selector);
        // In home mode the normal button row and the stop-only row swap with the recording flag.
        // In thumbnail mode only the landscape stop button appears.
        btnVerLayout.setVisibility(mode == MODE_HOME && !recording ? View.VISIBLE : View.GONE);
        porOnlyRecordStopLayout.setVisibility(mode == MODE_HOME && recording ? View.VISIBLE : View.GONE);
        lanOnlyRecordStopButton.setVisibility(MODE_THUMBNAIL == mode && recording ? View.VISIBLE : View.GONE);
        // Turning controls off, while recording or with no devices, also hides them at once.
        setControlsEnabled(hasDevices && !recording);
        // The portrait and vertical album buttons show active art only for an MdbIpcDevice, the
        // only type openCloudAlbum accepts.
        if (device instanceof MdbIpcDevice) {
            porReplayButton.setBackgroundResource(R.drawable.btn_ipc_replay);
            verFullAlbumButton.setBackgroundResource(R.drawable.btn_ipc_ver_full_replay_selector);
        } else {
            porReplayButton.setBackgroundResource(R.drawable.home_doorbell_button_cloudalbum_d);
            verFullAlbumButton.setBackgroundResource(R.drawable.device_doorbell_button_cloudalbum_d);
        }
    }

    /**
     * Tile play buttons are offered only in home or flow mode and not while recording. Tile names
     * are hidden in flow mode.
     */
    private void updateSplitPlayButtons() {
        setSplitPlayButtons(!recording && (mode == MODE_HOME || MODE_FLOW == mode));
        setSplitNameVisible(MODE_FLOW != mode);
    }

    /**
     * Counts unread device messages for the current family and user. 0 hides the badge, 1 to 9 use
     * the single-digit background, and 10 or more use the other one. Above 99 the text reads 99+.
     */
    private void updateMessageBadge() {
        DeviceBase device = currentDevice();
        if (device != null) {
            MessageTarget target = new MessageTarget();
            target.setMsgType("device");
            target.setTargetDeviceId(device.id);
            UserComponent user = AppServices.getComponents().getUserManager();
            long total = AppServices.getMessageManager().countUnread(FamilyStorage.getFamilyId(),
                    user.getCurrentUserId(), target);
            unreadMsgText.setVisibility(total == 0L ? View.GONE : View.VISIBLE);
            unreadMsgText.setText(total > 99L ? "99+" : String.valueOf(total));
            unreadMsgText.setBackgroundResource(total < 10L ? R.drawable.message_number_singular
                    : R.drawable.shape_solid_error);
        }
    }

    /**
     * Only capable devices are touched; for others pinchView keeps its state. Leaving pinch mode
     * resets the zoom and pan of every tile on every page.
     */
    private void updatePinchView() {
        if (isCapableDevice()) {
            if (isLandscape() && splitMode == 0 && available) {
                pinchView.setVisibility(View.VISIBLE);
            } else {
                pinchView.setVisibility(View.GONE);
                resetMonitorTransforms();
            }
        }
    }

    /**
     * Copies the focused tile's state from the page controller. available comes from
     * isCurrentConnected, blocked from isCurrentPowerSaving, playing from isCurrentMuted,
     * recording from isCurrentListening, and busy from isCurrentTalking. playing, talkSupported
     * and duplexTalking also require the flags before them. With no controller, the old values
     * stay.
     */
    private void refreshStateFlags() {
        MonitorSplitManager ctrl = currentSplitController();
        if (ctrl != null) {
            available = ctrl.isCurrentConnected();
            blocked = ctrl.isCurrentPowerSaving();
            playing = available && !blocked && ctrl.isCurrentMuted();
            recording = ctrl.isCurrentListening();
            BaseIPC focused = ctrl.getIpcAt(currentSplitView().getCurrentFocusIndex());
            talkSupported = available && !blocked && focused != null
                    && focused.isRecordingSupported();
            duplexTalking = talkSupported && ctrl.isCurrentSpeaking();
            busy = ctrl.isCurrentTalking();
        }
    }

    /**
     * Does its work only in FLOW mode. For an MdbIpcDevice it collects the door locks of the zone
     * whose name equals the device id, and shows the slider when any exist.
     */
    private void updateDoorLockView() {
        verFullLayout.setVisibility(MODE_FLOW == mode ? View.VISIBLE : View.GONE);
        DeviceBase device = currentDevice();
        if (MODE_FLOW == mode) {
            if (device instanceof MdbIpcDevice) {
                List<DeviceBase> doorLocks = new ArrayList<>();
                // 查找与当前监视设备同组的门锁
                ZoneGroup zoneGroup = AppServices.getFamilyDeviceService().getZoneByName(device.id);
                if (zoneGroup != null) {
                    List<DeviceBase> groupDevices = AppServices.getFamilyDeviceService().getZoneDevices(zoneGroup);
                    if (groupDevices != null) {
                        for (DeviceBase d : groupDevices) {
                            if (d instanceof DoorLock) {
                                doorLocks.add(d);
                            }
                        }
                    }
                }
                if (doorLocks.size() > 0) {
                    FrequencySortCache.getInstance().sortList(doorLocks, false);
                    doorLockSlideView.setVisibility(View.VISIBLE);
                    // The slider gets a new list only after a device-list change set the flag.
                    // Ordinary refreshes only toggle its visibility.
                    if (doorLockListPending) {
                        doorLockSlideView.setDoorLocks(doorLocks);
                        doorLockListPending = false;
                    }
                } else {
                    doorLockSlideView.setVisibility(View.GONE);
                }
            } else {
                doorLockSlideView.setVisibility(View.GONE);
            }
            if (device == null) {
                return;
            }
            // The normal vertical button row and the stop-only row swap with the recording flag.
            verFullButtonLayout.setVisibility(recording ? View.GONE : View.VISIBLE);
            verFullOnlyRecordStopLayout.setVisibility(recording ? View.VISIBLE : View.GONE);
            updateMessageBadge();
        }
    }

    private void updateHomeLayout() {
        homeControllerLayout.setVisibility(mode == MODE_HOME ? View.VISIBLE : View.GONE);
    }

    /**
     * Pushes the fragment's split mode to the page now shown, so a page switch keeps the current
     * mode.
     */
    private void applySplitMode() {
        BaseMonitorSplitView view = currentSplitView();
        if (view != null) {
            view.setMode(splitMode);
        }
    }

    /**
     * Called from onResume; unregisterListeners undoes each registration in onPause.
     */
    private void registerListeners() {
        deviceListenerManager.addListener(deviceEventListener);
        AppServices.getMessageManager().addEventListener(messageListener);
        DeviceCenter.getInstance().addOnRealtimeStateListener(this);
    }

    /**
     * Releases every page and detaches the door-lock slider's listener. Called from onDestroy.
     */
    private void releaseViews() {
        releasePages();
        DoorLockSlideView view = doorLockSlideView;
        if (view != null) {
            view.unregisterListener();
        }
    }

    /**
     * Stops and releases each page without clearing the list or removing listeners.
     */
    private void releaseSplitViews() {
        if (splitViews != null && splitViews.size() > 0) {
            for (BaseMonitorSplitView splitView : splitViews) {
                splitView.stop();
                splitView.release();
            }
        }
    }

    /**
     * Work runs only on the change from hidden to shown. The panel is shown, the guide is offered,
     * and the device's exposure is loaded once per device id.
     */
    private void setExposureVisible(boolean exposureVisible) {
        if (exposureVisible) {
            if (!exposureLayout.isShown()) {
                exposureLayout.setVisibility(View.VISIBLE);
                showGuideIfNeeded();
                BaseIPC device = currentDevice();
                if (device != null && device instanceof MdbIpcDevice) {
                    MdbIpcDevice mdbIpc = (MdbIpcDevice) device;
                    if (mdbIpc.id.equals(lastExposureDeviceId)) {
                        return;
                    }
                    lastExposureDeviceId = mdbIpc.id;
                    SpLogger.logDebug(TAG, "req get exposure");
                    setExposureProgress(mdbIpc.getExposureCompensation());
                }
            }
        } else {
            exposureLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 重置监视头顶的安全提示视图
     */
    private void resetSafeTips() {
        // Puts the tip text back at rest and hidden; applyOrientation calls it before resizing the
        // tip.
        safeTipsText.setVisibility(View.INVISIBLE);
        safeTipsText.setTranslationX(0.0F);
    }

    /**
     * 隐藏/显示监视头顶的安全提示视图
     */
    private void showSafeTips(boolean show) {
        // Showing slides the text in from the right over one second and schedules the hide after
        // three. Text at rest (offset 0) is first moved off by its own width so it can slide in.
        // Hiding snaps it to 0, slides it out, and then hides the whole layout.
        safeTipsText.setVisibility(View.VISIBLE);
        if (show) {
            safeTipsLayout.setVisibility(View.VISIBLE);
            if (safeTipsText.getTranslationX() == 0.0F) {
                safeTipsText.setTranslationX(safeTipsText.getWidth());
            }
            safeTipsText.animate().setDuration(1000L).translationX(0.0F).setListener(null).start();
            // 3秒后隐藏
            uiHandler.removeCallbacks(hideSafeTipsRunnable);
            uiHandler.postDelayed(hideSafeTipsRunnable, 3000L);
        } else {
            if (safeTipsText.getTranslationX() != 0.0F) {
                safeTipsText.setTranslationX(0.0F);
            }
            safeTipsText.animate().setDuration(1000L).translationX(safeTipsText.getWidth())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            safeTipsLayout.setVisibility(View.GONE);
                        }
                    }).start();
        }
    }

    /**
     * Height of a 16:9 video across the shorter screen side minus padding. Example: a 1080-pixel
     * side with padding 0 gives 1080 × 9 / 16 = 607 after integer division.
     */
    private int computeVideoHeight() {
        int videoWidth = Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()) - padding;
        int videoHeight = videoWidth * 9 / 16;
        SpLogger.logDebug(TAG, "#view# height=" + videoHeight + ",width=" + videoWidth);
        return videoHeight;
    }

    /**
     * The right button opens the buy page and reports the click. The dialog is dismissed after any
     * button.
     */
    private void showBuyDialog() {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setTitle(R.string.ipc_no_cam_buy_title);
        dialog.setMessageText(R.string.ipc_no_cam_buy_message);
        dialog.setButtons(R.string.btn_cancle, R.string.ipc_no_cam_buy);
        dialog.setDialogCallback(new CustomDialog.DialogCallback() {
            @Override
            public void DialogsCallBack(CustomDialog.ButtonType type, CustomDialog customDialog) {
                switch (type) {
                    case rightButton:
                        BuyPageLauncher.launch(context);
                        UsageReporter.reportAppBehavior("shipin-wushipin", "shipin-wushipin-gm",
                                "shipin-wushipin-gm", 1, "");
                        break;
                    case leftButton:
                        customDialog.dismiss();
                        break;
                    default:
                        break;
                }
                customDialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Toasts only when the focused tile has a controller without access and the fragment was
     * opened from a ring call.
     */
    private void showNoAccessTip() {
        MonitorSplitItemViewController ctrl = currentController();
        if (ctrl != null && !ctrl.isAccessible() && fromRingCall) {
            ToastUtil.showLong(getActivity(), R.string.ipc_no_access_contact_family_header);
        }
    }

    /**
     * Restarts the 15-second auto-hide (message 1) on every call. The return button and the
     * exposure panel update always, and the other controls only when controlsEnabled. Thumbnail
     * mode shows the function layout and settings; the other modes show the play button of the
     * last tapped tile.
     */
    private void showControlBar() {
        uiHandler.removeMessages(1);
        controlsVisible = true;
        returnButton.setVisibility(MODE_THUMBNAIL == mode ? View.VISIBLE : View.INVISIBLE);
        setExposureVisible(canShowExposure());
        uiHandler.sendEmptyMessageDelayed(1, 15000L);
        if (controlsEnabled) {
            if (MODE_THUMBNAIL == mode) {
                functionLayout.setVisibility(View.VISIBLE);
                settingButton.setVisibility(View.VISIBLE);
            } else if (MODE_FLOW == mode) {
                setPlayButtonVisible(true);
            } else {
                setPlayButtonVisible(true);
            }
            screenControlLayout.setVisibility(canShowScreenSplit() ? View.VISIBLE : View.INVISIBLE);
            otherControlLayout.setVisibility(isNormalSplit() ? View.VISIBLE : View.INVISIBLE);
            fullscreenButton.setVisibility(!isHomeModeWithDevices() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Does nothing without a guideHandler or when the host is MainActivity. Portrait offers
     * MDB_HOR, then MDB_ALBUM. Landscape offers MDB_SHRINK for capable devices, then MDB_LIGHT
     * while the exposure panel is shown. Each send goes through view.post, so the handler runs on
     * a later pass of the UI thread.
     */
    private void showGuideIfNeeded() {
        if (guideHandler != null && getActivity() != null && !(getActivity() instanceof MainActivity)) {
            int orientation = this.orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.MDB_HOR)) {
                    monitorLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            guideHandler.sendEmptyMessage(1);
                        }
                    });
                } else if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.MDB_ALBUM)) {
                    verFullAlbumButton.post(new Runnable() {
                        @Override
                        public void run() {
                            guideHandler.sendEmptyMessage(2);
                        }
                    });
                }
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (isCapableDevice() && !UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.MDB_SHRINK)) {
                    monitorLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            guideHandler.sendEmptyMessage(3);
                        }
                    });
                } else if (this.orientation == Configuration.ORIENTATION_LANDSCAPE && exposureLayout.isShown()
                        && !UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.MDB_LIGHT)) {
                    exposureLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            guideHandler.sendEmptyMessage(4);
                        }
                    });
                }
            }
        }
    }

    /**
     * Shows the loading state and, 3 seconds later, message 2 swaps it for the no-camera hint and
     * the buy dialog.
     */
    private void startEmptyPlay() {
        showEmptyLoading();
        uiHandler.sendEmptyMessageDelayed(2, 3000L);
        UsageReporter.reportAppBehavior("shipin-wushipin", "shipin-wushipin-ck", "shipin-wushipin-ck", 1, "");
    }

    /**
     * Returns every tile's monitor and cover views on every page to zoom 1 and offset 0.
     */
    private void resetMonitorTransforms() {
        if (splitViews != null && splitViews.size() > 0) {
            for (BaseMonitorSplitView splitView : splitViews) {
                List<MonitorSplitItem> items = splitView.getMonitorSplitItemViewList();
                if (items != null) {
                    for (MonitorSplitItem item : items) {
                        if (item.getMonitorView() != null) {
                            View monitor = (View) item.getMonitorView();
                            View cover = ((MonitorSplitItemView) item).getCoverView();
                            monitor.setTranslationX(0.0F);
                            monitor.setTranslationY(0.0F);
                            monitor.setScaleX(1.0F);
                            monitor.setScaleY(1.0F);
                            cover.setTranslationX(0.0F);
                            cover.setTranslationY(0.0F);
                            cover.setScaleX(1.0F);
                            cover.setScaleY(1.0F);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fades the three duplex buttons from alpha 1 down to 0.3 and back every 2 seconds, repeating
     * until stopBlink. blinkStarted keeps repeated refreshes from restarting them.
     */
    private void startDuplexBlink() {
        if (iconBlinkAnimator == null) {
            Keyframe start = Keyframe.ofFloat(0.0F, 1.0F);
            Keyframe middle = Keyframe.ofFloat(0.5F, 0.3F);
            Keyframe end = Keyframe.ofFloat(1.0F, 1.0F);
            PropertyValuesHolder alpha = PropertyValuesHolder.ofKeyframe(View.ALPHA, start, middle, end);
            iconBlinkAnimator = ObjectAnimator.ofPropertyValuesHolder(verFullDuplexButton, alpha);
            iconBlinkAnimator.setDuration(2000L);
            iconBlinkAnimator.setRepeatCount(ValueAnimator.INFINITE);
            duplexBlinkAnimator = ObjectAnimator.ofPropertyValuesHolder(porDuplexSpeakButton, alpha);
            duplexBlinkAnimator.setDuration(2000L);
            duplexBlinkAnimator.setRepeatCount(ValueAnimator.INFINITE);
            callBlinkAnimator = ObjectAnimator.ofPropertyValuesHolder(duplexSpeakButton, alpha);
            callBlinkAnimator.setDuration(2000L);
            callBlinkAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
        if (!blinkStarted) {
            blinkStarted = true;
            iconBlinkAnimator.start();
            duplexBlinkAnimator.start();
            callBlinkAnimator.start();
        }
    }

    /**
     * Clears the queued action and its device id; playThenActionRunnable then does nothing if it
     * still runs.
     */
    private void resetPendingAction() {
        pendingAction = PLAY_ACTION_NONE;
        pendingPlayDeviceId = null;
    }

    /**
     * When the device plays, it sets the talk pitch, starts two-way talk, saves the current
     * motion-sound state and turns sound on; stopDuplex restores the saved state. When the device
     * does not play, playback starts and the talk is queued as a pending action.
     */
    private void startDuplex() {
        if (!canOperateDevice(true)) {
            return;
        }
        MonitorSplitItemViewController ctrl = currentController();
        BaseIPC device = currentDevice();
        if (ctrl != null && device != null) {
            if (PlayStatus.Playing.equals(device.getPlayStatus())) {
                ctrl.setPitchType(talkVoice);
                ctrl.toggleSpeaking(true);
                startDuplexBlink();
                savedSoundOn = ctrl.isMotionSound();
                ctrl.setMotionSound(true);
                refreshUi();
            } else {
                // 未播放则先播放,播放后再发起对讲
                playDevice(PLAY_ACTION_DUPLEX, device.id, true);
            }
        }
    }

    /**
     * Detaches the adapter first, then stops and releases each page that has a controller and
     * drops its play listener. Finally it empties splitViews, including pages without a
     * controller.
     */
    private void releasePages() {
        ViewPager pager = this.monitorPager;
        if (pager != null) {
            pager.setAdapter(null);
        }
        if (splitViews != null && splitViews.size() > 0) {
            for (BaseMonitorSplitView splitView : splitViews) {
                if (splitView.getMonitorSplitViewController() != null) {
                    splitView.stop();
                    splitView.release();
                    splitView.getMonitorSplitViewController().setListener(null);
                }
            }
            splitViews.clear();
        }
    }

    /**
     * Shows the loading animation in place of the empty-page play button.
     */
    private void showEmptyLoading() {
        emptyPlayButton.setVisibility(View.INVISIBLE);
        emptyLoadingImage.setVisibility(View.VISIBLE);
        ViewAnimations.playAnimation(emptyLoadingImage, R.anim.anim_loading);
        emptyTipsText.setText(R.string.ipc_no_cam_loading_tips);
    }

    /**
     * When the focused device plays, it asks the device for a capture at most once per
     * INTERVAL_RECORD_OP. Otherwise playback starts and the snapshot is queued. The analytics
     * report is sent on every call that reaches a device, including dropped and queued ones.
     */
    private void takeSnapshot() {
        if (!canOperateDevice(true)) {
            return;
        }
        BaseMonitorSplitView view = currentSplitView();
        if (view != null) {
            BaseIPC device = currentDevice();
            if (device != null) {
                if (device.getPlayStatus().equals(PlayStatus.Playing)) {
                    if (lastSnapshotTime < 0L || SystemClock.uptimeMillis() - lastSnapshotTime > INTERVAL_RECORD_OP) {
                        lastSnapshotTime = SystemClock.uptimeMillis();
                        SpLogger.logDebug(TAG, "do ipc remote snapshot");
                        device.reqCaptureImage(1, 0, new ResultCallback<Boolean>() {
                            @Override
                            public void onResultCallback(int status, Boolean result) {
                                SpLogger.logDebug(TAG, "do ipc remote snapshot callback:" + status);
                                // Status 200 also grabs the current frame for the preview with the
                                // photo icon. Status 502 and other failures show different toasts.
                                if (200 == status) {
                                    captureType = 0;
                                    MonitorSplitItem item = view.getCurrentSplitItemView();
                                    if (item != null) {
                                        device.takeSnapshotForPlayer(item.getMonitorView(), true);
                                    }
                                } else if (502 == status) {
                                    ToastUtil.showShort(context, R.string.ipc_no_sdcard_snapshot_warn);
                                } else {
                                    ToastUtil.showShort(context, R.string.ipc_snapshot_fail);
                                }
                            }
                        });
                    }
                } else {
                    SpLogger.logDebug(TAG, "do play before snapshot ");
                    playDevice(PLAY_ACTION_SNAPSHOT, device.id, true);
                }
                String devId = device.id;
                String page;
                String event;
                if (device.category.equals(CategoryType.MDB)) {
                    page = homePage ? "shebei-caokong-my-sy" : "shebei-caokong-my-sby";
                    event = homePage ? "shebei-caokong-my-sy-paizhao" : "shebei-caokong-my-sby-paizhao";
                } else {
                    page = homePage ? "shebei-caokong" : "shebei-caokong-sby";
                    event = homePage ? "shebei-caokong-paizhao" : "shebei-caokong-sby-paizhao";
                }
                UsageReporter.reportAppBehavior("shebei-caokong", page, event, 1, devId);
            }
        }
    }

    /**
     * The interval check applies only when the device plays. A click on a stopped device starts
     * playback and queues the record instead. A tile whose isCurrentListening is already true is
     * left alone.
     */
    private void startRecord() {
        if (!canOperateDevice(true)) {
            return;
        }
        BaseMonitorSplitView view = currentSplitView();
        MonitorSplitManager ctrl = currentSplitController();
        BaseIPC device = currentDevice();
        if (device != null) {
            if (view != null && ctrl != null && PlayStatus.Playing.equals(device.getPlayStatus())) {
                if (lastRecordClickTime >= 0L
                        && SystemClock.uptimeMillis() - lastRecordClickTime <= INTERVAL_RECORD_OP) {
                    return;
                }
                lastRecordClickTime = SystemClock.uptimeMillis();
                if (ctrl.isCurrentListening()) {
                    return;
                }
                ctrl.startRemoteRecordAt(view.getCurrentFocusIndex(), new ResultCallback<Boolean>() {
                    @Override
                    public void onResultCallback(int status, Boolean result) {
                        SpLogger.logDebug(TAG, "#record# start record status:" + status);
                        // Statuses 200 and 501 both count as a started recording. 502, 11000 and
                        // any other status only show a toast.
                        if (200 != status && 501 != status) {
                            if (502 == status) {
                                ToastUtil.showShort(context, R.string.ipc_no_sdcard_record_warn);
                            } else if (11000 == status) {
                                ToastUtil.showShort(context, R.string.ipc_is_recording_open_fail);
                            } else {
                                ToastUtil.showShort(context, R.string.ipc_record_open_fail);
                            }
                        } else {
                            if (mode == MODE_THUMBNAIL) {
                                refreshUi();
                            } else {
                                boolean isPortraitMode = mode == MODE_HOME;
                                View[] views = isPortraitMode
                                        ? new View[]{porRecordButton, porSnapshotButton, porReplayButton,
                                                porLocalReplayButton}
                                        : new View[]{verFullRecordButton, verFullSnapshotButton, verFullMsgLayout,
                                                verFullAlbumButton, verFullLocalAlbumButton};
                                View dest = isPortraitMode ? porSpeakLayout
                                        : verFullSpeakButton.isShown() ? verFullSpeakButton : verFullDuplexButton;
                                // Blocks refreshUi while the record, snapshot and album buttons
                                // fly into the talk control. The completion clears the flag and
                                // redraws, which brings up the stop-only layout.
                                startRecordInProgress = true;
                                animateViewsIntoButton(dest, new ResultCallback<Boolean>() {
                                    @Override
                                    public void onResultCallback(int status, Boolean result) {
                                        startRecordInProgress = false;
                                        refreshUi();
                                    }
                                }, !isPortraitMode, views);
                            }
                            // Read by stopLanRecord for the remaining-time toast.
                            lastRecordStartTime = SystemClock.uptimeMillis();
                        }
                    }
                });
                String devId = null;
                DeviceBase current = currentDevice();
                if (current != null) {
                    devId = current.id;
                }
                String page;
                String event;
                if (current != null && current.category.equals(CategoryType.MDB)) {
                    page = homePage ? "shebei-caokong-my-sy" : "shebei-caokong-my-sby";
                    event = homePage ? "shebei-caokong-my-sy-luxiang" : "shebei-caokong-my-sby-luxiang";
                } else {
                    page = homePage ? "shebei-caokong" : "shebei-caokong-sby";
                    event = homePage ? "shebei-caokong-luxiang" : "shebei-caokong-sby-luxiang";
                }
                UsageReporter.reportAppBehavior("shebei-caokong", page, event, 1, devId);
            } else {
                playDevice(PLAY_ACTION_RECORD, device.id, true);
            }
        }
    }

    /**
     * Device of the focused tile on the current page, as returned by getIpcAt. It is null when
     * there are no pages or the page has no controller.
     */
    private BaseIPC currentDevice() {
        BaseMonitorSplitView view = currentSplitView();
        if (view != null && view.getMonitorSplitViewController() != null) {
            return view.getMonitorSplitViewController().getIpcAt(view.getCurrentFocusIndex());
        }
        return null;
    }

    /**
     * end() leaves each button at the animation's final alpha of 1. Animators not yet created are
     * skipped.
     */
    private void stopBlink() {
        if (iconBlinkAnimator != null) {
            iconBlinkAnimator.end();
        }
        if (duplexBlinkAnimator != null) {
            duplexBlinkAnimator.end();
        }
        if (callBlinkAnimator != null) {
            callBlinkAnimator.end();
        }
        blinkStarted = false;
    }

    /**
     * Releases the pages, removes the page listener, and drops any queued guide messages before
     * the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        SpLogger.logDebug(TAG, "#life# onDestroy isActive=" + active);
        releaseViews();
        ViewPager pager = this.monitorPager;
        if (pager != null) {
            pager.removeOnPageChangeListener(pageChangeListener);
        }
        releaseSplitViews();
        Handler handler = guideHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Pauses with the 600 ms delay, which a resumeMonitorView before it runs will cancel. It also
     * hides the sound wave, unregisters listeners and drops guide messages. talkVoice is cleared,
     * so later talks pass no pitch type.
     */
    @Override
    public void onPause() {
        SpLogger.logDebug(TAG, "#life# onPause isActive=" + active);
        pauseMonitors(true);
        if (soundWaveLayout.isShown()) {
            soundWaveLayout.setVisibility(View.GONE);
        }
        unregisterListeners();
        talkVoice = null;
        Handler handler = guideHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onPause();
    }

    /**
     * Re-registers listeners and rebuilds the pages only if the device list changed, without
     * resuming there. It then resumes the current page itself when active, refreshes and offers
     * guides.
     */
    @Override
    public void onResume() {
        super.onResume();
        SpLogger.logDebug(TAG, "#life# onResume isActive=" + active);
        registerListeners();
        reloadDevicesIfChanged(false);
        if (active) {
            resumeMonitorView();
        }
        refreshUi();
        SpLogger.logDebug(TAG, "temPitchType=" + talkVoice);
        showGuideIfNeeded();
    }

    /**
     * Called by the host. It pauses the monitors only once the view exists; before that, only the
     * flag changes.
     */
    public void markInactive() {
        if (active) {
            active = false;
            if (!viewReady) {
                return;
            }
            pauseMonitors(true);
        }
    }

    /**
     * In landscape, any click first re-shows the controls and restarts their timeout, then the
     * click is handled.
     */
    @Override
    public void onClick(View view) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            uiHandler.removeMessages(1);
            showControlBar();
        }
        switch (view.getId()) {
            case R.id.btn_backward:
                showPreviousPage();
                return;
            case R.id.btn_forward:
                showNextPage();
                return;
            case R.id.btn_fullscreen:
                openFullscreen();
                return;
            case R.id.btn_play:
                togglePlayPauseClick();
                return;
            case R.id.btn_return:
                getActivity().finish();
                return;
            case R.id.btn_setting:
                openDeviceSettings();
                return;
            case R.id.btn_screen_split:
                toggleScreenSplit();
                return;
            case R.id.btn_empty_play:
                startEmptyPlay();
                return;
            case R.id.layout_pop:
                onPopClick();
                return;
            case R.id.btn_ver_sound:
            case R.id.btn_sound_ctrl:
                toggleMute();
                return;
            case R.id.btn_snapshot:
            case R.id.btn_por_snapshot:
            case R.id.btn_ver_full_snapshot:
                takeSnapshot();
                return;
            case R.id.btn_record:
            case R.id.btn_por_record:
            case R.id.btn_ver_full_record:
                startRecord();
                return;
            case R.id.btn_replay:
            case R.id.btn_por_replay:
            case R.id.btn_ver_full_album:
                openCloudAlbum();
                return;
            case R.id.btn_por_local_replay:
            case R.id.btn_ver_full_local_album:
                openLocalAlbum();
                return;
            case R.id.btn_lan_only_record_stop:
            case R.id.btn_por_only_record_stop:
            case R.id.btn_ver_full_only_record_stop:
                stopLanRecord();
                return;
            case R.id.btn_duplex_speak_ctrl:
            case R.id.btn_por_duplex_speak_ctrl:
            case R.id.btn_ver_full_duplex_speak_ctrl:
                startDuplexTalk();
                return;
            case R.id.btn_ver_full_msg:
                openMessageDetail();
                return;
            default:
                return;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Layout is applied before the superclass call, using the new orientation.
        applyOrientation(newConfig.orientation);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Called by the host. Once the view exists, it resumes the current page and refreshes; before
     * that, only the flag changes.
     */
    public void markActive() {
        if (!active) {
            active = true;
            if (!viewReady) {
                return;
            }
            resumeMonitorView();
            refreshUi();
        }
    }

    /**
     * Flips the focused tile's motion sound. The buttons are redrawn only when setCurrentSpeaking
     * returns true. The new choice is saved either way, so stopDuplex restores it.
     */
    public void toggleMute() {
        MonitorSplitManager ctrl = currentSplitController();
        if (ctrl != null) {
            boolean soundOn = !(currentController() != null && currentController().isMotionSound());
            if (ctrl.setCurrentSpeaking(soundOn)) {
                updateSoundButtons();
            }
            savedSoundOn = soundOn;
            String devId = null;
            DeviceBase device = currentDevice();
            if (device != null) {
                devId = device.id;
            }
            String page;
            String event;
            if (device != null && device.category.equals(CategoryType.MDB)) {
                page = homePage ? "shebei-caokong-my-sy" : "shebei-caokong-my-sby";
                event = !soundOn ? homePage ? "shebei-caokong-my-sy-jingyin" : "shebei-caokong-my-sby-jingyin"
                        : homePage ? "shebei-caokong-my-sy-quxiaojingyin" : "shebei-caokong-my-sby-quxiaojingyin";
            } else {
                page = homePage ? "shebei-caokong" : "shebei-caokong-sby";
                event = !soundOn ? homePage ? "shebei-caokong-jingyin" : "shebei-caokong-sby-jingyin"
                        : homePage ? "shebei-caokong-quxiaojingyin" : "shebei-caokong-sby-quxiaojingyin";
            }
            UsageReporter.reportAppBehavior("shebei-caokong", page, event, 1, devId);
        }
    }

    /**
     * Opens the settings screen for the focused device and reports the click; without a page or
     * device nothing happens.
     */
    public void openDeviceSettings() {
        if (currentSplitView() == null) {
            return;
        }
        DeviceBase device = currentDevice();
        if (device != null) {
            AppNavigator.openDeviceSettings(getActivity(), device);
            String devId = device.id;
            String page;
            String event;
            if (device.category.equals(CategoryType.MDB)) {
                page = homePage ? "shebei-caokong-my-sy" : "shebei-caokong-my-sby";
                event = homePage ? "shebei-caokong-my-sy-shezhi" : "shebei-caokong-my-sby-shezhi";
            } else {
                page = homePage ? "shebei-caokong" : "shebei-caokong-sby";
                event = homePage ? "shebei-caokong-shezhi" : "shebei-caokong-sby-shezhi";
            }
            UsageReporter.reportAppBehavior("shebei-caokong", page, event, 1, devId);
        }
    }

    /**
     * 显示拍照/录像结果
     */
    private void showCapturedPreview(String path) {
        // A preview already on screen is hidden first, which also deletes its file, before the new
        // one is shown.
        if (popShown) {
            hideCapturePreview(false);
        }
        uiHandler.removeCallbacks(hideCaptureRunnable);
        if (captureType == 0) {
            popIconImage.setImageResource(R.drawable.ipc_icon_savepic);
        } else {
            popIconImage.setImageResource(R.drawable.ipc_icon_savevideo);
        }
        ImageLoader.load(this, path, popBgImage, imageOptions);
        popLayout.setVisibility(View.VISIBLE);
        // A hardware layer is used only during the fade-in and is dropped when it ends.
        popLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        popLayout.animate().alpha(1.0F).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                popLayout.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        }).start();
        popShown = true;
        uiHandler.postDelayed(hideCaptureRunnable, 3000L);
        // The path is kept on the view so hideCapturePreview can delete the file later.
        popLayout.setTag(path);
    }

    /**
     * Checks in this order: access, remote disconnection, power saving, sleep, waiting and
     * detachment. When toast is true, it shows the toast for the first check that fails. Passing
     * every check returns isConnected without a toast. No controller or no device returns false
     * silently.
     */
    private boolean canOperateDevice(boolean toast) {
        MonitorSplitItemViewController ctrl = currentController();
        if (ctrl != null && ctrl.getIpc() != null) {
            if (!ctrl.isAccessible()) {
                if (toast) {
                    ToastUtil.showShort(getActivity(), R.string.device_no_permission);
                }
            } else if (ctrl.getIpc().isRemoteDisconnected()) {
                if (toast) {
                    ToastUtil.showShort(getActivity(), R.string.device_offline);
                }
            } else if (ctrl.isPowerSaving()) {
                if (toast) {
                    ToastUtil.showShort(getActivity(), R.string.device_power_saving);
                }
            } else if (ctrl.getIpc().isSleep()) {
                if (toast) {
                    ToastUtil.showShort(getActivity(), R.string.device_close);
                }
            } else if (ctrl.isWaiting()) {
                if (toast) {
                    ToastUtil.showShort(getActivity(), R.string.device_waiting);
                }
            } else {
                if (!ctrl.isDetached()) {
                    return ctrl.isConnected();
                }
                if (toast) {
                    ToastUtil.showShort(getActivity(), R.string.device_detach);
                }
            }
        }
        return false;
    }

    /**
     * 隐藏抓拍的预览图
     */
    private void hideCapturePreview(boolean withAnimation) {
        // Deletes the preview file when the popup closes. Only the animated landscape path flies
        // the popup into the replay button; the rest hide it at once.
        if (popShown) {
            popShown = false;
            if (withAnimation) {
                if (isLandscape()) {
                    animateCaptureOut(replayButton);
                } else {
                    hidePopView();
                }
            } else {
                hidePopView();
            }
            // 删除预览图
            String path = (String) popLayout.getTag();
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Hides the host while talking and shows it again afterwards. A playing device with audio
     * permission starts or stops talk. A missing permission triggers a single request. A device
     * that is not playing only starts playback, with no pending action.
     */
    private void setTalkState(boolean enable) {
        setHostHidden(!enable);
        BaseIPC device = currentDevice();
        if (device != null) {
            if (device.getPlayStatus().equals(PlayStatus.Playing)) {
                if (hasAudioPermission()) {
                    MonitorSplitManager ctrl = currentSplitController();
                    if (ctrl != null && ctrl.startSpeakCurrent(enable, talkVoice)) {
                        setTalkbackMode(enable);
                    }
                    return;
                }
                if (audioPermissionAsked) {
                    return;
                }
                audioPermissionAsked = true;
                ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.RECORD_AUDIO"}, 1);
            } else {
                playDevice(PLAY_ACTION_NONE, null, true);
            }
        }
    }

    /**
     * 暂停所有监视
     *
     * @param delayed 为true时延迟暂停,避免过快地再次恢复
     */
    @SuppressWarnings("unchecked")
    private void pauseMonitors(boolean delayed) {
        // Marks every page inactive at once, then calls resumeAll on a copy of the pages after 600
        // ms, or right away. The copy keeps the old pages for the delayed run even when
        // releasePages empties splitViews meanwhile, as reloadDevicesIfChanged does. Any pending
        // play-then-action is cancelled and cleared.
        if (splitViews != null && splitViews.size() > 0) {
            for (BaseMonitorSplitView view : splitViews) {
                view.setActive(false);
            }
            List<BaseMonitorSplitView> views = (List<BaseMonitorSplitView>) splitViews.clone();
            PendingPauseRunnable runnable = pausePendingRunnable;
            runnable.views = views;
            uiHandler.postDelayed(runnable, delayed ? 600L : 0L);
        }
        uiHandler.removeCallbacks(playThenActionRunnable);
        resetPendingAction();
    }

    /**
     * Turning talk on shows and starts the sound wave. Turning it off hides the wave and resets
     * its height to 0.1.
     */
    private void setTalkbackMode(boolean enable) {
        talking = enable;
        if (enable) {
            soundWaveLayout.setVisibility(View.VISIBLE);
            soundWaveView.start();
            System.currentTimeMillis();
            talkStopped = false;
            talkStarted = true;
        } else if (!talkStopped) {
            soundWaveLayout.setVisibility(View.GONE);
            soundWaveView.stop();
            soundWaveView.setRatio(0.1F);
            talkStopped = true;
            if (talkStarted) {
                String devId = null;
                DeviceBase device = currentDevice();
                if (device != null) {
                    devId = device.id;
                }
                String page;
                String event;
                if (device != null && device.category.equals(CategoryType.MDB)) {
                    page = homePage ? "shebei-caokong-my-sy" : "shebei-caokong-my-sby";
                    event = homePage ? "shebei-caokong-my-sy-duijiang" : "shebei-caokong-my-sby-duijiang";
                } else {
                    page = homePage ? "shebei-caokong" : "shebei-caokong-sby";
                    event = homePage ? "shebei-caokong-duijiang" : "shebei-caokong-sby-duijiang";
                }
                UsageReporter.reportAppBehavior("shebei-caokong", page, event, 1, devId);
                UsageReporter.reportAppBehavior("shebei-caokong", "shebei-caokong", "shebei-caokong-duijiang", 1, "");
                talkStarted = false;
            }
        }
        updateSoundButtons();
    }

    /**
     * An MdbIpcDevice opens the visitor cloud view and any other device opens the local album.
     */
    private void openAlbum(DeviceBase device) {
        if (device != null) {
            if (device instanceof MdbIpcDevice) {
                AppNavigator.openVisitorCloudForDevice(getActivity(), device);
            } else {
                AppNavigator.openIpcAlbum(getActivity(), device.id);
            }
        }
    }

    /**
     * Nothing happens unless the id sequence changed. The host is told of the switch with null as
     * the old device, because the old pages are gone.
     */
    private void reloadDevicesIfChanged(boolean restartMonitor) {
        if (devicesChanged()) {
            pauseMonitors(true);
            initMonitorPages();
            DeviceSwitchListener listener = deviceSwitchListener;
            if (listener != null) {
                listener.onDeviceSwitched(null, currentDevice());
            }
            if (active && restartMonitor) {
                resumeMonitorView();
            }
        }
    }

    /**
     * Acts on the last tapped tile, and only on a MonitorSplitView page.
     */
    private void setPlayButtonVisible(boolean visible) {
        BaseMonitorSplitView view = currentSplitView();
        if (view != null && view instanceof MonitorSplitView) {
            ((MonitorSplitView) view).setCanShowSplitItemViewPlayButton(clickedItemIndex, visible);
        }
    }

    /**
     * Turning controls off also hides them at once.
     */
    private void setControlsEnabled(boolean enabled) {
        this.controlsEnabled = enabled;
        if (!this.controlsEnabled) {
            hideControls();
        }
    }

    /**
     * Sets on every page, not just the current one, whether tiles may show a play button.
     */
    private void setSplitPlayButtons(boolean visible) {
        for (BaseMonitorSplitView view : splitViews) {
            if (view instanceof MonitorSplitView) {
                ((MonitorSplitView) view).setIsHasPlayButton(visible);
            }
        }
    }

    private void setSplitNameVisible(boolean visible) {
        for (BaseMonitorSplitView view : splitViews) {
            if (view instanceof MonitorSplitView) {
                ((MonitorSplitView) view).setNameTextViewVisible(visible);
            }
        }
    }

    /**
     * Home instance: devices come from every IPCPlayer. mode defaults to MODE_HOME and forcePlay
     * to false.
     */
    public static IpcMonitorFragment newHomeInstance(int groupId) {
        IpcMonitorFragment fragment = new IpcMonitorFragment();
        Bundle data = new Bundle();
        data.putInt(GROUP_ID, groupId);
        data.putBoolean(HOME_PAGE, true);
        fragment.setArguments(data);
        return fragment;
    }

    /**
     * 按横竖屏调整布局
     */
    private void applyOrientation(int orientation) {
        // Applies the layout for the given orientation: video height, window fullscreen flags,
        // control bar, preview margins and safe-tip size. It then refreshes and offers guides.
        this.orientation = orientation;
        boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (monitorLayout != null) {
            // The portrait height is computed on the first portrait pass and reused afterwards.
            if (!landscape && portraitHeight == -1) {
                portraitHeight = computeVideoHeight();
            }
            monitorLayout.getLayoutParams().height = landscape ? ViewGroup.LayoutParams.MATCH_PARENT : portraitHeight;
        }
        // The fullscreen and force-not-fullscreen flags are swapped, so exactly one of them is
        // set.
        int toAdd = landscape ? WindowManager.LayoutParams.FLAG_FULLSCREEN
                : WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
        int toClear = landscape ? WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getActivity().getWindow().addFlags(toAdd);
        getActivity().getWindow().clearFlags(toClear);
        showControlBar();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) popLayout.getLayoutParams();
        // The bottom margin picks one of three dimensions: landscape, home portrait, or any other
        // portrait.
        int marginBottom = landscape ? R.dimen.ipc_pop_margin_bottom_landscape
                : homePage ? R.dimen.ipc_pop_margin_bottom_home : R.dimen.ipc_pop_margin_bottom_portrait;
        lp.setMargins(0, 0, context.getResources().getDimensionPixelOffset(R.dimen.ipc_pop_margin_right),
                context.getResources().getDimensionPixelOffset(marginBottom));
        resetSafeTips();
        safeIconImage.setImageResource(landscape ? R.drawable.ipc_icon_safe_big : R.drawable.ipc_icon_safe_small);
        safeTipsText.setBackgroundResource(landscape ? R.drawable.ipc_bg_jiami_big : R.drawable.ipc_bg_jiami_small);
        safeTipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimensionPixelSize(landscape ? R.dimen.public_text_size_primary
                        : R.dimen.public_text_size_secondary));
        refreshUi();
        showGuideIfNeeded();
    }

    /**
     * Seek bar progress is the value plus 3, so value -3 maps to 0 and value 2 to 5. The seek bar
     * listener subtracts 3 again.
     */
    private void setExposureProgress(int value) {
        exposureSeekBar.setProgress(value + 3);
        exposureText.setText(String.valueOf(value));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SpLogger.logDebug(TAG, "#life# onHiddenChanged=" + hidden);
    }

    /**
     * Forwards to the host's VisibilityListener when it has one.
     */
    public void setHostHidden(boolean hidden) {
        VisibilityListener listener = hostCallback;
        if (listener != null) {
            listener.onVisibilityChanged(hidden);
        }
    }

    /**
     * A new mode re-applies the layout for the current orientation; the same mode does nothing.
     */
    public void setMode(int newMode) {
        if (mode != newMode) {
            mode = newMode;
            applyOrientation(context.getResources().getConfiguration().orientation);
        }
    }

    /**
     * Used for focus changes within one page, so the current page also holds the old index.
     */
    private void onFocusChanged(int oldFocusIndex, int newFocusIndex) {
        onFocusChanged(currentSplitView(), oldFocusIndex, newFocusIndex);
    }

    /**
     * Clears any pending action and ends hold-to-talk. It stops two-way talk on the old tile's
     * device when that device supports recording, then reports the old and new devices to the
     * host. oldView is the page the old index belongs to, which may differ from the current page.
     */
    private void onFocusChanged(BaseMonitorSplitView oldView, int oldFocusIndex, int newFocusIndex) {
        resetPendingAction();
        setTalkbackMode(false);
        BaseMonitorSplitView view = currentSplitView();
        if (view != null) {
            MonitorSplitItem oldItem = oldView.getSplitItemView(oldFocusIndex);
            MonitorSplitItemViewController oldController = oldItem.getMonitorController();
            BaseIPC newDevice = null;
            BaseIPC oldDevice;
            if (oldController != null) {
                oldDevice = oldItem.getMonitorController().getIpc();
                if (oldDevice.isRecordingSupported()) {
                    oldItem.getMonitorController().toggleSpeaking(false);
                    stopBlink();
                }
            } else {
                oldDevice = null;
            }
            MonitorSplitItem newItem = view.getSplitItemView(newFocusIndex);
            if (newItem.getMonitorController() != null) {
                newDevice = newItem.getMonitorController().getIpc();
            }
            DeviceSwitchListener listener = deviceSwitchListener;
            if (listener != null) {
                listener.onDeviceSwitched(oldDevice, newDevice);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated has built the pages, so the focused controller is available for
        // the check.
        showNoAccessTip();
    }

    /**
     * 按钮依次飞入目标按钮
     */
    private void animateViewsIntoButton(View dest, ResultCallback<Boolean> completion, boolean zoomDest,
            View... views) {
        // Each view moves its centre onto dest's centre over 300 ms while turning 90 degrees,
        // positive when tx is zero or more and negative otherwise, then snaps back. Example: dest
        // centre x 100 and target centre x 300 give tx -200 and -90 degrees. completion runs once,
        // after the last view ends; the callers pass four or five views.
        if (views != null && dest != null) {
            pendingCollapseAnimCount = views.length;
            for (int idx = 0; idx < views.length; idx++) {
                View target = views[idx];
                float tx = dest.getX() + dest.getWidth() / 2 - (target.getX() + target.getWidth() / 2);
                Keyframe startX = Keyframe.ofFloat(0.0F, 0.0F);
                Keyframe endX = Keyframe.ofFloat(1.0F, tx);
                PropertyValuesHolder horzAni = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X, startX, endX);
                Keyframe startY = Keyframe.ofFloat(0.0F, 0.0F);
                Keyframe endY = Keyframe.ofFloat(1.0F,
                        dest.getY() + dest.getHeight() / 2 - (target.getY() + target.getHeight() / 2));
                PropertyValuesHolder vertAni = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_Y, startY, endY);
                Keyframe startRotation = Keyframe.ofFloat(0.0F, 0.0F);
                Keyframe endRotation = Keyframe.ofFloat(1.0F, tx >= 0.0F ? 90.0F : -90.0F);
                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target,
                        PropertyValuesHolder.ofKeyframe(View.ROTATION, startRotation, endRotation), horzAni, vertAni);
                animator.setDuration(300L);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        pendingCollapseAnimCount--;
                        if (pendingCollapseAnimCount == 0) {
                            if (completion != null) {
                                completion.onResultCallback(200, true);
                            }
                        }
                        target.setRotation(0.0F);
                        target.setTranslationX(0.0F);
                        target.setTranslationY(0.0F);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {}

                    @Override
                    public void onAnimationRepeat(Animator animation) {}

                    @Override
                    public void onAnimationStart(Animator animation) {}
                });
                animator.start();
            }
            // With zoomDest, dest shrinks to half size during the flight and is reset to full size
            // at the end.
            if (zoomDest) {
                Keyframe startX = Keyframe.ofFloat(0.0F, 1.0F);
                Keyframe endX = Keyframe.ofFloat(1.0F, 0.5F);
                PropertyValuesHolder hzoom = PropertyValuesHolder.ofKeyframe(View.SCALE_X, startX, endX);
                Keyframe startY = Keyframe.ofFloat(0.0F, 1.0F);
                Keyframe endY = Keyframe.ofFloat(1.0F, 0.5F);
                ObjectAnimator zoom = ObjectAnimator.ofPropertyValuesHolder(dest, hzoom,
                        PropertyValuesHolder.ofKeyframe(View.SCALE_Y, startY, endY));
                zoom.setDuration(300L);
                zoom.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        dest.setScaleX(1.0F);
                        dest.setScaleY(1.0F);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {}

                    @Override
                    public void onAnimationRepeat(Animator animation) {}

                    @Override
                    public void onAnimationStart(Animator animation) {}
                });
                zoom.start();
            }
        }
    }

    /**
     * Non-home instance without the ring-call flag and with talk voice -1, which onViewCreated
     * treats as unset.
     */
    public static IpcMonitorFragment newInstance(int groupId, String deviceId, int mode, boolean forcePlay) {
        return newInstance(groupId, deviceId, mode, forcePlay, false, -1);
    }

    public static IpcMonitorFragment newInstance(int groupId, String deviceId, int mode, boolean forcePlay,
            boolean fromRingCall, int talkVoice) {
        IpcMonitorFragment fragment = new IpcMonitorFragment();
        Bundle data = new Bundle();
        data.putInt(GROUP_ID, groupId);
        data.putString(DEVICE_ID, deviceId);
        data.putInt(MODE, mode);
        data.putBoolean(FORCE_PLAY, forcePlay);
        data.putBoolean(HOME_PAGE, false);
        data.putBoolean(FROM_RING_CALL, fromRingCall);
        data.putInt(TALK_VOICE, talkVoice);
        fragment.setArguments(data);
        return fragment;
    }

    /**
     * 预览图缩小飞入目标按钮
     */
    private void animateCaptureOut(View dest) {
        // Moves the popup centre to dest's centre while shrinking it to nothing and fading it to
        // half. dest's position is summed through landscapeControlLayout and functionLayout to be
        // comparable with popLayout's. At the end every transform is reset and alpha set to 0 for
        // the next show.
        float tx = landscapeControlLayout.getX() + functionLayout.getX() + dest.getX() + dest.getWidth() / 2
                - (popLayout.getX() + popLayout.getWidth() / 2);
        float ty = landscapeControlLayout.getY() + functionLayout.getY() + dest.getY() + dest.getHeight() / 2
                - (popLayout.getY() + popLayout.getHeight() / 2);
        popLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        popLayout.animate().setDuration(600L).alpha(0.5F).translationX(tx).translationY(ty).scaleX(0.0F).scaleY(0.0F)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        popLayout.setLayerType(View.LAYER_TYPE_NONE, null);
                        popBgImage.setImageDrawable(null);
                        popLayout.setVisibility(View.GONE);
                        popLayout.setScaleX(1.0F);
                        popLayout.setScaleY(1.0F);
                        popLayout.setTranslationX(0.0F);
                        popLayout.setTranslationY(0.0F);
                        popLayout.setAlpha(0.0F);
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout only; arguments and views are handled in onViewCreated.
        return inflater.inflate(R.layout.fragment_monitor, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Arguments and views come first. initMonitorPages then builds the pages, applyOrientation
        // sizes the layout and refreshes, and initGuide runs last, after a focused device exists
        // for isCapableDevice.
        super.onViewCreated(view, savedInstanceState);
        viewReady = true;
        // uiHandler has to exist before applyOrientation, whose showControlBar posts to it.
        uiHandler = new Handler(new FragmentMessageCallback(this));
        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getInt(GROUP_ID, -1);
            deviceId = args.getString(DEVICE_ID);
            homePage = args.getBoolean(HOME_PAGE);
            mode = args.getInt(MODE, MODE_HOME);
            forcePlay = args.getBoolean(FORCE_PLAY);
            fromRingCall = args.getBoolean(FROM_RING_CALL, false);
            // -1 leaves talkVoice null, so the talk calls get no pitch type.
            int voice = args.getInt(TALK_VOICE, -1);
            if (voice != -1) {
                talkVoice = voice;
            }
            padding = args.getInt(PADDING, 0);
        }
        monitorLayout = view.findViewById(R.id.layout_monitor);
        monitorPager = (CustomViewPager) view.findViewById(R.id.vp_monitor);
        monitorPager.setPageFlingEnabled(false);
        monitorPager.addOnPageChangeListener(pageChangeListener);
        playButton = (ImageButton) view.findViewById(R.id.btn_play);
        otherControlLayout = view.findViewById(R.id.layout_other_control);
        verSoundButton = (ImageButton) view.findViewById(R.id.btn_ver_sound);
        fullscreenButton = (ImageButton) view.findViewById(R.id.btn_fullscreen);
        fullscreenButton.setVisibility(!isHomeModeWithDevices() ? View.GONE : View.VISIBLE);
        homeControllerLayout = view.findViewById(R.id.layout_home_controller);
        btnVerLayout = view.findViewById(R.id.layout_btn_ver);
        porSpeakLayout = view.findViewById(R.id.layout_por_speak);
        porSpeakButton = (ImageButton) view.findViewById(R.id.btn_por_speak_ctrl);
        porDuplexSpeakButton = (ImageButton) view.findViewById(R.id.btn_por_duplex_speak_ctrl);
        porSnapshotButton = (ImageButton) view.findViewById(R.id.btn_por_snapshot);
        porRecordButton = (ImageButton) view.findViewById(R.id.btn_por_record);
        porReplayButton = (ImageButton) view.findViewById(R.id.btn_por_replay);
        porLocalReplayButton = (ImageButton) view.findViewById(R.id.btn_por_local_replay);
        functionLayout = (ViewGroup) view.findViewById(R.id.layout_function);
        snapshotButton = (ImageButton) functionLayout.findViewById(R.id.btn_snapshot);
        recordButton = (ImageButton) functionLayout.findViewById(R.id.btn_record);
        speakCtrlButton = (ImageButton) functionLayout.findViewById(R.id.btn_speak_ctrl);
        soundCtrlButton = (ImageButton) functionLayout.findViewById(R.id.btn_sound_ctrl);
        replayButton = (ImageButton) functionLayout.findViewById(R.id.btn_replay);
        backwardButton = (ImageButton) view.findViewById(R.id.btn_backward);
        forwardButton = (ImageButton) view.findViewById(R.id.btn_forward);
        returnButton = (ImageButton) view.findViewById(R.id.btn_return);
        landscapeControlLayout = (ViewGroup) view.findViewById(R.id.layout_landscape_control);
        settingButton = (ImageButton) view.findViewById(R.id.btn_setting);
        soundWaveLayout = view.findViewById(R.id.layout_sound_wave);
        soundWaveView = (SoundWaveView) soundWaveLayout.findViewById(R.id.swv_monitor);
        popLayout = (ViewGroup) view.findViewById(R.id.layout_pop);
        popBgImage = (ImageView) view.findViewById(R.id.imv_pop_bg);
        popIconImage = (ImageView) view.findViewById(R.id.imv_pop_icon);
        safeTipsLayout = (ViewGroup) view.findViewById(R.id.layout_safe_tips);
        safeIconImage = (ImageView) safeTipsLayout.findViewById(R.id.imv_safe_icon);
        safeTipsText = (TextView) safeTipsLayout.findViewById(R.id.tv_safe_tips);
        screenControlLayout = view.findViewById(R.id.layout_screen_control);
        screenSplitButton = (ImageButton) screenControlLayout.findViewById(R.id.btn_screen_split);
        emptyLayout = view.findViewById(R.id.layout_empty);
        emptyPlayButton = (ImageButton) emptyLayout.findViewById(R.id.btn_empty_play);
        emptyLoadingImage = (ImageView) emptyLayout.findViewById(R.id.imv_empty_loading);
        emptyTipsText = (TextView) emptyLayout.findViewById(R.id.tv_empty_tips);
        verFullLayout = view.findViewById(R.id.layout_ver_full_controller);
        doorLockSlideView = (DoorLockSlideView) verFullLayout.findViewById(R.id.dlsv_door_lock);
        verFullSnapshotButton = (Button) verFullLayout.findViewById(R.id.btn_ver_full_snapshot);
        verFullRecordButton = (Button) verFullLayout.findViewById(R.id.btn_ver_full_record);
        verFullAlbumButton = (Button) verFullLayout.findViewById(R.id.btn_ver_full_album);
        verFullLocalAlbumButton = (Button) verFullLayout.findViewById(R.id.btn_ver_full_local_album);
        verFullMsgLayout = verFullLayout.findViewById(R.id.layout_ver_full_msg);
        verFullMsgButton = (Button) verFullLayout.findViewById(R.id.btn_ver_full_msg);
        unreadMsgText = (TextView) verFullLayout.findViewById(R.id.tv_msg_unread);
        verFullSpeakButton = (ImageButton) verFullLayout.findViewById(R.id.btn_ver_full_speak_ctrl);
        verFullButtonLayout = verFullLayout.findViewById(R.id.layout_ver_full_btn);
        verFullOnlyRecordStopLayout = verFullLayout.findViewById(R.id.layout_ver_full_only_record_stop);
        verFullOnlyRecordStopButton = (ImageButton) verFullLayout.findViewById(R.id.btn_ver_full_only_record_stop);
        porOnlyRecordStopLayout = view.findViewById(R.id.layout_por_only_record_stop);
        porOnlyRecordStopButton = (ImageButton) view.findViewById(R.id.btn_por_only_record_stop);
        lanOnlyRecordStopButton = (ImageButton) view.findViewById(R.id.btn_lan_only_record_stop);
        verFullDuplexButton = (ImageButton) view.findViewById(R.id.btn_ver_full_duplex_speak_ctrl);
        duplexSpeakButton = (ImageButton) view.findViewById(R.id.btn_duplex_speak_ctrl);
        pinchView = (PinchView) view.findViewById(R.id.view_pinch);
        pinchView.setOnPinchControlListener(pinchListener);
        // 曝光控制
        exposureLayout = view.findViewById(R.id.layout_exposure);
        exposureSeekBar = (VerticalSeekBar) exposureLayout.findViewById(R.id.seek_bar_exposure);
        exposureText = (TextView) exposureLayout.findViewById(R.id.tv_exposure);
        // Each change updates the text at once. While no request is in flight it restarts a 500 ms
        // timer, so only the value where the bar comes to rest is sent.
        exposureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                exposureText.setText(String.valueOf(progress - 3));
                if (exposureRequestIdle) {
                    // 请求去抖动
                    uiHandler.removeCallbacks(exposureRequest);
                    uiHandler.postDelayed(exposureRequest, 500L);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                SpLogger.logDebug(TAG, "onStartTrackingTouch");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SpLogger.logDebug(TAG, "onStopTrackingTouch");
            }
        });
        emptyPlayButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        backwardButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        returnButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        snapshotButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        soundCtrlButton.setOnClickListener(this);
        replayButton.setOnClickListener(this);
        popLayout.setOnClickListener(this);
        porSnapshotButton.setOnClickListener(this);
        porRecordButton.setOnClickListener(this);
        screenSplitButton.setOnClickListener(this);
        speakCtrlButton.setOnTouchListener(intercomTouchListener);
        porSpeakButton.setOnTouchListener(intercomTouchListener);
        verFullSnapshotButton.setOnClickListener(this);
        verFullRecordButton.setOnClickListener(this);
        verFullAlbumButton.setOnClickListener(this);
        verFullLocalAlbumButton.setOnClickListener(this);
        verFullMsgButton.setOnClickListener(this);
        verSoundButton.setOnClickListener(this);
        verFullSpeakButton.setOnTouchListener(intercomTouchListener);
        porOnlyRecordStopButton.setOnClickListener(this);
        lanOnlyRecordStopButton.setOnClickListener(this);
        verFullOnlyRecordStopButton.setOnClickListener(this);
        verFullDuplexButton.setOnClickListener(this);
        porDuplexSpeakButton.setOnClickListener(this);
        duplexSpeakButton.setOnClickListener(this);
        porReplayButton.setOnClickListener(this);
        porLocalReplayButton.setOnClickListener(this);
        initMonitorPages();
        applyOrientation(context.getResources().getConfiguration().orientation);
        initGuide();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as the context for resources, toasts and view creation in all later calls.
        context = activity;
        if (activity instanceof DeviceSwitchListener) {
            deviceSwitchListener = (DeviceSwitchListener) activity;
        }
        if (activity instanceof VisibilityListener) {
            hostCallback = (VisibilityListener) activity;
        }
    }

    /**
     * Code 1 is the RECORD_AUDIO request made in this class, and its result allows asking again. A
     * denied or empty result shows a toast for codes 0, 1 and 2. A grant needs no action, because
     * the user taps again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                if (grantResults.length <= 0 || grantResults[0] != 0) {
                    ToastUtil.showShort(getActivity(), R.string.ipc_tip_sdcard_permission);
                }
                break;
            case 1:
                audioPermissionAsked = false;
                if (grantResults.length <= 0 || grantResults[0] != 0) {
                    ToastUtil.showShort(getActivity(), R.string.ipc_tip_record_audio_permission);
                }
                break;
            case 2:
                if (grantResults.length <= 0 || grantResults[0] != 0) {
                    ToastUtil.showShort(getActivity(), R.string.ipc_tip_sdcard_permission);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 先发起播放,播放成功后再执行挂起的操作
     */
    private void playDevice(int action, String devId, boolean promptConnecting) {
        // Calls stopListenCurrent on the split controller, shows the connecting toast when asked,
        // and stores the action and device id. The Playing callback in splitViewPlayListener then
        // runs the action 1200 ms later.
        MonitorSplitManager ctrl = currentSplitController();
        if (ctrl == null) {
            return;
        }
        SpLogger.logDebug(TAG, "do play before cmd:" + action + ",devId:" + devId);
        ctrl.stopListenCurrent();
        refreshUi();
        if (promptConnecting) {
            ToastUtil.showShort(getActivity(), R.string.ipc_connecting);
        }
        pendingAction = action;
        pendingPlayDeviceId = devId;
    }

    @Override
    public void onNamedAttributes(DeviceMonitor monitor, String properties, List<String> attrNames) {
        // Reloads the exposure value when an attribute update concerns the focused MdbIpcDevice
        // and its info is MdbInfo.
        BaseIPC device = currentDevice();
        if (device != null && device.id.equals(monitor.device.id) && device instanceof MdbIpcDevice
                && device.info instanceof MdbInfo) {
            setExposureProgress(((MdbIpcDevice) device).getExposureCompensation());
        }
    }

    public void setDeviceListListener(IDeviceSourceOperation.ListChangeListener listener) {
        // Receives each device-list change forwarded from deviceEventListener.
        this.deviceListListener = listener;
    }

    /**
     * 按钮从目标按钮依次飞出
     */
    private void animateViewsFromButton(View orig, ResultCallback<Boolean> completion, boolean zoomOrig,
            View... views) {
        // Reverse of animateViewsIntoButton: each view starts at orig's centre turned ±90 degrees
        // and returns to its own place over 300 ms. With zoomOrig, orig grows from half to full
        // size. An empty view array does nothing.
        if (views != null && views.length != 0 && orig != null) {
            pendingFlyInAnimCount = views.length;
            for (int idx = 0; idx < views.length; idx++) {
                View target = views[idx];
                float tx = orig.getX() + orig.getWidth() / 2 - (target.getX() + target.getWidth() / 2);
                Keyframe startX = Keyframe.ofFloat(0.0F, tx);
                Keyframe endX = Keyframe.ofFloat(1.0F, 0.0F);
                PropertyValuesHolder horzAni = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X, startX, endX);
                Keyframe startY = Keyframe.ofFloat(0.0F,
                        orig.getY() + orig.getHeight() / 2 - (target.getY() + target.getHeight() / 2));
                Keyframe endY = Keyframe.ofFloat(1.0F, 0.0F);
                PropertyValuesHolder vertAni = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_Y, startY, endY);
                Keyframe startRotation = Keyframe.ofFloat(0.0F, tx >= 0.0F ? 90.0F : -90.0F);
                Keyframe endRotation = Keyframe.ofFloat(1.0F, 0.0F);
                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target,
                        PropertyValuesHolder.ofKeyframe(View.ROTATION, startRotation, endRotation), horzAni, vertAni);
                animator.setDuration(300L);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        pendingFlyInAnimCount--;
                        if (pendingFlyInAnimCount == 0) {
                            if (completion != null) {
                                completion.onResultCallback(200, true);
                            }
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {}

                    @Override
                    public void onAnimationRepeat(Animator animation) {}

                    @Override
                    public void onAnimationStart(Animator animation) {}
                });
                animator.start();
            }
            if (zoomOrig) {
                Keyframe startX = Keyframe.ofFloat(0.0F, 0.5F);
                Keyframe endX = Keyframe.ofFloat(1.0F, 1.0F);
                PropertyValuesHolder hzoom = PropertyValuesHolder.ofKeyframe(View.SCALE_X, startX, endX);
                Keyframe startY = Keyframe.ofFloat(0.0F, 0.5F);
                Keyframe endY = Keyframe.ofFloat(1.0F, 1.0F);
                ObjectAnimator zoom = ObjectAnimator.ofPropertyValuesHolder(orig, hzoom,
                        PropertyValuesHolder.ofKeyframe(View.SCALE_Y, startY, endY));
                zoom.setDuration(300L);
                zoom.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        orig.setScaleX(1.0F);
                        orig.setScaleY(1.0F);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {}

                    @Override
                    public void onAnimationRepeat(Animator animation) {}

                    @Override
                    public void onAnimationStart(Animator animation) {}
                });
                zoom.start();
            }
        }
    }

    /**
     * Pages are the views prebuilt in splitViews; the adapter only adds them to the pager and
     * removes them.
     */
    private class MonitorPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return splitViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = (View) splitViews.get(position);
            monitorPager.addView(view);
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The size check covers pages destroyed after splitViews was cleared or rebuilt.
            if (position < splitViews.size()) {
                monitorPager.removeView((View) splitViews.get(position));
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private class PendingPauseRunnable implements Runnable {
        /**
         * Overwritten by each pauseMonitors call; the run uses whichever copy was set last.
         */
        public List<BaseMonitorSplitView> views;

        @Override
        public void run() {
            List<BaseMonitorSplitView> pending = views;
            if (pending == null) {
                return;
            }
            for (BaseMonitorSplitView view : pending) {
                if (view.getMonitorSplitViewController() != null) {
                    view.getMonitorSplitViewController().resumeAll();
                }
            }
        }
    }

    /**
     * Shows the guide dialogs: message 1 for MDB_HOR, 2 for MDB_ALBUM, 3 for MDB_SHRINK and 4 for
     * MDB_LIGHT. Each shows at most once per handler, and only while UserShowGuideUtils has not
     * recorded it. The weak reference does not keep the fragment alive while messages wait.
     */
    private static class GuideHandler extends Handler {
        private boolean guideHorShown = false;
        private boolean guideAlbumShown = false;
        private boolean guideShrinkShown = false;
        private boolean guideLightShown = false;
        private WeakReference<IpcMonitorFragment> fragmentRef;

        public GuideHandler(Looper looper, IpcMonitorFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            IpcMonitorFragment fragment = fragmentRef.get();
            // Skipped once the fragment is gone, detached, or has no activity.
            if (fragment != null && !fragment.isDetached() && fragment.getActivity() != null) {
                GuideBuilder builder = new GuideBuilder();
                switch (msg.what) {
                    case 1:
                        if (guideHorShown) {
                            return;
                        }
                        if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.MDB_HOR)) {
                            // The host is told hidden=false before the dialog opens and
                            // hidden=true when it is dismissed.
                            fragment.setHostHidden(false);
                            builder.setTarget(UserShowGuideUtils.GuideKey.MDB_HOR, fragment.monitorLayout);
                            builder.setDismissListener(new BaseAlertDialogFragment.DismissListener() {
                                @Override
                                public void onDialogDismissed(BaseAlertDialogFragment dialog) {
                                    // Dismissing MDB_HOR chains to MDB_ALBUM after 50 ms.
                                    GuideHandler.this.sendEmptyMessageDelayed(2, 50L);
                                    fragment.setHostHidden(true);
                                    builder.setDismissListener((BaseAlertDialogFragment.DismissListener) null);
                                }
                            });
                            builder.show(fragment.getChildFragmentManager(), UserShowGuideUtils.GuideKey.MDB_HOR.name());
                            guideHorShown = true;
                        }
                        break;
                    case 2:
                        if (guideAlbumShown) {
                            return;
                        }
                        if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.MDB_ALBUM)) {
                            fragment.setHostHidden(false);
                            builder.setTarget(UserShowGuideUtils.GuideKey.MDB_ALBUM, fragment.verFullAlbumButton);
                            builder.setDismissListener(new BaseAlertDialogFragment.DismissListener() {
                                @Override
                                public void onDialogDismissed(BaseAlertDialogFragment dialog) {
                                    fragment.setHostHidden(true);
                                    builder.setDismissListener((BaseAlertDialogFragment.DismissListener) null);
                                }
                            });
                            builder.show(fragment.getChildFragmentManager(), UserShowGuideUtils.GuideKey.MDB_ALBUM.name());
                            guideAlbumShown = true;
                        }
                        break;
                    case 3:
                        if (guideShrinkShown) {
                            return;
                        }
                        if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.MDB_SHRINK)) {
                            fragment.setHostHidden(false);
                            builder.setTarget(UserShowGuideUtils.GuideKey.MDB_SHRINK, fragment.monitorLayout);
                            builder.setDismissListener(new BaseAlertDialogFragment.DismissListener() {
                                @Override
                                public void onDialogDismissed(BaseAlertDialogFragment dialog) {
                                    fragment.setHostHidden(true);
                                    // MDB_LIGHT follows MDB_SHRINK only while the exposure panel
                                    // is shown.
                                    if (fragment.exposureLayout.isShown()) {
                                        GuideHandler.this.sendEmptyMessageDelayed(4, 50L);
                                    }
                                    builder.setDismissListener((BaseAlertDialogFragment.DismissListener) null);
                                }
                            });
                            builder.show(fragment.getChildFragmentManager(), UserShowGuideUtils.GuideKey.MDB_SHRINK.name());
                            guideShrinkShown = true;
                        }
                        break;
                    case 4:
                        if (guideLightShown) {
                            return;
                        }
                        if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.MDB_LIGHT)) {
                            fragment.setHostHidden(false);
                            builder.setTarget(UserShowGuideUtils.GuideKey.MDB_LIGHT, fragment.exposureLayout);
                            builder.setDismissListener(new BaseAlertDialogFragment.DismissListener() {
                                @Override
                                public void onDialogDismissed(BaseAlertDialogFragment dialog) {
                                    fragment.setHostHidden(true);
                                    builder.setDismissListener((BaseAlertDialogFragment.DismissListener) null);
                                }
                            });
                            builder.show(fragment.getChildFragmentManager(), UserShowGuideUtils.GuideKey.MDB_LIGHT.name());
                            guideLightShown = true;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Returning false lets Handler.handleMessage run too, which does nothing for a plain Handler.
     */
    private static class FragmentMessageCallback implements Handler.Callback {
        WeakReference<IpcMonitorFragment> fragmentRef = null;

        public FragmentMessageCallback(IpcMonitorFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public boolean handleMessage(Message msg) {
            IpcMonitorFragment fragment = fragmentRef.get();
            if (fragment != null) {
                int what = msg.what;
                if (what == 1) {
                    // 控制栏显示超时后隐藏
                    fragment.hideControls();
                } else if (what == 2 && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                    // Runs only while the activity is alive, since it opens a dialog.
                    fragment.showNoCameraHint();
                    fragment.showBuyDialog();
                }
            }
            return false;
        }
    }
}
