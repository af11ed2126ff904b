/*
 * Runs a firmware update of a Bluetooth lock. It downloads the image for a given version into a
 * per-version file in app storage and accepts it only when its MD5 matches the version's
 * check_sum. It then streams that file to the device in chunks the device asks for. Control moves
 * from one reply callback to the next: sendFirmwarePackage parses the file header and sends an
 * upgrade notice, and a reply carrying McuInfoReqPayload leads to sendMcuInfo. sendMcuInfo's reply
 * starts handleMcuPkgRequest, which answers each package request until an upgrade-end reply goes
 * to handleMcuInfoRequest. All state (filePath, the open otaStream, header fields, sentSize and
 * two flags) lives in the single instance, so startUpdate must set filePath before
 * sendFirmwarePackage reads the file; every outcome is posted to the registered UpgradeView
 * listeners on the main thread.
 */
package com.cydalin.ui.device.manage;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.SpLogger;
import com.cydalin.common.util.FileMd5Utils;
import com.cydalin.common.util.FileUtils;
import com.cydalin.common.util.IoUtil;
import com.cydalin.spotmau.bluetooth.core.util.BleByteUtil;
import com.cydalin.spotmau.communication.gpb.util2.BinaryUtils;
import com.cydalin.spotmau.coredev.bluetooth.BluetoothManager;
import com.cydalin.spotmau.coredev.command.Reply;
import com.cydalin.spotmau.coredev.coap.CoapManager;
import com.cydalin.spotmau.coredev.coap.extend.CoapPath;
import com.cydalin.spotmau.coredev.coap.payload.McuFileInfoRes;
import com.cydalin.spotmau.coredev.coap.payload.McuFlagRes;
import com.cydalin.spotmau.coredev.coap.payload.McuInfoReqPayload;
import com.cydalin.spotmau.coredev.coap.payload.McuPkgReqPayload;
import com.cydalin.spotmau.coredev.coap.payload.MucNotificationResPayload;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.ota.bean.DevNewVerInfo;
import com.cydalin.spotmau.main.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Each call to addListener registers this instance again with BluetoothManager, so connection,
 * scan and validation events reach the views through the notify methods below.
 */
public class BlueLockUpdateHelper implements BluetoothManager.ConnectionListener {
    private static final String TAG = "BlueLockUpdateHelper";

    /**
     * The nested holder class is initialised on the first getInstance call, and class
     * initialisation makes that one instance the only one.
     */
    private static class InstanceHolder {
        public static final BlueLockUpdateHelper instance = new BlueLockUpdateHelper();
    }

    /**
     * Stays null until the first addListener, which is why every notify method checks for null
     * before posting.
     */
    private List<UpgradeView> listeners;
    private Handler mainHandler;

    /**
     * Percentage written by the download thread; it goes back to 0 when a download ends or fails,
     * so the next one starts from 0.
     */
    private int downloadProgress;


    // run time data
    private String filePath;

    private DeviceBase device;
    /**
     * Only the length of this array (56) is used: the image must have more than 56 bytes available
     * before the header is read.
     */
    private byte[] headerBuffer = new byte[56];
    private int manufacturerId;
    private int imageTypeId;
    private int firmwareVersion;
    /**
     * Four-byte value read at file offset 58. It is sent to the device as fsz and is the divisor
     * for the upgrade percentage.
     */
    private int tagLength;
    /**
     * After analyzeFileHeader this stream sits just past the 62 header bytes, so every package
     * read continues from there.
     */
    private FileInputStream otaStream = null;

    /**
     * Shows whether the device's first offset has been dealt with. sendMcuInfo resets it before
     * the first package request, and it becomes true on offset 0 or after one skip, so later oft
     * values never move the stream.
     */
    private AtomicBoolean offsetSent = new AtomicBoolean(false);
    /**
     * Bytes consumed from otaStream, skipped ones included, used for the progress percentage.
     */
    private int sentSize;

