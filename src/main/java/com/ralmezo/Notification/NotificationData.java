/*
 * Defines a Binder interface with one call, setClientInfo(clientId, sn). A service subclasses Stub
 * and implements the call, and clients wrap the IBinder they receive with asInterface. Callers in
 * the same process get the Stub object directly. Callers in another process get a Proxy, which
 * marshals the two strings into a Parcel; Stub.onTransact unmarshals them and invokes the
 * implementation.
 */
package com.ralmezo.Notification;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface NotificationData extends IInterface{
	public void setClientInfo(String clientId,String sn) throws RemoteException;
	
	
	abstract class Stub extends Binder implements NotificationData
	{
		/**
		 * The Proxy writes this as the interface token and enforceInterface checks it on the
		 * receiving side, so both ends must use the same string.
		 */
		private static final String DESCRIPTOR = "com.ralmezo.Notification.NotificationData";

		static final int TRANSACTION_setClientInfo = IBinder.FIRST_CALL_TRANSACTION;
		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}

		public static NotificationData asInterface(IBinder obj)
		{
			if (obj == null)
			{
				return null;
			}
			// A non-null local interface means the binder lives in this process, so calls skip
			// marshalling.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof NotificationData)))
			{
				return ((NotificationData) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException
		{
			switch (code)
			{
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_setClientInfo:
			{
				data.enforceInterface(DESCRIPTOR);
				// Read order must match the Proxy's write order: clientId, then sn.
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				this.setClientInfo(_arg0, _arg1);
				// Tells the Proxy the call succeeded, so its readException returns normally.
				reply.writeNoException();

				return true;
			}

			default:
			{
				break;
			}

			}

			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements NotificationData
		{
			private IBinder mRemote;

			Proxy(IBinder remote)
			{
				mRemote = remote;
			}

			@Override
			public IBinder asBinder()
			{
				return mRemote;
			}
			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}

			@Override
			public void setClientInfo(String clientId, String sn)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(clientId);
					_data.writeString(sn);
					
					// Flags 0 makes this a blocking two-way call that waits for the reply. If the
					// reply carries an exception, readException rethrows it here.
					mRemote.transact(Stub.TRANSACTION_setClientInfo, _data,
							_reply, 0);
					_reply.readException();
					return ;
				} finally
				{
					// Both parcels come from a pool, so they are returned in finally even when the
					// call throws.
					_reply.recycle();
					_data.recycle();
				}

					
			}
		}
	}
}
