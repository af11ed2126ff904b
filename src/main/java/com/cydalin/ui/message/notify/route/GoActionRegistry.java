/*
 * Holds the single table that maps each message type string to the GoAction that handles it. The
 * table is filled once, when the lazily created instance is first requested. Every BaseGoAction
 * shares these action objects, and any unmapped type gets a fresh MainAction.
 */
package com.cydalin.ui.message.notify.route;

import android.text.TextUtils;

import com.cydalin.ui.message.notify.go.GoAction;

import java.util.HashMap;

public class GoActionRegistry {

    /**
     * The holder class defers building the registry, and so registerAll, until getInstance is
     * first called.
     */
    private static class Holder {
        private static final GoActionRegistry INSTANCE = new GoActionRegistry();
    }

    public static GoActionRegistry getInstance() {
        return Holder.INSTANCE;
    }

    protected HashMap<String, GoAction> actions = new HashMap<>();


    private GoActionRegistry() {
        registerAll();
    }

    public void registerAll() {
        // 检查更新
        register(new AppUpgradeAction());
        // 固件升级
        register(new FirmwareUpgradeAction());
        // 设备状态
        register(new DeviceDetailAction());
        // 探测变化的播放
        register(new AlbumMediaAction());
        // 家庭邀请
        register(new FamilyInviteAction());
        // 云服务续费消息
        register(new CloudStoreRenewAction());
    }

    private void register(GoAction action) {
        String[] types = action.getMessageTypes();
        if (types != null) {
            // When two actions list the same type, the later registration replaces the earlier
            // one. Empty type strings are skipped.
            for (String type : types) {
                if (!TextUtils.isEmpty(type)) {
                    actions.put(type, action);
                }
            }
        }
    }

    public GoAction getAction(String type) {
        GoAction action = actions.get(type);
        // Example: "SYS_APP_UPGRADE" returns the registered AppUpgradeAction, while an unlisted or
        // null type returns a new MainAction on every call.
        return action == null ? createDefaultAction() : action;
    }

    public GoAction createDefaultAction() {
        return new MainAction();
    }

}
