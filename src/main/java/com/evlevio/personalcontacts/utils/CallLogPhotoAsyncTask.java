/*
 * Resolves contact details for call-log beans off the UI thread and has the list adapter redraw
 * after each bean is handled.
 */
package com.evlevio.personalcontacts.utils;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.personalcontacts.entity.CallLogDataBean;

public class CallLogPhotoAsyncTask extends AsyncTask<CallLogDataBean, String, String> {
	private BaseAdapter mAdapter;
	public CallLogPhotoAsyncTask(BaseAdapter adapter){
		this.mAdapter = adapter;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(CallLogDataBean... params) {
		for(int i = 0;i < params.length;i++){
			CallLogDataBean nowDataBean = params[i];
			// Beans already matched to a contact are not looked up again, but progress is still
			// published for them.
			if(nowDataBean.contactId == 0){
				CallLogUtil.getContactInfo(GlobalUtil.getContext(),nowDataBean);
			}
				this.publishProgress();
			
		}
		return null;
	}
	
	@Override
	protected void onProgressUpdate(String... progress) {
		System.out.println();
		// Runs on the UI thread after each bean, so the list redraws with the fields just written
		// into the beans.
		this.mAdapter.notifyDataSetChanged();
		super.onProgressUpdate(progress);
	}

	@Override
	protected void onPostExecute(String result) {
		
		super.onPostExecute(result);
	}
	
}
