/*
 * Lets the user choose video quality. NativeMdbIpc devices get a two-item list (middle, low) and
 * other devices a four-item list (high, middle, low, auto). isDeviceOnline maps the stored level
 * to a position and qualityForIndex maps a position back to a level. applyQuality stores the
 * level's code in the device config, saves it locally and closes the screen.
 */
package com.cydalin.ui.mdb.settings;

import com.cydalin.spotmau.R;
import com.cydalin.spotmau.dev.ipc.QualityLevel;
import com.cydalin.spotmau.dev.ipc.device.NativeMdbIpc;
import com.cydalin.ui.BaseSelectFragment;

/**
 * 视频清晰度
 * 
 */
public class VideoQualityFragment extends BaseSelectFragment  {

	/**
	 * Reassigned on every getItems call; nothing else here reads it.
	 */
	private String[] videoModes;

	/**
	 * The screen is closed even when there is no device or config and nothing was saved.
	 */
	private void applyQuality(QualityLevel qualityLevel) {
		if (getDevice() != null && getDevice().config != null) {
			getDevice().config.qualityLevel = qualityLevel.code;
			getDevice().saveLocalData();
		}
		this.activity.finish();
	}

	@Override
	public int getSelectedIndex() {
		return isDeviceOnline();
	}

	/**
	 * Returns the list position for the current level. NativeMdbIpc devices give middle 0, low 1
	 * and anything else 0. Other devices give high 0, middle 1, low 2, auto 3 and anything else 1.
	 */
	public int isDeviceOnline() {
		QualityLevel level = QualityLevel.valueOf(getDeviceData().qualityLevel);
		if (getDevice() instanceof NativeMdbIpc) {
			switch (level) {
			case QualityMiddle:
				return 0;
			case QualityLow:
				return 1;
			default:
				return 0;
			}
		} else {
			switch (level) {
			case QualityAuto:
				return 3;
			case QualityHigh:
				return 0;
			case QualityLow:
				return 2;
			case QualityMiddle:
				return 1;
			default:
				return 1;
			}
		}
	}

	@Override
	public void onItemSelected(int index) {
		applyQuality(qualityForIndex(index));
	}

	@Override
	public String[] getItems() {
		if (getDevice() instanceof NativeMdbIpc) {
			videoModes = getResources().getStringArray(R.array.x1_video_mode);
		} else {
			videoModes = getResources().getStringArray(R.array.ipc_video_mode);
		}
		return videoModes;
	}

	@Override
	public String[] getDescriptions() {
		// The same ipc description array is returned for both device kinds.
		String[] videoDescs;
		videoDescs = getResources().getStringArray(R.array.ipc_video_mode_info);
		return videoDescs;
	}

	@Override
	public String getTitleText() {
		return "视频清晰度";
	}

	/**
	 * The inverse of isDeviceOnline. Out-of-range positions fall back to low for NativeMdbIpc and
	 * to middle for other devices.
	 */
	public QualityLevel qualityForIndex(int index) {
		if (getDevice() instanceof NativeMdbIpc) {
			switch (index) {
			case 0:
				return QualityLevel.QualityMiddle;
			case 1:
				return QualityLevel.QualityLow;
			default:
				return QualityLevel.QualityLow;
			}
		} else {
			switch (index) {
			case 0:
				return QualityLevel.QualityHigh;
			case 1:
				return QualityLevel.QualityMiddle;
			case 2:
				return QualityLevel.QualityLow;
			case 3:
				return QualityLevel.QualityAuto;
			default:
				return QualityLevel.QualityMiddle;
			}
		}
	}
}
