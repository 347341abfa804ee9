/*
 * Loads photos for contact beans on a background thread and stores each bitmap on its bean. After
 * each bean that gets a photo, the adapter is told to redraw on the UI thread. Beans that already
 * have a photo or are marked as headers are skipped.
 */
package com.evlevio.personalcontacts.utils;

import android.content.ContentUris;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.widget.BaseAdapter;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.personalcontacts.entity.ContactDataBean;

import java.io.IOException;
import java.io.InputStream;

public class ContactPhotoAsyncTask extends AsyncTask<ContactDataBean, String, String> {
	private BaseAdapter mAdapter;
	public ContactPhotoAsyncTask(BaseAdapter adapter){
		this.mAdapter = adapter;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(ContactDataBean... contactDataBeans) {
		for(int i = 0;i < contactDataBeans.length;i++){
			ContactDataBean nowDataBean = contactDataBeans[i];
			// If decoding yields null, photo stays null, so a later run picks this bean up again.
			if(nowDataBean.photo == null && !nowDataBean.isHead) {
				if (nowDataBean.photoId > 0) {
					// The photo is read by the contact's id; photoId above zero only signals that
					// a photo exists.
					Uri personUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, nowDataBean.id);
					InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(
							GlobalUtil.getContext().getContentResolver(), personUri);
					try {
						nowDataBean.photo = BitmapFactory.decodeStream(input);
					} finally {
						if (input != null) {
							try {
								input.close();
							} catch (IOException e) {
							}
						}
					}

				}else{
					// Contacts without a photo get the bundled default user icon instead.
					nowDataBean.photo = BitmapFactory.decodeResource(GlobalUtil.getContext().getResources(), R.drawable.icon_user);
				}
				// Progress is published only for beans that were given a photo in this pass.
				this.publishProgress();
			}
		}
		return null;
	}
	
	@Override
	protected void onProgressUpdate(String... progress) {
		System.out.println();
		this.mAdapter.notifyDataSetChanged();
		super.onProgressUpdate(progress);
	}

	@Override
	protected void onPostExecute(String result) {
		
		super.onPostExecute(result);
	}
	
}
