/*
 * Displays the Wi-Fi name and signal of one IPC device and lets the user open its Wi-Fi setting.
 * hasPresenter looks up the device from the device_id argument, createPresenter hands it to a
 * NetworkSettingPresenter, and initView wires the rows only when a device was found. The presenter
 * then pushes values back through setWifiName and setWifiSignal and, on a name-row click, picks
 * between openWifiSetting and showNoPermission. A one-time guide dialog highlights the signal row.
 */
package com.cydalin.ui.mdb.setting.network

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.cydalin.spotmau.R
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter
import com.cydalin.spotmau.coredev.hal.DeviceBase
import com.cydalin.spotmau.dev.ipc.BaseIPC
import com.cydalin.spotmau.user.utils.UserShowGuideUtils
import com.cydalin.ui.AppNavigator
import com.cydalin.ui.BaseMvpFragment
import com.cydalin.ui.doorlock.connect.DoorLockDialogs
import com.cydalin.ui.view.SettingItemView
import com.cydalin.ui.guide.dialog.GuideBuilder

class NetworkSettingFragment : BaseMvpFragment<SettingView>(), SettingPresenter, View.OnClickListener {

    /**
     * Set only by hasPresenter when the argument id resolves to a BaseIPC; stays null otherwise.
     */
    private var mDev: BaseIPC? = null
    private var wifiNameSettingItemView: SettingItemView? = null
    private var wifiSignalSettingItemView: SettingItemView? = null

    companion object {
        /**
         * The id is stored under the same device_id key that hasPresenter reads back.
         */
        fun newInstance(devId: String): NetworkSettingFragment {
            val fragment = NetworkSettingFragment()
            val args = Bundle()
            args.putString("device_id", devId)
            fragment.setArguments(args)

            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.mdb_network_fragment, container, false)
    }

    override fun initView(rootView: View) {
        if (mDev != null) {
            wifiNameSettingItemView = rootView.findViewById(R.id.mdb_siv_setting_ssid)
            wifiSignalSettingItemView = rootView.findViewById(R.id.mdb_siv_setting_signal)
            // While the device is recording, the SSID row gets neither the arrow nor the click
            // listener, so the Wi-Fi setting cannot be opened from it.
            if (!mDev!!.isRecording) {
                wifiNameSettingItemView!!.setItemArrow(true)
                wifiNameSettingItemView!!.setOnClickListener(this)
            }

            checkGuide()
        }
    }

    private fun checkGuide() {
        if (!UserShowGuideUtils.isGuideShown(UserShowGuideUtils.GuideKey.MDB_WIFI)) {
            // Posting defers the dialog until the already queued UI work has run, rather than
            // showing it inside initView.
            wifiSignalSettingItemView!!.post(Runnable { showWifiGuideDialog() })
        }
    }

    private fun showWifiGuideDialog() {
        // Without a fragment manager the guide is skipped.
        val fm: FragmentManager? = fragmentManager
        if (fm != null) {
            val guideBuilder = GuideBuilder()
            guideBuilder.setTarget(UserShowGuideUtils.GuideKey.MDB_WIFI,
                wifiSignalSettingItemView)
            guideBuilder.show(fm, UserShowGuideUtils.GuideKey.MDB_WIFI.name)
        }
    }

    override fun setWifiName(name: String?) {
        // Null and empty names both fall back to the empty-text placeholder.
        if (!TextUtils.isEmpty(name)) {
            wifiNameSettingItemView?.getContentTextView()?.setText(name)
        } else {
            wifiNameSettingItemView?.getContentTextView()?.setText(R.string.str_global_empty_txt)
        }
    }

    override fun setWifiSignal(signal: Int?) {
        // Text and icon are shown exclusively: null shows the placeholder text, and any number
        // shows the icon chosen by getWifiIconRes.
        if (signal == null) {
            wifiSignalSettingItemView?.getContentTextView()?.setText(R.string.str_global_empty_txt)
            wifiSignalSettingItemView?.getContentTextView()?.visibility = View.VISIBLE
            wifiSignalSettingItemView?.getSelectImageView()?.visibility = View.GONE
        } else {
            val resId: Int = DoorLockDialogs.getWifiIconRes(signal)
            wifiSignalSettingItemView?.getSelectImageView()?.setImageResource(resId)
            wifiSignalSettingItemView?.getSelectImageView()?.visibility = View.VISIBLE
            wifiSignalSettingItemView?.getContentTextView()?.visibility = View.GONE
        }
    }

    override fun openWifiSetting() {
        // The !! throws if the device, its category or the category id is null.
        AppNavigator.openMdbNoTouchSetting(activity, mDev?.id, mDev?.category?.id!!,
            false)
    }

    override fun showNoPermission() {
        showToastResource(R.string.device_no_permission)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.mdb_siv_setting_ssid -> {
                presenter.onWifiNameClicked()
            }
        }
    }

    override fun hasPresenter(): Boolean {
        val args = arguments
        if (args != null) {
            val dev = args.getString("device_id")
            if (!TextUtils.isEmpty(dev)) {
                val baseDeviceInfo: DeviceBase? = DeviceCenter.getInstance().getDevice(dev)
                if (baseDeviceInfo is BaseIPC) {
                    mDev = baseDeviceInfo
                }
            }
        }
        // Returns false when the arguments, the id or a matching BaseIPC are missing.
        return mDev != null
    }

    override fun createPresenter(): SettingView {
        // mDev!! requires hasPresenter to have returned true before this runs.
        return NetworkSettingPresenter(this, mDev!!)
    }
}
