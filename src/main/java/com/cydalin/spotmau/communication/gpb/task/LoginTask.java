/*
 * Runs one full login on its own thread: find an AS server address, open a secure channel to it,
 * then send a service-init request followed by a login request. The address comes from a seven-day
 * settings cache, or from a query to the configured server when the cache entry is missing,
 * invalid or stale. A freshly queried address is saved only after a successful login. run drives
 * the chain startLogin, connectAs, requestServiceInit, requestServiceLogin, handleLoginReply, and
 * each step calls the next only on success. Every failure ends in onFailure, while the network
 * steps rethrow interrupts up to run, which reports them as code 1000.
 */
package com.cydalin.spotmau.communication.gpb.task;

import com.cydalin.common.log.SpLogger;
import com.cydalin.core.gpb.jni.PbQueryLoginServ;
import com.cydalin.core.gpb.jni.PbQueryLoginServReply;
import com.cydalin.core.gpb.jni.PbServInit;
import com.cydalin.core.gpb.jni.PbServInitReply;
import com.cydalin.core.gpb.jni.PbServLogin;
import com.cydalin.core.gpb.jni.PbServLoginReply;
import com.cydalin.core.gpb.jni.ProtobufCodec;
import com.cydalin.core.gpb.jni.ProtobufException;
import com.cydalin.spotmau.cache2.AppSettingProvider;
import com.cydalin.spotmau.communication.gpb.GpbCodec;
import com.cydalin.spotmau.communication.gpb.ServerConfig;
import com.cydalin.spotmau.communication.gpb.bean.AppInfo;
import com.cydalin.spotmau.communication.gpb.bean.AsAddressInfo;
import com.cydalin.spotmau.communication.gpb.bean.GpbMessage;
import com.cydalin.spotmau.communication.gpb.bean.LoginInfo;
import com.cydalin.spotmau.communication.gpb.net.core.ClientSession;
import com.cydalin.spotmau.communication.gpb.net.session.SocketSession;
import com.cydalin.spotmau.communication.gpb.net.session.SslSession;
import com.cydalin.spotmau.communication.gpb.util2.BinaryUtils;
import com.cydalin.spotmau.main.App;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;

import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 登录线程：获取AS地址，连接AS服务器，然后进行会话初始化和登录
 */
public class LoginTask extends Thread {
    private static final String TAG = "gpb$LoginTask";

    /**
     * Secure channel to the AS opened by connectAs and used by both requests. On success it is
     * handed to the callback; on failure closeConnection closes it and sets it back to null.
     */
    private SslSession connection;
    /**
     * Shared session factory used only to open the AS channel; the address lookup builds its own
     * ClientSession instead.
     */
    private ClientSession connector; // 直接连接通信的类
    private AppInfo appInfo;
    private LoginInfo userInfo;
    private LoginCallback callback;
    private int netType;
    /**
     * Holds the AS address only when it was freshly resolved in this run, and is null when the
     * cached one is used, so handleLoginReply saves the cache only for new addresses.
     */
    private InetSocketAddress asAddress;
    /**
     * Read once when the task is constructed and sent in both the address query and the init
     * request.
     */
    private int factoryType = App.getInstance().getConfig().getFactoryType();

    public interface LoginCallback {
        void onLoginSuccess(SslSession connection, GpbMessage reqMessage, PbServLoginReply userLoginReply);
        void onLoginFailed(int errorCode, String msg);
    }

    /**
     * Loaded in startLogin; onFailure marks it invalid and writes it back so the next login does a
     * fresh lookup.
     */
    private AsAddressInfo cachedAsAddress;

    public LoginTask(AppInfo appInfo, LoginInfo userInfo, int netType, ClientSession connector, LoginCallback callback) {
        super("LoginThread");
        this.callback = callback;
        this.appInfo = appInfo;
        this.userInfo = userInfo;
        this.netType = netType;
        this.connector = connector;
    }

