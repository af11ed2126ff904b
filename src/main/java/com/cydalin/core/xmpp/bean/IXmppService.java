/*
 * Defines the calls a client makes on the xmpp service across processes and carries them through a
 * binder. The client wraps the service binder with asInterface and gets a Proxy, which writes the
 * interface token and arguments in a fixed order and blocks for the reply. The service extends
 * Stub, whose onTransact reads them back in the same order and calls the implementation. register
 * and unregister pass an XAppInfo together with an INetServiceCallback binder, which the Stub
 * turns back into a callback so the service can send events to that client. Only isLogined and
 * getVersion return a value, as an int in the reply.
 */
package com.cydalin.core.xmpp.bean;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * What XmppService offers its clients through its binder (binder interface, as aidl makes it).
 */
public interface IXmppService extends IInterface {

	boolean isLogined(String bizName, String appId) throws RemoteException;

	void logout(String bizName, String appId) throws RemoteException;

	void sendDev(String gwId, String dstId, String data, boolean sc) throws RemoteException;

	void login(String name, String value) throws RemoteException;

	void queryDevStatus(String rid, String dest) throws RemoteException;

	void register(XAppInfo appInfo, INetServiceCallback listener) throws RemoteException;

	void validShare(String rid, String remoteId, String code, String ext) throws RemoteException;

	void unregister(XAppInfo appInfo, INetServiceCallback listener) throws RemoteException;

	void invoke() throws RemoteException;

	int getVersion() throws RemoteException;

	void updateBind(String rid, String remoteId, String userId) throws RemoteException;

