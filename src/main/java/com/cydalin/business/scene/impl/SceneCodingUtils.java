/*
 * Converts a list of ControlScene objects to a JSON array string and back. Each array element
 * wraps a numeric type tag and the scene as a JSON object: tag 2 for mode 2, tag 1 for every other
 * mode. The public methods wrap private workers and turn any exception into a logged error and a
 * null result. Callers therefore get null both for empty input and for failures.
 */
package com.cydalin.business.scene.impl;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.cydalin.business.scene.bean.ControlScene;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.common.util.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 处理场景编解码
 *
 */
public class SceneCodingUtils {
    private final static String TAG ="SceneCoding";
    public final static String KEY_SCENE_TYPE ="type";
    public final static String KEY_SCENE_INFO ="scene";
    public static String toJson(List<ControlScene> scenes){
        try {
            return toJsonthing(scenes);
        } catch (Exception e) {
            LogUtils.e(TAG,"to scene json-"+Log.getStackTraceString(e));
            return null;
        }
    }

    public static List<ControlScene>  fromJson(String jsonScene){
        try {
            return fromJsonthing(jsonScene);
        } catch (Exception e) {
            LogUtils.e(TAG,"to scene json-"+Log.getStackTraceString(e));
            return null;
        }
    }

    private static String toJsonthing(List<ControlScene> scenes) throws Exception {

        // A null or empty list yields null, not the string of an empty array.
        if(scenes == null || scenes.isEmpty()) {
            return null;
        }
        JSONArray jsonScenes = new JSONArray();
        for (Iterator<ControlScene> iterator = scenes.iterator();iterator.hasNext();) {
            ControlScene scene = iterator.next();
            JSONObject jsEntry = new JSONObject();
            JSONObject jsonScene = JsonUtils.toJsonObject(scene);
            // Both branches store the same scene object and differ only in the tag, e.g. mode 2
            // gives type 2 while mode 0 or 3 gives type 1.
            if(scene.getMode() == 2) {
                if(jsonScene ==null) {
                    // Scenes that JsonUtils cannot turn into an object are dropped, so the output
                    // may hold fewer entries than the input.
                    continue;
                }
                jsEntry.put(KEY_SCENE_TYPE,2);
                jsEntry.put(KEY_SCENE_INFO,jsonScene);
            }else {
                if(jsonScene ==null) {
                    continue;
                }
                jsEntry.put(KEY_SCENE_TYPE, 1);
                jsEntry.put(KEY_SCENE_INFO, jsonScene);
            }
            jsonScenes.put(jsEntry);
        }
        return jsonScenes.toString();
    }


    private static List<ControlScene> fromJsonthing(String jsonScene) throws Exception {

        if(jsonScene == null || jsonScene.isEmpty()) {
            return null;
        }
        JSONArray jsScenes = new JSONArray(jsonScene);
        int len = jsScenes.length();
        List<ControlScene> scenes = new ArrayList<ControlScene>();
        for(int i = 0;i<len;i++) {
            JSONObject jsEntry = jsScenes.getJSONObject(i);
            // getInt throws when the key is missing, which aborts the whole decode and makes
            // fromJson return null.
            int type = jsEntry.getInt(KEY_SCENE_TYPE);
            ControlScene temp = null;
            // Tags other than 1 or 2 leave temp null, so those entries are skipped.
            switch (type) {
                case 2:{
                    temp = (ControlScene)JsonUtils.parseJson(jsEntry.getString(KEY_SCENE_INFO),new TypeToken<ControlScene>(){}.getType());
                    break;
                }
                case 1:{
                    temp = (ControlScene)JsonUtils.parseJson(jsEntry.getString(KEY_SCENE_INFO),new TypeToken<ControlScene>(){}.getType());
                    break;
                }
            }
            if(temp != null) {
                scenes.add(temp);
            }
        }
        return scenes;
    }
}
