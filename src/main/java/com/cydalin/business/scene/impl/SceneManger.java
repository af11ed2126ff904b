/*
 * Holds the current home's control scenes in memory, mirrors them to a per-home local file, and
 * keeps them in step with the cloud and the CBox device. At start-up and on every home change the
 * list is reloaded from the local file; requestAllScenesAndSave then compares the cloud version
 * with the cached version and downloads the full list only when needed. Edits work on a cloned
 * copy that is uploaded to the cloud, then pushed to the CBox, and is adopted, versioned and saved
 * only after the CBox accepts it; if the CBox refuses, the untouched live list is uploaded again.
 * Listeners held through soft references are told when the list is replaced or the home changes.
 */
package com.cydalin.business.scene.impl;

import android.os.SystemClock;
import android.text.TextUtils;

import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.device.cbox.bean.DevSceneListFromAPIReqPayload;
import com.cydalin.business.device.cbox.impl.CBoxMessaging;
import com.cydalin.business.device.cbox.interfaces.ICBoxMessaging;
import com.cydalin.business.family.FamilyFactory;
import com.cydalin.business.family.interfaces.IFamilyManager;
import com.cydalin.business.family.utils.FamilyUtils;
import com.cydalin.business.product.bean.ProductType;
import com.cydalin.business.scene.bean.ControlScene;
import com.cydalin.business.scene.bean.SceneBean;
import com.cydalin.business.scene.interfaces.ISceneManager;
import com.cydalin.business.scene.interfaces.ISceneRequest;
import com.cydalin.business.settings.bean.CBox;
import com.cydalin.business.user.utils.TokenUtils;
import com.cydalin.common.OnCallback;
import com.cydalin.common.util.FileUtils;
import com.cydalin.common.util.LogUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.core.command.bean.ResPayload;
import com.cydalin.core.hal.bean.Device;
import com.cydalin.core.hal.util.DeviceUtils;
import com.cydalin.core.net.CloudAPI;
import com.cydalin.core.net.bean.GetSceneVesionRes;
import com.cydalin.business.scene.bean.GetScenesRes;
import com.cydalin.core.net.bean.SettingScenesRes;
import com.cydalin.core.net.volleyframe.OnResultCallback;
import com.cydalin.main.AppContext;
import com.cydalin.main.AppMain;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SceneManger
 * 情景联控的Manger，存取读情景数据
 *
 */
public class SceneManger implements ISceneRequest,ISceneManager {
    private final static String TAG = "SceneMgr";

    /**
     * The local file name is prefixed with the home id, so each home has its own file, e.g. home 7
     * uses "7.scenes.conf".
     */
    private static final String SCENE_NORMAL_CONF_FILE = "scenes.conf";

    /**
     * Used as the request tag whenever a caller passes an empty tag, and by the internal edit and
     * sort requests.
     */
    private static final String defaultTag = "SceneMangerAPIrequest";

    /**
     * Soft references let a listener be reclaimed without being removed;
     * onScencesChangeListenersDeal drops the cleared entries as it walks the list.
     */
    private ArrayList<SoftReference<ScencesChangeListener>> scencesChangeListeners = new ArrayList<>();

    /**
     * The live scene list for homeId; edit requests copy it rather than changing it until the CBox
     * confirms, so it stays usable as the rollback source.
     */
    private ArrayList<ControlScene> scenes = new ArrayList<>();
    /**
     * Cloud version of the cached list; -1 means unknown and forces the next
     * requestAllScenesAndSave to download.
     */
    private int version = -1;

    /**
     * -1 means not yet read; getHomeId reloads when it sees it.
     */
    private int homeId = -1;

    /**
     * Set from the first CBox found in DeviceCenter or by updateCBox; checkCBoxState and
     * requestDevDownScence use it, so one of those setters must run first.
     */
    private CBox devCBox = null;
    /**
     * Single scene kept between editing screens; it is not part of the scene list and is never
     * saved.
     */
    private ControlScene cachedScene = null;

    private ICBoxMessaging cBoxMessaging = new CBoxMessaging();

