/*
 * Keeps one shared Smack XMPP TCP connection for the app behind a lazily created singleton: it
 * builds the connection from the server config with security disabled, logs in, and sends message
 * stanzas built by MessageCreateor on behalf of the logged-in user. Connection closes, stream
 * conflicts and failed heartbeats become XStatEvent disconnection events for the registered
 * IXmppEventListener. Incoming stanzas carrying the "x"/"ez1719:x:param" extension go to
 * MessageReceive, which reports through listernerPop. When run on a thread, the heartbeat loop
 * sends an IQ each interval while isLogin is set. setXmppEventListener should be called before
 * connecting, because the status paths call listerner without a null check.
 */
package com.cydalin.core.xmpp.impl;

import android.content.Context;
import android.text.TextUtils;

import com.cydalin.common.util.Logger;
import com.cydalin.common.util.NetworkUtils;
import com.cydalin.core.net.volleyframe.OnResultCallback;
import com.cydalin.core.xmpp.bean.XEvent;
import com.cydalin.core.xmpp.bean.XStatEvent;
import com.cydalin.main.AppContext;

import java.io.IOException;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ExceptionCallback;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.StanzaExtensionFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.DomainBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

public class SClient implements Runnable {

    /**
     * Ten seconds (1000 * 10 ms), used both as the reply timeout for synchronous requests such as
     * login and as the wait for each heartbeat IQ response.
     */
    private final long HEATBEAT_TIMEOUT = 1000l * 10;
    private static final String TAG = "SClient";
    public static final int iEvtLog = 7;

    /**
     * Sole instance, created on the first getInstance call and never replaced.
     */
    private static SClient client;
    /**
     * Parsed into a DomainBareJid each time initConnection builds a connection, so a new value
     * only applies to connections built after it is assigned.
     */
    public static String DEFAULT_SERVICENAME = "talk.service.example";
    public static String DEFAULT_DEVICEPLACENAME = "device.talk.service.example";

    Context ctx;

    /**
     * Loop condition of run; the loop keeps going for as long as this stays true.
     */
    boolean init = true;
    /**
     * Set true only after a successful login in login(), and cleared at the start of each login
     * attempt and in logout. It gates both the heartbeat and restartLogin.
     */
    static boolean isLogin = false;

    /**
     * Static and shared by every method; initConnection replaces it and logout sets it to null.
     */
    static XMPPTCPConnection connection;
    /**
     * Name of the last successful login, passed to msgCreator as the sender of every outgoing
     * message; it stays null until a login succeeds.
     */
    String USERNAME;

    IXmppEventListener listerner;
    private static MessageCreateor msgCreator;


    private SClient(){
    }

    /**
     * Synchronized so concurrent first calls create one instance. Only the first caller's Context
     * is kept, and later ctx arguments are ignored.
     */
    public static synchronized SClient getInstance(Context ctx) {
        if (client == null) {
            client = new SClient();
            client.ctx = ctx;
            client.initXmpp();
            msgCreator = new MessageCreateor();
        }
        return client;
    }

    private void initXmpp() {
    }

    /**
     * Reports a closed connection with code "1050". It is reached when a heartbeat fails, when
     * isLogin is set but no authenticated connection exists, and when sendMsg gets
     * NotConnectedException.
     */
    public void connectionExceptionListener(){
        Logger.info(TAG, "connectionExceptionListener!");
        XStatEvent xEvent;
        xEvent = new XStatEvent(XEvent.TYPE_DISCONNECTION, 3);
        xEvent.status = XStatEvent.STATUS_CONNECTION_CLOSE;
        xEvent.code = "1050";
        listerner.onListener(xEvent);
    }

