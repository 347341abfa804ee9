/*
 * Shows contacts with a checkbox each and keeps the caller's numbers list in step with the user's
 * choices, so that list ends up holding the selected phone numbers. A row's checked state is not
 * stored per row but derived from that list in isSelected on every bind. Checking a contact with
 * several numbers opens a multi-choice dialog whose clicks add or remove each of its numbers.
 */
package com.evlevio.personalcontacts.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlevio.enterprisecontact.R;
import com.evlevio.personalcontacts.entity.ContactDataBean;

import java.util.ArrayList;
import java.util.List;

public class SendMessageAdapter extends BaseAdapter {
	private List<ContactDataBean> listData;
	private LayoutInflater inflater;
	/**
	 * Owned by the caller and changed in place: checks and dialog choices add numbers, unchecks
	 * remove them, and this adapter adds a number only when it is absent.
	 */
	private ArrayList<String> numbers;
	Context c;

	public List<ContactDataBean> getListData() {
		return listData;
	}

	public void setListData(List<ContactDataBean> listData) {
		if (listData != null) {
			this.listData = listData;
		} else {
			this.listData = new ArrayList<ContactDataBean>();
		}
	}

	public void changeData(List<ContactDataBean> listData) {
		setListData(listData);
		notifyDataSetChanged();
	}

	public SendMessageAdapter(Context context, List<ContactDataBean> listData, ArrayList<String> numbers) {
		setListData(listData);
		this.c = context;
		this.numbers = numbers;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sms_send_message_item, null);
		}
		final ContactDataBean bean = listData.get(position);
		TextView tvName = (TextView) convertView.findViewById(R.id.sms_send_item_contact_name);
		TextView tvNumber = (TextView) convertView.findViewById(R.id.sms_send_item_contact_number);
		CheckBox cbChecked = (CheckBox) convertView.findViewById(R.id.sms_send_item_select);
		final ImageView ivHead = (ImageView) convertView.findViewById(R.id.sms_send_item_contact_image);
		ivHead.setImageBitmap(bean.photo);
		// The old listener must be detached before setChecked; otherwise setting the state of a
		// recycled row would run the listener made for the previous contact and add or remove that
		// contact's numbers.
		cbChecked.setOnCheckedChangeListener(null);
		cbChecked.setChecked(isSelected(bean));
		// Unchecking removes the contact's numbers. A contact with exactly one number
		// adds it at once, and one with several opens a choice dialog. A contact without a phone
		// number adds nothing.
		cbChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (bean.hasPhoneNumber) {
						if (bean.numbers.size() == 1) {
							if (!numbers.contains(bean.numbers.get(0).phoneNumber)) {
								numbers.add(bean.numbers.get(0).phoneNumber);
							}
						} else {
							// A fresh all-false array, so the dialog opens with no number ticked
							// even if the contact had numbers selected earlier.
							boolean checkedItems[] = new boolean[bean.numbers.size()];
							showDialog(checkedItems, bean);
						}
					}
				} else if (bean.hasPhoneNumber) {
					// Removes every number of the contact, including any that were added through
					// the dialog.
					for (int i = 0; i < bean.numbers.size(); i++) {
						numbers.remove(bean.numbers.get(i).phoneNumber);
					}
				}
			}
		});
		
		tvName.setText(bean.name);
		// Only a non-null number is written; a null one leaves whatever text the reused row view
		// already had.
		if (bean.number != null) {
			tvNumber.setText(bean.number);
		}
		return convertView;
	}

	/**
	 * A contact counts as selected when any one of its numbers is in the list; a contact without a
	 * phone number is never selected.
	 */
	private boolean isSelected(ContactDataBean bean) {
		if (bean.hasPhoneNumber) {
			for (int i = 0; i < bean.numbers.size(); i++) {
				if (numbers.contains(bean.numbers.get(i).phoneNumber)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The dialog lists the contact's numbers in the same order as checkedItems; the multi-choice
	 * dialog stores each tick into that array, which the click handler then reads back.
	 */
	void showDialog(final boolean[] checkedItems, ContactDataBean bean) {
		final String arrayStr[] = new String[bean.numbers.size()];
		for (int i = 0; i < bean.numbers.size(); i++) {
			arrayStr[i] = bean.numbers.get(i).phoneNumber;
		}
		android.app.AlertDialog dialog = new AlertDialog.Builder(c).setTitle("操作").setMultiChoiceItems(arrayStr, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {

			// Resyncs all of the contact's numbers on every click, not just the clicked one; e.g.
			// with numbers A and B and only B ticked, A is removed and B is added if absent. The
			// positive button has no listener and only closes the dialog.
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				// 按各项的选中状态添加或移除号码
				for (int i = 0; i < arrayStr.length; i++) {
					if (checkedItems[i]) {
						if (!numbers.contains(arrayStr[i])) {
							numbers.add(arrayStr[i]);
						}
					} else {
						numbers.remove(arrayStr[i]);
					}
				}
			}
		}).setPositiveButton("确定", null).create();
		dialog.show();
	}

}
