/*
 * Base for per-message-type routes. Each subclass builds the intent for its types, and
 * isEnabledFor decides whether BaseGoAction uses it: the action must be active and the message
 * must belong to the current family or to none.
 */
package com.cydalin.ui.message.notify.go;

import android.content.Context;
import android.content.Intent;

import com.cydalin.spotmau.family.storage.FamilyStorage;

public abstract class GoAction {
    private boolean isHomeMatch(GoMessage notifyData) {
        // Example: familyId 7 matches only when the stored current family is 7, while -1 or 0
        // matches any family.
        int homeId = notifyData.familyId;
        // 无需匹配
        if (homeId == -1 || homeId == 0) {
            return true;
        }
        return FamilyStorage.getFamilyId() == homeId;
    }
    /**
     * 动作是否可用
     */
    public boolean isEnabledFor(GoMessage data) {
        return isActive() && isHomeMatch(data);
    }
    /**
     * 创建Intent
     *
     */
    public abstract Intent createIntent(Context context, GoMessage notifyData);

    /**
     * 是否可以处理
     */
    public boolean canHandle(GoMessage notifyData) {
        return true;
    }

    /**
     * 处理的消息类型
     */
    public String[] getMessageTypes() {
        // A null result makes GoActionRegistry register the action under no type.
        return null;
    }

    /**
     * 动作是否处于活动状态
     */
    protected boolean isActive() {
        return true;
    }

}
