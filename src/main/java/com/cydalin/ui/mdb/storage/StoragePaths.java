/*
 * Builds the voice file directory path once, when the class loads, from VoiceManager.voiceDir
 * followed by the file separator.
 */
package com.cydalin.ui.mdb.storage;

import com.cydalin.business.voice.manager.VoiceManager;

import java.io.File;

/**
 * 声音文件的本地地址存储处理类
 */

public class StoragePaths {
	public static final String DIR_PATH = VoiceManager.voiceDir + File.separator;
}
