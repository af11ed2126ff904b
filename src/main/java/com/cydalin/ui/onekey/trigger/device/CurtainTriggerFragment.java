/*
 * Lets the user choose how far a curtain should be closed, using a slider, a numeric input box and
 * an on-screen keyboard that are kept in step with each other. The arguments hold either an
 * IntelligentBean, for editing smart-mode conditions, or a bare device id, for scene instructions.
 * In onCreate, loadArguments resolves the device id and asks the activity to finish if that device
 * is not a Curtain. The slider's progress is the complement of the close percentage, so each
 * conversion uses 100 minus the value. The starting position is applied once after the first
 * layout, from the bean's first condition or from the current scene's closing instruction.
 */
package com.cydalin.ui.onekey.trigger.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import app.base.BaseFragment;
import app.base.BasePresenter;
import com.cydalin.spotmau.scenemgr.SceneManager;
import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.dev.curtain.Curtain;
import com.cydalin.spotmau.dev.curtain.payload.CurtainClosePayload;
import com.cydalin.spotmau.scene.bean.CndBean;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.Instruction;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.ui.device.view.CurtainEditTextView;
import com.cydalin.ui.device.view.CurtainKeyboardView;
import com.cydalin.ui.device.view.ProgressView;

import java.util.ArrayList;
import java.util.List;

public class CurtainTriggerFragment extends BaseFragment {
    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    private static final String ARG_DEVICE_ID = "deviceId";
    /**
     * When non-null, every slider change rewrites this bean's condition list in place; when null,
     * the close value is read through getCloseProgress instead.
     */
    private IntelligentBean intelligentBean;//智能模式数据 1.增加  2.编辑
    private String deviceId;
    private ProgressView progressView;
    private CurtainEditTextView inputView;
    private CurtainKeyboardView keyboardView;


   /**
    * loadArguments takes the device id from the bean's dev_id, so no separate id argument is
    * needed.
    */
   public static CurtainTriggerFragment withBean(IntelligentBean bean){
       Bundle bundle = new Bundle();
       bundle.putSerializable("intelligent_bean", bean);
       CurtainTriggerFragment fragment = new CurtainTriggerFragment();
       fragment.setArguments(bundle);
       return fragment;
   }

    public static CurtainTriggerFragment withDeviceId(String devId){
        Bundle bundle = new Bundle();
        bundle.putString(ARG_DEVICE_ID, devId);
        CurtainTriggerFragment fragment = new CurtainTriggerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadArguments();
    }

    /**
     * If both arguments are present, the bean wins and the id argument is ignored; with no
     * arguments the id stays an empty string and the Curtain check then fails. The finish() call
     * is skipped while no activity is attached.
     */
    private void loadArguments() {
        String devId ="";
        if (getArguments() != null) {
            intelligentBean = (IntelligentBean) getArguments().getSerializable("intelligent_bean");
            devId = getArguments().getString(ARG_DEVICE_ID);
        }
        if (intelligentBean == null) {
            deviceId = devId;// 1.增加
        } else {
            deviceId = intelligentBean.dev_id;// 2.编辑
        }
        // 校验该窗帘是否存在
        if (!(DeviceCenter.getInstance().getDevice(deviceId) instanceof Curtain) && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.cydalin.spotmau.R.layout.fragment_onekey_addcurtain, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        progressView = view.findViewById(com.cydalin.spotmau.R.id.sb_addcurtain_seekbar);
        // Both callbacks store the complement and show the raw progress. For example, a slider at
        // 30 stores close_per 70 while the input box reads 30.
        progressView.setOnProgressChangedListener(new ProgressView.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                SpLogger.logDebug("OneKeyTrigglerCurtain", "progress:" + progress);
                updateCndBean(100 - progress);
                showValueInInput(progress);
            }

            @Override
            public void onTrackingStopped(int progress) {
                // 更新value
                updateCndBean(100 - progress);
                showValueInInput(progress);
            }
        });

        // The initial progress is applied only once the view has been laid out. The listener then
        // removes itself, so later layout passes do not reset what the user chose.
        progressView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                applyInitialProgress();
                progressView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        inputView = view.findViewById(com.cydalin.spotmau.R.id.tv_addcurtain_inputvalue);
        // Opens the keyboard and shows the cursor only if the keyboard is hidden, so repeated taps
        // do nothing.
        inputView.setOnInputBoxClickListener(new CurtainEditTextView.InputBoxClickListener() {
            @Override
            public void onInputBoxClick() {
                if (keyboardView.getVisibility() == View.VISIBLE) {
                    return;
                }
                keyboardView.setVisibility(View.VISIBLE);
                inputView.setCursorVisible(true);
            }
        });

