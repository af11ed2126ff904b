/*
 * Cycles through a list of texts, one TextView per MarqueeItem, showing one at a time with in and
 * out animations. setData stores the list, rebuilds the TextViews and starts switching through
 * handler when there are at least two items. switchContent advances currentIndex under lock, and
 * switchTask drives the cycle. An empty list passed to setData is ignored, so the previous texts
 * stay on screen.
 */
package com.cydalin.common.view.marqueview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MarqueView extends LinearLayout
{
    
    Handler handler = new Handler();
    
    Runnable switchTask = new MarqueSwitchTask(this);
    
    private int currentIndex;
    
    private Animation inAnim, outAnim;
    
    private int itemCount;
    
    private List<TextView> textViews;
    
    private List<MarqueeItem> items;
    
    private Context context;
    
    private Object lock = new Object();
    
    /**
     * Set when switching is posted and cleared only when a later list has one item, so a new list
     * with several items while running does not post a second task.
     */
    private boolean running = false;
    
    public MarqueView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        
        init();
        
    }
    
    public MarqueView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        init();
    }
    
    private void init()
    {
        // 初始化动画,读取res/anim中xml，构造Animation对象.
        inAnim = initInAnim(context);
        outAnim = initOutAnim(context);
    }
    
    /**
     * setData guarantees a non-empty list here. Only the TextView at currentIndex is made visible;
     * all the others stay GONE as created.
     */
    private void initViews()
    {
        removeAllViews(); // 全部清除，用新的视图重新加载
        
        textViews = new ArrayList<TextView>();
        for (int i = 0; i < items.size(); i++)
        {
            TextView textView = createTextView(items.get(i).text);
            textViews.add(i, textView);
            addView(textView);
        }
        textViews.get(currentIndex).setVisibility(VISIBLE);
    }
    
    private TextView createTextView(String text)
    {
        TextView textView = new TextView(context);
        textView.setVisibility(TextView.GONE);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        
        return textView;
    }
    
    /**
     * Same wrap-around as the condition view: with three texts, index 2 advances to (2 + 1) % 3 =
     * 0. It does nothing with one text.
     */
    final void switchContent()
    {
        synchronized (lock)
        {
            Log.d("MarqueVerTextView", "begin switchContent ....");
            
            if (itemCount > 1)
            {
                TextView outView = textViews.get(currentIndex);
                Log.d("MarqueVerTextView", "out->" + outView.getText());
                outView.startAnimation(outAnim);
                outView.setVisibility(GONE);
                
                int nextIndex = (currentIndex + 1) % itemCount;
                TextView inView = textViews.get(nextIndex);
                Log.d("MarqueVerTextView", "in->" + inView.getText());
                inView.startAnimation(inAnim);
                inView.setVisibility(VISIBLE);
                
                currentIndex = nextIndex;
            }
        }
    }
    
    private void updateCount()
    {
        itemCount = items.size();
    }
    
    /**
     * 载入动画
     */
    private static Animation initInAnim(Context context)
    {
        return AnimationUtils.loadAnimation(context, 2130968588);
    }
    
    private static Animation initOutAnim(Context context)
    {
        return AnimationUtils.loadAnimation(context, 2130968589);
    }
    
    public void startMarquee()
    {
        Log.d("MarqueVerTextView", "startMarque ....");
        
        handler.removeCallbacks(switchTask);
        handler.post(switchTask);
    }
    
    public void stopMarquee()
    {
        Log.d("MarqueVerTextView", "stopMarque ....");
        handler.removeCallbacks(switchTask);
    }
    
    // 供外部调用的更新数据的方式
    public void setData(List<MarqueeItem> items)
    {
        if (!items.isEmpty())
        {
            this.items = items;
            // Starting at the last index shows the last text first, so the first switch wraps to
            // the first text. For example, with three texts index 2 is shown and the next is 0.
            currentIndex = items.size() - 1;
            initViews();
            updateCount();
            updateState();
        }
    }
    
    /**
     * One text stops switching. Several texts post switchTask unless switching is already running.
     */
    private void updateState()
    {
        if (itemCount <= 1)
        {
            stopMarquee();
            running = false;
        }
        else
        {
            if (!running)
            {
                startMarquee();
                running = true;
            }
        }
    }
    
}
