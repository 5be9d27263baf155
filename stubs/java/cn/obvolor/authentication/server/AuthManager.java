package cn.obvolor.authentication.server;

/*
 * Stand-in for the sign-in service's AIDL interface (cn.obvolor.authentication.server.AuthManager):
 * what AuthenticationAgent binds. The service (AuthService) runs in this app's process, so the
 * binder is the service's own Stub and asInterface hands it back as is.
 */

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AuthManager extends IInterface {

	/** The sign-in session of the client whose Messenger is bundle's "messenger". */
	RealAuthManager getInstance(Bundle bundle) throws RemoteException;

	abstract class Stub extends Binder implements AuthManager {
		private static final String DESCRIPTOR = "cn.obvolor.authentication.server.AuthManager";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static AuthManager asInterface(IBinder binder) {
			return binder == null ? null : (AuthManager) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
