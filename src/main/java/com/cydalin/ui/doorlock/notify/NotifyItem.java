/*
 * Base class for notification widget items. It holds the context, the WidgetItem whose textId and
 * iconId select the views, and the shared RemoteViews that subclasses write into.
 */
package com.cydalin.ui.doorlock.notify;

import android.content.Context;
import android.widget.RemoteViews;

public abstract class NotifyItem {
    protected LockNotifyManager.WidgetItem listener;

    protected Context context;

    protected RemoteViews views;

    public abstract void onClick();

    public abstract boolean isClickable();

    public NotifyItem(Context context, LockNotifyManager.WidgetItem listener, RemoteViews views) {
        this.listener = listener;
        this.views = views;
        this.context = context;
    }
}
