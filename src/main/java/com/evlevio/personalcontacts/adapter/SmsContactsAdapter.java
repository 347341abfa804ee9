/*
 * Shows each contact's name and first phone number in a list row, with the list swapped through
 * changeData and row views reused through a ViewHolder tag.
 */
package com.evlevio.personalcontacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlevio.enterprisecontact.R;
import com.evlevio.personalcontacts.entity.ContactDataBean;

import java.util.List;

public class SmsContactsAdapter extends BaseAdapter {
	private List<ContactDataBean> listData;
	private LayoutInflater inflater;
	
	public List<ContactDataBean> getListData() {
		return listData;
	}

	/**
	 * The list is stored exactly as given with no null replacement, so callers must pass a
	 * non-null list or getCount will throw.
	 */
	public void setListData(List<ContactDataBean> listData) {
		
		this.listData = listData;
	}
	
	public void changeData(List<ContactDataBean> listData) {
		setListData(listData);
		notifyDataSetChanged();
	}
	public SmsContactsAdapter(Context context, List<ContactDataBean> listData) {
		setListData(listData);
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return listData.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated with a null parent; the child views are found once and cached in the holder
			// set as the row's tag.
			convertView = inflater.inflate(R.layout.sms_contacts_item, null);
			holder = new ViewHolder();
			holder.txtConName = (TextView) convertView.findViewById(R.id.sms_contacts_list_name);
			holder.txtConNumber = (TextView) convertView.findViewById(R.id.sms_contacts_list_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ContactDataBean bean = listData.get(position);
		holder.txtConName.setText(bean.name);
		// Only the first number is shown, so every contact given to this adapter needs at least
		// one entry in numbers.
		holder.txtConNumber.setText(bean.numbers.get(0).phoneNumber);
		return convertView;
	}

	private class ViewHolder {
		TextView txtConName;
		TextView txtConNumber;
	}
	
}
