package com.fenvero.edgemanagement.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IEdgeManager extends IInterface {

	/**
	 * Register the callback of a page to EdgeManagerService
	 *
	 * @param callBack
	 * 			The AIDL interface of the page callback
	 * @throws RemoteException
	 */
	void registerCallBack(IEdgeManagerCallBack callBack) throws RemoteException;

	/**
	 * Unregister the callback of a page from EdgeManagerService
	 *
	 * @param callBack
	 * 			The AIDL interface of the page callback
	 * @throws RemoteException
	 */
	void unregisterCallBack(IEdgeManagerCallBack callBack) throws RemoteException;

	/**
	 * Connect to a Wi-Fi network and store its settings
	 *
	 * @param ssid
	 * 			The SSID of the network
	 * @param password
	 * 			The password of the network
	 * @param autoPair
	 * 			Whether to pair again when the network is lost
	 * @throws RemoteException
	 */
	void setWifiConfig(String ssid, String password, boolean autoPair) throws RemoteException;

	/**
	 * Check the update server for a new version of the app
	 *
	 * @param versionCode
	 * 			The current version code
	 * @throws RemoteException
	 */
	void checkUpdate(int versionCode) throws RemoteException;

	/**
	 * Start the VNC server
	 *
	 * @throws RemoteException
	 */
	void startVncServer() throws RemoteException;

	/**
	 * Stop the VNC server
	 *
	 * @throws RemoteException
	 */
	void stopVncServer() throws RemoteException;

	/**
	 * Start frpc (remote assistance)
	 *
	 * @throws RemoteException
	 */
	void startFrpc() throws RemoteException;

	/**
	 * Stop frpc (remote assistance)
	 *
	 * @throws RemoteException
	 */
	void stopFrpc() throws RemoteException;

	/**
	 * Send an IPC command to the VirtualHere client; the response comes through responseVH_IPC
	 *
	 * @param request
	 * 			The IPC command
	 * @throws RemoteException
	 */
	String requestVH_IPC(String request) throws RemoteException;

	/**
	 * Get the current state of the VirtualHere client
	 *
	 * @return The ordinal of Virtual_State.STATE
	 * @throws RemoteException
	 */
	int requestVH_CurrentState() throws RemoteException;

	public static abstract class Stub extends Binder implements IEdgeManager {

		private static final String DESCRIPTOR = "com.fenvero.edgemanagement.aidl.IEdgeManager";

		static final int TRANSACTION_registerCallBack = 1;
		static final int TRANSACTION_unregisterCallBack = 2;
		static final int TRANSACTION_setWifiConfig = 3;
		static final int TRANSACTION_checkUpdate = 4;
		static final int TRANSACTION_startVncServer = 5;
		static final int TRANSACTION_stopVncServer = 6;
		static final int TRANSACTION_startFrpc = 7;
		static final int TRANSACTION_stopFrpc = 8;
		static final int TRANSACTION_requestVH_IPC = 9;
		static final int TRANSACTION_requestVH_CurrentState = 10;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IEdgeManager asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IEdgeManager) {
				return (IEdgeManager) iin;
			}
			return new Proxy(binder);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case TRANSACTION_registerCallBack:
				data.enforceInterface(DESCRIPTOR);
				registerCallBack(IEdgeManagerCallBack.Stub.asInterface(data
						.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_unregisterCallBack:
				data.enforceInterface(DESCRIPTOR);
				unregisterCallBack(IEdgeManagerCallBack.Stub.asInterface(data
						.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_setWifiConfig:
				data.enforceInterface(DESCRIPTOR);
				setWifiConfig(data.readString(), data.readString(), data.readInt() != 0);
				reply.writeNoException();
				return true;
			case TRANSACTION_checkUpdate:
				data.enforceInterface(DESCRIPTOR);
				checkUpdate(data.readInt());
				reply.writeNoException();
				return true;
			case TRANSACTION_startVncServer:
				data.enforceInterface(DESCRIPTOR);
				startVncServer();
				reply.writeNoException();
				return true;
			case TRANSACTION_stopVncServer:
				data.enforceInterface(DESCRIPTOR);
				stopVncServer();
				reply.writeNoException();
				return true;
			case TRANSACTION_startFrpc:
				data.enforceInterface(DESCRIPTOR);
				startFrpc();
				reply.writeNoException();
				return true;
			case TRANSACTION_stopFrpc:
				data.enforceInterface(DESCRIPTOR);
				stopFrpc();
				reply.writeNoException();
				return true;
			case TRANSACTION_requestVH_IPC: {
				data.enforceInterface(DESCRIPTOR);
				String result = requestVH_IPC(data.readString());
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}
			case TRANSACTION_requestVH_CurrentState: {
				data.enforceInterface(DESCRIPTOR);
				int result = requestVH_CurrentState();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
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

		private static class Proxy implements IEdgeManager {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void registerCallBack(IEdgeManagerCallBack callBack) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeStrongBinder((callBack != null ? callBack
							.asBinder() : null));
					mRemote.transact(TRANSACTION_registerCallBack, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void unregisterCallBack(IEdgeManagerCallBack callBack) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeStrongBinder((callBack != null ? callBack
							.asBinder() : null));
					mRemote.transact(TRANSACTION_unregisterCallBack, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setWifiConfig(String ssid, String password, boolean autoPair)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(ssid);
					data.writeString(password);
					data.writeInt(autoPair ? 1 : 0);
					mRemote.transact(TRANSACTION_setWifiConfig, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void checkUpdate(int versionCode) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(versionCode);
					mRemote.transact(TRANSACTION_checkUpdate, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void startVncServer() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_startVncServer, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void stopVncServer() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_stopVncServer, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void startFrpc() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_startFrpc, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void stopFrpc() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_stopFrpc, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public String requestVH_IPC(String request) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(request);
					mRemote.transact(TRANSACTION_requestVH_IPC, data, reply, 0);
					reply.readException();
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int requestVH_CurrentState() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_requestVH_CurrentState, data, reply, 0);
					reply.readException();
					return reply.readInt();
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
