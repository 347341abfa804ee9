/*
 * Shows a user list as checkbox rows labelled with the name and hidden cell phone, and returns the
 * users still checked. Selection lives in the static isChecked array, indexed by list position and
 * sized once in the constructor with every entry true, so all users start selected. Building a new
 * adapter replaces the flags of any earlier one.
 */
package com.evlevio.enterprisecontact.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.util.TypeFaceUtil;

import java.util.ArrayList;
import java.util.List;

public class SmsUserListAdapter extends ArrayAdapter<UserInfo> {
	private List<UserInfo> userList;

	private LayoutInflater mInflater;

	public static boolean[] isChecked;

	public SmsUserListAdapter(Activity activity, List<UserInfo> userList) {
		super(activity, 0, userList);
		this.userList = userList;
		mInflater = LayoutInflater.from(activity);
		isChecked = new boolean[userList.size()];
		for (int i = 0; i < isChecked.length; i++) {
			isChecked[i] = true;
		}
	}

	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		boolean bIsChecked = isChecked[position];
		UserInfo userInfoT = null;
		if (position < getCount()) {
			userInfoT = (UserInfo) userList.get(position);
		}
		final UserInfo userInfo = userInfoT;
		ViewHolder holder = new ViewHolder();
		// A fresh row is inflated on every call and convertView is ignored, so each checkbox gets
		// its own listener bound to this position.
		View view = mInflater.inflate(R.layout.sendsmsitem, null);
		holder.itemCheckBox = (CheckBox) view.findViewById(R.id.sendsmsitemCheckBox);
		// The new row shows the selection kept for this position.
		holder.itemCheckBox.setChecked(bIsChecked);
		// The listener is attached after setChecked, so restoring the stored state does not write
		// back through it.
		holder.itemCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isCheckedl) {
				isChecked[position] = isCheckedl;
			}
		});

		holder.userNameTextView = (TextView) view.findViewById(R.id.sendsmsitemUserNameTextView);
		view.setTag(holder);

		holder.userNameTextView.setText(userInfo.getUserName() + "(" + userInfo.getCellPhoneHidden() + ")");
		TypeFaceUtil.setDefaultTypeFace(getContext(), holder.userNameTextView);
		return view;
	}

	/**
	 * Walks the list in order and keeps the users whose flag is true; with three users and only
	 * the second unchecked, it returns the first and the third.
	 */
	public List<UserInfo> getSeletedNodes(Activity context) {
		List<UserInfo> checkedUsers = new ArrayList<UserInfo>();
		for (int i = 0; i < userList.size(); i++) {
			if (isChecked[i]) {
				checkedUsers.add(userList.get(i));
				Log.d("check", userList.get(i).getUserName() + userList.get(i).getCellPhone());
			}
		}

		return checkedUsers;
	}

	public final class ViewHolder {
		public CheckBox itemCheckBox;
		public TextView userNameTextView;
	}

}
