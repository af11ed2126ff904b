/*
 * Keeps one Fragment per RadioButton in a RadioGroup and shows the fragment whose button gets
 * checked. The constructor registers the switcher as the group's check listener. selectTab only
 * checks a button, and the resulting onCheckedChanged maps the checked id to a tab index and calls
 * showTab. showTab hides the current fragment and then shows or adds the target, running each
 * transaction at once, and reports to an optional listener before and after the switch. Tab
 * indices count only RadioButton children in child order, and the fragments list is indexed the
 * same way.
 */
package com.cydalin.common;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class RadioFragmentSwitcher implements RadioGroup.OnCheckedChangeListener {
    private List<Fragment> fragments;

    private RadioGroup radioGroup;

    private FragmentManager fragmentManager;

    private int containerId;

    /**
     * Starts at 0, so getCurrentFragment returns the first fragment before any tab has been shown.
     */
    private int currentIndex;

    private OnTabChangeListener listener;

    /**
     * 用多个Fragment维护几个模块的数据
     *
     * @param manager   Fragment管理器      当前页面的FragmentManager
     * @param fragments 页面集合。         每个模块维护一个Fragment
     * @param container FrameLayout ID
     * @param radioGroup tab容器组   标签页集合
     */
    public RadioFragmentSwitcher(FragmentManager manager, List<Fragment> fragments, int container, RadioGroup radioGroup) {
        super();
        this.fragments = fragments;
        this.radioGroup = radioGroup;
        fragmentManager = manager;
        containerId = container;
        this.radioGroup.setOnCheckedChangeListener(this);
    }

    private void showTab(int index) {
        if (index < 0 || index >= tabCount()) {
            // 超过标签范围，不令切换
            return;
        }
        if (listener != null) {
            // Called before anything changes, with the index being left and the index requested.
            listener.onTabSelected(getCurrentIndex(), index);
        }
        Fragment fragment = getCurrentFragment();
        if (fragment != null && fragment.isAdded()) {
            FragmentTransaction trans = beginTransaction();
            trans.hide(fragment);// 隐藏起来
            trans.commit();
            // commit only schedules the transaction; running pending ones here applies the hide
            // before the next transaction and keeps isAdded current for the check below.
            fragmentManager.executePendingTransactions();
        }
        fragment = fragments.get(index);
        if (fragment != null) {
            FragmentTransaction trans = beginTransaction();
            if (fragment.isAdded()) {
                trans.show(fragment);
            } else {
                // A fragment is added only the first time, under its tabTag name (index 2 gives
                // "tab2"); later switches only show or hide it.
                trans.add(containerId, fragment, tabTag(index));
            }
            // Updated only for a non-null fragment; a null entry keeps the old index, and that old
            // index is what the listener gets below.
            currentIndex = index;
            trans.commit();
            fragmentManager.executePendingTransactions();
        }

        // 更新按钮状态
        if (listener != null) {
            int radioButtonId = getTabButton(currentIndex).getId();
            listener.onTabButtonChecked(radioGroup, radioButtonId, currentIndex);
        }
    }

    /**
     * Counts RadioButton children only; a group holding three RadioButtons and one divider View
     * gives 3.
     */
    private int tabCount() {
        int count = 0;
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            View view = radioGroup.getChildAt(i);
            if (view instanceof RadioButton) {
                ++count;
            }
        }
        return count;
    }

    public static String tabTag(int tabIndex) {
        return "tab" + tabIndex;
    }

    /**
     * Does not call showTab itself; checking the button fires the group's change listener, which
     * does. Checking a button that is already checked fires no change, so nothing switches.
     */
    public void selectTab(int index) {
        if (index >= 0 && index < tabCount()) {
            RadioButton button = (RadioButton) getTabButton(index);
            if (button != null) {
                button.setChecked(true);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the checked view id back to its RadioButton index; an id that matches no
        // RadioButton, such as -1 when the group is cleared, changes nothing.
        int tabCount = tabCount();
        for (int i = 0; i < tabCount; ++i) {
            View button = getTabButton(i);
            if (button != null) {
                if (button.getId() == checkedId) {
                    showTab(i);
                    break;
                }
            }
        }
    }

    private FragmentTransaction beginTransaction() {
        return fragmentManager.beginTransaction();
    }

    /**
     * Gathers the RadioButtons in child order on every call and returns the one at index, or null
     * when index is out of range.
     */
    private View getTabButton(int index) { // XXX 需要优化下面的算法
        List<View> buttons = new ArrayList<>();
        for (int i = 0; i < radioGroup.getChildCount(); ++i) {
            View view = radioGroup.getChildAt(i);
            if (view instanceof RadioButton) {
                buttons.add(radioGroup.getChildAt(i));
            }
        }
        if (index >= 0 && index < buttons.size()) {
            return buttons.get(index);
        }
        return null;
    }

    public Fragment getCurrentFragment() {
        return fragments.get(currentIndex);
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        this.listener = listener;
    }

    /**
     * onTabSelected runs before the switch with the old and requested index; onTabButtonChecked
     * runs after it with the button id and the resulting index.
     */
    public interface OnTabChangeListener {

        void onTabSelected(int lastIndex, int currentIndex);

        void onTabButtonChecked(RadioGroup radioGroup, int radioButtonId, int currentIndex);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }
}