    /**
     * 获取as地址
     * @param domain domain 域名
     * @param port port 端口号
     * @return AS地址
     * @throws InterruptedException 线程被中断
     */
    private InetSocketAddress resolveAsAddress(String domain, int port) throws InterruptedException {
        InetSocketAddress asAddress = null;
        SocketSession session = null;
        try {
            SpLogger.logDebug(TAG, "#login# getASAddressFromAM domain=" + domain);

            // 根据ip和port连接服务器
            InetSocketAddress socketAddress = new InetSocketAddress(domain, port);
            // A plain socket session opened for this one query and closed in the finally block,
            // whatever the outcome.
            session = new ClientSession(new GpbCodec()).openConnector(socketAddress);
            GpbMessage gpbMessage = new GpbMessage("ezAppApp.QueryLoginServ");

            // setup
            PbQueryLoginServ queryLoginServ = new PbQueryLoginServ();
            queryLoginServ.user_id = userInfo.getUserName();
            queryLoginServ.app_name = appInfo.getAppName();
            queryLoginServ.app_ver = appInfo.getAppVer();
            queryLoginServ.login_label = "NEW_OPENSSL";
            queryLoginServ.app_os_info = appInfo.getAppOsInfo();
            queryLoginServ.factory_type = factoryType;

            // encode
            byte[] gpbData = ProtobufCodec.encodeProtobuf(queryLoginServ);
            gpbMessage.setGpbData(gpbData);

            // send
            GpbMessage reply = (GpbMessage) session.sendAndReceive(gpbMessage);

            // 接收应答数据
            gpbData = reply.getGpbData();
            PbQueryLoginServReply queryLoginServReply = new PbQueryLoginServReply();
            ProtobufCodec.decodeProtobuf(queryLoginServReply, gpbData, 0, gpbData.length);
            // Only status 200 yields an address; 701 and any other status leave asAddress null,
            // which the caller treats as a failed lookup.
            if (queryLoginServReply.status_code == 701) {
                // 没有可用的AS模块
                SpLogger.logError(TAG,"没有可用的AS模块");
            } else if (queryLoginServReply.status_code == 200) {
                String ipStr = BinaryUtils.intToIpString(queryLoginServReply.sever_ip);
                // The reply port is passed through BinaryUtils' two-byte conversion before use
                // rather than taken as it arrives.
                int port2 = BinaryUtils.bytesToIntBE(BinaryUtils.intToBytesLE(queryLoginServReply.sever_port, 2));
                SpLogger.logDebug(TAG, "as address ip:" + ipStr + ", port:" + port2);
                asAddress = new InetSocketAddress(ipStr, port2);
            }
        } catch (InterruptedException e) {
            // Rethrown so an interrupt ends the whole login instead of letting
            // resolveDefaultAsAddress fall through to its second lookup.
            throw e;
        } catch (Exception e) {
            // Other errors are only logged; the null return lets the caller try the next source.
            SpLogger.logError(TAG, "#login# get as address fail by domain:" + domain + ",e:" + e.toString());
        } finally {
            if (session != null) {
                try {
                    session.close();
                } catch (Exception e) {
                    SpLogger.logError(e.getMessage());
                }
            }
        }
        return asAddress;
    }

    private AsAddressInfo getCachedAsAddress() {
        return (AsAddressInfo) AppSettingProvider.getSettings().getObject(0, IAppSettingManager.ModuleType.APP, "as_address_info");
    }

    /**
     * 保存AS地址数据
     */
    private void saveAsCache(AsAddressInfo asAddressInfo) {
        AppSettingProvider.getSettings().putValue(0, IAppSettingManager.ModuleType.APP, "as_address_info", asAddressInfo);
    }

    /**
     * 进行会话初始化
     *
     * @throws InterruptedException 线程被中断
     */
    private void requestServiceInit() throws Exception {
        // A timeout is remembered and reported after the try block, so it gets its own code 1227
        // instead of the general 1228.
        SocketTimeoutException socketEx = null;

        try {
            GpbMessage gpbMessage = new GpbMessage("ezAppApp.ServInit");
            PbServInit initRequest = new PbServInit();
            initRequest.app_name = appInfo.getAppName();
            initRequest.app_ver = appInfo.getAppVer();
            initRequest.app_os_info = appInfo.getAppOsInfo();
            initRequest.user_name = userInfo.getUserName();
            initRequest.net_type = netType;
            // Copies the message's own session id into the request body.
            initRequest.session_id = gpbMessage.getSessionId();
            initRequest.login_resource = appInfo.getAppResource();
            initRequest.factory_type = factoryType;

            byte[] gpbData = ProtobufCodec.encodeProtobuf(initRequest);
            gpbMessage.setGpbData(gpbData);

            SpLogger.logDebug(TAG, "#login# request Service Init:" + initRequest.user_name);
            // 发送初始化请求
            // 直接发送建立连接后的请求
            GpbMessage reply = (GpbMessage) connection.sendAndReceive(gpbMessage);

            // 接收应答数据
            gpbData = reply.getGpbData();
            PbServInitReply initReply = new PbServInitReply();
            ProtobufCodec.decodeProtobuf(initReply, gpbData, 0, gpbData.length);

            // Only 200 moves on to login over the same connection; any other status is passed
            // through as the error code.
            if (initReply.status == 200) {
                // 进行登录操作请求
                requestServiceLogin();
            } else {
                String msg = "request Service Init failed! errorCode=" + initReply.status;
                onFailure(initReply.status, msg);
            }
            // Leaves on the normal path so the timeout check below runs only when the timeout was
            // caught.
            return;
        } catch (SocketTimeoutException ex) {
            socketEx = ex;
        } catch (InterruptedException e) {
            throw e;
        } catch (Exception ex) {
            onFailure(1228, "request Service Init exception:" + ex.toString());
            return;
        }

        if (socketEx != null) {
            String msg = "request Service Init socket timeout!";
            onFailure(1227, msg);
        }
    }

