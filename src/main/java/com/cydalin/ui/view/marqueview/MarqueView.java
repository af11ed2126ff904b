/*
 * Rotates a list of text lines vertically, with one TextView visible at a time. setData builds a
 * hidden TextView per TextItem and shows the last one. With two or more items it posts
 * marqueeRunnable, which calls switchContent and reposts itself every 2000 ms. switchContent
 * animates the current line out and the next one in, wrapping to the first. The running flag keeps
 * startMarque from being called again while a cycle is already scheduled.
 */
package com.cydalin.ui.view.marqueview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydalin.spotmau.R;

import java.util.ArrayList;
import java.util.List;

public class MarqueView extends LinearLayout {

    /**
     * Holds the line of text shown by one child.
     */
    public static class TextItem {
        public String text;
    }

    private List<TextItem> data;
    private List<TextView> itemViews;

    private Animation inAnimation;
    private Animation outAnimation;
    private Object lock = new Object();

    private int currentIndex;
    private int itemCount;
    /**
     * Set once a cycle is posted, and cleared only when a list of one item stops it. A later
     * setData with several items leaves the pending runnable in place, and it then cycles over the
     * new itemViews.
     */
    private boolean running = false;
    private Handler handler = new Handler();
    Runnable marqueeRunnable = new Runnable() {
        @Override
        public void run() {
            switchContent();
            handler.postDelayed(marqueeRunnable, 2000);
        }

    };

    private Context context;

    public MarqueView(Context context) {
        super(context);
        this.context = context;
        loadAnimations();
    }

    public MarqueView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        loadAnimations();
    }

    public MarqueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadAnimations();
    }

    private void updateMarquee() {
        // With 0 or 1 items nothing is scheduled. Items are created GONE; buildItems shows the
        // current one and switchContent the next.
        if (itemCount <= 1) {
            stopMarque();
            running = false;
        } else {
            if (!running) {
                startMarque();
                running = true;
            }
        }

    }

    private void updateCount() {
        itemCount = data.size();
    }

    private void buildItems() {
        removeAllViews();
        // 创建子条目
        itemViews = new ArrayList<>();
        for (int i = 0; i < this.data.size(); i++) {
            TextItem model = this.data.get(i);
            TextView item = createItem(model.text);
            itemViews.add(i, item);
            addView(item);
        }
        // setData has already set currentIndex, so this shows the last line.
        itemViews.get(currentIndex).setVisibility(View.VISIBLE);
    }

    private void loadAnimations() {
        inAnimation = AnimationUtils.loadAnimation(context, R.anim.custom_view_marque_anim_tv_in);
        outAnimation = AnimationUtils.loadAnimation(context, R.anim.custom_view_marque_anim_tv_out);
    }

    private void switchContent() {
        synchronized (lock) {
            Log.d("MarqueVerTextView", "begin switchContent ....");
            if (itemCount <= 1) {
                return;
            }
            // out animation
            TextView outItem = itemViews.get(currentIndex);
            Log.d("MarqueVerTextView", "out->" + outItem.getText());
            outItem.startAnimation(outAnimation);
            outItem.setVisibility(View.GONE);

            // in animation
            int nextIdx = (currentIndex + 1) % itemCount;
            TextView inItem = itemViews.get(nextIdx);
            Log.d("MarqueVerTextView", "in->" + inItem.getText());
            inItem.startAnimation(inAnimation);
            inItem.setVisibility(View.VISIBLE);
            currentIndex = nextIdx;
        }
    }

    public void setData(List<TextItem> data) {
        // An empty list is ignored, leaving the previous lines and any running cycle untouched.
        if (data.isEmpty())
            return;
        this.data = data;
        currentIndex = data.size() - 1;
        buildItems();
        // itemCount is refreshed after buildItems, which relies only on data and currentIndex.
        updateCount();
        updateMarquee();
    }

    public void startMarque() {
        Log.d("MarqueVerTextView", "startMarque ....");
        // Removing first keeps a single pending runnable even when startMarque is called
        // repeatedly.
        handler.removeCallbacks(marqueeRunnable);
        handler.post(marqueeRunnable);
    }

    public void stopMarque() {
        Log.d("MarqueVerTextView", "stopMarque ....");
        handler.removeCallbacks(marqueeRunnable);
    }

    private TextView createItem(String message) {
        TextView item = new TextView(context);
        // Each line starts hidden and centred, and buildItems and switchContent decide which one
        // is visible.
        item.setVisibility(View.GONE);
        item.setGravity(Gravity.CENTER);
        item.setText(message);
        return item;
    }
}
