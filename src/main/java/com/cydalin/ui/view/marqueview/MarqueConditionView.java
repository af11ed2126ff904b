/*
 * Cycles through a list of sensor conditions, showing one ConditionItemView at a time in a
 * vertical container. setData stops any running cycle and rebuilds one hidden child per
 * SensorBean. With two or more items it posts marqueeRunnable, which calls switchContent and
 * reposts itself every 5000 ms on the view's Handler. switchContent hides the current child with
 * the out animation, shows the next with the in animation and wraps to the first. getCurDeviceId
 * reads the same currentIndex, so callers can tell which device is on screen.
 */
package com.cydalin.ui.view.marqueview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.sensor.bean.SensorBean;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("RtlHardcoded")
public class MarqueConditionView extends LinearLayout {

    private Animation inAnimation;
    private Animation outAnimation;
    /**
     * Guards the read and update of currentIndex inside switchContent.
     */
    private Object lock = new Object();

    private int currentIndex;
    private int itemCount;
    private boolean running;
    /**
     * Created at construction, so it posts to the looper of the thread that builds the view.
     */
    private Handler handler = new Handler();
    /**
     * Reschedules itself after each switch, so the cycle runs until stopMarque or stopAndReset
     * removes it.
     */
    Runnable marqueeRunnable = new Runnable() {
        @Override
        public void run() {
            switchContent();
            // post delayed
            handler.postDelayed(marqueeRunnable, 5000);
        }

    };

    private Context context;
    private List<SensorBean> data;
    private List<ConditionItemView> itemViews;

    public MarqueConditionView(Context context) {
        super(context);
        this.context = context;
        loadAnimations();
    }

    public MarqueConditionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        loadAnimations();
    }

    public MarqueConditionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadAnimations();
    }

    private void updateMarquee() {
        // With a single item there is nothing to cycle: the lone child is made visible and its
        // name hidden. With no items, only the schedule is cleared.
        if (itemCount <= 1) {
            stopMarque();
            running = false;
            if (itemCount == 1) {
                View view = getChildAt(0);
                view.setVisibility(View.VISIBLE);
                itemViews.get(0).setNameVisible(false);
            }
        } else {
            // running prevents a second post. setData clears it first through stopAndReset, so
            // each setData with several items restarts the cycle.
            if (!running) {
                startMarque();
                itemViews.get(0).setNameVisible(true);
                running = true;
            }
        }

    }

    private void removeItems() {
        removeAllViews();
    }

    private void updateCount() {
        itemCount = data.size();
    }

    private void buildItems() {
        // 先设置容器布局
        setOrientation(VERTICAL);
        // Writes into the view's existing layout params, so the view must already have them. The
        // same params object is then passed to every child, giving each one full width and wrapped
        // height.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        setLayoutParams(layoutParams);
        setGravity(Gravity.RIGHT);
        removeAllViews();
        // 创建子条目
        itemViews = new ArrayList<>();
        for (int i = 0; i < this.data.size(); i++) {
            SensorBean model = this.data.get(i);
            ConditionItemView item = createItem(model);
            item.setGravity(Gravity.RIGHT);
            itemViews.add(i, item);
            addView(item, layoutParams);
        }
    }

    private void stopAndReset() {
        // Resetting currentIndex to 0 means the first switch after new data moves from item 0 to
        // item 1.
        handler.removeCallbacks(marqueeRunnable);
        currentIndex = 0;
        running = false;
    }

    private void loadAnimations() {
        inAnimation = AnimationUtils.loadAnimation(context, R.anim.custom_view_marque_anim_tv_in);
        outAnimation = AnimationUtils.loadAnimation(context, R.anim.custom_view_marque_anim_tv_out);
    }

    private void switchContent() {
        synchronized (lock) {
            SpLogger.logDebug("MarqueConditionView", "begin switchContent ....");
            if (itemCount <= 1) {
                return;
            }
            // out animation
            ConditionItemView outItem = itemViews.get(currentIndex);
            SpLogger.logDebug("MarqueConditionView", "out->" + currentIndex);
            outItem.startAnimation(outAnimation);
            outItem.setVisibility(View.GONE);

            // in animation
            int nextIdx = (currentIndex + 1) % itemCount;
            ConditionItemView inItem = itemViews.get(nextIdx);
            SpLogger.logDebug("MarqueConditionView", "in->" + nextIdx);
            inItem.startAnimation(inAnimation);
            inItem.setVisibility(View.VISIBLE);
            currentIndex = nextIdx;
        }
    }

    public String getCurDeviceId() {
        // Returns an empty string when there is no data, otherwise the id of the item at
        // currentIndex.
        if (data == null || data.isEmpty())
            return "";
        return data.get(currentIndex).deviceId;
    }

    public void setData(List<SensorBean> data) {
        stopAndReset();
        // An empty list clears the children and sets itemCount to 0. Nothing stays scheduled,
        // because stopAndReset has already removed the runnable.
        if (data.isEmpty()) {
            this.data = data;
            updateCount();
            removeItems();
        } else {
            this.data = data;
            // buildItems must run before updateMarquee, which reads the new children and
            // itemViews.
            buildItems();
            updateCount();
            updateMarquee();
        }
    }

    public void startMarque() {
        SpLogger.logDebug("MarqueConditionView", "startMarque ....");
        // Removing first keeps at most one pending runnable, so repeated calls do not speed up the
        // cycle.
        handler.removeCallbacks(marqueeRunnable);
        handler.post(marqueeRunnable);
    }

    public void stopMarque() {
        SpLogger.logDebug("MarqueConditionView", "stopMarque ....");
        handler.removeCallbacks(marqueeRunnable);
    }

    private ConditionItemView createItem(SensorBean model) {
        ConditionItemView item = new ConditionItemView(context);
        // Created hidden, so updateMarquee or switchContent decides which child is shown.
        item.setVisibility(View.GONE);
        item.bind(model);
        return item;
    }
}
