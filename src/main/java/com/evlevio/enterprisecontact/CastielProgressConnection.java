package com.evlevio.enterprisecontact;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The interface the keep-alive pair (PhoneListenService and RemoteCastielService, two processes)
 * publishes to each other: each side binds the other and asks its process name. Written in the
 * form aidl gives for "interface CastielProgressConnection { String getProName(); }".
 */
public interface CastielProgressConnection extends IInterface {

	String getProName() throws RemoteException;

	public static abstract class Stub extends Binder implements CastielProgressConnection {
		private static final String DESCRIPTOR = "com.evlevio.enterprisecontact.CastielProgressConnection";
		static final int TRANSACTION_getProName = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static CastielProgressConnection asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof CastielProgressConnection) {
				return (CastielProgressConnection) iin;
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
			case TRANSACTION_getProName:
				data.enforceInterface(DESCRIPTOR);
				String result = this.getProName();
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements CastielProgressConnection {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public String getProName() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getProName, data, reply, 0);
					reply.readException();
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
