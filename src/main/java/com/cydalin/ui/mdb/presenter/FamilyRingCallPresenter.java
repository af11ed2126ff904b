/*
 * Drives the ring-call settings screen. start loads the ring-call configuration, then the family
 * member list, marks the members whose ids the configuration names, and hands the list to the
 * fragment. The setters for call interval, ring-call mode, leave-message switch and member
 * selection each send one change through the RingCapability model. Each callback then reports or
 * acts on the status code and redraws the affected rows. refresh redraws every row from model
 * state. The fragment is held through a weak reference, so view access is guarded by
 * isViewAttached, and the inherited initialized and loadingEnabled flags are shared with the base
 * class.
 */
package com.cydalin.ui.mdb.presenter;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.util.ListUtils;
import com.cydalin.common.util.ResourceUtils;
import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.cloud.bean.RingCallConfig;
import com.cydalin.spotmau.coredev.devmgr.interfaces.DeviceMonitor;
import com.cydalin.spotmau.coredev.devmgr.interfaces.Querying;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceConnectState;
import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.mdb.capability.RingCapability;
import com.cydalin.ui.mdb.settings.RingCallFragment;
import com.cydalin.ui.mdb.contract.MainPresenter;
import app.component.AppServices;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FamilyRingCallPresenter extends BaseDevicePresenter {
    private RingCapability model;

    public FamilyRingCallPresenter(RingCallFragment view, RingCapability model) {
        super(model, view);
        attachView(view);
        this.model = model;
    }

    /**
     * The interval row is offered as editable only when the device can be operated and ring-call
     * mode is 1.
     */
    private void showMemberState() {
        if (isViewAttached()) {
            ((RingCallFragment) view.get()).updateIntervalState(model.isPermissionDenied(),
                    canOperateDevice() && model.getRingCallMode() == 1, model.isRingActionIntervalEnabled());
        }
    }

    private void showEnabledState() {
        if (isViewAttached()) {
            // A ring view duration of 0 reads as the screen-on option being off; any other value
            // reads as on.
            boolean isFriendEnabled = model.getRingViewDuration() != 0;
            boolean remoteOnline = canOperateDevice();
            ((RingCallFragment) view.get()).updateScreenOnState(isFriendEnabled, model.isPermissionDenied(), remoteOnline, model.isRingViewEnabled());
        }
    }

    private void showInterval() {
        if (isViewAttached()) {
            // Maps the limit onto an array index as limit / 15 - 1, so 15 gives 0 and 45 gives 2.
            // A result outside the array, such as 0 giving -1, falls back to index 2.
            int interval = model.getRingCallLimit() / 15 - 1;
            String[] durations = ResourceUtils.getStringArray(R.array.mdb_ring_call_interval_arrays);
            if (interval < 0 || interval > durations.length - 1) interval = 2;
            ((RingCallFragment) view.get()).setLeaveMessageText(durations[interval]);
        }
    }

    private void showSwitchState() {
        if (isViewAttached()) {
            boolean switchState = model.getRingCallMode() == 1;
            boolean remoteOnline = canOperateDevice();
            boolean passivityIsEditEnable = model.isRingCallEnabled();
            ((RingCallFragment) view.get()).updateRingCallState(switchState, true, remoteOnline, passivityIsEditEnable);
        }
    }

    private void showRingCallEnabled() {
        if (isViewAttached()) {
            boolean leaveMessageState = model.getRingViewCount() != 0;
            boolean remoteOnline = canOperateDevice();
            boolean leaveMessageEnable = model.isLeaveMessageConfigEnabled();
            ((RingCallFragment) view.get()).updateLeaveMessageState(leaveMessageState, true, remoteOnline, leaveMessageEnable);
        }
    }

    private void showSecondInterval() {
        if (isViewAttached()) {
            // Same mapping as showInterval, applied to the ring action interval: 30 gives index 1,
            // and out-of-range values use index 2.
            int interval = model.getRingActionInterval() / 15 - 1;
            String[] durations = ResourceUtils.getStringArray(R.array.mdb_ring_call_interval_arrays);
            if (interval < 0 || interval > durations.length - 1) interval = 2;
            ((RingCallFragment) view.get()).setIntervalText(durations[interval]);
        }
    }


    /**
     * Returns the leave duration exactly as the model stores it, with no conversion to an index.
     */
    public int getRingInterval() {
        int leaveMessageInterval = model.getRingLeaveDuration();
        return leaveMessageInterval;
    }

    public boolean isUsingRingCall() {
        return model.isRingCallConfigured();
    }

    @Override
    public void start() {
        super.start();
        // Starts the two-step load: the rule first, then the members inside its callback.
        loadRingCallRule();
    }

    /**
     * Second load step. users holds the ids taken from the ring-call configuration and is used
     * only to mark selections.
     */
    private void loadMembers(final List<Integer> users) {
        AppServices.getFamilyManager().getHomeMembers(null, FamilyStorage.getFamilyId(),
                new ResultCallback<List<FamilyMemberInfo>>() {
                    @Override
                    public void onResultCallback(int code, List<FamilyMemberInfo> data) {
                        // Marks loading finished before the view check, so the flag is set even
                        // when the fragment has gone.
                        initialized = true;
                        if (!isViewAttached()) return;
                        // Closes the indicator that loadRingCallRule opened when loadingEnabled is
                        // set.
                        if (loadingEnabled) view.get().onBack();

                        // A non-200 code or an empty list falls through to refreshMembers with
                        // null.
                        if (code == 200 && ListUtils.isNotEmpty(data)) {
                            markSelected(data, users);
                            ((RingCallFragment) view.get()).refreshMembers(data, model.isPermissionDenied(), canOperateDevice());
                            return;
                        }

                        ((RingCallFragment) view.get()).refreshMembers(null, model.isPermissionDenied(), canOperateDevice());
                    }
                });
    }

    /**
     * First load step. initialized stays false until one of the callbacks finishes.
     */
    private void loadRingCallRule() {
        if (!isViewAttached()) return;


        initialized = false;
        if (loadingEnabled) {
            view.get().onRetry(R.string.submsg_get_rule_loading);
        }

        model.loadRingCallUsers(new ResultCallback<RingCallConfig>() {
            @Override
            public void onResultCallback(int code, RingCallConfig data) {
                // A failed or empty configuration ends here. It shows an empty member list and
                // never requests the members.
                if (code != 200 || data == null) {
                    initialized = true;
                    if (isViewAttached()) {
                        if (loadingEnabled) {
                            view.get().onBack();
                        }

                        ((RingCallFragment) view.get()).refreshMembers(null, model.isPermissionDenied(), canOperateDevice());
                    }

                    return;
                }

                List<Integer> users = data.getRing_call_users();
                loadMembers(users);
            }
        });
    }

    private void markSelected(List<FamilyMemberInfo> data, List<Integer> users) {
        // When users is empty (as ListUtils.isEmpty judges), only the family header is selected.
        // Flags are only ever set to true here, never cleared. Null members are skipped, and
        // duplicate ids are harmless.
        boolean isAll = ListUtils.isEmpty(users);
        for (FamilyMemberInfo member : data) {
            if (member == null) continue;
            if (isAll) {
                if (member.isFamilyHeader()) {
                    member.isMsgSelect = true;
                }
                continue;
            }

            // Matches by user_id. With users [5, 7], only members whose id is 5 or 7 get the flag.
            for (int i : users) {
                if (member.user_id != i) continue;
                member.isMsgSelect = true;
            }
        }
    }



    /**
     * Shows the hint indicator, then sends the ids chosen by collectMsgUsers. An empty or null
     * member list closes the indicator at once and sends nothing.
     */
    public void applyMemberSelection(final int pos, final List<FamilyMemberInfo> members, final boolean isAll) {
        if (!isViewAttached()) return;

        view.get().onRetry(R.string.zone_setting_hint);

        if (ListUtils.isEmpty(members)) {
            view.get().onBack();
            return;
        }

        ArrayList<Integer> users = collectMsgUsers(pos, members, isAll);
        model.setRingCallUsers(users, new ResultCallback<Void>() {
            @Override
            public void onResultCallback(int code, Void data) {
                if (!isViewAttached()) return;
                view.get().onBack();
                if (200 == code) {
                    // On success with isAll the whole list is redrawn; otherwise only the count
                    // for pos is updated. On failure the indicator is closed and nothing else
                    // changes.
                    if (isAll) {
                        ((RingCallFragment) view.get()).refreshMembers(members, model.isPermissionDenied(), model.isConnected() && model.isPermissionDenied());
                    } else {
                        ((RingCallFragment) view.get()).updateMemberCount(pos);
                    }
                }
            }
        });
    }

    /**
     * The interval is sent as the ring view duration, which showEnabledState then reads back.
     */
    public void setCallInterval(int interval) {
        model.setRingViewDuration(interval, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                if (isViewAttached()) {
                    view.get().onDelete(code);
                    showEnabledState();
                }
            }
        });
    }

    /**
     * time is sent as the ring-call mode, with 1 meaning on. The usage event is recorded right
     * after the request is sent, whatever its later result.
     */
    public void setRingCallEnabled(int time) {
        model.setRingCallMode(time, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                if (isViewAttached()) {
                    view.get().onDelete(code);
                    showSwitchState();
                    showMemberState();
                }
            }
        });
        // A value of 1 picks the first event name; any other value picks the second.
        String action = time == 1 ? "shebei-shezhi-my-anlinghujiaokai" : "shebei-shezhi-my-anlinghujiaoguan";
        model.trackUsageEvent("shebei-shezhi", "shebei-shezhi-my", action, 1);
    }

    @Override
    public void refresh() {
        // Redraws every row from the model's current values without any network request.
        showMemberState();
        showRingMembers();
        showSwitchState();
        showSecondInterval();
        showEnabledState();
        showInterval();
        showRingCallEnabled();
    }

    @Override
    public void attachView(MainPresenter presenter) {
        // The presenter must be a RingCallFragment, or the cast throws ClassCastException.
        view = new WeakReference<>((RingCallFragment) presenter);
    }

    // Selected members; unless all are applied, the member at pos is left out.
    public ArrayList<Integer> collectMsgUsers(int pos, List<FamilyMemberInfo> data, boolean isAll) {
        ArrayList<Integer> users = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            FamilyMemberInfo info = data.get(i);
            if (info == null || !info.isMsgSelect) continue;

            // The member is skipped only when isAll is false and i equals pos. Example: pos 1,
            // isAll false, with members 0, 1 and 2 selected, yields the ids of members 0 and 2.
            if (!(isAll || pos != i)) {
                continue;
            }

            users.add(info.user_id);
        }

        return users;
    }


    @Override
    public void selectTab(int idx) {
        // Index 10 redraws the second interval and 17 the interval. Other indices do nothing.
        switch (idx) {
            case 10:
                showSecondInterval();
                break;
            case 17:
                showInterval();
                break;
        }
    }


    public void setLeaveMessageSwitch(int enable) {
        // After the switch change, both the leave-message state and the leave-message item are
        // redrawn, because both depend on it.
        model.setLeaveMessageSwitch(enable, new ResultCallback<Boolean>() {
            @Override
            public void onResultCallback(int code, Boolean data) {
                if (isViewAttached()) {
                    view.get().onDelete(code);
                    showRingCallEnabled();
                    showRingMembers();
                }
            }
        });
    }

    private void showRingMembers() {
        if (isViewAttached()) {
            // When ring call is configured, the item also needs a ring view count of exactly 1 to
            // be enabled.
            if (isUsingRingCall()) {
                boolean remoteOnline = canOperateDevice() && model.getRingViewCount() == 1;
                boolean powerSenSwitchEnable = model.isRingLeaveMessageEnabled();
                ((RingCallFragment) view.get()).updateLeaveMessageItem(model.isPermissionDenied(), remoteOnline, powerSenSwitchEnable);
            } else {
                boolean remoteOnline = canOperateDevice();
                boolean powerSenSwitchEnable = model.isRingLeaveMessageEnabled();
                ((RingCallFragment) view.get()).updateLeaveMessageItem(model.isPermissionDenied(), remoteOnline, powerSenSwitchEnable);
            }
        }
    }

    /**
     * Connection and device updates are ignored; rows change only through refresh, selectTab and
     * the callbacks.
     */
    @Override
    public void onConnectState(DeviceMonitor device, DeviceConnectState state, String detail,
            Querying.QueryResultType type) {}

    @Override
    public void onDeviceUpdated(DeviceBase device) {}
}