	abstract class Stub extends Binder implements IXmppService {
		private static final String DESCRIPTOR = "com.cydalin.core.xmpp.bean.IXmppService";
		/**
		 * Codes run from FIRST_CALL_TRANSACTION up to +10 without gaps. onTransact uses the first
		 * and last as its range check, so a new call needs a code after updateBind and that bound
		 * moved with it.
		 */
		static final int TRANSACTION_isLogined = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_logout = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_sendDev = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_login = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_queryDevStatus = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_register = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_validShare = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_unregister = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_invoke = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_updateBind = IBinder.FIRST_CALL_TRANSACTION + 10;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IXmppService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IXmppService) {
				return (IXmppService) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Reads the 1/0 presence flag that Proxy.appInfo writes; 0 gives null without reading
		 * further.
		 */
		private static XAppInfo readAppInfo(Parcel data) {
			return data.readInt() != 0 ? XAppInfo.CREATOR.createFromParcel(data) : null;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Descriptor queries are answered before the token check, since they carry no
			// interface token.
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Codes outside the known range go to Binder's own handling before enforceInterface,
			// so system codes are not rejected for lacking the token.
			if (code < TRANSACTION_isLogined || code > TRANSACTION_updateBind) {
				return super.onTransact(code, data, reply, flags);
			}
			// Every code in range must begin with the interface token, or enforceInterface throws
			// SecurityException.
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
			case TRANSACTION_isLogined: {
				// Arguments are read in the order Proxy.strings wrote them: bizName, then appId.
				boolean result = isLogined(data.readString(), data.readString());
				reply.writeNoException();
				// Writes its own header and result and returns, skipping the shared
				// writeNoException below so the reply holds exactly one header before the int.
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_logout:
				logout(data.readString(), data.readString());
				break;
			case TRANSACTION_sendDev:
				// sc arrives as an int after the three strings; any nonzero value means true.
				sendDev(data.readString(), data.readString(), data.readString(), data.readInt() != 0);
				break;
			case TRANSACTION_login:
				login(data.readString(), data.readString());
				break;
			case TRANSACTION_queryDevStatus:
				queryDevStatus(data.readString(), data.readString());
				break;
			case TRANSACTION_register: {
				XAppInfo info = readAppInfo(data);
				// The callback binder follows the app info; asInterface gives null when a null
				// binder was sent.
				register(info, INetServiceCallback.Stub.asInterface(data.readStrongBinder()));
				break;
			}
			case TRANSACTION_validShare:
				validShare(data.readString(), data.readString(), data.readString(), data.readString());
				break;
			case TRANSACTION_unregister: {
				XAppInfo info = readAppInfo(data);
				unregister(info, INetServiceCallback.Stub.asInterface(data.readStrongBinder()));
				break;
			}
			case TRANSACTION_invoke:
				invoke();
				break;
			case TRANSACTION_getVersion: {
				int result = getVersion();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_updateBind:
				updateBind(data.readString(), data.readString(), data.readString());
				break;
			}
			// Shared reply for the void calls: an exception header and no value.
			reply.writeNoException();
			return true;
		}

		private static class Proxy implements IXmppService {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * Each outgoing parcel begins with the token that enforceInterface checks.
			 */
			private Parcel start() {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			/** Sends data and returns the int the call answers (0 for void calls). */
			private int call(int code, Parcel data, boolean hasResult) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					// readException rethrows what the service recorded, and only then is the int
					// read, so hasResult must match whether the Stub writes a value.
					mRemote.transact(code, data, reply, 0);
					reply.readException();
					return hasResult ? reply.readInt() : 0;
				} finally {
					// data is recycled here too, so callers must not touch the parcel after call.
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * Writes each value after the token in argument order.
			 */
			private Parcel strings(String... values) {
				Parcel data = start();
				for (String v : values) {
					data.writeString(v);
				}
				return data;
			}

			private Parcel appInfo(XAppInfo appInfo, INetServiceCallback listener) {
				Parcel data = start();
				if (appInfo != null) {
					data.writeInt(1);
					appInfo.writeToParcel(data, 0);
				} else {
					data.writeInt(0);
				}
				// A null listener goes out as a null binder, which the Stub turns into a null
				// callback.
				data.writeStrongBinder(listener != null ? listener.asBinder() : null);
				return data;
			}

			@Override
			public boolean isLogined(String bizName, String appId) throws RemoteException {
				// A nonzero reply int means logged in.
				return call(TRANSACTION_isLogined, strings(bizName, appId), true) != 0;
			}

			@Override
			public void logout(String bizName, String appId) throws RemoteException {
				call(TRANSACTION_logout, strings(bizName, appId), false);
			}

			@Override
			public void sendDev(String gwId, String dstId, String data, boolean sc) throws RemoteException {
				Parcel p = strings(gwId, dstId, data);
				// sc goes last, matching the readInt after the three strings in onTransact.
				p.writeInt(sc ? 1 : 0);
				call(TRANSACTION_sendDev, p, false);
			}

			@Override
			public void login(String name, String value) throws RemoteException {
				call(TRANSACTION_login, strings(name, value), false);
			}

			@Override
			public void queryDevStatus(String rid, String dest) throws RemoteException {
				call(TRANSACTION_queryDevStatus, strings(rid, dest), false);
			}

			@Override
			public void register(XAppInfo appInfo, INetServiceCallback listener) throws RemoteException {
				call(TRANSACTION_register, appInfo(appInfo, listener), false);
			}

			@Override
			public void validShare(String rid, String remoteId, String code, String ext) throws RemoteException {
				call(TRANSACTION_validShare, strings(rid, remoteId, code, ext), false);
			}

			@Override
			public void unregister(XAppInfo appInfo, INetServiceCallback listener) throws RemoteException {
				call(TRANSACTION_unregister, appInfo(appInfo, listener), false);
			}

			@Override
			public void invoke() throws RemoteException {
				// Sends only the token and expects no value back.
				call(TRANSACTION_invoke, start(), false);
			}

			@Override
			public int getVersion() throws RemoteException {
				// Returns the int the Stub writes after writeNoException.
				return call(TRANSACTION_getVersion, start(), true);
			}

			@Override
			public void updateBind(String rid, String remoteId, String userId) throws RemoteException {
				call(TRANSACTION_updateBind, strings(rid, remoteId, userId), false);
			}
		}
	}
}
