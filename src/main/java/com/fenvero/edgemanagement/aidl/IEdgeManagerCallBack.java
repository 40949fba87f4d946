package com.fenvero.edgemanagement.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IEdgeManagerCallBack extends IInterface {

	/**
	 * Response callback method for a status code of EdgeManagerService
	 *
	 * @param code
	 * 			The code (1: Wi-Fi connected, 2: Wi-Fi disconnected)
	 * @throws RemoteException
	 */
	void responseCode(int code) throws RemoteException;

	/**
	 * Response callback method for EdgeManagerService
	 *
	 * @param msg
	 * 			The result of the finished task
	 * @throws RemoteException
	 */
	void response(String msg) throws RemoteException;

	/**
	 * Response callback method for the VirtualHere client state
	 *
	 * @param code
	 * 			The ordinal of Virtual_State.STATE
	 * @throws RemoteException
	 */
	void responseVH_state(int code) throws RemoteException;

	/**
	 * Response callback method for a VirtualHere IPC request
	 *
	 * @param channel
	 * 			The IPC response
	 * @throws RemoteException
	 */
	void responseVH_IPC(String channel) throws RemoteException;

	/**
	 * Response callback method for a VirtualHere error
	 *
	 * @param msg
	 * 			The error message
	 * @throws RemoteException
	 */
	void responseVH_Error(String msg) throws RemoteException;

	public static abstract class Stub extends Binder implements IEdgeManagerCallBack {

		private static final String DESCRIPTOR = "com.fenvero.edgemanagement.aidl.IEdgeManagerCallBack";

		static final int TRANSACTION_responseCode = 1;
		static final int TRANSACTION_response = 2;
		static final int TRANSACTION_responseVH_state = 3;
		static final int TRANSACTION_responseVH_IPC = 4;
		static final int TRANSACTION_responseVH_Error = 5;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IEdgeManagerCallBack asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IEdgeManagerCallBack) {
				return (IEdgeManagerCallBack) iin;
			}
			return new Proxy(binder);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case TRANSACTION_responseCode:
				data.enforceInterface(DESCRIPTOR);
				responseCode(data.readInt());
				reply.writeNoException();
				return true;
			case TRANSACTION_response:
				data.enforceInterface(DESCRIPTOR);
				response(data.readString());
				reply.writeNoException();
				return true;
			case TRANSACTION_responseVH_state:
				data.enforceInterface(DESCRIPTOR);
				responseVH_state(data.readInt());
				reply.writeNoException();
				return true;
			case TRANSACTION_responseVH_IPC:
				data.enforceInterface(DESCRIPTOR);
				responseVH_IPC(data.readString());
				reply.writeNoException();
				return true;
			case TRANSACTION_responseVH_Error:
				data.enforceInterface(DESCRIPTOR);
				responseVH_Error(data.readString());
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

		private static class Proxy implements IEdgeManagerCallBack {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void responseCode(int code) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(code);
					mRemote.transact(TRANSACTION_responseCode, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void response(String msg) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(msg);
					mRemote.transact(TRANSACTION_response, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void responseVH_state(int code) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(code);
					mRemote.transact(TRANSACTION_responseVH_state, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void responseVH_IPC(String channel) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(channel);
					mRemote.transact(TRANSACTION_responseVH_IPC, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void responseVH_Error(String msg) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(msg);
					mRemote.transact(TRANSACTION_responseVH_Error, data, reply, 0);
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
