/*
 * Lets the user pick at most one of six doorbell triggers, plus the family member for the
 * family-recognition trigger, and passes each choice to DoorBellTriggerPresenter. initViews binds
 * the items and sets this fragment as their click listener. initViewData then has the presenter
 * restore the bean from the arguments, fills the titles from SceneTrigger and asks the presenter
 * to load saved conditions, which calls back into setTriggerChecked. On each click, check states
 * are updated first, then toggleTrigger rewrites the bean's condition from the clicked item. A
 * member picked in the picker comes back through onActivityResult to refreshFamilyName.
 */
package com.cydalin.ui.onekey.trigger.device.doorbell;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.scene.bean.IntelligentBean;
import com.cydalin.ui.BasePresenterFragment;
import com.cydalin.ui.helper.HighFrequencyTrigger;
import com.cydalin.ui.onekey.trigger.SceneTrigger;
import com.cydalin.ui.view.SettingItemView;

public class DoorBellTriggerFragment extends BasePresenterFragment<DoorBellTriggerPresenter> implements View.OnClickListener, DoorBellTriggerView {

    /**
     * Six trigger items, of which at most one is checked. familySelectItem is never checked; it is
     * enabled only while familyItem is checked and shows the chosen member's name.
     */
    private SettingItemView ringItem;
    private SettingItemView peopleItem;
    private SettingItemView familyItem;
    private SettingItemView familySelectItem;
    private SettingItemView strangerItem;
    private SettingItemView detachItem;
    private SettingItemView hoverItem;