    /**
     * Bound to the main looper so listener methods run on the UI thread, whether the download
     * thread or a Bluetooth callback posts them.
     */
    private BlueLockUpdateHelper() {
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public static BlueLockUpdateHelper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Passing true stops the package chain: the next OTA package reply is not answered.
     * sendFirmwarePackage sets it back to false.
     */
    public void setReplyIgnored(boolean replyIgnored) {
        this.replyIgnored.set(replyIgnored);
    }

    private AtomicBoolean replyIgnored = new AtomicBoolean(false);

    /**
     * The null and empty check runs on the caller's thread, but the loop runs later on the main
     * thread over the list as it is by then.
     */
    private void notifyDownloadProgress(final int progress) {
        if (listeners != null && !listeners.isEmpty()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (UpgradeView l : listeners) {
                        l.updateDownloadProgress(progress);
                    }
                }
            });
        }
    }

    /**
     * Reports the download outcome as the views' progress visibility: true for a usable file,
     * false otherwise.
     */
    private void notifyDownloadResult(final boolean downloaded) {
        if (listeners != null && !listeners.isEmpty()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (UpgradeView l : listeners) {
                        l.setProgressVisible(downloaded);
                    }
                }
            });
        }
    }

    private void notifyStatusChanged(final boolean enableDownload, final boolean enableInstall) {
        if (listeners != null && !listeners.isEmpty()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (UpgradeView l : listeners) {
                        l.setButtonsState(enableDownload, enableInstall);
                    }
                }
            });
        }
    }

    /**
     * Driven by connection state: true when connectDevice finds a validated link or onValidated
     * fires, false on disconnect.
     */
    private void notifyUpgradeLocked(final boolean enableInstall) {
        if (listeners != null && !listeners.isEmpty()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (UpgradeView l : listeners) {
                        l.setInstallEnabled(enableInstall);
                    }
                }
            });
        }
    }

    private void notifyUpgradeProgress(final int progress) {
        if (listeners != null && !listeners.isEmpty()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (UpgradeView l : listeners) {
                        l.setStatusText(progress);
                    }
                }
            });
        }
    }

    /**
     * Called only from handleMcuInfoRequest when the device reports sts 1, and it forwards to
     * onUpgradeFinished on each view.
     */
    private void notifyUpgradeStarted() {
        if (listeners != null && !listeners.isEmpty()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (UpgradeView l : listeners) {
                        l.onUpgradeFinished();
                    }
                }
            });
        }
    }

    private void notifyValidateFailed() {
        if (listeners != null && !listeners.isEmpty()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (UpgradeView l : listeners) {
                        l.showUpgradeDialog();
                    }
                }
            });
        }
    }

    /**
     * Called when the notification reply carries ec 5400, and it hides the upgrade dialog on each
     * view.
     */
    private void notifyUpgradeEnded() {
        if (listeners != null && !listeners.isEmpty()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (UpgradeView l : listeners) {
                        l.hideUpgradeDialog();
                    }
                }
            });
        }
    }

    /**
     * Final upgrade outcome. Every failing branch passes false, and true comes only from a
     * replyMcuUpgrade callback value of 200.
     */
    private void notifyUpgradeResult(final boolean result) {
        if (listeners != null && !listeners.isEmpty()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (UpgradeView l : listeners) {
                        l.setVisible(result);
                    }
                }
            });
        }
    }

    private void notifyUpgradeEnabled(final boolean enableUpgrade) {
        if (listeners != null && !listeners.isEmpty()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (UpgradeView l : listeners) {
                        l.setDownloadEnabled(enableUpgrade);
                    }
                }
            });
        }
    }

    /**
     * Gives <filesDir>/devUpdate/<packageName><version>.zip, so version "1.2" becomes
     * ".../devUpdate/<packageName>1.2.zip". A null info would drop the version, but startUpdate
     * never passes null.
     */
    private String buildFilePath(DevNewVerInfo verInfo) {
        String version = verInfo == null ? "" : verInfo.version;
        return App.getInstance().getFilesDirPath() + File.separator + "devUpdate"
                + File.separator + App.getInstance().getPackageName() + version + ".zip";
    }

    public boolean isDeviceReady() {
        return BluetoothManager.getInstance().isBluetoothEnabled();
    }

    /**
     * A null verInfo does nothing. A file that already exists with a matching MD5 (case ignored)
     * is reported at once; any other case downloads on a new thread, and filePath stays set for
     * sendFirmwarePackage.
     */
    public void startUpdate(DevNewVerInfo verInfo) {
        if (verInfo != null) {
            filePath = buildFilePath(verInfo);
            if (FileUtils.exists(filePath)) {
                String curMd5 = FileMd5Utils.fileMd5(filePath);
                if (curMd5 != null && curMd5.equalsIgnoreCase(verInfo.check_sum)) {
                    notifyDownloadResult(true);
                    return;
                }
            }

            // need download ota file
            new Thread(new DownloadTask(verInfo)).start();
        }

    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {
        SpLogger.logDebug(TAG, "onDisconnect: ");

        notifyUpgradeLocked(false);
    }

    @Override
    public void onValidateFailed() {
        // validated failed
        notifyValidateFailed();
    }

    @Override
    public void onValidated() {
        // validated success
        notifyUpgradeLocked(true);
    }

    @Override
    public void onScanStatusChanged(boolean isScanning) {
        notifyUpgradeEnabled(isScanning);
    }

    @Override
    public void onScanFailed(boolean isPaired) {
        notifyStatusChanged(false, false);
    }

    /**
     * Reports install as enabled at once if Bluetooth is on, connected and validated. Otherwise it
     * starts a scan by sn unless one is running, and the result comes back through the listener
     * callbacks above.
     */
    public void connectDevice(String sn) {
        if (BluetoothManager.getInstance().isBluetoothEnabled() && BluetoothManager.getInstance().isConnected()
                && BluetoothManager.getInstance().isIdentityValidated()) {
            notifyUpgradeLocked(true);
            return;
        }
        if (!BluetoothManager.getInstance().isScanning()) {
            BluetoothManager.getInstance().scanBySn(sn);
        }
    }

    /**
     * Resets sentSize and closes any earlier stream, so each call restarts from the start of the
     * file. It leaves otaStream null when the file is missing, has at most 56 bytes or throws
     * IOException, and the caller treats null as failure.
     */
    private void analyzeFileHeader() {
        sentSize = 0;
        IoUtil.close(otaStream);
        otaStream = null;
        if (FileUtils.exists(filePath)) {
            // header: skip 10 bytes, manufacturer id (2), image type (2), firmware version (4), skip 40, tag length (4)
            byte[] manufacturerIdBytes = new byte[2];
            byte[] imageTypeBytes = new byte[2];
            byte[] firmwareVerBytes = new byte[4];
            byte[] totalLengthBytes = new byte[4];
            try {
                otaStream = new FileInputStream(filePath);
                Log.d(TAG, "analyzeMcuFileData: ota total=" + otaStream.available());
                // available() on a fresh file stream gives the file size, so the 56 check sees the
                // whole file.
                if (otaStream.available() > headerBuffer.length) {
                    otaStream.skip(10);
                    otaStream.read(manufacturerIdBytes, 0, manufacturerIdBytes.length);
                    otaStream.read(imageTypeBytes, 0, imageTypeBytes.length);
                    otaStream.read(firmwareVerBytes, 0, firmwareVerBytes.length);
                    otaStream.skip(40);
                    otaStream.read(totalLengthBytes, 0, totalLengthBytes.length);
                } else {
                    IoUtil.close(otaStream);
                    otaStream = null;
                    return;
                }

                this.manufacturerId = BinaryUtils.bytesToIntLE(manufacturerIdBytes);
                SpLogger.logDebug(TAG, "analyzeMcuFileData: manufacturerId=" + this.manufacturerId);
                this.imageTypeId = BinaryUtils.bytesToIntLE(imageTypeBytes);
                SpLogger.logDebug(TAG, "analyzeMcuFileData: imageTypeId=" + this.imageTypeId);
                this.firmwareVersion = BinaryUtils.bytesToIntLE(firmwareVerBytes);
                SpLogger.logDebug(TAG, "analyzeMcuFileData: firmwareVersion=" + this.firmwareVersion);
                tagLength = BinaryUtils.bytesToIntLE(totalLengthBytes);
                SpLogger.logDebug(TAG, "analyzeMcuFileData: tagLength=" + tagLength);
                Log.d(TAG, "analyzeMcuFileData: ota content=" + otaStream.available());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                IoUtil.close(otaStream);
                otaStream = null;
            }

        }
    }

    /**
     * A null view is ignored; the same view may be added twice.
     */
    public void addListener(UpgradeView listener) {
        if (listener == null) {
            return;
        }

        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        listeners.add(listener);

        BluetoothManager.getInstance().addListener(this);
    }

    /**
     * Unregisters the helper from BluetoothManager even if other views are still in the list.
     */
    public void removeListener(UpgradeView listener) {
        if (listener != null) {
            listeners.remove(listener);
        }

        BluetoothManager.getInstance().removeListener(this);
    }

    /**
     * Runs on its own thread. Deleting the old file first means a rejected download leaves no file
     * behind.
     */
    private class DownloadTask implements Runnable {
        private DevNewVerInfo info;

        private DownloadTask(DevNewVerInfo info) {
            this.info = info;
        }

        @Override
        public void run() {
            // download ota
            FileUtils.delete(filePath);

            InputStream is = null;
            OutputStream os = null;

            try {
                URL url = new URL(info.path);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.connect();
                // getContentLength is -1 when the server gives no length; the percentage is then
                // not updated and the check below falls back to "any bytes received".
                int totalLength = conn.getContentLength();
                int curLength = 0;
                int count = 0;
                byte[] data;
                is = conn.getInputStream();
                FileUtils.createDirs(new File(filePath).getParentFile());
                os = new FileOutputStream(filePath);
                data = new byte[1024 * 4];
                count = is.read(data);
                while (count != -1) {
                    os.write(data, 0, count);
                    curLength += count;

                    if (totalLength > 0) {
                        // For example, 2048 of 8192 bytes gives 2048 * 100 / 8192 = 25.
                        downloadProgress = curLength * 100 / totalLength;
                    }
                    SpLogger.logInfo(TAG, "mCurProgress == " + downloadProgress);
                    notifyDownloadProgress(downloadProgress);

                    // Reads ahead so the end of the stream is noticed here and the percentage is
                    // reset before leaving the loop.
                    count = is.read(data);

                    if (count == -1) {
                        downloadProgress = 0;
                        break;
                    }
                }
                // Flushed before hashing so the MD5 covers every byte written.
                os.flush();
                // The whole file counts only when its md5 is the version's check_sum; another file is
                // not kept, so it is never sent to the lock.
                if ((totalLength == curLength || (-1 == totalLength && curLength > 0))
                        && FileMd5Utils.fileMd5(filePath).equalsIgnoreCase(info.check_sum)) {
                    SpLogger.logInfo(TAG, "download =====success========");
                    notifyDownloadResult(true);
                } else {
                    FileUtils.delete(filePath);
                    notifyDownloadResult(false);
                }

            } catch (Exception e) {
                // The partial file stays on disk until the next DownloadTask deletes it at start.
                downloadProgress = 0;

                SpLogger.logError(TAG, e.toString());
                // 下载失败
                notifyDownloadResult(false);
            } finally {
                IoUtil.close(is);
                IoUtil.close(os);
            }
        }

    }

    // device logic

    public void sendFirmwarePackage(DeviceBase deviceBase) {
        // The device is kept for the replies in sendMcuInfo, handleMcuInfoRequest and
        // handleMcuPkgRequest; startUpdate must already have set filePath.
        this.device = deviceBase;
        analyzeFileHeader();
        if (otaStream == null) {
            notifyUpgradeResult(false);
            return;
        }

        setReplyIgnored(false);
        // The payload is built here only to log its length; notifyUpgrade sends its own.
        SpLogger.logDebug(TAG, "writeOtaNotification: payload=" + CoapManager.getInstance().buildOtaNotification(firmwareVersion).length);
        BluetoothManager.getInstance().notifyUpgrade(deviceBase, firmwareVersion, new ResultCallback<Reply>() {
            @Override
            public void onResultCallback(int value, Reply reply) {
                SpLogger.logDebug(TAG, "writeOtaNotification onResultCallback: reply=" + reply);
                // An McuInfoReqPayload moves on to the header reply, and a notification result
                // with ec 5400 hides the dialog. Any other ec, any other payload, or no reply,
                // ends the upgrade as failed.
                if (reply != null) {
                    if (reply.payload instanceof McuInfoReqPayload) {
                        sendMcuInfo(reply);
                    } else if (reply.payload instanceof MucNotificationResPayload) {
                        MucNotificationResPayload resPayload = (MucNotificationResPayload) reply.payload;
                        if (resPayload.ec == 5400) {
                            notifyUpgradeEnded();
                        } else {
                            notifyUpgradeResult(false);
                        }
                    } else {
                        notifyUpgradeResult(false);
                    }
                } else {
                    notifyUpgradeResult(false);
                }
            }
        });
    }

    /**
     * Answers the device's info request with the parsed header fields and sts 0. Only when both
     * the callback value and the reply errorCode are 200 does that reply become the first package
     * request.
     */
    private void sendMcuInfo(Reply reply) {
        McuFileInfoRes mcuInfoResPayload = new McuFileInfoRes();
        mcuInfoResPayload.sts = 0;
        mcuInfoResPayload.mfr = manufacturerId;
        mcuInfoResPayload.imt = imageTypeId;
        mcuInfoResPayload.nv = firmwareVersion;
        mcuInfoResPayload.fsz = tagLength;
        SpLogger.logDebug(TAG, "replyMcuInfo: mcuInfoResPayload=" + mcuInfoResPayload.toJson());
        BluetoothManager.getInstance().replyMcuInfo(device, reply, mcuInfoResPayload, new ResultCallback<Reply>() {
            @Override
            public void onResultCallback(int value, Reply reply) {
                if (value == 200) {
                    SpLogger.logDebug(TAG, "replyMcuInfo onResultCallback: reply=" + reply);
                    if (reply.errorCode == 200) {
                        // Reset so the first offset of this session can still move the stream.
                        offsetSent.set(false);
                        handleMcuPkgRequest(reply);
                    } else {
                        notifyUpgradeResult(false);
                    }
                } else {
                    notifyUpgradeResult(false);
                }
            }

        });
    }

    /**
     * Reached from a package reply on the upgrade-end path. With sts 1 it reports and sends no
     * reply; otherwise it echoes the payload with flg 0. A payload of any other type does nothing.
     */
    private void handleMcuInfoRequest(Reply reply) {
        if (reply.payload instanceof McuFlagRes) {
            McuFlagRes mcuFlagPayload = (McuFlagRes) reply.payload;
            if (mcuFlagPayload.sts == 1) {
                // mcu upgrading
                notifyUpgradeStarted();
                return;
            }

            mcuFlagPayload.flg = 0;
            SpLogger.logDebug(TAG, "replyMcuInfo: mcuInfoResPayload=" + mcuFlagPayload.toJson());
            BluetoothManager.getInstance().replyMcuUpgrade(device, reply, mcuFlagPayload, new ResultCallback<Reply>() {
                @Override
                public void onResultCallback(int value, Reply reply) {
                    notifyUpgradeResult(value == 200);
                }

            });
        }
    }

    /**
     * Answers one chunk request with up to len bytes read from the stream's current position; the
     * ids in each packet are echoed from the request, not taken from the header. Each reply on the
     * OPKG path calls this again, so the chain goes on until replyIgnored is set, an error occurs
     * or another uri arrives.
     */
    public void handleMcuPkgRequest(Reply reply) {
        if (reply.payload instanceof McuPkgReqPayload) {
            McuPkgReqPayload mcuPkgReqPayload = (McuPkgReqPayload) reply.payload;
            SpLogger.logDebug(TAG, "replyMcuPkg: mcuPkgReqPayload=" + mcuPkgReqPayload.toString());

            int offset = mcuPkgReqPayload.oft;
            int length = mcuPkgReqPayload.len;
            int manId = mcuPkgReqPayload.mfr;
            int imgTypeId = mcuPkgReqPayload.imt;
            int imgVer = mcuPkgReqPayload.nv;

            if (length < 0) {
                SpLogger.logError(TAG, "replyMcuPkg: invalid len=" + length);
                notifyUpgradeResult(false);
                return;
            }

            int remainLength = 0;

            if (otaStream != null) {
                try {
                    remainLength = otaStream.available();
                    // Offset 0 counts as handled, so reads go on in order and no later offset
                    // causes a skip.
                    if (offset == 0) {
                        offsetSent.set(true);
                    }
                    // Only the first non-zero offset below the bytes left is applied. For example,
                    // with 1000 bytes left and oft 200, the stream skips 200, sentSize becomes 200
                    // and 800 remain.
                    if (!offsetSent.get() && remainLength > offset && offset > 0) {
                        SpLogger.logDebug(TAG, "replyMcuPkg: oft=" + offset);
                        offsetSent.set(true);
                        otaStream.skip(offset);
                        sentSize += offset;
                        remainLength = otaStream.available();
                    }

                    byte[] pkg = null;

                    // Strictly greater, so when exactly len bytes remain the else branch reads
                    // them and closes the stream. With len 128: 300 left gives 128 bytes, 100 left
                    // gives 100 bytes and a close; buildPacket still gets the requested len.
                    if (remainLength > length) {
                        sentSize += length;
                        byte[] bytes = new byte[length];
                        otaStream.read(bytes, 0, bytes.length);
                        pkg = BleByteUtil.buildPacket(length, manId, imgTypeId, imgVer, offset, bytes);

                    } else {
                        sentSize += remainLength;
                        byte[] bytes = new byte[remainLength];
                        otaStream.read(bytes, 0, bytes.length);
                        pkg = BleByteUtil.buildPacket(length, manId, imgTypeId, imgVer, offset, bytes);
                        IoUtil.close(otaStream);
                    }

                    // For example, sentSize 512 and tagLength 2048 gives 25. Skipped bytes count
                    // in sentSize, so it can pass tagLength and is capped at 100.
                    int progress = (sentSize * 100) / tagLength;
                    if (progress > 100) {
                        progress = 100;
                    }

                    SpLogger.logDebug(TAG, "replyMcuPkg: progress=" + progress);
                    notifyUpgradeProgress(progress);


                    BluetoothManager.getInstance().replyMcuPkg(device, reply, pkg, new ResultCallback<Reply>() {
                        @Override
                        public void onResultCallback(int value, Reply replyTemp) {
                            // The reply's uri picks the next step: upgrade end goes to the flag
                            // exchange, OTA package goes to the next chunk.
                            if (value == 200 && replyTemp != null && replyTemp.errorCode == 200) {
                                SpLogger.logDebug(TAG, "replyMcuPkg onReply:reply=" + replyTemp);
                                if (replyTemp.uri.equals(CoapPath.V4_DEV_OTA_UPGRADE_END.getPath())) {
                                    handleMcuInfoRequest(replyTemp);
                                } else if (replyTemp.uri.equals(CoapPath.V4_DEV_OTA_OPKG.getPath())) {
                                    if (!replyIgnored.get()) {
                                        handleMcuPkgRequest(replyTemp);
                                    }
                                } else {
                                    notifyUpgradeResult(false);
                                }
                            } else {
                                notifyUpgradeResult(false);
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    notifyUpgradeResult(false);
                }

            }

            SpLogger.logDebug(TAG, "replyMcuPkg: sendSize=" + sentSize + ", totalLength=" + tagLength);
        }
    }

}
