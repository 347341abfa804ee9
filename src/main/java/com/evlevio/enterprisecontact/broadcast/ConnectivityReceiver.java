/*
 * Waits five seconds after each network connectivity change broadcast, on a new background thread,
 * and then starts MainService. Before the start it sets mAvailable from the broadcast's
 * no-connectivity extra. The start request is sent whether or not the network is reported as
 * available.
 */
package com.evlevio.enterprisecontact.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.evlevio.enterprisecontact.service.MainService;

public class ConnectivityReceiver extends BroadcastReceiver {
	public static final String TAG = ConnectivityReceiver.class.getName();
	

	 public static final String netACTION ="android.net.conn.CONNECTIVITY_CHANGE";  
	    private String mTypeName = "Unknown";  
	    private String mSubtypeName = "Unknown";  
	    /**
	     * Set true unless the no-connectivity extra is true; a missing extra counts as available
	     * because the default passed is false.
	     */
	    private boolean mAvailable = false;  
	@Override
	public void onReceive(final Context context, final Intent intent) {
		long now = System.currentTimeMillis();
		 // Broadcasts with any other action are ignored.
		 if (intent.getAction().equals(netACTION)) {  

		        Thread t = new Thread(new Runnable(){  

		            @Override  
		            public void run() {  
		                Log.d(TAG, "net stat changed..");  
		                try {  
		                    Log.d(TAG, "Sleeping 5000 begin");  
		                    // The wait runs off the main thread, so onReceive returns at once; an
		                    // interruption goes to the catch below and skips the service start.
		                    Thread.sleep(5000);
		                    Log.d(TAG, "Sleeping 5000 end");  
		                    if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {  
		                        mAvailable = false;  
		                    } else {  
		                        mAvailable = true;  
		                    }  
		                    Log.d(TAG, "" + mAvailable);  
		                    context.startService(new Intent(context, MainService.class));
		    		          
		                } catch (Exception e) {  
		                    Log.d(TAG, "net stat change error");     
		                }  
		            }  
		        });  
		        t.start();  
		      
		 
		 }
		 
		
	}

}