    private void requestServiceLogin() throws InterruptedException {
        SocketTimeoutException socketEx = null;
        try {
            GpbMessage gpbMessage = new GpbMessage("ezAppApp.ServLogin");
            PbServLogin loginRecv = new PbServLogin();
            loginRecv.user_name = userInfo.getUserName();

            // 指定了密码登录则用密码，未设置则使用自动登录密钥
            if (userInfo.getPassWord() == null)
                loginRecv.autolog_password = userInfo.getAutologPwd();
            else
                loginRecv.user_pwd = userInfo.getPassWord();
            // Uses the same session-id pattern as the init request: the id is read from this new
            // message.
            loginRecv.expired_time = userInfo.getExpiredTime();
            loginRecv.session_id = gpbMessage.getSessionId();
            // 组织pb数据
            byte[] gpbData = ProtobufCodec.encodeProtobuf(loginRecv);
            SpLogger.logDebug(TAG, "#login# request Service Init:" + loginRecv.user_name);

            // gpb字节数组
            gpbMessage.setGpbData(gpbData);

            // 发送登录请求
            // 直接发送建立连接后的请求
            GpbMessage reply = (GpbMessage) connection.sendAndReceive(gpbMessage);

            // 处理登录应答
            handleLoginReply(reply);
            return;
        } catch (ProtobufException e) {
            String msg = "encode err=" + e;
            onFailure(1001, msg);
        } catch (SocketTimeoutException ex) {
            socketEx = ex;
        } catch (InterruptedException e) {
            throw e;
        } catch (Exception ex) {
            onFailure(1230,"request Service Login exception:" + ex.toString());
        }
        if (socketEx != null) {
            String msg = "request Service Login socket timeout!";
            onFailure(1229, msg);
        }
    }

    private void startLogin() throws Exception {
        // 7 * 24 * 3600 * 1000 = 604,800,000 ms, which still fits in int arithmetic.
        final long LRU_TIMEOUT = 7 * 24 * 3600 * 1000;// 缓存时间7天
        InetSocketAddress asAddress = null;

        cachedAsAddress = getCachedAsAddress();

        long now = System.currentTimeMillis();

        SpLogger.logDebug(TAG, "#login# start login...,netType:" + netType + ",as cache:" + cachedAsAddress + ",now:" + now );

        // 冷启动
        if(cachedAsAddress == null || !cachedAsAddress.isValid || now <= cachedAsAddress.createTime || (now - cachedAsAddress.createTime) >= LRU_TIMEOUT){

            // The cache is skipped when it is absent or marked invalid, when its createTime is not
            // before now (for example after the clock moved back), or when it is at least seven
            // days old. An entry made 8 days ago has age 691,200,000, which is at least
            // 604,800,000, so it is resolved again.
            asAddress = resolveDefaultAsAddress();

            // Kept so handleLoginReply can store this new address once login succeeds.
            this.asAddress = asAddress;
        } else {
            // 使用缓存
            asAddress = new InetSocketAddress(cachedAsAddress.ip, cachedAsAddress.port);
            // Left null so a successful login does not rewrite the entry; its createTime is not
            // refreshed, and it still expires seven days after it was first saved.
            this.asAddress = null;
        }

        if(asAddress != null) {
            // 开始连接AS服务器
            if (connectAs(asAddress)) {
                // 请求服务登录
                requestServiceInit();
            } else {
                // Any open failure reaches here as false; only an interrupt escapes connectAs.
                onFailure(1244, "AS server connect fail");
            }
        }else {
            // Both the host and the account lookups returned null.
            onFailure(1226, "get as address failed");
        }
    }

