package com.evlevio.enterprisecontact.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

public class MessageContentObserver extends ContentObserver {

	private static final String TAG="快信观察";
	private Context m_Context;
	private Handler m_Handler;
	public MessageContentObserver(Context context, Handler handler)
	{
		super(handler);
		m_Context = context;
		m_Handler = handler;
	}
	
	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Log.d(TAG, "change"); 
		m_Handler.sendEmptyMessage(2013);
	}
	
}