    /**
     * @return 返回SceneManger的单例
     */
    public static SceneManger getInstance() {
        // The holder class is initialized only on first access, so the constructor, its local file
        // read and its listener registration run once, lazily.
        return SceneMangerHolder.INSTANCE;
    }

    /**
     * Loads the current home's scenes from disk before any caller can reach the instance.
     */
    private SceneManger() {
        //初始化homeId
        initSceneInfo();
        //添加家庭变更监听
        FamilyFactory.getFamilyManager().setHomeChangedListener(new IFamilyManager.HomeChangedListener() {
            // On a home change the local cache is swapped first and listeners are notified at
            // once, so the UI shows the new home's stored scenes while the cloud refresh is still
            // pending.
            @Override
            public void notifyHomeChange() {
                //初始化homeId
                initSceneInfo();
                //通知SceneMgr change
                onScencesChangeListenersDeal();
                //获取新情景数据
                requestAllScenesAndSave("SceneMangerAPIrequest", new OnCallback<Boolean>() {
                    @Override
                    public void onResultCallback(int status, Boolean result) {
                        // The outcome of this automatic refresh is only logged; nothing else
                        // reacts to it.
                        LogUtils.w(TAG, "自动更新!状态:"+status);
                    }
                });
            }
        });
    }

//单例的Holder
    private static class SceneMangerHolder {
        private final static SceneManger INSTANCE = new SceneManger();
    }
//end 单例Holder


//初始化操作
    /**
     * 初始化情景信息(Scences)，主要是从本地读取Scences
     */
    public void initSceneInfo() {
        //初始化homeId
        homeId = FamilyUtils.getCurrentHomeId();
        //重置情景
        clearScenes();
        //从本地获取情景
        readLocal(homeId);
    }

    /**
     * @return 返回当前缓存的家庭的Id
     */
    public int getHomeId() {
        // If FamilyUtils still reports -1 the reload is repeated on every call until a real id
        // appears.
        if(homeId==-1){
            initSceneInfo();
        }
        return this.homeId;
    }
//end 初始化操作


//添加、删除、更新 场景
    @Override
    public ControlScene addScene(ControlScene scene) {
        // Upsert by sceneId: an existing scene with the same id is replaced in place, keeping its
        // position; otherwise the scene is appended. Null input returns null and changes nothing.
        ControlScene cs = null;

        if (scene == null) {
            cs = null;
        } else {
            int idx = indexOfScenes(scene.sceneId, getScenes());
            if (idx < 0) {
                getScenes().add(scene);
            } else {
                getScenes().set(idx, scene);
            }

            cs = scene;
        }

        return cs;
    }

    @Override
    public ControlScene addScene(int index, ControlScene scene) {
        // Unlike addScene(scene), this only inserts: a duplicate id is rejected with null and the
        // list is not changed.
        ControlScene cs = null;

        if (scene == null) {
            cs = null;
        } else {
            int idx = indexOfScenes(scene.sceneId, getScenes());
            if (idx < 0) {
                // index must lie within 0..size, otherwise ArrayList throws
                // IndexOutOfBoundsException.
                getScenes().add(index, scene);
                cs = scene;
            } else {
                LogUtils.w(TAG, "should not been seen here!");

                cs = null;
            }
        }

        return cs;
    }

    @Override
    public boolean removeScene(int sceneId) {
        // Removes only the first scene with the id and reports whether one was found; only the
        // in-memory list changes, nothing is saved or sent.
        boolean isSucc = false;

        int idx = indexOfScenes(sceneId, getScenes());
        if (idx < 0) {
            isSucc = false;
        } else {
            getScenes().remove(idx);
            isSucc = true;
        }

        return isSucc;
    }

    @Override
    public boolean updateScene(ControlScene scene) {
        // Replaces a scene only when its id already exists; unknown ids and null give false
        // without adding anything.
        boolean isSucc = false;

        if (scene == null) {
            isSucc = false;
        } else {
            int idx = indexOfScenes(scene.sceneId, getScenes());
            if (idx < 0) {
                isSucc = false;
            } else {
                getScenes().set(idx, scene);
                isSucc = true;
            }
        }

        return isSucc;
    }

