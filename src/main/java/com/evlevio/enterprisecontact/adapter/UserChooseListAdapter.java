/*
 * Renders users as selectable rows showing an avatar, a new-message marker, the user name and the
 * enterprise name, backed by the list given at construction. The constructor sizes a static array
 * of check states to that list and marks every entry true. getView then binds each row from the
 * list entry at the same position, reusing recycled rows through a ViewHolder kept in the row's
 * tag.
 */
package com.evlevio.enterprisecontact.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.util.FileUtil;
import com.evlevio.enterprisecontact.util.TypeFaceUtil;

import java.util.List;

public class UserChooseListAdapter  extends ArrayAdapter<UserInfo> {

	private Activity activity;
	// 用来控制CheckBox的选中状况
	public static   boolean[] isChecked;
	private LayoutInflater mInflater;
	private List<UserInfo> userList;

	public UserChooseListAdapter(Activity activity, List<UserInfo> userList) {
		super(activity, 0, userList);
		this.activity = activity;
		this.userList = userList;
		mInflater = LayoutInflater.from(activity);
		// isChecked is static, so building any adapter replaces the array for every instance; its
		// length is the list size at this moment, its entries follow row positions, and the loop
		// below starts every user as checked.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		boolean click_state = isChecked[position];
		UserInfo userInfoT = null;
		if (position < getCount()) {
			userInfoT = (UserInfo) userList.get(position);
		}
		ViewHolder holder;
		// Inflate the layout and look up child views only for a fresh row; a recycled row already
		// carries its holder as its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.user_choose_item, null);
			holder.userNameTextView = (TextView) convertView
					.findViewById(R.id.textview_user_choose_item_content);
			holder.newImageView = (ImageView) convertView
					.findViewById(R.id.imageview_user_choose_item_new);
			holder.userIconImageView = (ImageView) convertView
					.findViewById(R.id.imageview_user_choose_item_icon);
			holder.departmentNameTextView = (TextView) convertView
					.findViewById(R.id.textview_user_choose_item_enterpriseAndDepartment);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Set the default icon first so a recycled row does not keep the previous user's picture
		// while FileUtil supplies this user's.
		if (holder.userIconImageView != null) {
			holder.userIconImageView.setImageResource(R.drawable.icon_user);
			FileUtil.setUserImage(activity, holder.userIconImageView,
					userInfoT.getId(), userInfoT.getPicture(), true);

		}

		if (holder.newImageView != null) {
			if (userInfoT.getNewMessageCount(getContext()) > 0) {
				holder.newImageView.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the marker's space, so rows line up whether or
				// not they have new messages.
				holder.newImageView.setVisibility(View.INVISIBLE);
			}
		}

		holder.userNameTextView.setText(userInfoT.getUserName());
		holder.departmentNameTextView.setText(userInfoT.getEnterpriseName());
		TypeFaceUtil.setDefaultTypeFace(activity, holder.userNameTextView);
		TypeFaceUtil.setDefaultTypeFace(activity,
				holder.departmentNameTextView);

		return convertView;
	}

	/**
	 * Caches the four child views of one row so getView looks them up only once per inflated row.
	 */
	public final class ViewHolder {
		public ImageView userIconImageView;
		public ImageView newImageView;
		public TextView userNameTextView;
		public TextView departmentNameTextView;
	}
}
