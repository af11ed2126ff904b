/*
 * Hosts the home tab: after its view is built it fills the family title, shows the add-device
 * button only for the family head and adds a camera live view into fl_home_ipc as a child
 * fragment. That child is always looked up by TAG_IPC, so showIpcFragment, hideIpcFragment and
 * onFamilyChanged all act on the same fragment. A family switch removes it so that showIpcFragment
 * can create a new one for the first camera DeviceCenter then lists. The home id given to
 * newInstance reaches the live view through the arguments, or -1 when none were set.
 */
package com.cydalin.ui.home.ipc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.BaseIPC;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.ui.AppNavigator;
import com.cydalin.ui.guide.BaseSplashFragment;
import com.cydalin.ui.ipc.monitor.IpcMonitorFragment;

import java.util.List;

/**
 * 首页: the home tab. It shows the current family's name, the add-device button for the family
 * head, the door lock area, and the live view of the family's first camera while the tab is shown.
 */
public class HomeIpcFragment extends BaseSplashFragment {

    private static final String KEY_HOME_ID = "home_id";
    /**
     * Every find, show, hide and remove of the live view goes through this tag, so it must stay
     * the same in all of them.
     */
    private static final String TAG_IPC = "home_ipc";

    /**
     * These stay null until onViewCreated binds them, which is why the refresh methods check them
     * before use.
     */
    private TextView titleView;
    private ImageView addButton;
    private View doorLockLayout;

    /**
     * The home id travels in the arguments rather than a field, so it is still there when the
     * system recreates the fragment.
     */
    public static HomeIpcFragment newInstance(int homeId) {
        HomeIpcFragment fragment = new HomeIpcFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_HOME_ID, homeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_tab_fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.tv_home_title);
        addButton = view.findViewById(R.id.iv_home_add_dev);
        doorLockLayout = view.findViewById(R.id.layout_home_doorlock);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.openManualAddDeviceList(getContext());
            }
        });
        // getView is already set when onViewCreated runs, so showIpcFragment passes its view check
        // here.
        refreshFamilyTitle();
        refreshAddButtons();
        showIpcFragment();
    }

    public void refreshFamilyTitle() {
        // Can be called from outside before the view exists; it then does nothing.
        if (titleView != null) {
            titleView.setText(FamilyStorage.getFamilyName());
        }
    }

    /**
     * Only the family head may add devices.
     */
    public void refreshAddButtons() {
        if (addButton != null) {
            addButton.setVisibility(FamilyStorage.isFamilyHead() ? View.VISIBLE : View.GONE);
        }
    }

    public void hideDoorLockView() {
        if (doorLockLayout != null) {
            doorLockLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The family was switched: title, buttons and camera follow the new one.
     */
    public void onFamilyChanged() {
        refreshFamilyTitle();
        refreshAddButtons();
        // Title and button refreshes are null-checked and run first; getChildFragmentManager
        // throws when the fragment is not attached, so the child work stops here.
        if (!isAdded()) {
            return;
        }
        Fragment old = getChildFragmentManager().findFragmentByTag(TAG_IPC);
        if (old != null) {
            // commitNow removes the old view at once, so the lookup in showIpcFragment no longer
            // finds it and adds a fresh one; with a queued commit the old fragment would be found
            // and only shown again.
            getChildFragmentManager().beginTransaction().remove(old).commitNowAllowingStateLoss();
        }
        showIpcFragment();
    }

    /**
     * Shows the live view of the family's first camera; nothing when the family has none.
     */
    public void showIpcFragment() {
        // The live view goes into fl_home_ipc in this fragment's own layout, so nothing is added
        // without a view.
        if (!isAdded() || getView() == null) {
            return;
        }
        Fragment ipc = getChildFragmentManager().findFragmentByTag(TAG_IPC);
        // A fragment kept from before, such as one hidden by hideIpcFragment, is shown again and
        // the camera is not picked anew.
        if (ipc != null) {
            getChildFragmentManager().beginTransaction().show(ipc).commitAllowingStateLoss();
            return;
        }
        BaseIPC camera = findFirstCamera();
        if (camera != null) {
            // Missing arguments give -1 as the home id.
            int homeId = getArguments() != null ? getArguments().getInt(KEY_HOME_ID, -1) : -1;
            // commitAllowingStateLoss lets this run even after state was saved, at the cost that
            // the transaction is not restored with that state.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fl_home_ipc, IpcMonitorFragment.newInstance(homeId, camera.id, 1, false), TAG_IPC)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Hides the live view while another tab is shown.
     */
    public void hideIpcFragment() {
        // Like showIpcFragment, the child manager is only used while attached; nothing happens
        // when no live view was added.
        if (!isAdded()) {
            return;
        }
        Fragment ipc = getChildFragmentManager().findFragmentByTag(TAG_IPC);
        if (ipc != null) {
            getChildFragmentManager().beginTransaction().hide(ipc).commitAllowingStateLoss();
        }
    }

    /**
     * Returns the first entry that is a BaseIPC, in the order DeviceCenter gives; null when the
     * list is null, empty or holds none.
     */
    private BaseIPC findFirstCamera() {
        List<DeviceBase> cameras = DeviceCenter.getInstance().getDevicesByClass(BaseIPC.class);
        if (cameras == null) {
            return null;
        }
        for (DeviceBase device : cameras) {
            if (device instanceof BaseIPC) {
                return (BaseIPC) device;
            }
        }
        return null;
    }
}
