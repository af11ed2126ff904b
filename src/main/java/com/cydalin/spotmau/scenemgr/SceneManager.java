/*
 * Keeps one process-wide, in-memory list of control scenes for the current family and syncs it
 * with a remote rules service through Retrofit calls built by ServiceFactory, each keyed by
 * FamilyStorage.getFamilyId(). loadScenes fetches all rules, converts each to a ControlScene,
 * flags scenes that refer to devices DeviceCenter does not return, and replaces the store.
 * addScene, modifyScene, deleteSceneById and runScene act on one scene on the server and change
 * the store only after an HTTP 200. A separate map holds recommended scenes from requestScenes.
 * Changes reach listeners held through soft references, via notify methods that walk the list from
 * the end and drop cleared entries.
 */
package com.cydalin.spotmau.scenemgr;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.ListUtils;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.exception.HttpStatusChecker;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.scene.bean.CndBean;
import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.Instruction;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.spotmau.scene.bean.SceneBeanForV5;
import com.cydalin.spotmau.scene.api.SceneApi;
import com.cydalin.spotmau.scene.control.SceneController;
import com.cydalin.spotmau.util.ReferenceUtils;

import app.net.http.HttpHelper;
import app.net.http.ServiceFactory;
import app.net.http.model.ErrorBody;
import app.net.http.model.RequestConfig;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 管理场景的控制类。
 */
public class SceneManager implements SceneController {

    /**
     * Soft references let a registered listener be reclaimed without a call to removeListener; the
     * notify methods prune cleared entries as they meet them. The list is created at declaration,
     * so it exists before the constructor's init() sends its first notification.
     */
    private ArrayList<SoftReference<SceneListener>> listeners = new ArrayList<>();

    /**
     * Bound to the main looper and used only by refresh, so that method's listener notification
     * runs on the main thread after the current message finishes.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Null means no scene list is loaded; getOrCreateScenes creates an empty list on demand.
     */
    private ArrayList<ControlScene> scenes;

    /**
     * Set only by the single-argument addScene and cleared by clearCurrentScene; nothing here
     * sends it to the server or puts it in the scene list.
     */
    private ControlScene currentScene;

    /**
     * Recommended scenes keyed by their string id, filled by requestScenes; stays null until that
     * method's first HTTP 200, and getSceneMap hands out this live map, not a copy.
     */
    private HashMap<String, SceneBeanForV5> sceneMap;


    /**
     * The JVM initializes the holder class only on the first getInstance call, so the single
     * instance is created lazily and exactly once, even when several threads make that first call
     * together.
     */
    private static class SingletonHolder {
        private static final SceneManager INSTANCE = new SceneManager();
    }

    public static SceneManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private SceneManager() {
        init();
    }

    /**
     * Once created here, scenes stays non-null until resetScenes sets it back to null, so callers
     * that add to the returned list are writing into the store itself.
     */
    private ArrayList<ControlScene> getOrCreateScenes() {
        if (null == scenes) {
            scenes = new ArrayList<>();
        }
        return scenes;
    }

    /**
     * Runs during construction, while no listener can be registered yet, so the notification from
     * resetScenes reaches no one and the only effect is that scenes starts out null.
     */
    private void init() {
        resetScenes();
    }

    @Override
    public void resetScenes() {
        // The snapshot is taken before the store is dropped so listeners can compare. An absent or
        // empty store is reported as null rather than as an empty list.
        List<ControlScene> oldScenes = scenes != null && !scenes.isEmpty() ? getSceneList() : null;
        scenes = null;
        notifyScenesChanged(true, oldScenes, null);
    }