    public static DoorBellTriggerFragment newInstance(IntelligentBean intelligentBean) {
        Bundle args = new Bundle();
        args.putSerializable("intelligent_bean", intelligentBean);
        DoorBellTriggerFragment fragment = new DoorBellTriggerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void bindViews(View parent) {
        ringItem = (SettingItemView) parent.findViewById(R.id.siv_door_bell_trigger_ring);
        peopleItem = (SettingItemView) parent.findViewById(R.id.siv_door_bell_trigger_people);
        familyItem = (SettingItemView) parent.findViewById(R.id.siv_door_bell_trigger_family);
        familySelectItem = (SettingItemView) parent.findViewById(R.id.siv_door_bell_trigger_family_select);
        strangerItem = (SettingItemView) parent.findViewById(R.id.siv_door_bell_trigger_stranger);
        detachItem = (SettingItemView) parent.findViewById(R.id.siv_door_bell_trigger_detach);
        hoverItem = (SettingItemView) parent.findViewById(R.id.siv_door_bell_trigger_hover);
    }

    // Only the clicked item may become checked; every other item is cleared.
    private void updateCheckStates(View clickView) {
        // Clicking an item that is already checked unchecks it, because each new state is "this
        // item was clicked" AND "it was not checked".
        ringItem.setCheck(clickView.getId() == ringItem.getId() && !ringItem.getCheck());
        peopleItem.setCheck(clickView.getId() == peopleItem.getId() && !peopleItem.getCheck());
        // familyItem is set before familySelectItem's enabled state reads it, so that read sees
        // the new value. Clicking an unchecked familyItem checks it and enables the selector, and
        // clicking it again clears both. Clicking the selector while familyItem is checked keeps
        // familyItem checked.
        familyItem.setCheck((clickView.getId() == familyItem.getId() && !familyItem.getCheck())
                || ((clickView.getId() == familySelectItem.getId() && familyItem.getCheck())));
        familySelectItem.setItemEnabled((clickView.getId() == familyItem.getId() && familyItem.getCheck()) || ((clickView.getId() == familySelectItem.getId() && familyItem.getCheck())));
        strangerItem.setCheck(clickView.getId() == strangerItem.getId() && !strangerItem.getCheck());
        detachItem.setCheck(clickView.getId() == detachItem.getId() && !detachItem.getCheck());
        hoverItem.setCheck(clickView.getId() == hoverItem.getId() && !hoverItem.getCheck());
    }

    private void initPresenter() {
        // restoreState may finish the activity when the arguments carry no bean.
        presenter.restoreState(getActivity(), getArguments());
    }

    private void updateTitles() {
        // Titles must equal each SceneTrigger's getTriggerStatus text, because toggleTrigger finds
        // the trigger for a clicked item from its title text.
        ringItem.getTitleTextView().setText(SceneTrigger.DOOR_BELL_1.getTriggerStatus());
        peopleItem.getTitleTextView().setText(SceneTrigger.DOOR_BELL_2.getTriggerStatus());
        familyItem.getTitleTextView().setText(SceneTrigger.DOOR_BELL_3.getTriggerStatus());
        familySelectItem.getTitleTextView().setText(ResourceUtils.getString(R.string.onekey_addtrigger_mdb_select));
        familySelectItem.getContentTextView().setText(presenter.getUserName());
        strangerItem.getTitleTextView().setText(SceneTrigger.DOOR_BELL_4.getTriggerStatus());
        detachItem.getTitleTextView().setText(SceneTrigger.DOOR_BELL_5.getTriggerStatus());
        hoverItem.getTitleTextView().setText(SceneTrigger.DOOR_BELL_6.getTriggerStatus());

        // In high-frequency mode the people, family and stranger items are disabled, and
        // setTriggerChecked keeps the selector disabled as well.
        if (HighFrequencyTrigger.isHighFrequency()) {
            peopleItem.setItemEnabled(false);
            familyItem.setItemEnabled(false);
            strangerItem.setItemEnabled(false);
        }
    }

    private void bindListeners() {
        ringItem.setOnClickListener(this);
        peopleItem.setOnClickListener(this);
        familyItem.setOnClickListener(this);
        familySelectItem.setOnClickListener(this);
        strangerItem.setOnClickListener(this);
        detachItem.setOnClickListener(this);
        hoverItem.setOnClickListener(this);
    }

    private void loadTriggers() {
        presenter.loadCndTriggers();
    }

    @Override
    protected void initViews(View parent) {
        bindViews(parent);
        bindListeners();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_trigger_door_bell;
    }

    @Override
    protected DoorBellTriggerPresenter createPresenter() {
        return new DoorBellTriggerPresenter();
    }

    @Override
    protected void initViewData() {
        // restoreState must come first because loadCndTriggers reads the bean it restores.
        // setTriggerChecked later shows the member name again, since parsing the saved conditions
        // may have replaced it.
        initPresenter();
        updateTitles();
        loadTriggers();
    }

    @Override
    public void onClick(View v) {
        // The selector opens the member picker before the usual handling. Check states are updated
        // before toggleTrigger, which reads the clicked item's new state to decide whether to
        // write a condition.
        if (v.getId() == R.id.siv_door_bell_trigger_family_select)
            presenter.openUserSelect(getActivity());

        updateCheckStates(v);
        if (v instanceof SettingItemView)
            presenter.toggleTrigger((SettingItemView) v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded; the presenter acts only on RESULT_OK with the 0x88 request
        // code that openUserSelect uses.
        presenter.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setTriggerChecked(SceneTrigger sceneTrigger) {
        switch (sceneTrigger) {
            case DOOR_BELL_1:
                ringItem.setCheck(true);
                break;
            case DOOR_BELL_2:
                peopleItem.setCheck(true);
                break;
            case DOOR_BELL_3:
                familyItem.setCheck(true);
                if (HighFrequencyTrigger.isHighFrequency()) {
                    familySelectItem.setItemEnabled(false);
                } else {
                    familySelectItem.setItemEnabled(true);
                }
                // The member name was set by parseTrigger from the saved condition just before
                // this callback.
                familySelectItem.getContentTextView().setText(presenter.getUserName());
                break;
            case DOOR_BELL_4:
                strangerItem.setCheck(true);
                break;
            case DOOR_BELL_5:
                detachItem.setCheck(true);
                break;
            case DOOR_BELL_6:
                hoverItem.setCheck(true);
                break;
        }
    }

    @Override
    public void refreshFamilyName() {
        // After a member is picked, the family condition is rebuilt from familyItem so that it
        // carries the new id and name. If familyItem is unchecked, the bean's conditions are only
        // cleared.
        familySelectItem.getContentTextView().setText(presenter.getUserName());
        presenter.toggleTrigger(familyItem);
    }
}
