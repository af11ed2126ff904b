package com.cydalin.core.p2p.jni;

import android.util.Log;

import com.cydalin.common.log.SpLogger;

public class P2PClientJni {
	private long handle;
	private static P2PClientJni instance;

	static {
		// Runs once when the class loads. If the native library cannot be linked, instance stays
		// null, so getInstance can return null.
		try{
			System.loadLibrary("SpotmauP2PClient");
			instance = new P2PClientJni();
			// handle is set only here and is passed to every per-channel native call.
			instance.handle = instance.nativeCreateClient();
			Log.d("P2PClientJni", "[P2P]init spotmau p2p ok!");
			nativeSetLogLevel(2);
			nativeSetLogFileName(SpLogger.getConfig().getLogFilePath());
		}catch(UnsatisfiedLinkError e){
			instance = null;
			Log.e("P2PClientJni", "[P2P]loadLibrary SpotmauP2P lib,"+e.getMessage());
		}
	}

	/**
	 * Private; the single instance comes only from the static initializer.
	 */
	private P2PClientJni() {
	}

	public static P2PClientJni getInstance(){
		return instance;
	}

	/**
	 * stop all threads
	 */
	public void stop(){
		try{
			// stop and start act on the native side without the handle, unlike the channel calls.
			int ret = nativeStop();
			SpLogger.logDebug("P2PClientJni", "thread stop:"+ret);
		}catch (UnsatisfiedLinkError e){
			Log.e("P2PClientJni", "[P2P]stop err="+e);
		}
	}
	/**
	 * start thread
	 * @param mtu MTU passed to the native client
	 */
	public void start(int mtu){
		try{
			// The native return value is dropped; a link error is only logged.
			nativeStart(mtu);
		}catch (UnsatisfiedLinkError e){
			Log.e("P2PClientJni", "[P2P]start err="+e);
		}
	}

	/**
	 * connect to a host
	 * @param host  host
	 * @param port  port
	 * @return      native result, -1000 if the library is unavailable
	 */
	public int connect(String host, int port){
		try {
            return nativeConnect(handle, host, port, false);
        }catch (UnsatisfiedLinkError e){
            Log.e("P2PClientJni", "[P2P]connect err="+e);
			// -1000 marks a missing or unlinked native library in all of these wrappers.
			return -1000;
        }
	}

	/**
	 * write channel data
	 * @param channel   channel id
	 * @param ipcident	ipc ident
	 * @param buffer    data to write
	 * @param len		data len
	 * @param timeoutMs write timeout in ms
	 * @return			used length, or a negative error code
	 */
	public int writeData(int channel, byte ipcident, byte[] buffer, int len, int timeoutMs){
		try{
			int[] blen = new int[]{len};
			// blen goes in as len and comes back as the length used; a non-negative ret returns
			// that length, and a negative ret is passed through as the error.
			int ret = nativeWriteChannelData(handle, channel, ipcident, buffer, blen, timeoutMs);
			// 函数返回 blen 是被使用的长度
			return ret >= 0 ? blen[0] : ret;
		}catch (UnsatisfiedLinkError e){
			Log.e("P2PClientJni", "[P2P]writeData err="+e);
			return -1000;
		}
	}

	/**
	 * read channel data
	 * @param channel   channel id
	 * @param ipcident	ipc ident
	 * @param buffer    data to read
	 * @param len		max len to read
	 * @param timeoutMs read timeout in ms
	 * @return			real read len, or a negative error code
	 */
	public int readData(int channel, byte ipcident, byte[] buffer, int len, int timeoutMs){
		try{
			// blen starts as the maximum to read and comes back as the bytes actually read.
			int[] blen = new int[]{len};
			int ret = nativeReadChannelData(handle, channel, ipcident, buffer, blen, timeoutMs);
			// 函数返回 blen 是被使用的长度
			return ret >= 0 ? blen[0] : ret;
		}catch (UnsatisfiedLinkError e){
			Log.e("P2PClientJni", "[P2P]readData err="+e);
			return -1000;
		}
	}

	/**
	 * 查看设备当前p2p状态
	 * @param channel   频道号
	 * @param sessionState 包装的返回 值
	 * @return 负数为错误码
	 */
	public int checkConnection(int channel, SessionState sessionState){
		try{
			// The native call fills these out-parameters; sessionState is updated only when ret is
			// non-negative and sessionState is not null.
			int[] relay = new int[]{0};
			int[] p2p = new int[]{0};
			int ret = nativeCheckConn(handle, channel, relay, p2p);
			if(ret >= 0 && sessionState != null){
				sessionState.relayState = relay[0];
				sessionState.p2pState = p2p[0];
			}
			return ret;
		}catch (UnsatisfiedLinkError e){
			Log.e("P2PClientJni", "[P2P]checkConn err="+e);
			return -1000;
		}
	}

	/**
	 * close channel
	 * @param channel   channel id
	 * @return			native result, -1000 if the library is unavailable
	 */
	public int close(int channel){
		try{
			int ret = nativeClose(handle, channel);
			SpLogger.logDebug("P2PClientJni", "close:"+ret);
			return ret;
		}catch (UnsatisfiedLinkError e){
			Log.e("P2PClientJni", "[P2P]close err="+e);
			return -1000;
		}
	}

	private native long nativeCreateClient();
	private native int nativeStart(int mtu);
	private native int nativeStop();
	private native int nativeConnect(long handle, String host, int port, boolean isForce);
	private native int nativeWriteChannelData(long handle ,int channel, byte ipcident, byte[] buffer, int[] len, int timeoutMs);
	private native int nativeReadChannelData(long handle ,int channel, byte ipcident, byte[] buffer, int[] len, int timeoutMs);
	private native int nativeCheckConn(long handle, int channel, int[] status, int[] p2p);
	private native int nativeClose(long handle, int channel);
	private static native void nativeSetLogFileName(String path);
	private static native void nativeSetLogLevel(int level);
}
