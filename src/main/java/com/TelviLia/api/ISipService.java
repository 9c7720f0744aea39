/*
 * The binder interface of SipService, in the form aidl generates from:
 *
 * package com.TelviLia.api;
 * interface ISipService {
 *     int getAccountStatusCode(long accId);
 * }
 */
package com.TelviLia.api;

public interface ISipService extends android.os.IInterface {

	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements com.TelviLia.api.ISipService {
		private static final java.lang.String DESCRIPTOR = "com.TelviLia.api.ISipService";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.TelviLia.api.ISipService interface, generating a proxy
		 * if needed.
		 */
		public static com.TelviLia.api.ISipService asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.TelviLia.api.ISipService))) {
				return ((com.TelviLia.api.ISipService) iin);
			}
			return new com.TelviLia.api.ISipService.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_getAccountStatusCode: {
				data.enforceInterface(DESCRIPTOR);
				long _arg0;
				_arg0 = data.readLong();
				int _result = this.getAccountStatusCode(_arg0);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements com.TelviLia.api.ISipService {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public int getAccountStatusCode(long accId) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(accId);
					mRemote.transact(Stub.TRANSACTION_getAccountStatusCode, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}

		static final int TRANSACTION_getAccountStatusCode = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
	}

	/**
	 * The registration state SipService keeps for an account: 200 registered, 503 the stack could
	 * not start, 0 not registered yet, -1 inactive or unknown account.
	 */
	public int getAccountStatusCode(long accId) throws android.os.RemoteException;
}
