/*
 * Builds cached paths on external storage for camera screenshots and temporary head images, and
 * lists the screenshots of one device. Files are linked to a device through the contactId of the
 * device that DeviceCenter returns for the id. Screenshot names must start with that id, and the
 * head image is stored as contactId.jpg in a subfolder named after the account's three_number with
 * a leading "0". Each directory string is cached in a static field after its first non-empty
 * result, and each one is built from the one before it. When storage, the device or the contact is
 * missing, methods return null, or an empty string for the head path, instead of throwing.
 */
package com.cydalin.ehouse.ui.ipc.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.alipay.mobilesecuritysdk.deviceID.LOG;
import com.cydalin.business.center.device.DeviceCenter;
import com.cydalin.business.device.ipc.bean.Account;
import com.cydalin.business.device.ipc.bean.YooseeIPC;
import com.cydalin.business.device.ipc.data.Contact;
import com.cydalin.business.device.ipc.impl.YooseeIPCCore;
import com.cydalin.common.util.LogUtils;
import com.cydalin.core.hal.bean.Device;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * IPC 相关帮助类
 */
public class IPCUtils {

    /**
     * SD卡下的图片存放的相对路径
     */
    public static final String IPC_SCREEN_SHOT_PATH = "screenshot";
    /**
     * 截图根目录缓存
     */
    private static String sRootScreenshotDir;
    /**
     * 存放临时缩略图的路径(编辑设备页面等使用即将上传的图片)
     */
    public static final String IPC_TEMP_HEAD_PATH = "tempHead";

    /**
     * 临时缩略图目录缓存
     */
    private static String sRootTempHeadDir;

    /**
     * 缓存SD卡目录
     */
    private static String sSdDirectory;

    /**
     * 获取所有图片
     */
    private static List<File> getAllFiles() {
        // When external storage is not mounted this returns null, the same as for a missing or
        // empty directory.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        String rootScreenshots = getRootScreenshotPath();
        if (TextUtils.isEmpty(rootScreenshots)) {
            return null;
        }
        File file = new File(rootScreenshots);
        // listFiles returns null when the path is not a readable directory. Subdirectories such as
        // tempHead are filtered out below.
        File[] files = file.listFiles();
        if (files != null && files.length > 0) {
            List<File> fileList = new ArrayList<File>();
            for (File f : files) {
                if (!f.isDirectory()) {
                    fileList.add(f);
                }
            }
            // Sorts oldest first by lastModified; getScreenshotsByDevId walks the list backwards
            // to produce newest first.
            Collections.sort(fileList, new FileComparator());
            return fileList;
        }
        return null;
    }

    /**
     * 获取指定摄像机的截图
     */
    public static List<File> getScreenshotsByDevId(String devId) {
        List<File> files = getAllFiles();
        if (files != null && files.size() > 0) {
            String contactId = getContactId(devId);
            if (!TextUtils.isEmpty(contactId)) {
                List<File> list = new ArrayList<File>();
                // Example: matching files modified at 10, 20 and 30 come out in the order 30, 20,
                // 10. This returns an empty list when nothing matches, and null when there are no
                // files or no contact id.
                for (int i = files.size() - 1; i >= 0; i--) {
                    File file = files.get(i);
                    if (file != null && file.getName() != null && file.getName().startsWith(contactId)) {
                        list.add(file);
                    }
                }
                return list;
            }
        }
        return null;
    }

    /**
     * 获取IPC对应的contactId
     */
    public static String getContactId(String devId) {
        // An unknown id gives null; a device that is not a YooseeIPC throws ClassCastException in
        // the cast.
        Device device = DeviceCenter.getInstance().getDeviceById(devId);
        if (device != null) {
            Contact contact = ((YooseeIPC) device).ipcContact;
            return contact == null ? null : contact.contactId;
        }
        return null;
    }

    /**
     * 获取SDCard路径
     */
    private static String getSDCardPath() {
        // The first non-empty value is cached for every later call.
        if (TextUtils.isEmpty(sSdDirectory)) {
            File sdDir = Environment.getExternalStorageDirectory();
            if (sdDir != null) {
                sSdDirectory = sdDir.toString();
            }
        }

        return sSdDirectory;
    }

    /**
     * "SDcard/screenshot/"
     */
    public static String getRootScreenshotPath() {
        if (TextUtils.isEmpty(sRootScreenshotDir)) {
            String rootPath = getSDCardPath();
            if (TextUtils.isEmpty(rootPath)) {
                return null;
            } else {
                // The trailing separator lets getRootTempHeadPath append its folder name directly.
                sRootScreenshotDir = rootPath + File.separator + IPC_SCREEN_SHOT_PATH + File.separator;
            }
        }
        return sRootScreenshotDir;
    }

    /**
     * "SDcard/screenshot/tempHead/"
     */
    public static String getRootTempHeadPath() {
        if (TextUtils.isEmpty(sRootTempHeadDir)) {
            String rootPath = getRootScreenshotPath();
            if (TextUtils.isEmpty(rootPath)) {
                return null;
            } else {
                sRootTempHeadDir = rootPath + IPC_TEMP_HEAD_PATH + File.separator;
            }
        }
        return sRootTempHeadDir;
    }

    public static String getTempHeadBitmapPath(String devId) {
        StringBuilder sb = new StringBuilder();
        // All appends happen after every lookup has succeeded, so a missing piece or a caught
        // exception gives an empty string, never a partial path.
        try {
            String rootPath = getRootTempHeadPath();
            if (!TextUtils.isEmpty(rootPath)) {
                Account account = YooseeIPCCore.getInstance().getAccount();
                if (account != null) {
                    // Example: three_number 123 gives the folder "0123", and the result is root +
                    // "0123" + separator + contactId + ".jpg".
                    String three_number = "0" + String.valueOf(account.three_number);
                    String contactId = getContactId(devId);
                    if (!TextUtils.isEmpty(contactId)) {
                        sb.append(rootPath);
                        sb.append(three_number);
                        sb.append(File.separator);
                        sb.append(contactId);
                        sb.append(".jpg");
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e("IPCUtils", LOG.getStackString(e));
        }
        return sb.toString();
    }

    private static class FileComparator implements Comparator<File> {
        @Override
        public int compare(File lhs, File rhs) {
            // Long.compare avoids the overflow that subtracting timestamps could cause.
            // Collections.sort is stable, so files with equal times keep their listing order.
            return Long.compare(lhs.lastModified(), rhs.lastModified());
        }
    }

}