    @Override
    public ControlScene getSceneBy(int sceneId) {
        ControlScene cs = getScenes(sceneId, getScenes());

        return cs;
    }

    @Override
    public List<ControlScene> getSceneList() {
        // ArrayList.clone is shallow: callers may reorder or resize the returned list freely, but
        // the ControlScene objects are the live ones.
        return (List<ControlScene>)getScenes().clone();
    }

    @Override
    public void clearScenes() {
        // Resetting version together with the list makes the next requestAllScenesAndSave download
        // instead of trusting an empty cache.
        getScenes().clear();
        this.version = -1;
    }

    @Override
    public void updateCBox(Device dev) {
        // The cast throws ClassCastException if dev is not a CBox.
        devCBox = (CBox) dev;
    }

//end 添加、删除、更新 场景
    /**
     * 获取所有的情景，先检测服务器的情景版本，再请求存与本地
     * @param requestTag
     * @param cb
     */
    public synchronized void requestAllScenesAndSave(final String requestTag, final OnCallback<Boolean> cb) {
        // First asks the cloud for its version only, so the full list is fetched only when it may
        // differ from the cache.
        requestVesion(requestTag, new OnCallback<Integer>() {
            @Override
            public void onResultCallback(final int status, final Integer result) {
                if (status == 200) {
                    // A response with no version is treated as nothing to update and reported as
                    // success.
                    if (result == null) {
                        cb.onResultCallback(200, true);
                        return;
                    }

                    // Example: cached version 5 with 3 scenes and server version 5 skips the
                    // download; after clearScenes version is -1, so any server version of 0 or
                    // more forces one. An empty cache always downloads.
                    if ((result <= version) && (scenes.size() != 0)) {
                        cb.onResultCallback(200, true);
                    } else {
                        requestAllScenes(requestTag, new OnCallback<ArrayList<ControlScene>>() {
                            @Override
                            public void onResultCallback(int status, ArrayList<ControlScene> result) {
                                if (status == 200) {
                                    if (result != null) {
                                        // A null list leaves the current scenes in place;
                                        // requestAllScenes has already stored the new version by
                                        // this point.
                                        setScenes(result);    // 成员函数
                                    }

                                    // 情景存本地
                                    saveScenes(getHomeId());
                                }

                                // The fetch status is passed through unchanged, paired with true
                                // even when the fetch failed.
                                cb.onResultCallback(status, true);  // 给APP看
                            }
                        });
                    }
                } else {
                    // A failed version request is reported as -1/false whatever error code the
                    // cloud returned.
                    cb.onResultCallback(-1, false);
                }

            }
        });
    }

    /**
     * 检测CBox的状态
     * @param requestTag
     * @param scenesclone
     * @param cb
     */
    public void checkCBoxState(final String requestTag,final ArrayList<ControlScene> scenesclone, final OnCallback<Boolean> cb) {
        //请求CBox的状态
        devCBox.queryRealTimeStatusPayload(new OnCallback<ResPayload>() {
            @Override
            public void onResultCallback(int status, ResPayload result) {
                // Any non-200 status from the real-time query is reported as 604, the same code
                // requestSettingScenes uses for a CBox that is not remotely connected.
                if (status==200){
                    requestUpdateSceneInternal(requestTag,scenesclone, cb);
                } else{
                    cb.onResultCallback(604,null);
                }
            }
        });
    }

    // 返回服务器version
    @Override
    public void requestVesion(String requestTag, final OnCallback<Integer> cb) {
        // Every cloud request here sends the user token and the current home id as its body.
        final String tag = StringUtils.stringEmpty(requestTag)?defaultTag:requestTag;

        Map<String, Object> json = new HashMap<>();
        json.put("user_token", TokenUtils.getUserToken());
        json.put("home_id", getHomeId());

        CloudAPI.requestData(tag, 303, json, new GetSceneVesionRes(), new OnResultCallback<GetSceneVesionRes>() {
            @Override
            public void onError(int errorcode, Exception ex) {
                LogUtils.e(TAG, "getVesion failed:" + errorcode);
                if (cb != null) {
                    // Errors pass the cloud error code with a null version;
                    // requestAllScenesAndSave then turns any non-200 status into -1/false.
                    cb.onResultCallback(errorcode, null);
                }
            }

            @Override
            public void onSuccess(GetSceneVesionRes t) {
                if (cb != null) {
                    cb.onResultCallback(200, t.result.get("version"));
                }
            }
        });
    }