    /**
     * Queries the configured host first, then the account value, both on the same port; returns
     * null if both fail.
     */
    private InetSocketAddress resolveDefaultAsAddress() throws InterruptedException {
        ServerConfig serverConfig = ServerConfig.getInstance();

        // 优先使用域名
        InetSocketAddress asAddress = resolveAsAddress(serverConfig.getHost(), serverConfig.getPort());
        if (asAddress == null) {
            // 如果域名获取as地址失败，使用ip获取地址
            asAddress = resolveAsAddress(serverConfig.getAccount(), serverConfig.getPort());
        }

        return asAddress;
    }

    @Override
    public void run() {
        // Last net for anything the steps rethrow or do not catch: interrupts become 1000 and
        // other exceptions -1, both routed through onFailure.
        try {
            startLogin();
        } catch (InterruptedException e) {
            onFailure(1000, e.toString());
        } catch (Exception e) {
            onFailure(-1, e.toString());
        }
    }

    private boolean connectAs(InetSocketAddress asAddress) throws InterruptedException {
        // Cleared first so a failed open leaves no channel from an earlier attempt for
        // closeConnection or the callback.
        connection = null;
        try {
            // Only a normal return counts as connected; each known exception type is logged with
            // its own message and yields false.
            connection = connector.openChannel(asAddress);
            return true;
        } catch (UnknownHostException e) {
            SpLogger.logError(TAG, "#login# AS host unknow :" + e);
        } catch (CertificateException e) {
            SpLogger.logError(TAG, "#login# ssl certificate exception:" + e);
        } catch (ConnectTimeoutException e) {
            SpLogger.logError(TAG, "#login# AS server connect timeout:" + e);
        } catch (SocketTimeoutException e) {
            SpLogger.logError(TAG, "#login# AS server socket timeout:" + e);
        } catch (InterruptedException e) {
            throw e;
        } catch (Exception e) {
            SpLogger.logError(TAG, "#login# AS server connect exception:" + e);
        }
        return false;
    }

    private void handleLoginReply(GpbMessage reply) throws InterruptedException {
        try {
            PbServLoginReply loginReplyRs = new PbServLoginReply();
            byte[] gpbData = reply.getGpbData();
            ProtobufCodec.decodeProtobuf(loginReplyRs, gpbData, 0, gpbData.length);

            if (loginReplyRs.status == 200) {
                SpLogger.logDebug(TAG, "#login# Login success!!!");
                // The channel is marked logged in before the callback receives it.
                connection.markLoggedIn();

                // 登录成功后缓存新获取的AS地址
                if(asAddress != null){
                    SpLogger.logDebug(TAG, "#login# save as address after success");
                    // Stores the resolved host address, the port, the current time and valid=true;
                    // that time starts the seven-day window checked in startLogin.
                    saveAsCache(new AsAddressInfo(asAddress.getAddress().getHostAddress(), asAddress.getPort(), System.currentTimeMillis(), true));
                }

                if(callback != null) {
                    callback.onLoginSuccess(connection, reply, loginReplyRs);
                }
            } else {
                // A non-200 login status is passed through unchanged as the failure code.
                onFailure(loginReplyRs.status, "response Service Login failed!errorCode:" + loginReplyRs.status);
            }
        } catch (Exception e) {
            // Any decode or handling error, including one thrown by the success path, is reported
            // as 1231.
            onFailure(1231, "responseS ervice Login result handle Exception:" + e.toString());
        }
    }

    /**
     * 关闭此次登录的连接
     */
    private void closeConnection() {
        if(this.connection != null) {
            this.connection.close();
            this.connection = null;
        }
    }

    private void onFailure(int code, String msg) {
        SpLogger.logError(TAG, "msg=" + msg);

        // The cached entry is invalidated on any failure, even one unrelated to the address, so
        // the next login always resolves again.
        if (cachedAsAddress != null) {
            SpLogger.logDebug(TAG, "#login# as address is valid");
            cachedAsAddress.isValid = false;
            saveAsCache(cachedAsAddress);
        }

        if(callback != null) {
            callback.onLoginFailed(code, msg);
        }

        // Closed after the callback, so the callback must not rely on this connection.
        closeConnection();
    }
}
