/*
 * Builds the recommended capture scene and saving scene from the server scene map and the door
 * locks and cameras in DeviceCenter. It pre-downloads their preview images into a cache named by a
 * hash of the URL, and turns a user's choice into a saved scene. A choice flows handleSceneAction,
 * then the optional preview dialog, then canCreateScene, then the saving guide for the saving
 * scene only, then saveScene. saveScene gives the scene a fresh id, stores it and opens the
 * editor. Callers reach the single instance through getInstance().
 */
package com.cydalin.ui.smartctrl.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ListUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.common.util.StringHasher;
import com.cydalin.common.view.ToastUtil;
import com.cydalin.core.images.ImageLoader;
import com.cydalin.core.images.options.ImageOptions;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.cache.SceneIdGenerator;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.door.DoorLock;
import com.cydalin.spotmau.dev.ipc.device.MdbIpcDevice;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.Instruction;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.spotmau.scene.bean.SceneBeanForV5;
import com.cydalin.spotmau.scene.bean.SceneSubjoinBeanForV5;
import com.cydalin.spotmau.thirdparty.miniprogram.MiniProgramLauncher;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.onekey.add.SceneIcon;
import com.cydalin.ui.onekey.execute.SceneExecute;
import com.cydalin.ui.onekey.trigger.SceneTrigger;
import com.cydalin.ui.view.CustomDialog;
import app.component.AppServices;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 推荐场景管理
 */

public class RecommendSceneManager {

    private RecommendSceneManager() {
    }

    /**
     * The instance is created by InstanceHolder's class initialization on the first call, which
     * the JVM performs once even with concurrent callers.
     */
    public static RecommendSceneManager getInstance() {
        return InstanceHolder.instance;
    }


    /**
     * 构建省电模式场景
     */
    private ControlScene buildSavingScene(SceneBeanForV5 bean) {
        // Each door lock adds one unlock trigger, joined with OR and limited to the current user.
        // Each MdbIpcDevice reporting isLiveReady() gets a MODE_SAVING_V3 action. With no locks the
        // scene has no triggers and the user is never checked.
        ControlScene createScene = new ControlScene(Recommend.MDB_MODE_SAVING.id, bean.name,
                SceneIcon.DEFAULT.getSceneIcon(), bean.description, bean.desc_video);
        // Every lock found adds one trigger; the model checks below decide only which trigger key
        // it uses.
        List<DeviceBase> lockList = DeviceCenter.getInstance().getDevicesByClass(DoorLock.class);
        for (int i = 0; i < lockList.size(); i++) {
            // A fresh condition list per lock, so each trigger carries its own privilege and
            // user-name conditions.
            ArrayList<SceneSubjoinBeanForV5> subjoinBeanV3s = new ArrayList<>(2);
            User user = AppServices.getComponents().getUserManager().getUser();
            if (null == user) {
                return null;
            }
            //用户名
            String userName = TextUtils.isEmpty(user.name) ? user.getValidUserName() : user.name;
            SceneSubjoinBeanForV5 level = new SceneSubjoinBeanForV5("privilege_id", "1", "==");
            SceneSubjoinBeanForV5 name = new SceneSubjoinBeanForV5("__USER_NAME__", userName, "==");
            subjoinBeanV3s.add(level);
            subjoinBeanV3s.add(name);
            DoorLock doorLock = (DoorLock) lockList.get(i);
            IntelligentBean intelligentBean = new IntelligentBean(doorLock.id);

            intelligentBean.asso = IntelligentBean.OR;
            // 2002/2003/2004 locks use LOS15_2 and 2005/2006 locks use LOS20_2; every other model,
            // not only W200, ends in the last branch.
            if (doorLock.isProduct2002Or2003() || doorLock.isProduct2004()) {
                //2002\2003\2004 用户开锁
                intelligentBean.addCndBean(SceneTrigger.LOCK_LOS15_2.getTriggerKey(),
                        1,
                        SceneTrigger.LOCK_LOS15_2.getTriggerValue(), subjoinBeanV3s);
            } else if (doorLock.isProduct2005Or2006()) {
                //2005\2006 用户开锁
                intelligentBean.addCndBean(SceneTrigger.LOCK_LOS20_2.getTriggerKey(),
                        1,
                        SceneTrigger.LOCK_LOS20_2.getTriggerValue(), subjoinBeanV3s);
            } else {
                //W200 用户开锁
                intelligentBean.addCndBean(SceneTrigger.LOCK_W200_2.getTriggerKey(),
                        1,
                        SceneTrigger.LOCK_W200_2.getTriggerValue(), subjoinBeanV3s);
            }
            SpLogger.logDebug("createCacheScene", "bean:" + intelligentBean);
            createScene.addFirstTrigger(-1, intelligentBean);
        }

        //执行动作
        List<DeviceBase> cameraList = DeviceCenter.getInstance().getDevicesByClass(MdbIpcDevice.class);
        for (int i = 0; i < cameraList.size(); i++) {
            DeviceBase deviceBase = cameraList.get(i);

            MdbIpcDevice MDB = (MdbIpcDevice) deviceBase;
            if (MDB.isLiveReady()) {
                List<Instruction> instructions = new ArrayList<>();
                Instruction instruction = new Instruction();
                instruction.dev_id = deviceBase.id;
                instruction.type = 2;
                instruction.action = SceneExecute.IpcExecute.MODE_SAVING_V3.action;
                instruction.payload = SceneExecute.IpcExecute.MODE_SAVING_V3.
                        getPayload(3600L);
                instructions.add(instruction);
                // Each live-ready camera's instructions are stored under its own device id as a
                // one-item list.
                createScene.updateInstructions(deviceBase.id, instructions);
            }
        }
        return createScene;
    }


