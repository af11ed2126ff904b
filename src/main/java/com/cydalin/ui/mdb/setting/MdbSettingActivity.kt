/*
 * Shows a device's network settings screen: a title bar whose button closes the activity, and a
 * NetworkSettingFragment placed into fragment_content for the device id passed in the launching
 * intent.
 */
package com.cydalin.ui.mdb.setting

import android.view.View
import app.base.BasePresenter
import com.cydalin.spotmau.R
import com.cydalin.ui.BaseActivity
import com.cydalin.ui.mdb.setting.network.NetworkSettingFragment
import com.cydalin.ui.view.CustomTitlebar

class MdbSettingActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_mdb_setting
    }

    override fun bindViews() {
        findViewById<CustomTitlebar>(R.id.title_bar)!!.apply {
            showBackAndTitle(getString(R.string.mdb_dev_network))
            setButtonOnClickCallback(object : CustomTitlebar.ButtonClickCallback {
                override fun onButtonClick(type: CustomTitlebar.ButtonType, view: View) {
                    finish()
                }
            })
        }

        // The !! throws if the intent carries no device_id extra, so callers must always supply
        // it.
        val devId: String = intent.getStringExtra("device_id")!!
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragment_content, NetworkSettingFragment.newInstance(devId))
        transaction.commit()
    }

    /**
     * The activity has no presenter of its own; the fragment builds one.
     */
    override fun getPresenter(): BasePresenter? {
        return null
    }

}