    @Override
    public void requestAllScenes(String requestTag,  final OnCallback<ArrayList<ControlScene>> cb) {
        // Falls back to defaultTag when the caller gives no tag, like the other cloud requests.
        final String tag = StringUtils.stringEmpty(requestTag)?defaultTag:requestTag;

        Map<String, Object> json = new HashMap<>();
        json.put("user_token", TokenUtils.getUserToken());
        json.put("home_id", getHomeId());
        CloudAPI.requestData(tag, 302, json, new GetScenesRes(), new OnResultCallback<GetScenesRes>() {
            @Override
            public void onError(int errorcode, Exception ex) {
                LogUtils.e(TAG, "AllScenes failed:" + errorcode);
                if (cb != null) {
                    cb.onResultCallback(errorcode, null);
                }
            }

            @Override
            public void onSuccess(GetScenesRes t) {
                if (cb != null) {
                    // A missing result or scene list yields an empty list with status 200, not an
                    // error.
                    ArrayList<ControlScene> rescenes = new ArrayList<>();
                    if(t.result!=null) {
                        List<SceneBean> sblist = t.result.getScenes();
                        if (sblist != null) {

                            for (SceneBean sb : sblist) {
                                rescenes.add(new ControlScene(sb));
                            }
                        }
                        // version is updated here, before the callback decides whether to adopt
                        // the list, so the cached version can move ahead of the cached scenes if
                        // the callback does not store them.
                        version = Integer.parseInt(t.result.getVersion());
                    }
                    cb.onResultCallback(200, rescenes);
                }
            }
        });
    }

    /**
     * 克隆场景
     * @param scenes
     * @return
     */
    public ArrayList<ControlScene> cloneControlScenes(ArrayList<ControlScene> scenes) {
        // Each scene is copied through ControlScene.clone so edits on the copy do not touch the
        // live list; a scene whose clone fails is logged and left out, so the result can be
        // shorter than the input. Null input yields an empty list.
        ArrayList<ControlScene> cslist = new ArrayList<>();

        if (scenes != null) {
            for (ControlScene cs : scenes) {
                try {
                    cslist.add(cs.clone());
                } catch (CloneNotSupportedException e) {
                    LogUtils.e(TAG,"克隆错误!");
                }
            }
        }

        return cslist;
    }

    /**
     * ControlScene列表转SceneBean的列表
     * @param scenes ControlScene列表
     * @return SceneBean列表
     */
    public ArrayList<SceneBean> controlScenesToSceneBeans(ArrayList<ControlScene> scenes) {
        // Keeps the input order, so the cloud receives scenes in list order.
        ArrayList<SceneBean> cslist = new ArrayList<>();

        for (int i = 0; i < scenes.size(); i++) {
            cslist.add(scenes.get(i).toBean());
        }

        return cslist;
    }

    @Override
    public synchronized void requestSettingScenes(final String requestTag, final ArrayList<ControlScene> scenesclone, final OnCallback<Boolean> cb) {
        // Only the first CBox returned by DeviceCenter is used; without one the edit ends with
        // 9999 before any network request.
        List<Device> list = DeviceCenter.getInstance().getDevicesByProductId(ProductType.CBox.id);
        if (list == null || list.size() == 0) {
            cb.onResultCallback(9999, null);
            return;
        } else{
            devCBox = (CBox) list.get(0);
        }

        // The chain continues only if the CBox reports a remote connection and then answers a
        // real-time status query; the cloud is not changed otherwise.
        if (!devCBox.isRemoteConnected()) {
            cb.onResultCallback(604,null);
        } else {
            //询问CBox是否在线
            checkCBoxState(requestTag,scenesclone, cb);
        }
    }