    /**
     * 预先加载推荐的场景图片
     */
    public void cacheRecommendImages(Context context) {
        // Downloads the images of the current recommendations so the preview dialog can load them
        // from the cache file instead of the URL.
        List<ControlScene> scenes = getRecommendScenes();
        downloadSceneImages(scenes, context);
    }

    /**
     * 获取设备绑定后，有可用场景返回
     */
    public List<ControlScene> getRecommendScenes() {
        // The list is new on every call and never null; an absent scene map yields an empty list.
        List<ControlScene> list = new ArrayList<>();
        HashMap<String, SceneBeanForV5> beanForV3HashMap = AppServices.getDeviceDataService().getSceneMap();
        if (null == beanForV3HashMap) {
            return list;
        }
        // Scene beans are keyed by the decimal string of the recommend id, and a usable capture
        // scene always comes before the saving scene. Example: if the capture bean is marked used,
        // the saving bean is unused, one camera is live-ready and a user is signed in, only the
        // saving scene is returned.
        if (isSceneUsable(beanForV3HashMap.get(String.valueOf(Recommend.Capture.id)))) {
            list.add(buildCaptureScene(beanForV3HashMap.get(String.valueOf(Recommend.Capture.id))));
        }


        // The saving scene also needs a camera with isLiveReady(). It is dropped when buildSavingScene
        // returns null because no user is signed in.
        if (hasSavingCapableIpc()) {
            SceneBeanForV5 savingBean = beanForV3HashMap.get(String.valueOf(Recommend.MDB_MODE_SAVING.id));
            if (isSceneUsable(savingBean)) {
                ControlScene savingScene = buildSavingScene(savingBean);
                if (savingScene != null) {
                    list.add(savingScene);
                }
            }
        }
        return list;
    }


    private boolean isSceneUsable(SceneBeanForV5 bean) {
        // A bean counts only when present and not yet marked used; null or used beans are skipped.
        return bean != null && !bean.used;
    }

