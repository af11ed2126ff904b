/*
 * Chooses and starts the screen that a tapped notification opens. Subclasses supply the target
 * class, the fallback class and the custom check, and the constructor picks up the shared GoAction
 * that GoActionRegistry holds for the message type, falling back to a new MainAction. buildIntent
 * tries a fixed order of checks against the message, the activity stack from ActivityTracker and
 * the current family from FamilyStorage. It then returns an intent, returns null, or hands the
 * message to dispatch. startAction goes through that routing, while startActionNewTask goes
 * straight to the registered action.
 */
package com.cydalin.ui.message.notify.go;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.main.ActivityTracker;
import com.cydalin.ui.message.notify.route.GoActionRegistry;
import com.cydalin.ui.message.notify.route.MainAction;

public abstract class BaseGoAction {

    protected Context context;
    /**
     * The constructor always leaves this non-null, because getAction returns a new MainAction for
     * any type it has no entry for.
     */
    public GoAction action;

    public BaseGoAction(Context context, String type) {
        this.context = context;
        action = GoActionRegistry.getInstance().getAction(type);
    }
    /**
     * 目标Activity是否存活
     */
    private boolean isTargetAlive() {
        // Only simple class names are compared, so any tracked activity whose simple name matches
        // the target counts as alive.
        return ActivityTracker.getInstance().hasActivityNamed(getTargetClass().getSimpleName());
    }

    /**
     * HomeGoAction.launchFromBundle reads the push_msg_data key back to rebuild the message, and
     * HomeGoAction.bundleFromMessage writes the same two keys.
     */
    public static Bundle buildBundle(GoMessage notifyMessage) {
        Bundle bundle = new Bundle();
        bundle.putString("push_msg_data", notifyMessage.pushData);
        bundle.putInt("family_id", notifyMessage.familyId);
        return bundle;
    }

    private Intent buildTargetIntent(GoMessage notifyData) {
        // Built for the fallback class, not the target, because buildIntent only calls this when
        // the fallback activity is already on top.
        Intent intent = new Intent(context, getFallbackClass());
        intent.putExtra("key_msg_bundle", buildBundle(notifyData));
        return intent;
    }
    protected Intent buildUrlIntent(String url) {
        SpLogger.logDebug("BaseGoAction", "openUrl:url=" + url);
        if (!TextUtils.isEmpty(url) && !url.contains("http://") && !url.contains("https://")) {
            if (url.length() > 7 && url.toLowerCase().contains("http://")) {
                url = "http://" + url.substring(7);
            } else if (url.length() > 8 && url.toLowerCase().contains("https://")) {
                url = "https://" + url.substring(8);

            } else {
                url = null;
            }
        }
        // An empty or discarded url yields null, and startAction then starts nothing.
        Intent intent = null;
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            intent = new Intent(Intent.ACTION_VIEW, uri);
        }
        return intent;
    }
    public boolean isMainAction() {
        return action instanceof  MainAction;
    }
    protected Intent buildMainIntent() {
        Intent intent = null;
        intent = new Intent(context, getTargetClass());
        return intent;
    }

    protected boolean isActionEnabled(GoMessage notifyData) {
        return action.isEnabledFor(notifyData);
    }
    /*
    启动Activity动作
     */
    public void startAction(GoMessage data) {
        Intent intent = buildIntent(data);
        if (intent != null) {
            context.startActivity(intent);
        }
    }
    /**
     * This skips every check in buildIntent and uses only the registered action. NEW_TASK is
     * needed because the context may not be an Activity.
     */
    public void startActionNewTask(GoMessage data) {
        Intent intent = buildHandlerIntent(data);
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }
    }
    /**
     * Used by HomeGoAction.dispatch. It always opens the target class and marks the intent with
     * is_from_msg so the opened screen can tell it came from a message.
     */
    protected void startTargetActivity(GoMessage data) {
        Intent intent = new Intent(context, getTargetClass());
        intent.putExtra("key_msg_bundle", buildBundle(data));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("is_from_msg", true);
        context.startActivity(intent);
    }
    /**
     * 目标类
     */
    protected abstract Class getTargetClass();

    /**
     * 其他家庭消息的兜底处理
     */
    public abstract void dispatch(GoMessage notifyData);

    protected abstract Class getFallbackClass();

    protected abstract boolean needsCustomCheck(GoMessage notifyData);

    protected abstract Intent buildCustomIntent(GoMessage notifyData);

    /**
     * 判断当前顶部Activity是否为Fallback类
     */
    private boolean isCurrentTarget() {
        // A null fallback class or an empty activity stack gives false. Classes are compared by
        // simple name only.
        Class targetClass = getFallbackClass();
        Activity topActivity = ActivityTracker.getInstance().getTopActivity();
        return targetClass != null && topActivity != null &&
               topActivity.getClass().getSimpleName().equals(targetClass.getSimpleName());
    }

    /**
     * Go类型
     */
    public enum GoType {
        APP, URL, ACTIVITY, CUSTOM, NONE;

        /**
         * The match ignores case: "url" gives URL. An unknown name such as "foo" makes valueOf
         * throw, and the catch turns that into NONE, as it does for null or empty input.
         */
        public static GoType getGoType(String type) {
            GoType goType;
            if (TextUtils.isEmpty(type)) {
                goType = NONE;
            } else {
                try {
                    goType = valueOf(type.toUpperCase());
                } catch (Exception e) {
                    goType = NONE;
                }
            }
            return goType;
        }
    }
    /**
     * Returns null only when action is null. Otherwise the result is whatever the action's
     * createIntent gives, which may itself be null.
     */
    public Intent buildHandlerIntent(GoMessage data) {
        Intent intent = null;

        if (action != null) {
            intent = action.createIntent(context, data);
        }
        return intent;
    }
    public Intent buildIntent(GoMessage notifyData) {
        // Registry message types such as "EVENT_CAPT_VIDEO" are not GoType names, so they map to
        // NONE and fall through to the later checks.
        GoType goType = GoType.getGoType(notifyData.type);
        Intent intent;

        // URL动作
        if (GoType.URL.equals(goType)) {
            intent = buildUrlIntent(notifyData.url);
        } else if (needsCustomCheck(notifyData)) {
            // 验证是否为自定义启动动作
            intent = buildCustomIntent(notifyData);
        } else if (isCurrentTarget()) {
            // 已经位于当前目标
            intent = buildTargetIntent(notifyData);
        } else if (goType == GoType.APP) {
            // 应用动作(强制到此)
            intent = buildMainIntent();
        } else if (isActionEnabled(notifyData)) {
            // 自定义动作
            intent = buildHandlerIntent(notifyData);
        } else if (!isTargetAlive() || (notifyData.familyId <= 0) || (notifyData.familyId == FamilyStorage.getFamilyId())) {
            // 目标已经不存在，或家庭ID无效，或属于当前家庭
            SpLogger.logDebug("BaseGoAction", "main activity not alive,homeId<=-1,do nothing!");
            intent = null;
        } else {
            // 兜底所有其它的消息
            dispatch(notifyData);
            intent = null;
        }
        if (intent != null) {
            // setFlags replaces any flags the chosen branch added, such as CLEAR_TOP from
            // MainAction, with this combined set.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        return intent;
    }
}