    /**
     * 排序修改场景
     * @param requestTag
     */
    private void requestUpdateSceneSort(String requestTag) {
        // Uploads the current order of the live list; saveScenesSort is its only caller and skips
        // an empty list.
        final String tag = StringUtils.stringEmpty(requestTag)?defaultTag:requestTag;

        Map<String, Object> json = new HashMap<>();
        json.put("user_token", TokenUtils.getUserToken());
        json.put("home_id", getHomeId());
        // Unlike the edit path, this sends the live ControlScene objects directly rather than
        // beans from controlScenesToSceneBeans.
        json.put("scenes", scenes);
        CloudAPI.requestData(tag, 301, json, new SettingScenesRes(), new OnResultCallback<SettingScenesRes>() {
            @Override
            public void onError(int errorcode, Exception ex) {
                // A failure is only logged; no callback is given and the local order stays as it
                // is.
                LogUtils.e(TAG, "requestUpdateSceneSort failed:" + errorcode);
            }


            @Override
            public void onSuccess(SettingScenesRes t) {
                // The new version and the file are saved only when the response carries a result,
                // but listeners are notified in either case.
                if(t!=null&&t.result!=null) {
                    version = t.result.get("version");
                    saveScenes(getHomeId());
                }
                onScencesChangeListenersDeal();
                LogUtils.i(TAG, "requestUpdateSceneSort ok:" + getHomeId()+ version);
            }
        });
    }

    /**
     * 修改场景，云端保存以及下发到CBox
     * @param requestTag
     * @param scenesclone
     * @param cb
     */
    private void requestUpdateSceneInternal(final String requestTag,final ArrayList<ControlScene> scenesclone, final OnCallback<Boolean> cb) {
        // The cloned list, not the live one, is what the cloud receives; the live list stays
        // unchanged as the rollback source.
        ArrayList<SceneBean> cslist = controlScenesToSceneBeans(scenesclone);

        final String tag = StringUtils.stringEmpty(requestTag)?defaultTag:requestTag;

        Map<String, Object> json = new HashMap<>();
        json.put("user_token", TokenUtils.getUserToken());
        json.put("home_id", getHomeId());
        json.put("scenes", cslist);
        CloudAPI.requestData(tag, 301, json, new SettingScenesRes(), new OnResultCallback<SettingScenesRes>() {
            @Override
            public void onError(int errorcode, Exception ex) {
                LogUtils.e(TAG, "SettingScenes failed:" + errorcode);
                if (cb != null) {
                    cb.onResultCallback(errorcode, false);
                }
            }


            @Override
            public void onSuccess(SettingScenesRes t) {
                if (cb != null) {
                    if(t!=null&&t.result!=null) {
                        // The cloud's new version is handed to the CBox request and becomes the
                        // cached version only if the CBox accepts the download.
                        requestDevDownScence(scenesclone, t.result.get("version"), cb);
                    }else {
                        cb.onResultCallback(-1, false);
                    }
                }
            }
        });
    }

    /**
     * 回滚设置
     * @param requestTag
     * @param cb
     */
    public void requestRollbackSettingScenes(String requestTag, OnCallback<Boolean> cb) {
        // Re-uploads the live list, which edit requests leave unchanged, so the cloud returns to
        // the state before the failed edit.
        ArrayList<SceneBean> cslist = controlScenesToSceneBeans(scenes);
        final String tag = StringUtils.stringEmpty(requestTag)?defaultTag:requestTag;

        Map<String, Object> json = new HashMap<>();
        json.put("user_token", TokenUtils.getUserToken());
        json.put("home_id", getHomeId());
        json.put("scenes", cslist);
        CloudAPI.requestData(tag, 301, json, new SettingScenesRes(), new OnResultCallback<SettingScenesRes>() {
            @Override
            public void onError(int errorcode, Exception ex) {
                LogUtils.e(TAG, "RollbackSettingScenes failed:" + errorcode);
                // Both outcomes report -1/false, so the caller of the original edit always learns
                // that the edit did not take effect.
                cb.onResultCallback(-1, false);
            }


            @Override
            public void onSuccess(SettingScenesRes t) {
                if (cb != null) {
                    LogUtils.e(TAG, "RollbackSettingScenes OK");
                    if(t!=null&&t.result!=null) {
                        // The cloud's version after rollback is kept so the cached version matches
                        // the cloud again.
                        version = t.result.get("version");
                    }
                    cb.onResultCallback(-1, false);
                }
            }
        });
    }