    //列表里是否有带省电功能的摄像机
    private boolean hasSavingCapableIpc() {
        List<DeviceBase> cameraList = DeviceCenter.getInstance().getDevicesByClass(MdbIpcDevice.class);
        if (ListUtils.isEmpty(cameraList)) {
            return false;
        }
        // The double cast through List<?> lets the loop treat elements as MdbIpcDevice, relying on
        // getDevicesByClass returning only that class, as buildSavingScene's cast also does. The
        // loop returns true at the first live-ready camera.
        for (MdbIpcDevice camera : (List<MdbIpcDevice>) (List<?>) cameraList) {
            if (camera.isLiveReady()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 缓存gif图片
     */
    private void downloadSceneImages(List<ControlScene> sceneList, Context context) {
        // Null scenes, scenes without an image URL, and URLs whose cache file already exists are
        // skipped, so repeated calls only download what is missing.
        for (ControlScene scene : sceneList) {
            if (scene == null) {
                continue;
            }
            String path = scene.desc_video;
            if (TextUtils.isEmpty(path)) {
                continue;
            }

            String filePath = getCacheFilePath(path);
            File file = new File(filePath);
            if (file.exists()) {
                SpLogger.logError(path + "  exists");
                continue;
            }

            // The download gets a null callback, so nothing here reacts to its completion or
            // failure.
            ImageLoader.download(context, path, filePath, null);
        }
    }

    private String getCacheFilePath(String path) {
        StringHasher hasher = new StringHasher();
        // The file name is a hash of the URL, so the same URL maps to the same file both here and
        // in showScenePreview.
        String fileName = hasher.hashString(path);
        return App.getInstance().getConfig().getCacheDirPath() + File.separator + fileName;
    }

    /**
     * 构建拍照录像
     */
    private ControlScene buildCaptureScene(SceneBeanForV5 bean) {
        // Every lock's open trigger is joined with OR, without the user conditions used in
        // buildSavingScene. Every MdbIpcDevice gets a capture action, with no isLiveReady() filter.
        ControlScene scene = new ControlScene(Recommend.Capture.id, bean.name,
                SceneIcon.OPEN_DOOR.getSceneIcon(), bean.description, bean.desc_video);

        List<DeviceBase> lockList = DeviceCenter.getInstance().getDevicesByClass(DoorLock.class);
        for (int i = 0; i < lockList.size(); i++) {
            // Lock models map to triggers as in buildSavingScene, but with the _1 variants
            // LOS15_1, LOS20_1 and W200_1.
            DoorLock doorLock = (DoorLock) lockList.get(i);
            IntelligentBean intelligentBean = new IntelligentBean(doorLock.id);

            intelligentBean.asso = IntelligentBean.OR;
            //2002/2003/2004 开锁
            if (doorLock.isProduct2002Or2003() || doorLock.isProduct2004()) {
                intelligentBean.addCndBean(SceneTrigger.LOCK_LOS15_1.getTriggerKey(),
                        1,
                        SceneTrigger.LOCK_LOS15_1.getTriggerValue());
            } else if (doorLock.isProduct2005Or2006()) {
                //2005\2006  开锁
                intelligentBean.addCndBean(SceneTrigger.LOCK_LOS20_1.getTriggerKey(),
                        1,
                        SceneTrigger.LOCK_LOS20_1.getTriggerValue());
            } else {
                //w200 开锁
                intelligentBean.addCndBean(SceneTrigger.LOCK_W200_1.getTriggerKey(),
                        1,
                        SceneTrigger.LOCK_W200_1.getTriggerValue());
            }
            scene.addFirstTrigger(-1, intelligentBean);
        }

        //执行动作
        List<DeviceBase> cameraList = DeviceCenter.getInstance().getDevicesByClass(MdbIpcDevice.class);
        for (int i = 0; i < cameraList.size(); i++) {
            DeviceBase deviceBase = cameraList.get(i);
            List<Instruction> instructions = new ArrayList<>();
            Instruction instruction = new Instruction();
            instruction.dev_id = deviceBase.id;
            instruction.type = 2;
            // Cameras reporting attribute version 4 get CAPT_IMG_V4, and any other version gets
            // CAPT_IMG_V3; both use getPayload(0L).
            if (deviceBase.getAttrVer() == 4) {
                instruction.action = SceneExecute.IpcExecute.CAPT_IMG_V4.action;
                instruction.payload = SceneExecute.IpcExecute.CAPT_IMG_V4.
                        getPayload(0L);
                instructions.add(instruction);
            } else {
                instruction.action = SceneExecute.IpcExecute.CAPT_IMG_V3.action;
                instruction.payload = SceneExecute.IpcExecute.CAPT_IMG_V3.
                        getPayload(0L);
                instructions.add(instruction);
            }
            scene.updateInstructions(deviceBase.id, instructions);
        }
        return scene;
    }


    private void showNoDeviceDialog(Context context, String message) {
        // The device kind text is formatted into the no-device message, which is then shown in the
        // purchase dialog.
        String content = ResourceUtils.getFormattedString(R.string.scene_tip_content_no_device_need_buy, message);
        showNotBoughtDialog(context, content);
    }

    private void saveScene(Context context, ControlScene controlScene) {
        // 新建scene，sceneid恢复成generate的id
        int oriSceneId = controlScene.sceneId;
        controlScene.sceneId = SceneIdGenerator.nextSecondId();
        // The scene is added to the device data service before the editor opens with its new id.
        AppServices.getDeviceDataService().addScene(controlScene);
        AppNavigator.openOnekeyEdit(context, controlScene.sceneId, oriSceneId);
    }

    /**
     * 对于创建推荐场景的权限校验
     *
     * @return 是否有权限创建
     */
    private boolean canCreateScene(Context context) {
        // Checks run in order and stop at the first failure. Non-heads get a toast, then a missing
        // camera or a missing lock opens the purchase dialog naming that device kind. Unlike in
        // AddSceneViewHolder, having a zone does not grant access here. Example: a family head
        // with locks but no camera sees the camera message.
        if (!FamilyStorage.isFamilyHead()) {
            ToastUtil.showToast(context, R.string.operate_only_header, Toast.LENGTH_SHORT);
            return false;
        }
        if (DeviceCenter.getInstance().getDevicesByClass(MdbIpcDevice.class).isEmpty()) {
            showNoDeviceDialog(context, ResourceUtils.getString(R.string.mdb_devices));
            return false;
        }

        if (DeviceCenter.getInstance().getDevicesByClass(DoorLock.class).isEmpty()) {
            showNoDeviceDialog(context, ResourceUtils.getString(R.string.door_lock_devices));
            return false;
        }

        return true;
    }

    public void handleSceneAction(Context context, boolean showPreviewFirst, ControlScene controlScene) {
        // With showPreviewFirst, the same checks run later from the preview's confirm button;
        // without it they run at once. Only the saving scene, matched by its recommend id, passes
        // through the guide dialog before saving.
        if (showPreviewFirst) {
            showScenePreview(context, controlScene);
        } else {
            if (canCreateScene(context)) {
                if (controlScene.sceneId == Recommend.MDB_MODE_SAVING.id) {
                    showSavingGuideDialog(context, controlScene);
                } else {
                    saveScene(context, controlScene);
                }
            }
        }
    }

    public void showScenePreview(Context context, ControlScene controlScene) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setTitle(controlScene.name);
        // The content is inflated against the dialog's switch layout only for layout params;
        // setContentView attaches it.
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.dialog_recommend_scene_image, dialog.getSwitchLayout(), false);
        ImageView contentImageView =
                (ImageView) contentView.findViewById(R.id.iv_recommend_scene_image);

        // With no URL the load-failed drawable is shown; otherwise an existing cache file is
        // loaded from disk, and if there is none the URL is loaded. centerCrop applies to both
        // loads.
        if (TextUtils.isEmpty(controlScene.desc_video)) {
            contentImageView.setImageResource(R.drawable.default_loadfailed);
        } else {
            // Uses the same hashed path that downloadSceneImages writes to.
            String cachePath = RecommendSceneManager.getInstance().getCacheFilePath(controlScene.desc_video);
            File cacheFile = new File(cachePath);
            ImageOptions imageOptions = new ImageOptions.Builder().centerCrop().build();
            if (cacheFile.exists()) {
                ImageLoader.loadFile(context, cachePath, contentImageView, imageOptions);
            } else {
                ImageLoader.loadUrl(context, controlScene.desc_video, contentImageView, imageOptions);
            }
        }

        dialog.setContentView(contentView);
        dialog.setButtonTextRes(R.string.cancel, R.string.confirm_to_user);

        // Every button dismisses the dialog, and only the right button goes on to the permission
        // checks and saving.
        dialog.setDialogCallback((buttonType, dialog1) -> {
            if (buttonType == CustomDialog.ButtonType.rightButton) {
                if (canCreateScene(context)) {
                    if (controlScene.sceneId == Recommend.MDB_MODE_SAVING.id) {
                        showSavingGuideDialog(context, controlScene);
                    } else {
                        saveScene(context, controlScene);
                    }
                }
            }
            dialog1.dismiss();
        });
        dialog.show();
    }

    private void showSavingGuideDialog(Context context, ControlScene controlScene) {
        String content = ResourceUtils.getString(R.string.recommend_mdb_saving_guide_hint);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(content);
        // The last 8 characters of the hint are underlined and tinted, so the string must be at
        // least 8 characters long or setSpan throws for a negative start.
        stringBuilder.setSpan(new UnderlineSpan(), stringBuilder.length() - 8, stringBuilder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.public_color_main)),
                stringBuilder.length() - 8,
                stringBuilder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        CustomDialog dialog = new CustomDialog(context);
        dialog.setSpannableMessage(stringBuilder);
        // Tapping the message opens the guide URL from the app config; this listener does not
        // dismiss the dialog.
        dialog.getMessageView().setOnClickListener(v -> {
            String url = App.getInstance().getConfig().getSavingGuideUrl();
            AppNavigator.openUrlInApp(context, url);
        });
        dialog.setButtonTextRes(R.string.common_cancel, R.string.common_ok);
        // Both buttons dismiss, and only the right button saves the scene.
        dialog.setDialogCallback((type, dialog1) -> {
            if (type == CustomDialog.ButtonType.rightButton) {
                saveScene(context, controlScene);
            }
            dialog1.dismiss();
        });
        dialog.show();
    }

    /**
     * 跳转小程序所需的dialog
     */
    private void showNotBoughtDialog(Context context, String message) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setTitle(R.string.unfortunately);
        dialog.setMessage(message);
        dialog.setButtonTextRes(R.string.common_cancel, R.string.ipc_none_buy_tips);
        // The right button launches the mini program; either button dismisses.
        dialog.setDialogCallback((dialogType, dialog1) -> {
            if (dialogType == CustomDialog.ButtonType.rightButton) {
                MiniProgramLauncher.launchMiniProgram(context);
            }
            dialog1.dismiss();
        });
        dialog.show();
    }


    private static class InstanceHolder {
        private static RecommendSceneManager instance = new RecommendSceneManager();
    }
}
