/*
 * Defines the binder contract a plug-in process uses to reach the managing service: register or
 * unregister a callback binder under a package name, post an event name, and send heartbeats. Stub
 * is the receiving side. Its onTransact checks the interface token, reads the arguments in the
 * same order the Proxy wrote them, and dispatches to the abstract methods a subclass implements.
 * asInterface gives callers either the local Stub itself or a Proxy that writes each call into a
 * Parcel and blocks on transact until the reply comes back. Transaction codes and argument order
 * are the only thing pairing a Proxy call with its handler, so they must stay identical on both
 * sides.
 */
package com.fenvero.edgemanagement.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPlugInManager extends IInterface {
	
	/**
	 * Register the plug-in service callback to the plug-in
	 * 
	 * @param callBack 
	 * 			The AIDL interface of the plug-in service callback
	 * @param packageName
	 * 			The packageName of the plug-in service
	 * @throws RemoteException
	 */
	void registerCallBack(IPlugInManagerCallBack callBack, String packageName) throws RemoteException;
	
	/**
	 * Unregister the plug-in service callback to the plug-in
	 * 
	 * @param callBack 
	 * 			The AIDL interface of the plug-in service callback
	 * @param packageName
	 * 			The packageName of the plug-in service
	 * @throws RemoteException
	 */
	void unregisterCallBack(IPlugInManagerCallBack callBack, String packageName) throws RemoteException;
	
	/**
	 * Send an event async task to the plug-in
	 * 
	 * @param eventName
	 * 			The event name of the server
	 * @throws RemoteException
	 */
	void sendEventAsync(String eventName) throws RemoteException;
	
	/**
	 * Send a heart beat to the plug-in
	 * 
	 * @param packageName 
	 * 			The packageName of the plug-in service
	 * @throws RemoteException
	 */
	void heartBeat(String packageName) throws RemoteException;
	
	public static abstract class Stub extends Binder implements IPlugInManager {

		/**
		 * Every Proxy call writes this token first, and enforceInterface in onTransact checks it.
		 * queryLocalInterface also matches on it, so it must equal the name the constructor
		 * attaches.
		 */
		private static final String DESCRIPTOR = "com.fenvero.edgemanagement.aidl.IPlugInManager";

		/**
		 * Codes 1 to 4 select the method on the wire. Renumbering them in only one of the two
		 * processes would route calls to the wrong handler.
		 */
		static final int TRANSACTION_registerCallBack = 1;
		static final int TRANSACTION_unregisterCallBack = 2;
		static final int TRANSACTION_sendEventAsync = 3;
		static final int TRANSACTION_heartBeat = 4;

		public Stub() {
			// Registering this object under DESCRIPTOR lets asInterface hand it back directly when
			// the caller lives in the same process.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder yields null rather than a Proxy, so callers must check the result.
		 */
		public static IPlugInManager asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			// A local hit skips marshalling entirely, and the method then runs synchronously on
			// the caller's thread.
			IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IPlugInManager) {
				return (IPlugInManager) iin;
			}
			// A new Proxy is created on every call that crosses processes; nothing is cached.
			return new Proxy(binder);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case TRANSACTION_registerCallBack:
				data.enforceInterface(DESCRIPTOR);
				// The binder is read before the string because the Proxy writes the callback
				// binder first and the package name second. A null binder comes back as a null
				// callback.
				registerCallBack(IPlugInManagerCallBack.Stub.asInterface(data
						.readStrongBinder()), data.readString());
				// This is reached only when the method returns normally, so the Proxy's
				// readException sees success.
				reply.writeNoException();
				return true;
			case TRANSACTION_unregisterCallBack:
				data.enforceInterface(DESCRIPTOR);
				unregisterCallBack(IPlugInManagerCallBack.Stub.asInterface(data
						.readStrongBinder()), data.readString());
				reply.writeNoException();
				return true;
			case TRANSACTION_sendEventAsync:
				data.enforceInterface(DESCRIPTOR);
				sendEventAsync(data.readString());
				reply.writeNoException();
				return true;
			case TRANSACTION_heartBeat:
				data.enforceInterface(DESCRIPTOR);
				heartBeat(data.readString());
				reply.writeNoException();
				return true;
			// Answers the framework's descriptor query, without an interface token check.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		private static class Proxy implements IPlugInManager {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void registerCallBack(IPlugInManagerCallBack callBack,
					String packageName) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null binder, which onTransact turns back into
					// null.
					data.writeStrongBinder((callBack != null ? callBack
							.asBinder() : null));
					data.writeString(packageName);
					// Flags 0 make this a two-way call: the caller blocks until the remote
					// onTransact has returned.
					mRemote.transact(TRANSACTION_registerCallBack, data,
							reply, 0);
					// Rethrows any exception that the remote side recorded in the reply.
					reply.readException();
				} finally {
					// The finally block returns both parcels to the pool even when transact
					// throws. They must not be touched after this.
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void unregisterCallBack(IPlugInManagerCallBack callBack,
					String packageName) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeStrongBinder((callBack != null ? callBack
							.asBinder() : null));
					data.writeString(packageName);
					mRemote.transact(TRANSACTION_unregisterCallBack, data,
							reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void sendEventAsync(String eventName) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(eventName);
					// The caller waits for the reply here even though the method is named async.
					mRemote.transact(TRANSACTION_sendEventAsync, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void heartBeat(String packageName) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(packageName);
					mRemote.transact(TRANSACTION_heartBeat, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			/**
			 * This is not part of the interface; it returns the same token the Stub checks.
			 */
			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
		}
	}
}
