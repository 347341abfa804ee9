/*
 * Looks up contact details for SMS threads on a background thread and refreshes a list adapter
 * after each one. doInBackground passes each thread bean and a phone filter URI to
 * SmsUtil.getContactInfo. publishProgress then makes onProgressUpdate call notifyDataSetChanged on
 * the UI thread.
 */
package com.evlevio.personalcontacts.utils;

import android.net.Uri;
import android.os.AsyncTask;
import android.widget.BaseAdapter;

import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.personalcontacts.entity.SmsThreadDataBean;

public class SmsPhotoAsyncTask extends AsyncTask<SmsThreadDataBean, String, String> {

	
	private BaseAdapter mAdapter;
	
	public 	SmsPhotoAsyncTask(BaseAdapter mAdapter){
		this.mAdapter=mAdapter;
	}
	
	
	@Override
	protected void onPreExecute() {
		
		super.onPreExecute();
	}
	
    @Override
	protected String doInBackground(SmsThreadDataBean... smsDataBeans) {
    	for(int i=0;i<smsDataBeans.length;i++){
    		SmsThreadDataBean nowDataBean=smsDataBeans[i];
    		
    		String number=nowDataBean.address;
			// A leading +86 is dropped before the lookup, e.g. +86123 becomes 123. address must be
			// non-null.
			if(nowDataBean.address.startsWith("+86"))
				number=number.substring(3);
			Uri uri = Uri.parse("content://com.android.contacts/data/phones/filter/" + Uri.encode(number));
			SmsUtil.getContactInfo(GlobalUtil.getContext(), nowDataBean, uri);
    		
			// One update per bean, so the adapter redraws as each lookup finishes.
			publishProgress();
    	}
    	
		return null;
	}

	
	

	@Override
	protected void onProgressUpdate(String... values) {
		System.out.println();
		mAdapter.notifyDataSetChanged();
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}

}