    /**
     * 添加场景
     * @param sceneName
     * @param icon
     * @param cb
     */
    @Override
    public void requestAddScene(String sceneName, String icon, final OnCallback<ControlScene> cb) {
        // The id comes from generateSceneId, so two scenes created within the same second get the
        // same id.
        final ControlScene scene = new ControlScene(generateSceneId(), sceneName, icon);

        // The new scene is appended to a copy; it appears in the live list only after the cloud
        // and the CBox both accept it.
        ArrayList<ControlScene> scenesclone = cloneControlScenes(scenes);
        scenesclone.add(scene);
        requestSettingScenes(defaultTag, scenesclone, new OnCallback<Boolean>() {
            @Override
            public void onResultCallback(final int status, Boolean result) {
                if (status == 200){
                    cb.onResultCallback(status, scene);
                } else{
                    cb.onResultCallback(status, null);
                }
            }
        });
    }

    @Override
    public void requestRemoveScene(int sceneId, OnCallback<Boolean> cb) {
        ArrayList<ControlScene> scenesclone = cloneControlScenes(scenes);

        // Removes the first match from the copy and starts the upload immediately; an unknown id
        // answers -1/false without any network request.
        for (int i = 0; i < scenesclone.size(); i++) {
            if (scenesclone.get(i).sceneId == sceneId) {
                scenesclone.remove(i);
                requestSettingScenes(defaultTag, scenesclone, cb);
                LogUtils.d(TAG,"req del scene#" + sceneId);
                return;
            }
        }
        cb.onResultCallback(-1, false);
    }

    /**
     * 更新场景
     * @param scene
     * @param cb
     */
    @Override
    public void requestUpdateScene(ControlScene scene, OnCallback<Boolean> cb) {
        if (scene == null) {
            // Null input answers 1001 without touching the network.
            cb.onResultCallback(1001, null);
        } else {
            ArrayList<ControlScene> scenesclone = cloneControlScenes(scenes);

            // Upsert on the copy: an unknown id is appended rather than rejected.
            int idx = indexOfScenes(scene.sceneId, scenesclone);
            if (idx < 0) {
                scenesclone.add(scene);
            } else {
                scenesclone.set(idx, scene);
            }

            requestSettingScenes(defaultTag, scenesclone, cb);
        }
    }

    //获取一个情景
    @Override
    public void requestGetScene(int sceneId, OnCallback<ControlScene> cb) {
        //内存直接获取
        ControlScene tScene = getSceneBy(sceneId);
        // Reads only the in-memory list; no cloud request is made, so a miss means the scene is
        // not cached.
        if(tScene==null){
            cb.onResultCallback(-1, null);
        } else{
            cb.onResultCallback(200, tScene);
        }
    }

    //从本地读取情景
    @Override
    public List<ControlScene> readLocal(int loadHomeId) {
        // An unreadable or empty file leaves the in-memory list as it is and returns a new empty
        // list.
        List<ControlScene> list = null;

        String strScenes = FileUtils.read(AppContext.getInstance().getApplication(), loadHomeId + "." + SCENE_NORMAL_CONF_FILE);
        List<ControlScene> tScenes = SceneCodingUtils.fromJson(strScenes);
        if ((tScenes == null) || tScenes.isEmpty()) {
            list = new ArrayList<>();
        } else {
            // clearScenes also resets version to -1, so loaded data is always treated as
            // unversioned and the next requestAllScenesAndSave downloads unless the server version
            // is -1 or lower.
            clearScenes();
            getScenes().addAll(tScenes);
            // Callers get a shallow copy, so they cannot change the list's size or order.
            list = (List<ControlScene>)getScenes().clone();
        }
        return list;
    }

    public void saveScenesSort() {
        // An empty list is never uploaded as a sort order.
        if(scenes!=null&&scenes.size()!=0) {
            requestUpdateSceneSort(defaultTag);
        }
    }