        keyboardView = view.findViewById(com.cydalin.spotmau.R.id.kb_addcurtain_kb);
        // Type 3 is a key edit: "del" removes a character, "cancel" only hides the keyboard, and
        // anything else is appended. Type 2 confirms the typed value onto the slider, while any
        // other type discards the typing by redisplaying the slider's progress. All non-3 types
        // then hide both the keyboard and the cursor.
        keyboardView.setOnInputChangeListener(new CurtainKeyboardView.InputChangeListener() {
            @Override
            public void onInputChange(int changeType, String input) {
                if (changeType == 3) {
                    if ("del".equals(input)) {//删除
                        inputView.deleteLastChar();
                    } else if ("cancel".equals(input)) {//关闭
                        keyboardView.setVisibility(View.GONE);
                    } else {
                        inputView.appendInput(input);
                    }
                } else {
                    if (changeType == 2) {//确定
                        syncProgressFromInput();//同步推杆数据
                    } else {
                        showValueInInput(progressView.getSeekBar().getProgress());//取消
                    }
                    keyboardView.setVisibility(View.GONE);
                    inputView.setCursorVisible(false);
                }
            }
        });
        // getActivity() is dereferenced here, so this needs the fragment to be attached. The box
        // shows 0 until the initial progress is applied.
        inputView.setWindow(getActivity().getWindow());
        inputView.setValue("0");
    }

    /**
     * The typed number becomes the slider position, so it means the open amount, not the close
     * percentage.
     */
    private void syncProgressFromInput() {
        int inputValue = inputView.getValue();
        progressView.setProgress(inputValue);
    }

    private void showValueInInput(int progress) {
        inputView.setValue(progress + "");
    }

    /**
     * The bean is left with exactly one condition, close_per with comparison 1. Nothing happens
     * when there is no bean.
     */
    private void updateCndBean(int progress) {
        if (intelligentBean != null) {
            intelligentBean.clearCndBean();
            CndBean cndBean = new CndBean("close_per", 1, progress);
            intelligentBean.addCndBean(cndBean);
        }
    }

    /**
     * Converts the slider back to a close percentage; for example, progress 25 returns 75.
     */
    public int getCloseProgress() {
        return 100 - progressView.getProgress();
    }

    /**
     * In bean mode, the first condition's val is inverted: val 70 puts the slider at 30. An empty
     * list gets a default close_per 100 and slider 0, which agree with each other. A null list
     * leaves the slider untouched. In scene mode, the first non-null instruction whose action is
     * "/" plus the closing path is used. A percent of 40 gives slider 60, an unparseable payload
     * gives 0, and no match leaves the slider as it is.
     */
    private void applyInitialProgress() {
        if (intelligentBean != null) {
            ArrayList<CndBean> cndBeans = intelligentBean.getCndList();
            if (cndBeans == null) {
                return;
            }
            if (!cndBeans.isEmpty()) {
                CndBean cndBean = cndBeans.get(0);
                if (cndBean != null) {
                    setProgress(100 - (int) cndBean.val);
                }
            } else {
                cndBeans.add(new CndBean("close_per", 1, 100));
                setProgress(0);
            }
        } else {
            ControlScene scene = SceneManager.getInstance().getCurrentScene();
            if (scene == null) {
                return;
            }
            List<Instruction> instructions = scene.getInstructionsBy(deviceId);
            if (instructions != null && !instructions.isEmpty()) {
                Instruction target = null;
                for (Instruction bean : instructions) {
                    if (bean == null) {
                        continue;
                    }
                    if (("/" + CoapPath.REQ_CTRL_CLOSING.getPath()).equals(bean.action)) {
                        target = bean;
                        break;
                    }
                }
                if (target != null) {
                    String payload = target.payload;
                    // A throwaway CurtainClosePayload(0) serves only as the parser, and its result
                    // is cast back to that type.
                    CurtainClosePayload object = (CurtainClosePayload) new CurtainClosePayload(0).fromJson(payload);
                    if (object != null) {
                        setProgress(100 - object.percent);
                    } else {
                        setProgress(0);
                    }
                }
            }
        }
    }

    private void setProgress(int progress) {
        progressView.setProgress(progress);
    }
}
