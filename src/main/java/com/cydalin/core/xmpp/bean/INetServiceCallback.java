/*
 * Carries four kinds of service event (error, message, push and state) across processes through a
 * binder. The implementing side extends Stub, and IXmppService's Stub turns the binder it receives
 * back into an INetServiceCallback with asInterface, which gives the Stub itself in the same
 * process and a Proxy otherwise. Proxy.call writes the interface token, a 1/0 presence flag and
 * the event, and Stub.onTransact reads them back in that order before calling the matching method.
 * Each call waits for the reply and rethrows any exception the other side recorded.
 */
package com.cydalin.core.xmpp.bean;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Events that XmppService sends back to a registered client (binder interface, as aidl makes it).
 */
public interface INetServiceCallback extends IInterface {

	void failure(XDevError error) throws RemoteException;

	void msgEvent(XMsgEvent msgEvent) throws RemoteException;

	void pushEvent(XPushEvent pushEvent) throws RemoteException;

	void statEvent(XStatEvent statEvent) throws RemoteException;

	abstract class Stub extends Binder implements INetServiceCallback {
		private static final String DESCRIPTOR = "com.cydalin.core.xmpp.bean.INetServiceCallback";
		/**
		 * Codes are consecutive from FIRST_CALL_TRANSACTION, and Proxy and onTransact must agree
		 * on them, so reordering them breaks both ends of a connection.
		 */
		static final int TRANSACTION_failure = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_msgEvent = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_pushEvent = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_statEvent = IBinder.FIRST_CALL_TRANSACTION + 3;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static INetServiceCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// In the same process queryLocalInterface finds the Stub attached in the constructor,
			// so calls go straight to it with no parcel.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof INetServiceCallback) {
				return (INetServiceCallback) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_failure:
				// enforceInterface checks the token that Proxy.call wrote first; the int flag then
				// says whether an event follows, and 0 gives null.
				data.enforceInterface(DESCRIPTOR);
				failure(data.readInt() != 0 ? XDevError.CREATOR.createFromParcel(data) : null);
				reply.writeNoException();
				return true;
			case TRANSACTION_msgEvent:
				data.enforceInterface(DESCRIPTOR);
				msgEvent(data.readInt() != 0 ? XMsgEvent.CREATOR.createFromParcel(data) : null);
				reply.writeNoException();
				return true;
			case TRANSACTION_pushEvent:
				data.enforceInterface(DESCRIPTOR);
				pushEvent(data.readInt() != 0 ? XPushEvent.CREATOR.createFromParcel(data) : null);
				reply.writeNoException();
				return true;
			case TRANSACTION_statEvent:
				data.enforceInterface(DESCRIPTOR);
				statEvent(data.readInt() != 0 ? XStatEvent.CREATOR.createFromParcel(data) : null);
				reply.writeNoException();
				return true;
			default:
				return super.onTransact(code, data, reply, flags);
			}
		}

		private static class Proxy implements INetServiceCallback {
			private final IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			private void call(int code, XEvent event) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Flag 1 plus the event, or flag 0 for null, matching the readInt check in
					// onTransact.
					if (event != null) {
						data.writeInt(1);
						event.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					// Flags 0 make this a blocking two-way call; readException rethrows an
					// exception written by the far side.
					mRemote.transact(code, data, reply, 0);
					reply.readException();
				} finally {
					// Both parcels go back to the pool even when transact throws.
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void failure(XDevError error) throws RemoteException {
				call(TRANSACTION_failure, error);
			}

			@Override
			public void msgEvent(XMsgEvent msgEvent) throws RemoteException {
				call(TRANSACTION_msgEvent, msgEvent);
			}

			@Override
			public void pushEvent(XPushEvent pushEvent) throws RemoteException {
				call(TRANSACTION_pushEvent, pushEvent);
			}

			@Override
			public void statEvent(XStatEvent statEvent) throws RemoteException {
				call(TRANSACTION_statEvent, statEvent);
			}
		}
	}
}