    /**
     * 存储到本地
     * @param saveHomeId
     */
    @Override
    public void saveScenes(int saveHomeId) {
        // When serialization gives null or an empty string the home's file is deleted rather than
        // written empty.
        String strScenes = SceneCodingUtils.toJson(getScenes());

        if (TextUtils.isEmpty(strScenes)) {
            FileUtils.delete(AppContext.getInstance().getApplication(), saveHomeId + "." + SCENE_NORMAL_CONF_FILE);
            LogUtils.d(TAG, "write loc empty!");
        } else {
            FileUtils.write(AppContext.getInstance().getApplication(), saveHomeId + "." + SCENE_NORMAL_CONF_FILE, strScenes);
            LogUtils.d(TAG, "write loc OK!");
        }
    }

//情景编辑缓存
    public interface ScencesChangeListener {
        void onScencesChangeListener();
    }

    @Override
    public ControlScene getCacheScene() {
        return cachedScene;
    }

    @Override
    public void updateCachedScene(ControlScene scene) {
        cachedScene = scene;
    }

    @Override
    public void clearCachedScene() {
        cachedScene = null;
    }

//end 情景编辑缓存


    /**
     * 功能描述: 通过id获取某个情景
     * @param sceneId
     * @param aScenes
     * @return
     */
    private ControlScene getScenes(int sceneId, List<ControlScene> aScenes) {
        // Returns the first scene with the id, or null when none exists or the list is null.
        int idx = indexOfScenes(sceneId, aScenes);

        return (idx < 0)?null:aScenes.get(idx);
    }

    /**
     * 功能描述: 检测某个场景是否存在
     * @param sceneId
     * @param aScenes
     * @return
     */
    private static int indexOfScenes(int sceneId, List<ControlScene> aScenes) {
        // Linear search by id; a null list and a missing id both give -1.
        if(aScenes!=null) {
            for (int i = 0; i < aScenes.size(); ++i) {
                if (aScenes.get(i).sceneId == sceneId) {
                    return i;
                }
            }
        }

        return -1;
    }

    public static int generateSceneId() {
        // Seconds since AppMain's timestamp, with integer division: e.g. uptime 125400 minus
        // timestamp 5000 is 120400, giving id 120.
        return (int)((SystemClock.uptimeMillis() - AppMain.getInstance().getTimestamp()) / 1000);
    }

    // 保证获取到的scenes不为null
    public ArrayList<ControlScene> getScenes() {
        // Lazily restores an empty list so callers never see null.
        if (scenes == null) {
            scenes = new ArrayList<>();
        }

        return scenes;
    }

    /**
     * 功能描述: 获取家庭中类型为智能控制的情景
     */
    public ArrayList<ControlScene> getIntelligentScenes(){
        ArrayList<ControlScene> intelligentList=new ArrayList<>();
        if(scenes==null){
            scenes = new ArrayList<>();
        }
        for(int i=0;i<scenes.size();i++){
            ControlScene cs=scenes.get(i);
            // Mode 3 is the value these filters treat as intelligent; every other mode falls into
            // the unintelligent list.
            if(cs.getMode()==3){
                intelligentList.add(cs);
            }
        }
        return intelligentList;
    }

    /**
     * 功能描述: 获取家庭中类型非智能控制的情景
     */
    public ArrayList<ControlScene> getUnIntelligentScenes(){
        // The complement of getIntelligentScenes: together the two lists hold every scene exactly
        // once, each in its original order.
        ArrayList<ControlScene> unIntelligentList=new ArrayList<>();
        if(scenes==null){
            scenes = new ArrayList<>();
        }
        for(int i=0;i<scenes.size();i++){
            ControlScene cs=scenes.get(i);
            if(cs.getMode()!=3){
                unIntelligentList.add(cs);
            }
        }
        return unIntelligentList;
    }

    /**
     * 功能描述: 清除场景类型为智能的场景
     */
    public void clearIntelligentScenes(){
        // Walks backward so removing an element does not shift the ones still to be checked; a
        // forward loop over two adjacent mode-3 scenes would skip the second.
        for(int i=scenes.size()-1;i>-1;i--){
            ControlScene cs=scenes.get(i);
            if(cs.getMode()==3){
                scenes.remove(i);
            }
        }
    }

