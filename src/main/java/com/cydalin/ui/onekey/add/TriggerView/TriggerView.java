/*
 * Builds a vertical list with one item view per root trigger of a scene and records the child
 * index of each view by trigger id, so selection marks can be set later. With the oldTrigger flag,
 * group beans get a TriggerGroupView and other beans a TriggerRootView, and only then does
 * setSelectStatus act. Without it, each bean becomes a NewTriggerRootView. Every item view
 * receives the same TriggerListener, and each gets a position style that controls its divider.
 */
package com.cydalin.ui.onekey.add.TriggerView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cydalin.spotmau.scene.bean.ControlScene;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.ui.onekey.add.TriggerView.old.TriggerGroupView;
import com.cydalin.ui.onekey.add.TriggerView.old.TriggerRootView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TriggerView extends LinearLayout {
    Context context;
    ArrayList<IntelligentBean> triggers;
    ViewGroup.LayoutParams itemParams;
    private TriggerListener listener;
    private boolean selectable;
    /**
     * Maps a trigger's bean id to its child index; the indexes match list order because items are
     * added in that order.
     */
    private Map<Integer, Integer> viewIndexMap;


    public TriggerView(Context context, ControlScene scene, TriggerListener listener, boolean oldTrigger) {
        super(context);
        this.selectable = oldTrigger;
        this.context = context;
        this.listener = listener;
        this.itemParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        triggers = scene.getTrigger();
        viewIndexMap = new HashMap<>();
        setVerticalOrientation();
        addTriggerViews();
    }

    private void setVerticalOrientation() {
        setOrientation(LinearLayout.VERTICAL);
    }

    public void addTriggerViews() {
        if (triggers == null) return;
        int triggerSize = triggers.size();
        boolean isSingle = triggerSize == 1;

        // Example: three triggers get styles 1, 3, 2; two triggers get 1, 2; a single trigger gets
        // 4.
        for (int i = 0; i < triggers.size(); i++) {
            // 1: first, 2: last, 3: middle, 4: only item
            int style;
            if (i == 0) {
                style = 1;
            } else if(i == triggers.size() -1) {
                style = 2;
            } else {
                style = 3;
            }

            if (selectable) {
                addRootOrGroupView(triggers.get(i), isSingle ? 4 : style, i);
            } else {
                addNewRootView(triggers.get(i), isSingle ? 4 : style, i);
            }
        }
    }



    /**
     * Does nothing without the oldTrigger flag, for the pair (-1,-1), or for a root id that has no
     * item. Any non-group item reached here is a TriggerRootView, since addRootOrGroupView adds
     * only those two types.
     */
    public void setSelectStatus(int root, int child, boolean selected) {
        if(!selectable)return ;
        if (root == -1 && child == -1) {
            return ;
        }

        int index = -1;
        index = viewIndexMap.get(root) != null ? viewIndexMap.get(root) : index;

        if (index >= 0) {
            View targetView = getChildAt(viewIndexMap.get(root));
            if(targetView instanceof TriggerGroupView) { //旧版本添加触发器
                ((TriggerGroupView)targetView).setSelectStatus(selected, child);
            }else{ //root trigger
                ((TriggerRootView)targetView).setSelectStatus(selected);
            }
        }
    }

    private void addNewRootView(IntelligentBean bean, int style, int position) {
        this.addView(new NewTriggerRootView(context, bean, listener, style), position, itemParams);
        viewIndexMap.put(bean.id, position);
    }

    private void addRootOrGroupView(IntelligentBean bean, int style, int position) {
        if (bean.dev_id.equals("group")) {
            // Group views are added without itemParams, so they get LinearLayout's default layout
            // params.
            this.addView(new TriggerGroupView(context, bean, listener, style), position);
        } else {
            this.addView(new TriggerRootView(context, bean, listener, style), position, itemParams);
        }
        viewIndexMap.put(bean.id, position);
    }

    public interface TriggerListener {
        void onEdit(int rootId, int childId);
        void onDelete(int rootId, int childId);
        void onSelect(int rootId, int childId);
    }
}
