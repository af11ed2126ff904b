/*
 * Shows a vertical stack of device items, one per TempHumDev, and cycles which one is visible,
 * animating the outgoing item out and the next one in. setData rebuilds every child from a list,
 * while addDevice, removeDevice and updateDevice edit the devices list, itemViews and the child
 * views together so that one index refers to the same device in all three. currentIndex, itemCount
 * and running are shared between the switching and editing paths, and switchContent and the edit
 * methods take lock. Switching is driven by posting switchTask to handler, and refreshMarquee
 * starts it only when more than one item exists. setData must run before the add, remove or update
 * methods, because devices starts out null.
 */
package com.cydalin.common.view.marqueview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.cydalin.business.device.sensor.bean.TempHumDev;
import com.cydalin.common.util.Logger;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("RtlHardcoded")
public class MarqueConditionView extends LinearLayout
{
    
    /**
     * Bound to the thread that builds the view; startMarquee posts switchTask here, and
     * removeCallbacks in stopMarquee and resetState cancels any pending run.
     */
    Handler handler = new Handler();
    
    Runnable switchTask = new ConditionSwitchTask(this);
    
    /**
     * Index of the shown item; switchContent and removeDevice keep it in the range 0 to itemCount
     * - 1 whenever items exist.
     */
    private int currentIndex;
    
    private Animation inAnim, outAnim;
    
    /**
     * Cached size of devices, refreshed by updateCount after each list change; switchContent and
     * refreshMarquee read this value, not the list.
     */
    private int itemCount;
    
    private List<TempHumDev> devices;
    
    private List<DeviceMarqueeItem> itemViews;
    
    private Context context;
    
    private Object lock = new Object();
    
    private boolean running;
    
    public MarqueConditionView(Context context)
    {
        super(context);
        this.context = context;
        init();
    }
    