    /**
     * 功能描述: 清除场景类型非智能的场景
     */
    public void clearUnIntelligentScenes(){
        // Same backward walk as clearIntelligentScenes, keeping only mode-3 scenes; the file is
        // not updated.
        for(int i=scenes.size()-1;i>-1;i--){
            ControlScene cs=scenes.get(i);
            if(cs.getMode()!=3){
                scenes.remove(i);
            }
        }

    }

    /**
     * Adopts the given list object itself rather than copying it, then notifies listeners; lists
     * returned earlier by getSceneList keep the old contents.
     */
    private void setScenes(ArrayList<ControlScene> scenes) {
        this.scenes = scenes;

        onScencesChangeListenersDeal();
    }

    //调用cbox下发情景接口
    public void requestDevDownScence(final ArrayList<ControlScene> scenesclone,final int vs, final OnCallback<Boolean> cb){
        // The CBox is given only the cloud version and pulls the scene list from the cloud itself,
        // so the cloud upload must succeed first.
        DevSceneListFromAPIReqPayload req = new DevSceneListFromAPIReqPayload();
        req.version = vs;
        cBoxMessaging.requestDownScenesFromAPI(devCBox, req, new OnCallback<Boolean>() {
            @Override
            public void onResultCallback(int status, Boolean result) {
                if(200==status) {
                    LogUtils.e(TAG, "devCBox down scence OK!");
                    // Only here does an edit reach the live list: the clone becomes the live list,
                    // the version is taken from the cloud, and the file is rewritten, in that
                    // order.
                    setScenes(scenesclone);
                    version = vs;
                    saveScenes(getHomeId());
                    cb.onResultCallback(200, true);
                }else{
                    //回滚云端修改
                    LogUtils.e(TAG,"devCBox down scence error!");
                    // The caller's callback is handed to the rollback, which answers it with
                    // -1/false.
                    requestRollbackSettingScenes(defaultTag,cb);

                }
            }
        });
    }

    //触发调用局域网情景接口
    public void requestDevInvokeScence(final int sceneid, OnCallback<Boolean> cb){

        // Looks up the first CBox again on every invocation and stores it in devCBox for later
        // requests.
        List<Device> list = DeviceCenter.getInstance().getDevicesByProductId(ProductType.CBox.id);
        if (list == null || list.size() == 0) {
            cb.onResultCallback(9999, null);
            return;
        } else{
            devCBox = (CBox) list.get(0);
        }
        cBoxMessaging.requestInvokeScene(devCBox, sceneid, new OnCallback<Boolean>() {

            @Override
            public void onResultCallback(int status, Boolean result) {
                // The CBox status and result are forwarded unchanged in both branches; the false
                // branch only adds a log line.
                if(result) {
                    cb.onResultCallback(status, result);
                }else{
                    cb.onResultCallback(status, result);
                    LogUtils.e(TAG,"devCBox invoke scence error!");
                }
            }
        });
    }


    //情景变换监听
    public void addScencesChangeListener(ScencesChangeListener scl) {
        // Skips a listener the lookup helper already finds in the list, so each one is registered
        // only once.
        if(DeviceUtils.indexofSoftReferenceObject(scencesChangeListeners, scl) < 0) {
            scencesChangeListeners.add(new SoftReference(scl));
        }
    }

    public void removeScencesChangeListener(ScencesChangeListener scl) {
        // Removes only the first matching entry.
        if(scencesChangeListeners!=null){
            int index = DeviceUtils.indexofSoftReferenceObject(scencesChangeListeners, scl);
            if(index >= 0) {
                scencesChangeListeners.remove(index);
            }
        }
    }

    public void onScencesChangeListenersDeal() {
        // Walks backward so removing cleared references does not skip entries; listeners are
        // called directly on the caller's thread.
        for(int i = scencesChangeListeners.size() - 1; i >= 0; --i) {
            ScencesChangeListener scl = scencesChangeListeners.get(i).get();
            if(scl == null) {
                scencesChangeListeners.remove(i);
            } else {
                scl.onScencesChangeListener();
            }
        }
    }
//end 情景变换监听
}
