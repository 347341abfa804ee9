package com.evlevio.enterprisecontact.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.evlevio.enterprisecontact.CastielProgressConnection;

/**
 * The remote half of the keep-alive pair (own process, see the manifest): it binds
 * PhoneListenService and, when that goes away, starts and binds it again, as PhoneListenService
 * does for this one.
 */
public class RemoteCastielService extends Service {

	private static final String TAG = "castiel";

	MyBinder myBinder = new MyBinder();
	MyServiceConnection myServiceConnection = new MyServiceConnection();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		bindService(new Intent(this, PhoneListenService.class), myServiceConnection, Context.BIND_IMPORTANT);
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return myBinder;
	}

	class MyBinder extends CastielProgressConnection.Stub {
		public String getProName() throws RemoteException {
			return "RemoteCastielService";
		}
	}

	class MyServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.i(TAG, "local service connected");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			RemoteCastielService.this.startService(new Intent(RemoteCastielService.this, PhoneListenService.class));
			RemoteCastielService.this.bindService(new Intent(RemoteCastielService.this, PhoneListenService.class),
					myServiceConnection, Context.BIND_IMPORTANT);
		}
	}
}