    public MarqueConditionView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        init();
        
    }
    
    public MarqueConditionView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        init();
    }
    
    /**
     * Both animations are loaded once and reused for every switch.
     */
    private void init()
    {
        // 初始化动画,读取res/anim中xml，构造Animation对象.
        inAnim = initInAnim(context);
        outAnim = initOutAnim(context);
    }
    
    private void releaseViews()
    {
        removeAllViews();
    }
    
    /**
     * Changes the layout params this view already has, so a parent must have assigned them first.
     * Each child is added with those same params, filling the width and wrapping its height. Every
     * item starts GONE, and nothing here makes one visible.
     */
    private void initViews()
    {
        setOrientation(LinearLayout.VERTICAL);
        
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.WRAP_CONTENT;
        setLayoutParams(params);
        
        setGravity(Gravity.RIGHT);
        
        removeAllViews(); // 全部清除，用新的视图重新加载
        
        itemViews = new ArrayList<DeviceMarqueeItem>();
        for (int i = 0; i < devices.size(); i++)
        {
            DeviceMarqueeItem marqueeItem = createItemView(devices.get(i));
            marqueeItem.setGravity(Gravity.RIGHT);
            itemViews.add(i, marqueeItem);
            addView(marqueeItem, params);
        }
    }
    
    private DeviceMarqueeItem createItemView(TempHumDev dev)
    {
        DeviceMarqueeItem marqueeItem = new DeviceMarqueeItem(context);
        marqueeItem.setVisibility(GONE);
        marqueeItem.setDevice(dev);
        
        return marqueeItem;
    }
    
    /**
     * With three items and currentIndex 2, item 2 is hidden, nextIndex is (2 + 1) % 3 = 0, and
     * item 0 is shown. With zero or one item it does nothing.
     */
    final void switchContent()
    {
        synchronized (lock)
        {
            Logger.log("MarqueConditionView", "begin switchContent ....");
            
            if (itemCount > 1)
            {
                DeviceMarqueeItem outView = itemViews.get(currentIndex);
                Logger.log("MarqueConditionView", "out->" + currentIndex);
                outView.startAnimation(outAnim);
                outView.setVisibility(GONE);
                
                int nextIndex = (currentIndex + 1) % itemCount;
                DeviceMarqueeItem inView = itemViews.get(nextIndex);
                Logger.log("MarqueConditionView", "in->" + nextIndex);
                inView.startAnimation(inAnim);
                inView.setVisibility(VISIBLE);
                
                currentIndex = nextIndex;
            }
        }
    }
    
    private void updateCount()
    {
        itemCount = devices.size();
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
        Logger.log("MarqueConditionView", "startMarque ....");
        
        handler.removeCallbacks(switchTask);
        handler.post(switchTask);
    }
    
    public void stopMarquee()
    {
        Logger.log("MarqueConditionView", "stopMarque ....");
        handler.removeCallbacks(switchTask);
    }
    
    // 供外部调用的更新数据的方式
    public void setData(List<TempHumDev> devices)
    {
        // resetState cancels any pending switch, returns to index 0 and clears running, so
        // refreshMarquee will post the task again for the new list.
        resetState();
        if (devices.isEmpty())
        {
            // An empty list stops switching and leaves an empty itemViews, so a later addDevice
            // can append. The caller's list is stored as is and is later mutated by addDevice and
            // removeDevice.
            releaseViews();
            this.devices = devices;
            itemViews = new ArrayList<DeviceMarqueeItem>();
            updateCount();
        }
        else
        {
            this.devices = devices;
            initViews();
            updateCount();
            refreshMarquee();
        }
    }
    
    private void resetState()
    {
        handler.removeCallbacks(switchTask);
        currentIndex = 0;
        running = false;
    }
    
    /**
     * With a single item, that item is shown and its own marquee flag is cleared. With more items,
     * switching is started only once and item 0 is flagged, because the running flag blocks a
     * second post.
     */
    private void refreshMarquee()
    {
        if (itemCount <= 1)
        {
            stopMarquee();
            running = false;
            if(itemCount == 1)
            {
                // getChildAt(0) and itemViews.get(0) are the same view as long as the children and
                // itemViews stay in step.
                getChildAt(0).setVisibility(VISIBLE);
                itemViews.get(0).setMarqueeRunning(false);
            }
        }
        else
        {
            if (!running)
            {
                startMarquee();
                itemViews.get(0).setMarqueeRunning(true);
                running = true;
            }
        }
    }
    
    /**
     * Makes only the item at currentIndex visible, for example after a removal shifts the indices.
     */
    private void refreshVisibility()
    {
        for (int i = 0; i < itemViews.size(); i++)
        {
            if (i == currentIndex)
            {
                itemViews.get(i).setVisibility(VISIBLE);
            }
            else
            {
                itemViews.get(i).setVisibility(GONE);
            }
        }
    }
    
    /**
     * Appends to devices, itemViews and the children at the end, which keeps their indices
     * aligned. Going from one device to two makes refreshMarquee start switching.
     */
    public void addDevice(TempHumDev dev)
    {
        synchronized (lock)
        {
            devices.add(dev);
            DeviceMarqueeItem itemView = createItemView(dev);
            itemViews.add(itemView);
            addView(itemView);
            updateCount();
            refreshMarquee();
        }
    }
    
    /**
     * Devices are matched by deviceId. Example: with four items and currentIndex 2, removing index
     * 0 shifts currentIndex to 1, and 1 % 3 stays 1. Removing the last item while it is shown
     * (index 3) gives 3 % 3 = 0, which wraps to the first. The count, visibility and marquee state
     * are refreshed even when no device matches.
     */
    public void removeDevice(TempHumDev dev)
    {
        synchronized (lock)
        {
            int idx = indexOfDevice(dev);
            if (idx >= 0)
            {
                devices.remove(idx);
                itemViews.get(idx).setVisibility(GONE);
                itemViews.remove(idx);
                removeViewAt(idx);
                if (idx < currentIndex)
                {
                    currentIndex--;
                }
            }
            updateCount();
            if (itemCount > 0)
            {
                currentIndex = currentIndex % itemCount;
            }
            else
            {
                currentIndex = 0;
            }
            refreshVisibility();
            refreshMarquee();
        }
    }
    
    /**
     * Returns the first position whose deviceId equals the given one, or -1 when there is none.
     */
    private int indexOfDevice(TempHumDev dev)
    {
        for (int i = 0; i < devices.size(); i++)
        {
            if (devices.get(i).deviceId.equals(dev.deviceId))
                return i;
        }
        return -1;
    }
    
    /**
     * Replaces the device in place and refreshes its item; it does not change the count, the
     * visibility or the switching. An unknown deviceId is ignored.
     */
    public void updateDevice(TempHumDev dev)
    {
        synchronized (lock)
        {
            int idx = indexOfDevice(dev);
            if (idx >= 0)
            {
                devices.set(idx, dev);
                itemViews.get(idx).setDevice(dev);
            }
        }
    }
    
}
