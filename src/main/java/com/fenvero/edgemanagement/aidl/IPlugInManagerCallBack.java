/*
 * Binder contract for the reverse direction, in which the manager calls into a plug-in. It reports
 * a registration state code, delivers a result string, asks the plug-in to stop, or sets the
 * heartbeat period in milliseconds. The Stub/Proxy split works the same way as in IPlugInManager.
 * A plug-in subclasses Stub and passes it to IPlugInManager.registerCallBack; that side's
 * onTransact then rebuilds it with this Stub's asInterface, which yields a Proxy when the manager
 * is in another process.
 */
package com.fenvero.edgemanagement.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPlugInManagerCallBack extends IInterface {

	/**
	 * Response callback method for the plug-in register process
	 *
	 * @param state
	 * 			The state of the plug-in register process
	 *
	 * @throws RemoteException
	 */
	void responseStatus(int state) throws RemoteException;

	/**
	 * Response callback method for EdgeManagerService
	 *
	 * @param result
	 * 			The result of the finished task
	 *
	 * @throws RemoteException
	 */
	void response(String result) throws RemoteException;

	/**
	 * Response callback method for stopping self process
	 *
	 * @throws RemoteException
	 */
	void stopSelf() throws RemoteException;

	/**
	 * Response callback method for asking for setting the heart beat
	 *
	 * @param milliSeconds
	 * 			The time period of the heartbeat event
	 * @throws RemoteException
	 */
	void startHeartBeat(long milliSeconds) throws RemoteException;

	public static abstract class Stub extends Binder implements IPlugInManagerCallBack {

		/**
		 * The descriptor differs from IPlugInManager's, so a callback binder can never pass the
		 * manager's token check, and the reverse holds too.
		 */
		private static final String DESCRIPTOR = "com.fenvero.edgemanagement.aidl.IPlugInManagerCallBack";

		/**
		 * These codes reuse 1 to 4 independently of IPlugInManager's, because they are dispatched
		 * on a different binder.
		 */
		static final int TRANSACTION_responseStatus = 1;
		static final int TRANSACTION_response = 2;
		static final int TRANSACTION_stopSelf = 3;
		static final int TRANSACTION_startHeartBeat = 4;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * When the callback arrives from another process, queryLocalInterface finds nothing and
		 * the caller gets a Proxy.
		 */
		public static IPlugInManagerCallBack asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IPlugInManagerCallBack) {
				return (IPlugInManagerCallBack) iin;
			}
			return new Proxy(binder);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case TRANSACTION_responseStatus:
				data.enforceInterface(DESCRIPTOR);
				// readInt must mirror writeInt in the Proxy; reading a different width would
				// misalign the parcel.
				responseStatus(data.readInt());
				reply.writeNoException();
				return true;
			case TRANSACTION_response:
				data.enforceInterface(DESCRIPTOR);
				response(data.readString());
				reply.writeNoException();
				return true;
			case TRANSACTION_stopSelf:
				data.enforceInterface(DESCRIPTOR);
				// Only the token travels with this call; there are no arguments to read.
				stopSelf();
				reply.writeNoException();
				return true;
			case TRANSACTION_startHeartBeat:
				data.enforceInterface(DESCRIPTOR);
				// The period is passed on unchanged. No range check happens here, so zero or
				// negative values reach the implementation.
				startHeartBeat(data.readLong());
				reply.writeNoException();
				return true;
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		private static class Proxy implements IPlugInManagerCallBack {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * Each Proxy call blocks until the plug-in's handler returns, so a slow handler stalls
			 * the manager's calling thread.
			 */
			@Override
			public void responseStatus(int state) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(state);
					mRemote.transact(TRANSACTION_responseStatus, data, reply, 0);
					reply.readException();
				} finally {
					// Recycling happens in finally so that a RemoteException from transact or
					// readException does not leak pooled parcels.
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void response(String result) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(result);
					mRemote.transact(TRANSACTION_response, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void stopSelf() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_stopSelf, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void startHeartBeat(long milliSeconds) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// writeLong pairs with readLong in onTransact, keeping the full 64-bit period.
					data.writeLong(milliSeconds);
					mRemote.transact(TRANSACTION_startHeartBeat, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
		}
	}
}