    @Override
    public void refresh() {
        // With no loaded scenes nothing is rechecked and no notification is posted.
        if (scenes != null && !scenes.isEmpty()) {
            final List<ControlScene> oldScenes = getSceneList();
            for (ControlScene scene : scenes) {
                // Rechecks each scene in place, so isAbnormity follows devices that have since
                // appeared in or left DeviceCenter. The old snapshot is a shallow copy holding the
                // same objects, so listeners see the new flags in both lists.
                checkSceneAbnormity(scene);
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyScenesChanged(true, oldScenes, getSceneList());
                }
            });
        }
    }

    @Override
    public List<ControlScene> getSceneList() {
        // ArrayList.clone is shallow: callers may add or remove entries without touching the
        // store, but the ControlScene objects inside are the stored instances. The result is never
        // null, because an empty store is created on demand.
        return (List<ControlScene>) getOrCreateScenes().clone();
    }

    @Override
    public ControlScene getCurrentScene() {
        return currentScene;
    }

    @Override
    public void clearCurrentScene() {
        currentScene = null;
    }

    @Override
    public ControlScene getSceneById(int sceneId) {
        // Linear search by sceneId that returns the first match or null; the call also creates an
        // empty store when none is loaded.
        return findScene(sceneId, getOrCreateScenes());
    }

    @Override
    public boolean deleteScene(String sceneName) {
        if (scenes == null) return false;
        for (ControlScene scene : scenes) {
            if (scene == null || scene.name == null || !scene.name.equals(sceneName)) {
                continue;
            }
            return true;
        }
        return false;
    }

    @Override
    public synchronized void requestSceneByName(String sceneName, final ResultCallback<Boolean> callback) {
        loadScenes(new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int errorCode, Boolean result) {
                if (null != callback) {
                    callback.onResultCallback(errorCode, false);
                }
            }
        });
    }

    @Override
    public boolean hasScenes() {
        return scenes == null || scenes.size() < 50;
    }

    /**
     * A null result keeps the store and only notifies, with success taken from the error
     * code. If nothing was held before, the new list is stored and listeners get null as the old
     * list. Otherwise the store is replaced wholesale and listeners get the old snapshot plus a
     * fresh copy.
     */
    private void applySceneList(int errorCode, List<ControlScene> scenes) {
        if (scenes == null) {
            notifyScenesChanged(HttpStatusChecker.isSuccess(errorCode), getSceneList(), null);
        } else {
            List<ControlScene> oldScenes = getSceneList();
            if (null == oldScenes || oldScenes.isEmpty()) {
                // Clearing matters only when the store exists but is empty. The list object itself
                // is kept, so references obtained from getOrCreateScenes stay valid.
                getOrCreateScenes().clear();
                getOrCreateScenes().addAll(scenes);
                notifyScenesChanged(true, null, getSceneList());
                return;
            }

            ArrayList<ControlScene> updatedScenes = new ArrayList<>();
            diffScenes(scenes, oldScenes, updatedScenes, new ArrayList<ControlScene>());

            collectNewScenes(scenes, oldScenes, updatedScenes);

            // Example: old [A(1), B(2)] and new [B'(2), C(3)] leave the store as [B', C];
            // listeners get the old snapshot [A, B] and a fresh copy [B', C].
            getOrCreateScenes().clear();
            getOrCreateScenes().addAll(scenes);
            notifyScenesChanged(true, oldScenes, getSceneList());
        }
    }

    /**
     * Adds to the third list every old scene whose sceneId matches no new scene; null new entries
     * are skipped while matching. Example: old ids {1, 2} and new ids {2, 3} add only old scene 1.
     */
    private void collectNewScenes(List<ControlScene> newScenes, final List<ControlScene> oldScenes, List<ControlScene> addedScenes) {
        for (ControlScene old : oldScenes) {
            boolean isFind = false;

            for (ControlScene newScene : newScenes) {
                if (null != newScene && old.sceneId == newScene.sceneId) {
                    isFind = true;
                    break;
                }
            }

            if (!isFind) {
                addedScenes.add(old);
            }
        }
    }

    /**
     * Looks up each new scene by sceneId among the old ones. A matched pair whose zone_id differs
     * puts the new scene in the fourth list and the old one in the third, and an unmatched new
     * scene goes in the fourth. Example: old {1 zone 5, 2 zone 5} with new {2 zone 7, 3} puts new
     * 2 and 3 in the fourth list and old 2 in the third.
     */
    private void diffScenes(List<ControlScene> newScenes, final List<ControlScene> oldScenes, List<ControlScene> addedScenes, List<ControlScene> updatedScenes) {
        for (ControlScene newScene : newScenes) {
            boolean isFind = false;
            for (ControlScene old : oldScenes) {
                if (null != old && newScene.sceneId == old.sceneId) {
                    isFind = true;
                    if (newScene.zone_id != old.zone_id) {
                        updatedScenes.add(newScene);
                        addedScenes.add(old);
                    }
                    break;
                }
            }

            if (!isFind) {
                updatedScenes.add(newScene);
            }
        }
    }

    @Override
    public void loadScenes(final ResultCallback<Boolean> callback) {
        // Fetches every rule of the current family over HTTPS through a token service; the result
        // arrives later through the Callback below.
        ServiceFactory.createTokenService(SceneApi.class, new RequestConfig.Builder().https(true).build())
                .getRules(FamilyStorage.getFamilyId())
                .enqueue(new Callback<List<SceneBeanForV5>>() {
                    @Override
                    public void onResponse(Call<List<SceneBeanForV5>> call, Response<List<SceneBeanForV5>> response) {
                        // Only exactly 200 counts as success; any other status, other 2xx codes
                        // included, takes the failure branch and is passed on as the error code.
                        if (response.code() == 200) {
                            List<SceneBeanForV5> scenes = response.body();
                            ArrayList<ControlScene> controlScenes = new ArrayList<>();
                            // A null or empty body skips conversion and stores an empty list, so a
                            // 200 with no rules clears the store.
                            if (ListUtils.isNotEmpty(scenes)) {
                                // The try surrounds the whole loop, so an exception stops
                                // conversion at the failing scene and the load is reported as
                                // failed.
                                try {
                                    for (SceneBeanForV5 scene : scenes) {
                                        ControlScene controlScene = new ControlScene(scene);
                                        // Each scene is flagged before it enters the list, so
                                        // every stored scene carries an isAbnormity computed
                                        // against the current DeviceCenter.
                                        checkSceneAbnormity(controlScene);
                                        controlScenes.add(controlScene);
                                    }
                                } catch (Exception e) {
                                    SpLogger.logError(e.getMessage());
                                    if (null != callback) {
                                        callback.onResultCallback(-1, false);
                                    }
                                    applySceneList(-1, null);
                                    return;
                                }
                            }

                            // The store is replaced before the callback below runs, so
                            // getSceneList() inside it returns the new scenes.
                            applySceneList(200, controlScenes);

                            // 场景更新通知界面
                            if (null != callback) {
                                callback.onResultCallback(200, true);
                            }

                        } else {
                            // On a non-200 status and on failure, the caller's callback runs
                            // before listeners. The store is left as it was, and listeners get the
                            // current snapshot with success set by HttpStatusChecker for that
                            // code.
                            if (null != callback) {
                                callback.onResultCallback(response.code(), false);
                            }

                            applySceneList(response.code(), null);
                        }
                    }

                    @Override
                    public void onFailure(Call<List<SceneBeanForV5>> call, Throwable t) {
                        int code = HttpHelper.resolveErrorCode(t);
                        if (null != callback) {
                            callback.onResultCallback(code, false);
                        }

                        applySceneList(code, null);
                    }
                });
    }

    @Override
    public HashMap<String, SceneBeanForV5> getSceneMap() {
        return sceneMap;
    }

    @Override
    public void requestScenes(final ResultCallback<Boolean> callback) {
        // Recommended scenes come from a separate endpoint and never enter the scene list; only
        // sceneMap changes.
        ServiceFactory.createTokenService(SceneApi.class, new RequestConfig.Builder().https(true).build())
                .getRecommendScenes(FamilyStorage.getFamilyId()).enqueue(new Callback<List<SceneBeanForV5>>() {
            @Override
            public void onResponse(Call<List<SceneBeanForV5>> call, Response<List<SceneBeanForV5>> response) {
                if (response.code() == 200) {
                    List<SceneBeanForV5> scenes = response.body();
                    if (sceneMap == null) {
                        sceneMap = new HashMap<>();
                    }
                    // The map is cleared on each success, so recommendations missing from the
                    // latest response disappear, while a failure keeps the previous map. When ids
                    // repeat, put keeps the later entry.
                    sceneMap.clear();
                    if (!ListUtils.isEmpty(scenes)) {
                        for (SceneBeanForV5 scene : scenes) {
                            sceneMap.put(scene.id, scene);
                        }
                    }

                    if (null != callback) {
                        callback.onResultCallback(200, true);
                    }
                } else {
                    if (null != callback) {
                        callback.onResultCallback(response.code(), false);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<SceneBeanForV5>> call, Throwable t) {
                int code = HttpHelper.resolveErrorCode(t);
                if (null != callback) {
                    callback.onResultCallback(code, false);
                }
            }
        });
    }

    /**
     * Sets isAbnormity when a scene refers to a device DeviceCenter does not return. The flag is
     * reset first, so a scene flagged earlier is cleared once its devices are present again. The
     * trigger checks and the command scan below can only set the flag, never clear it.
     */
    private void checkSceneAbnormity(ControlScene scene) {
        scene.isAbnormity = false;
        String LOGTAG = "SceneMangerAPIrequest";
        // Trigger conditions are only checked for mode 3
        if (scene.getMode() == ControlScene.MODE_INTELLIGENT_CTRL) {
            ArrayList<IntelligentBean> triggers = scene.getTrigger();
            if (triggers == null || triggers.isEmpty()) {
                SpLogger.logDebug(LOGTAG, "\u573a\u666f\u573a\u666f,\u4f46\u89e6\u53d1\u6761\u4ef6\u4e3a\u7a7a");
                scene.isAbnormity = true;
                return;
            }

            for (int i = 0; i < triggers.size(); i++) {
                // A break leaves only the innermost loop, so this test at the top of each loop is
                // what ends the outer loops once an inner one has set the flag.
                if (scene.isAbnormity) {
                    break;
                }
                IntelligentBean triggerBean = triggers.get(i);
                // A trigger whose dev_id is "group" holds nested conditions, each listing devices;
                // any other trigger names one device directly.
                if ("group".equals(triggerBean.dev_id)) {
                    // 分组
                    ArrayList<CndBean> cndList = triggerBean.getCndList();
                    if (cndList == null || cndList.isEmpty()) {
                        SpLogger.logDebug(LOGTAG, "\u573a\u666f\u573a\u666f\u6709\u4e8c\u7ea7\u6761\u4ef6,\u4f46\u4e8c\u7ea7\u89e6\u53d1\u6761\u4ef6\u4e3a\u7a7a");
                        scene.isAbnormity = true;
                        break;
                    }
                    for (int j = 0; j < cndList.size(); j++) {
                        if (scene.isAbnormity) {
                            break;
                        }

                        CndBean cndBean = cndList.get(j);
                        // Each condition's value is cast to a list of trigger beans, one per
                        // device. A null value stops the scan of this group's remaining conditions
                        // without setting the flag.
                        ArrayList<IntelligentBean> devices = (ArrayList<IntelligentBean>) cndBean.getVal();
                        if (devices == null) {
                            break;
                        }

                        for (int k = 0; k < devices.size(); k++) {
                            IntelligentBean dev = devices.get(k);
                            DeviceBase device = DeviceCenter.getInstance().getDevice(dev.dev_id);
                            if (device == null) {
                                SpLogger.logDebug(LOGTAG, "\u573a\u666f\u4e2d\u672a\u53d1\u73b0\u6b64\u8bbe\u5907:" + dev.dev_id);
                                scene.isAbnormity = true;
                                break;
                            }
                        }
                    }
                } else {
                    DeviceBase triggerDevice = DeviceCenter.getInstance().getDevice(triggerBean.dev_id);
                    if (triggerDevice == null) {
                        SpLogger.logDebug(LOGTAG, "\u573a\u666f\u4e2d\u672a\u53d1\u73b0\u6b64\u8bbe\u5907:" + triggerBean.dev_id);
                        scene.isAbnormity = true;
                        break;
                    }
                }
            }
        }

        // Commands are scanned from last to first. A wrap whose device is unknown sets the flag
        // and stops the scan unless its first instruction has type 3, in which case earlier wraps
        // are still checked. Requires getCmds() to be non-null and such wraps to have at least
        // one instruction.
        ArrayList<ControlScene.InstructionWrap> do_lists = scene.getCmds();
        int size = do_lists.size();
        for (int i = size - 1; i >= 0; i--) {
            String devid = do_lists.get(i).devId;
            DeviceBase device = DeviceCenter.getInstance().getDevice(devid);
            if (device == null) {
                if (do_lists.get(i).instructions.get(0).type != 3) {
                    Log.d("SceneMangerAPIrequest", "\u573a\u666f\u4e2d\u672a\u53d1\u73b0\u6b64\u8bbe\u5907:" + devid);
                    scene.isAbnormity = true;
                    break;
                }
            }
        }
    }

    @Override
    public void addScene(ControlScene scene) {
        // Only records the scene as current; the store and the server are left unchanged.
        currentScene = scene;
    }

    /**
     * Creates the scene on the server. sceneId is zeroed before conversion so the request carries
     * no existing id. On a 200 with a body, the id returned by the server replaces it, zone_id
     * takes the first key of mTempRooIdMap, and the scene is upserted and announced through
     * onSceneAdded before the callback runs. Retrofit leaves body() null for unsuccessful
     * responses, and a 200 with no body is reported as failure with code 200.
     */
    public void addScene(final ControlScene scene, final ResultCallback<Boolean> callback) {
        scene.updateSceneMode();
        scene.sceneId = 0;
        SceneBeanForV5 sceneBeanForV5 = scene.old2NewSceneForV5();
        ServiceFactory.createTokenService(SceneApi.class, new RequestConfig.Builder().https(true).build())
                .createRule(FamilyStorage.getFamilyId(), sceneBeanForV5)
                .enqueue(new Callback<SceneBeanForV5>() {
                    @Override
                    public void onResponse(Call<SceneBeanForV5> call, Response<SceneBeanForV5> response) {
                        SceneBeanForV5 sceneBeanForV5 = response.body();
                        if (response.code() == 200 && sceneBeanForV5 != null) {
                            scene.sceneId = Integer.parseInt(sceneBeanForV5.id);
                            scene.zone_id = scene.mTempRooIdMap.keyAt(0);
                            scene.isMutex = false;
                            saveScene(scene);
                            notifySceneSaved(scene);
                            if (null != callback) {
                                callback.onResultCallback(200, true);
                            }
                        } else {
                            if (null != callback) {
                                callback.onResultCallback(response.code(), false);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SceneBeanForV5> call, Throwable t) {
                        int code = HttpHelper.resolveErrorCode(t);
                        if (null != callback) {
                            callback.onResultCallback(code, false);
                        }
                    }
                });
    }

    /**
     * Upserts by sceneId: replaces the first stored scene with the same id, otherwise appends.
     * Example: with stored ids [4, 7], saving id 7 replaces index 1, and saving id 9 gives [4, 7,
     * 9]. A null argument returns null and leaves the store alone.
     */
    public ControlScene saveScene(ControlScene scene) {
        if (scene == null) return null;

        int index = indexOfScene(scene.sceneId, getOrCreateScenes());
        if (index < 0) {
            getOrCreateScenes().add(scene);
        } else {
            getOrCreateScenes().set(index, scene);
        }

        return scene;
    }

    public void modifyScene(final ControlScene scene, final ResultCallback<Boolean> callback) {

        scene.updateSceneMode();
        SceneBeanForV5 sceneBeanForV5 = null;
        // If conversion throws, the callback gets -1 and no request is sent.
        try {
            sceneBeanForV5 = scene.old2NewSceneForV5();
        } catch (Exception e) {
            SpLogger.logError("SceneMangerAPIrequest", "reqModifySceneForV5 transform err -->" + Log.getStackTraceString(e));
            if (null != callback) {
                callback.onResultCallback(-1, false);
            }
            return;
        }
        // Logs the full request body as JSON at debug level before sending.
        SpLogger.logDebug("SceneMangerAPIrequest", "reqModifySceneForV5 == " + new Gson().toJson(sceneBeanForV5));
        ServiceFactory.createTokenService(SceneApi.class, new RequestConfig.Builder().https(true).build())
                .updateRule(FamilyStorage.getFamilyId(), scene.sceneId, sceneBeanForV5)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response.code() == 200) {
                            checkSceneAbnormity(scene);
                            ControlScene oldScene = null;
                            ControlScene storedScene = getSceneById(scene.sceneId);
                            if (storedScene != null) {
                                try {
                                    // The snapshot is taken before readFrom so listeners get the
                                    // before and after states; it stays null if cloning fails or
                                    // the scene is no longer in the list.
                                    oldScene = storedScene.clone();
                                } catch (CloneNotSupportedException e) {
                                    SpLogger.logError(e.getMessage());
                                }
                                // The stored object stays in the list: readFrom is called on it
                                // instead of swapping in the submitted object, so the list and
                                // earlier snapshots keep the same instance.
                                storedScene.readFrom(scene);
                            }
                            // If the scene is no longer stored, both arguments are null.
                            notifySceneUpdated(oldScene, storedScene);
                            if (null != callback) {
                                callback.onResultCallback(200, true);
                            }
                        } else {
                            if (null != callback) {
                                callback.onResultCallback(response.code(), false);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        int code = HttpHelper.resolveErrorCode(t);
                        if (null != callback) {
                            callback.onResultCallback(code, false);
                        }
                    }
                });
    }

    @Override
    public void requestSceneState(ControlScene scene, ResultCallback<Boolean> callback) {
        // Routes by presence in the store. An unknown sceneId creates the scene on the server,
        // which also resets that id to 0; a known one updates the existing scene.
        int index = indexOfScene(scene.sceneId, getOrCreateScenes());
        if (index < 0) {
            addScene(scene, callback);
        } else {
            modifyScene(scene, callback);
        }
    }

    @Override
    public void updateScene(ControlScene scene, ResultCallback<Boolean> callback) {
        modifyScene(scene, callback);
    }

    @Override
    public void deleteSceneById(final int sceneId, final ResultCallback<Boolean> callback) {
        ServiceFactory.createTokenService(SceneApi.class, new RequestConfig.Builder().https(true).build())
                .deleteRule(FamilyStorage.getFamilyId(), sceneId)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response.code() == 200) {
                            // The store changes only after the server confirms. If the id is not
                            // stored, getSceneById returns null and listeners receive
                            // onSceneRemoved with null.
                            ControlScene scene = getSceneById(sceneId);
                            getOrCreateScenes().remove(scene);
                            notifySceneChanged(scene);
                            if (null != callback) {
                                callback.onResultCallback(200, true);
                            }
                        } else {
                            if (null != callback) {
                                callback.onResultCallback(response.code(), false);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        int code = HttpHelper.resolveErrorCode(t);

                        if (null != callback) {
                            callback.onResultCallback(code, false);
                        }
                    }
                });
    }

    @Override
    public void removeSceneById(final int sceneId, final ResultCallback<Boolean> callback) {
        // Marks a recommended scene as used on the server; the scene list is untouched, and only
        // the matching sceneMap entry, if present, gets used set to true.
        ServiceFactory.createTokenService(SceneApi.class, new RequestConfig.Builder().https(true).build())
                .markRecommendUsed(FamilyStorage.getFamilyId(), sceneId)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response.code() == 200) {
                            if (sceneMap != null) {
                                SceneBeanForV5 bean = sceneMap.get(String.valueOf(sceneId));
                                if (bean != null) {
                                    bean.used = true;
                                }
                                sceneMap.put(String.valueOf(sceneId), bean);
                            }
                            if (null != callback) {
                                callback.onResultCallback(200, true);
                            }
                            // Listeners hear of the change after the caller's callback, with both
                            // arguments null.
                            notifySceneUpdated(null, null);
                        } else {
                            if (null != callback) {
                                // Failures here pass null as the result rather than false.
                                callback.onResultCallback(response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        int code = HttpHelper.resolveErrorCode(t);

                        if (null != callback) {
                            callback.onResultCallback(code, null);
                        }
                    }
                });
    }

    @Override
    public void syncSceneById(int sceneId, ResultCallback<Boolean> callback) {
        ControlScene scene = getSceneById(sceneId);
        if (scene == null) {
            // 同步场景没有找到回调
            if (null != callback) {
                // A scene missing from the store is reported with code 405, and nothing is sent.
                callback.onResultCallback(405, false);
            }
        } else {
            runScene(scene, callback);
        }
    }

    /**
     * Before sending, refuses any scene that would unlock a door lock. If a wrap's device is a
     * door lock and one of its instructions has either unlocking action, the callback gets 5900
     * and no request is made. A wrap whose device DeviceCenter does not return is not treated as a
     * lock.
     */
    public void runScene(final ControlScene scene, final ResultCallback<Boolean> callback) {
        for (ControlScene.InstructionWrap wrap : scene.getCmds()) {
            if (isDoorLock(DeviceCenter.getInstance().getDevice(wrap.devId))) {
                for (Instruction instruction : wrap.instructions) {
                    if ("dev/opera/unlocking".equals(instruction.action) || "ctrl/unlocking".equals(instruction.action)) {
                        // Disable run this scene when include unlocking control.
                        if (callback != null) {
                            callback.onResultCallback(5900, false);
                        }
                        return;
                    }
                }
            }
        }

        ServiceFactory.createTokenService(SceneApi.class, new RequestConfig.Builder().https(true).build())
                .runRule(FamilyStorage.getFamilyId(), scene.sceneId)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response.code() == 200) {
                            if (null != callback) {
                                callback.onResultCallback(200, true);
                            }
                        } else {
                            if (null != callback) {
                                ErrorBody errorBody = null;

                                try {
                                    if (response.errorBody() != null) {
                                        // string() reads and consumes the error body; an
                                        // IOException while reading is logged and treated like a
                                        // missing body.
                                        errorBody = HttpHelper.parseErrorBody(response.errorBody().string());
                                    }
                                } catch (IOException e) {
                                    SpLogger.logError(e.getMessage());
                                }

                                // The reported code comes from the parsed error body. A missing or
                                // unreadable body gives -1, so this branch never passes on the
                                // HTTP status itself.
                                callback.onResultCallback(errorBody == null ? -1 : errorBody.errorCode, false);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        int code = HttpHelper.resolveErrorCode(t);

                        if (null != callback) {
                            callback.onResultCallback(code, false);
                        }
                    }
                });
    }

    @Override
    public boolean renameScene(ControlScene scene, String name) {
        // Returns true when an instruction of a device that DeviceCenter returns and whose
        // isMdbDevice() is true has an action containing the given text. Null wraps and
        // instructions, unknown devices and empty instruction lists are skipped.
        List<ControlScene.InstructionWrap> wraps = scene.getCmds();
        if (ListUtils.isEmpty(wraps)) {
            return false;
        }

        for (ControlScene.InstructionWrap wrap : wraps) {
            if (wrap == null) {
                continue;
            }
            DeviceBase device = DeviceCenter.getInstance().getDevice(wrap.devId);
            if (device == null || !device.isMdbDevice() || ListUtils.isEmpty(wrap.instructions)) {
                continue;
            }

            for (Instruction instruction : wrap.instructions) {
                if (instruction != null && !TextUtils.isEmpty(instruction.action)
                        && instruction.action.contains(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 检查设备是否与场景中的设备绑定
     * 只要有一个绑定就认为绑定
     *
     * @param device 要检查的设备
     * @return true 已绑定， false 未绑定
     */
    @Override
    public boolean bindDevice(DeviceBase device) {
        // The device must be non-null because its id is read without a check. The scan runs over a
        // snapshot, so changes to the store during the loop do not affect it.
        String devId = device.id;

        List<ControlScene> scenes = getSceneList();
        if (ListUtils.isEmpty(scenes)) {
            return false;
        }

        for (ControlScene scene : scenes) {
            if (scene == null) {
                continue;
            }

            List<String> execDevs = scene.getExcuteDevices();
            if (!ListUtils.isEmpty(execDevs)) {
                if (execDevs.contains(devId)) {
                    return true;
                }
            }

            List<String> triggerDevs = scene.getTriggerDevices();
            if (!ListUtils.isEmpty(triggerDevs)) {
                if (triggerDevs.contains(devId)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Linear scan returning the index of the first scene whose sceneId equals id, or -1 for a null
     * list or no match; the list's elements must be non-null.
     */
    private int indexOfScene(int id, List<ControlScene> scenes) {
        if (scenes == null) return -1;
        for (int i = 0; i < scenes.size(); i++) {
            if (scenes.get(i).sceneId == id) {
                return i;
            }
        }

        return -1;
    }

    private ControlScene findScene(int id, List<ControlScene> scenes) {
        int index = indexOfScene(id, scenes);
        return index < 0 ? null : scenes.get(index);
    }

    private boolean isDoorLock(DeviceBase device) {
        // Either of the two door lock categories counts, and a null device is never treated as a
        // lock.
        return null != device && (CategoryType.DoorLock.equals(device.category) || CategoryType.DoorLockYW.equals(device
                .category));
    }

    @Override
    public void addListener(SceneController.SceneListener l) {
        // A new soft reference is added only when indexOfReference returns a negative index for
        // this listener.
        int index = ReferenceUtils.indexOfReference(listeners, l);
        if (index < 0) {
            listeners.add(new SoftReference<SceneListener>(l));
        }
    }

    @Override
    public void removeListener(SceneController.SceneListener l) {
        if (listeners != null) {
            int index = ReferenceUtils.indexOfReference(listeners, l);
            if (index >= 0) {
                listeners.remove(index);
            }
        }
    }

    private void notifyScenesChanged(boolean success, List<ControlScene> oldScenes, List<ControlScene> curScenes) {
        // Walks from the end so that removing a cleared reference at i does not shift entries
        // still to be visited. Example: with [a, cleared, c] the loop calls c, removes index 1,
        // then calls a. Listeners are therefore called in reverse registration order.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            SceneListener l = listeners.get(i).get();
            if (l == null) {
                listeners.remove(i);
                continue;
            }

            l.onScenesUpdated(success, oldScenes, curScenes);
        }
    }

    private void notifySceneUpdated(ControlScene oldScene, ControlScene newScene) {
        // Same reverse walk and pruning, delivering onSceneChanged; modifyScene and
        // removeSceneById use it.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            SceneListener l = listeners.get(i).get();
            if (l == null) {
                listeners.remove(i);
                continue;
            }

            l.onSceneChanged(oldScene, newScene);
        }
    }

    private void notifySceneChanged(ControlScene scene) {
        // Same reverse walk and pruning, delivering onSceneRemoved; deleteSceneById uses it.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            SceneListener l = listeners.get(i).get();
            if (l == null) {
                listeners.remove(i);
                continue;
            }

            l.onSceneRemoved(scene);
        }
    }

    private void notifySceneSaved(ControlScene scene) {
        // Same reverse walk and pruning, delivering onSceneAdded once addScene has stored the
        // server-assigned id.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            SceneListener l = listeners.get(i).get();
            if (l == null) {
                listeners.remove(i);
                continue;
            }

            l.onSceneAdded(scene);
        }
    }
}