    /**
     * Only builds and configures the connection, so callers must then call connect() and login().
     * The old listener is removed before disconnecting so that a deliberate teardown does not
     * raise a connectionClosed event to the app.
     */
    public synchronized void initConnection() throws XmppStringprepException {

        if (connection != null) {
            connection.removeConnectionListener(mCnnectionListener);
            connection.disconnect();
            connection = null;
        }

        // Always true here, because the block above has just set connection to null.
        if (connection == null) {
            DomainBareJid servicename = JidCreate.domainBareFrom(DEFAULT_SERVICENAME);
            connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                    .setHost(AppContext.getInstance().getServerConfig().getHost())
                    .setPort(AppContext.getInstance().getServerConfig().getPort())
                    .setResource("client")
                    .setSecurityMode(SecurityMode.disabled)
                    .setServiceName(servicename)
                    .build());

            connection.setPacketReplyTimeout(HEATBEAT_TIMEOUT);
            // UNCHANGED sends outgoing stanzas with their 'from' attribute left exactly as
            // MessageCreateor set it.
            connection.setFromMode(XMPPConnection.FromMode.UNCHANGED);

            // Only stanzas with an "x" element in the "ez1719:x:param" namespace reach
            // MessageReceive. Going through listernerPop means a listener set later with
            // setXmppEventListener still receives them without registering again.
            StanzaExtensionFilter filter = new StanzaExtensionFilter("x", "ez1719:x:param");
            connection.addAsyncStanzaListener(new MessageReceive(listernerPop), filter);
            connection.addConnectionListener(mCnnectionListener);
        }
    }

    private ConnectionListener mCnnectionListener = new ConnectionListener() {

        @Override
        public void connected(XMPPConnection connection) {
            Logger.info(TAG, "connected");
        }


        @Override
        public void authenticated(XMPPConnection connection, boolean resumed) {
        }

        // A normal close is reported as STATUS_CONNECTION_CLOSE, with 3 as the XStatEvent's second
        // argument.
        @Override
        public void connectionClosed() {
            Logger.info(TAG, "connectionClosed");
            XStatEvent xEvent;
            xEvent = new XStatEvent(XEvent.TYPE_DISCONNECTION, 3);
            xEvent.status = XStatEvent.STATUS_CONNECTION_CLOSE;
            listerner.onListener(xEvent);
        }

        // Only a stream error whose condition is conflict, meaning the server closed the stream
        // over a conflicting session, is forwarded as STATUS_CONNECTION_CONFLICT. Every other
        // error is only logged.
        @Override
        public void connectionClosedOnError(Exception e) {
            if (e instanceof XMPPException.StreamErrorException) {
                XMPPException.StreamErrorException streamError = (XMPPException.StreamErrorException) e;
                StreamError.Condition condition = streamError.getStreamError().getCondition();
                if (condition == StreamError.Condition.conflict) {
                    Logger.info(TAG, "connectionClosedOnError");
                    XStatEvent xEvent;
                    xEvent = new XStatEvent(XEvent.TYPE_DISCONNECTION, 7);
                    xEvent.status = XStatEvent.STATUS_CONNECTION_CONFLICT;
                    listerner.onListener(xEvent);

                }
            }
            Logger.info(TAG, "connectionClosedOnError" + e.getMessage());
        }

        @Override
        public void reconnectingIn(int seconds) {
            Logger.info(TAG, "reconnectingIn");
        }

        @Override
        public void reconnectionFailed(Exception e) {
            Logger.info(TAG, "reconnectionFailed");
        }

        @Override
        public void reconnectionSuccessful() {
            Logger.info(TAG, "reconnectionSuccessful");
        }

    };

    /**
     * The username is not consulted. The result is true only if a connection exists, is connected
     * and is authenticated.
     */
    public boolean isLogined(String username) {
        if (connection == null || !connection.isConnected() || !connection.isAuthenticated()) {
            return false;
        } else
            return true;
    }

    /**
     * The username is not consulted. A connection that is connected but not authenticated counts
     * as logged out.
     */
    public boolean isLogout(String username) {
        if (connection == null || !connection.isAuthenticated())
            return true;
        else
            return false;
    }



    /**
     * Runs on a new thread, so the callback fires on that thread. An empty or null username ends
     * the attempt without calling the callback at all.
     */
    public void login(final String username, final String password, final OnResultCallback<Boolean> callback) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                isLogin = false;
                Logger.info(TAG, "try login sclientname: " + username);

                if (!TextUtils.isEmpty(username)) {
                    try {
                        // If no connection exists yet, the exception from this check lands in the
                        // catch below and the normal login path runs.
                        if (connection.isAuthenticated()) {
                            // A match on the local part reuses the session without reconnecting.
                            // Any other user falls through, and initConnection then closes that
                            // user's connection.
                            if (connection.getUser().getLocalpart().toString().equals(username)) {
                                USERNAME = username;
                                Logger.info(TAG, "user already login ,and callback success, " + username);
                                callback.onSuccess(true);
                                isLogin = true;
                                return;
                            } else {
                                Logger.info(TAG, "user already login ,but user is difference and close it, this " + username + "old " + connection.getUser());
                            }
                        }
                    } catch (Exception e) {
                        Logger.info(TAG, "try check userLogin failure,then login normal");
                    }



                    // Every outcome that does not return, whether a listed exception or an
                    // unauthenticated result, reaches onError(-1, "can not login").
                    try {
                        initConnection();
                        connection.connect();
                        connection.login(username, password);
                        if (connection.isAuthenticated()) {
                            USERNAME = username;
                            callback.onSuccess(true);
                            isLogin = true;
                            Logger.info(TAG, "xmpp login success :" + connection.getUser().asBareJid().toString());
                            return;
                        }
                    } catch (XMPPException e) {
                        Logger.info(TAG, e.toString());
                        e.printStackTrace();
                    } catch (SmackException e) {
                        Logger.info(TAG, e.toString());
                        e.printStackTrace();
                    } catch (IOException e) {
                        Logger.info(TAG, e.toString());
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        Logger.info(TAG, e.toString());
                        e.printStackTrace();
                    }
                    callback.onError(-1, new Exception("can not login"));
                }

            }
        }).start();
    }

    /**
     * The listener is removed first, so disconnecting sends no close event. Clearing isLogin stops
     * both the heartbeat and restartLogin.
     */
    public void logout(String username) {
        isLogin = false;
        if (connection != null) {
            connection.removeConnectionListener(mCnnectionListener);
            connection.disconnect();
        }
        connection = null;
    }

    /**
     * Send failures are logged here and never thrown to the caller.
     */
    public void queryDevStatus(String deviceId, String place) {
        Logger.info(TAG, "querystatus: " + deviceId);
        Message message = msgCreator.createQueryStatus(deviceId, place, USERNAME);
        try{
            sendMsg(message);
        }catch(Exception e) {
            e.printStackTrace();
            Logger.info(TAG, "queryDevStatus exception ");
        }
    }


    /**
     * Blocks the caller's thread. It returns without calling the callback when not logged in, when
     * there is no network, or when the current bare JID does not contain the username. That test
     * is a substring match, so "al" matches "alice@...".
     */
    public void restartLogin(String username, String password, final OnResultCallback<Boolean> callback) {
        try {
            if (!isLogin) {
                Logger.info(TAG, "user has not login!");
                return;
            } else if (NetworkUtils.isNetworkConnected(ctx)) {
                try {
                    if(!connection.getUser().asBareJid().toString().contains(username)){
                        Logger.info(TAG, "user already change" + username);
                        return;
                    }
                } catch (Exception e) {
                    Logger.info(TAG, "try check userLogin failure,then login normal");
                }
                // isLogin is not changed here, so a failed re-login still leaves the heartbeat
                // active.
                initConnection();
                connection.connect();
                connection.login(username, password);
                if (connection.isAuthenticated()) {
                    callback.onSuccess(true);
                    Logger.info(TAG, "xmpp reLogin success");
                }else {
                    callback.onSuccess(false);
                    Logger.info(TAG, "xmpp reLogin failure");
                }
            } else {
                Logger.info(TAG, "xmpp does not login since no network");
            }
        } catch (SmackException e) {
            e.printStackTrace();
            callback.onError(-1, e);
        } catch (IOException e) {
            e.printStackTrace();
            callback.onError(-1, e);
        } catch (XMPPException e) {
            e.printStackTrace();
            callback.onError(-1, e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            callback.onError(-1, e);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info(TAG, "sclient relogin failure");
        }
    }


    /**
     * Reads listerner at event time and drops the event while it is null.
     */
    private IXmppEventListener listernerPop = new IXmppEventListener() {
        @Override
        public void onListener(XEvent evt) {
            if (listerner != null) {
                listerner.onListener(evt);
            }
        }
    };

    /**
     * Each pass sleeps first, so the first heartbeat goes out one interval after start. An
     * interrupt is only logged, and the loop goes on.
     */
    @Override
    public void run() {
        Thread.currentThread().setName("xmpp");
        while (init) {
            Logger.info(TAG, "Xmpp run tid: " + Thread.currentThread().getId());
            try {
                Thread.sleep(AppContext.getInstance().getServerConfig().getHeartbeatInterval());
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            // Until login succeeds, no heartbeat is sent and no event is raised.
            if (!isLogin) {
                Logger.info(TAG, "user has not login!");
                continue;
            }

            final HeatBeatIq heatBeatIq = new HeatBeatIq();

            try {
                if (connection != null && connection.isAuthenticated()) {
                    // A reply is only logged. An error or no reply within HEATBEAT_TIMEOUT raises
                    // the "1050" disconnection event from the connection's callback thread.
                    connection.sendIqWithResponseCallback(heatBeatIq,
                            new StanzaListener() {
                                @Override
                                public void processStanza(Stanza packet) {
                                    Logger.info(TAG, packet.toString());
                                }
                            }, new ExceptionCallback() {
                                @Override
                                public void processException(Exception e) {
                                    Logger.info(TAG, "send heatbeat exception: " + e.getMessage());
                                    connectionExceptionListener();
                                }
                            }, HEATBEAT_TIMEOUT);
                } else {
                    // While isLogin stays true with no authenticated connection, this fires once
                    // per interval.
                    connectionExceptionListener();
                }
            } catch (NotConnectedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.info(TAG, "xmpp run:end. ");
        }
    }

    /**
     * isNeedDevAck is handed to MessageCreateor. Send failures are caught and logged, and the log
     * line reports the configured host.
     */
    public void sendDev(final String deviceId, String data, String param, final boolean isNeedDevAck) {
        Message message = msgCreator.createSendCmd(data, isNeedDevAck, deviceId, USERNAME);
        try{
            sendMsg(message);
            Logger.info(TAG, "XmppClient:sendDev msg in queue.data=" + data + "  thread: " + message.getThread() + " mXmppHost=" + AppContext.getInstance().getServerConfig().getHost());
        }catch(Exception e) {
            e.printStackTrace();
            Logger.info(TAG, "sendDev exception ");
        }
    }


    /**
     * Only NotConnectedException becomes a disconnection event, and an interrupt is just printed.
     * Other runtime exceptions reach the caller.
     */
    public void sendMsg(Stanza stanza) {
        try {
            Logger.info(TAG, "发送xmpp消息");
            connection.sendStanza(stanza);
        } catch (NotConnectedException e) {
            connectionExceptionListener();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }


    /**
     * Only one listener is held, and each call replaces the previous one.
     */
    public void setXmppEventListener(IXmppEventListener listerner) {
        this.listerner = listerner;
    }


    public void uninit() {
    }



    /**
     * Builds the stanza from the owner fields and USERNAME and sends it through sendMsg.
     */
    public void updateBind(String ownerId, String ownerName, String devId) {
        Stanza stanza = msgCreator.createUpdateBind(ownerId, ownerName, USERNAME);
        sendMsg(stanza);
    }

    /**
     * Sends the share code together with the owner and device ids, using USERNAME as the sender.
     */
    public void validShare(String ownerId, String ownerName, String devId, String randomCode) {
        Stanza stanza = msgCreator.createValidShare(ownerId, ownerName, devId, randomCode, USERNAME);
        sendMsg(stanza);
    }

    /**
     * Called from the connection's listener threads, the heartbeat thread and the login thread, so
     * implementations must not assume any particular thread.
     */
    public interface IXmppEventListener {

        public void onListener(XEvent xEvent);
    }

    public enum XMPP_STATUS {
        INIT, LOGIN, CLOSED, ESTABLISHED
    }

}
