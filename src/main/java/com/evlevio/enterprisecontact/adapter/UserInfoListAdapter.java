/*
 * Lists the users of the enterprise of the user held by GlobalUtil, with letter section headers,
 * and searches them through a Filter backed by the local database. The constructor clears the
 * shared cache and loads the first page from UserInfoDao into both the displayed list and a
 * full-list copy. performFiltering runs searchUsers, which returns the previous result, the full
 * list, a cached result or a fresh query. publishResults then copies that result into the
 * displayed list, updates the count label and redraws. The displayed list and the query cache are
 * static, so all instances share them.
 */
package com.evlevio.enterprisecontact.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.util.FileUtil;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.PinYinUtil;
import com.evlevio.enterprisecontact.util.StringTypeUtil;
import com.evlevio.enterprisecontact.util.TypeFaceUtil;
import com.evlevio.enterprisecontact.util.db.UserInfoDao;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserInfoListAdapter extends ArrayAdapter<UserInfo> {
	private ViewHolder viewHolder;
	private int FLING_MIN_DISTANCE = 100, FLING_MIN_VELOCITY = 200;

	private Activity activity;
	/**
	 * Static, and the same object handed to the superclass, so getItem and this field see the same
	 * rows as long as the list is changed in place.
	 */
	private static List<UserInfo> userInfoList = null;
	private ListView listView;
	private UserInfoDao userDao;

	public UserInfoListAdapter(Activity activity, List<UserInfo> userInfoList,
			ListView listView, UserInfoDao userDao) {
		super(activity, 0, userInfoList);
		this.activity = activity;
		UserInfoListAdapter.userInfoList = userInfoList;
		this.listView = listView;
		this.userDao = userDao;

		// Field initializers have already run at this point, so fullUserInfoList and
		// userListHashMap exist here even though they are declared further down, and pageSize is
		// still 0.
		intalData();
	}

	public List<UserInfo> getFullUserInfoList() {
		return fullUserInfoList;
	}

	public void setFullUserInfoList(List<UserInfo> fullUserInfoList) {
		this.fullUserInfoList = fullUserInfoList;
	}

	private void intalData() {
		// The passed-in list is held by reference, so clearing it also empties the caller's list;
		// the static query cache is dropped as well.
		fullUserInfoList.clear();
		userInfoList.clear();
		userListHashMap.clear();

		List<UserInfo> pageList = userDao.getRecordList(GlobalUtil
				.getUserInfo(activity).getEnterpriseId(), 1, pageSize, true);
		userInfoList.addAll(pageList);
		fullUserInfoList.addAll(pageList);

	}

	public List<UserInfo> getUserInfoList() {
		return userInfoList;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();

	}

	public void setUserInfoList(List<UserInfo> userInfoList) {
		// Copies in place so the superclass keeps the same backing object; passing the displayed
		// list itself would leave it empty, because it is cleared before the copy.
		UserInfoListAdapter.userInfoList.clear();
		UserInfoListAdapter.userInfoList.addAll(userInfoList);
	}

	@Override
	public int getCount() {
		return userInfoList == null ? 0 : userInfoList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Activity activity = (Activity) getContext();
		UserInfo userInfoT = null;
		if (position < getCount()) {
			userInfoT = (UserInfo) userInfoList.get(position);
		}

		final UserInfo userInfo = userInfoT;
		if (userInfo == null) {
			Log.i("ERROR userInfo is null", "UserInfoListAdapter");
			return null;
		}

		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(R.layout.userinfoitem, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 获取上一个item的Char
		int idx = position - 1;
		// At position 0 previousChar stays a space, so the first row shows its header unless its
		// own letter is a space.
		String previousChar = " ";
		if (idx >= 0) {
			String fstChar = getItem(idx).getFirstChar();
			if (null != fstChar && fstChar.length() > 1) {
				// The section letter is the character at index 1 of firstChar; a missing or shorter
				// string counts as '#', as for the current row.
				previousChar = String.valueOf(fstChar.charAt(1));
			} else {
				previousChar = "#";
			}
		}
		// 将~换成#
		if ("~".equals(previousChar)) {
			previousChar = "#";
		}
		// 获取当前Item 的Char
		if (getCount() > 0 && getCount() > position) {
			String firstChar = getItem(position).getFirstChar();
			String currentChar;
			if (firstChar != null && firstChar.length() > 1) {
				currentChar = String.valueOf(firstChar.charAt(1));
			} else {
				currentChar = "#";
			}
			// 将~换成#
			if ("~".equals(currentChar)) {
				currentChar = "#";
			}
			TextView textView = viewHolder.getFirstCharTextView();
			if (textView != null) {
				// A header shows only where the letter changes: for rows with letters z, z, w, Z
				// appears above the first row, nothing above the second and W above the third.
				if (!previousChar.equals(currentChar)) {
					textView.setVisibility(View.VISIBLE);
					textView.setText(currentChar.toUpperCase()); // 转换大写
				} else {
					textView.setVisibility(View.GONE);
				}
			}
			// 设置FONT
			TypeFaceUtil.setDefaultTypeFace(activity, textView);

		}

		if (viewHolder.getUserNameTextView() != null) {
			viewHolder.getUserNameTextView().setText(userInfo.getUserName());
			TypeFaceUtil.setDefaultTypeFace(activity,
					viewHolder.getUserNameTextView());
		}

		if (viewHolder.getSubTitleTextView() != null) {
			viewHolder.getSubTitleTextView().setText(
					userInfo.getCellPhoneHidden());
		}
		if (viewHolder.getDutyTextView() != null) {
			viewHolder.getDutyTextView().setText(userInfo.getDuty());
		}

		if (viewHolder.getUserId() != null) {
			viewHolder.getUserId().setText(userInfo.getId());
		}

		if (viewHolder.getUserSex() != null) {
			viewHolder.getUserSex().setText("" + userInfo.getSex());
		}

		if (viewHolder.getUserIconImageView() != null) {
			viewHolder.getUserIconImageView().setImageResource(R.drawable.icon_user);
			viewHolder.getUserIconImageView().setTag(userInfo.getId());
			FileUtil.setUserImage(activity,viewHolder.getUserIconImageView(),
					userInfo.getId(), userInfo.getPicture(), true);
		}

		return convertView;
	}

	/**
	 * Finds each child view on first access and caches it; a getter returns null when the layout
	 * lacks that id, which is why getView checks every one.
	 */
	static class ViewHolder {
		private View baseView;
		private TextView userNameTextView;
		private TextView subTitleTextView, dutyTextView, firstCharTextView,userId,userSex;
		private ImageView userIconImageView;

		public ViewHolder(View rowItemView) {
			baseView = rowItemView;
		}

		public TextView getFirstCharTextView() {
			if (null == firstCharTextView) {
				firstCharTextView = (TextView) baseView
						.findViewById(R.id.textview_userinfoitem_firstcharhint);
			}
			return firstCharTextView;
		}

		public TextView getSubTitleTextView() {
			if (null == subTitleTextView) {
				subTitleTextView = (TextView) baseView
						.findViewById(R.id.textview_sub_title);
			}
			return subTitleTextView;
		}

		public TextView getDutyTextView() {
			if (null == dutyTextView) {
				dutyTextView = (TextView) baseView
						.findViewById(R.id.textview_duty);
			}
			return dutyTextView;
		}

		public ImageView getUserIconImageView() {
			if (null == userIconImageView) {
				userIconImageView = (ImageView) baseView
						.findViewById(R.id.imageView_userIcon);
			}
			return userIconImageView;
		}

		public TextView getUserNameTextView() {
			if (null == userNameTextView) {
				userNameTextView = (TextView) baseView
						.findViewById(R.id.textview_title);
			}

			return userNameTextView;
		}
		
		public TextView getUserId() {
			if (null == userId) {
				userId = (TextView) baseView
						.findViewById(R.id.textview_sub_id);
			}

			return userId;
		}
		
		public TextView getUserSex() {
			if (null == userSex) {
				userSex = (TextView) baseView
						.findViewById(R.id.textview_sub_sex);
			}

			return userSex;
		}

	}

	private int pageSize = 0;
	/**
	 * Trimmed text of the last search; repeating it returns the displayed list untouched.
	 */
	private String preSearchText = "";
	/**
	 * Database results keyed by trimmed search text; soft references let the garbage collector
	 * reclaim entries under memory pressure.
	 */
	private static HashMap<String, SoftReference<List<UserInfo>>> userListHashMap = new HashMap<String, SoftReference<List<UserInfo>>>();

	private List<UserInfo> fullUserInfoList = new ArrayList<UserInfo>();
	private int totalRecoredCount1 = 0;

	/**
	 * Picks the result in this order: the same text as last time gives the displayed list itself;
	 * empty text or "1" gives the full list; a live cache entry gives a copy; otherwise a query is
	 * built according to the string type. preSearchText is updated in every case.
	 */
	private List<UserInfo> searchUsers(int page, String nowSearchText) {
		List<UserInfo> finalList = new ArrayList<UserInfo>();
		String s = nowSearchText.trim();
		// 拼入SQL语句前转义单引号
		String sqlText = s.replace("'", "''");
		List<UserInfo> uTempList = null;
		int stringType = StringTypeUtil.getStringType(s);
		String enterpriseId = GlobalUtil.getUserInfo(activity)
				.getEnterpriseId();
		Log.d("stringType", "stringType" + stringType);
		if (preSearchText.equals(s)) { // 搜索条件相同时，不做数据更新
			finalList = userInfoList;
		} else {// 搜索条件不同
			if (s.length() == 0 || "1".equals(s)) {// 搜索条件为空时，显示全部
				finalList = fullUserInfoList;
			} else if (userListHashMap.containsKey(s)
					&& userListHashMap.get(s) != null
					&& userListHashMap.get(s).get() != null) {
				finalList.clear();
				finalList.addAll((userListHashMap.get(s).get()));
			} else {// 搜索条件不同，搜索数据库
				if (stringType == 1) {// 搜索号码
					// Type 1 matches the text anywhere in the phone columns or plate_number, and
					// only this branch passes page instead of 1; quotes arrive doubled, so O'Neil
					// becomes the pattern '%O''Neil%'.
					String contidion = " and  (cellPhone like '%" + sqlText
							+ "%' or cellPhone2 like '%" + sqlText
							+ "%' or shortPhone like '%" + sqlText
							+ "%' or  telePhone like '%" + sqlText;
					contidion += "%' or  plate_number like '%" + sqlText;
					contidion += "%') ";
					uTempList = (List<UserInfo>) userDao.searchRecordList(
							enterpriseId, contidion, page, pageSize, true);

					finalList.clear();
					finalList.addAll(uTempList);

				} else if (stringType == 2) { // 搜索拼音
					String s1 = " and  firstChar GLOB '%" + sqlText + "%'";

					List<String> maybeList = PinYinUtil.getQueryString(s, "%");
					StringBuilder sb = new StringBuilder();
					String s2 = null;
					for (int i = 0; i < maybeList.size(); i++) {
						s2 = maybeList.get(i);
						if (i != 0) {
							sb.append(" or ");
						}
						// Each candidate c adds firstChar GLOB '%[ |]c|', which matches c preceded
						// by a space or | and followed by |; candidates are joined with or, and a
						// plate_number pattern is always added.
						sb.append("firstChar GLOB '%[ |]").append(s2)
								.append("|'");
					}
					if (maybeList.size() != 0) {
						sb.append(" or ");
					}
					sb.append(" plate_number GLOB '%" + sqlText + "%'");
					String contidion = " and (" + sb.toString() + ") ";
					// GLOB does not treat % as a wildcard, so every % in the condition, including
					// any coming from PinYinUtil, becomes GLOB's *; the [ |] character class is
					// left as is.
					contidion = contidion.replaceAll("%", "*");

					Log.d("condition", "" + contidion);
					uTempList = (List<UserInfo>) userDao
							.searchRecordList(enterpriseId, contidion, 1,
									pageSize, true);

					finalList.clear();
					finalList.addAll(uTempList);
				} else if (stringType == 3) {
					String contidion = " and  (userName like '%" + sqlText
							+ "%' or duty like '%" + sqlText
							+ "%' or departmentName like '%" + sqlText
							+ "%'  or plate_number like '%" + sqlText + "%' ) ";

					Log.d("condition", "" + contidion);

					uTempList = (List<UserInfo>) userDao
							.searchRecordListAndDepartment(enterpriseId,
									contidion, 1, pageSize, true);

					finalList.clear();
					finalList.addAll(uTempList);
				} else {// 混合查询
					String contidion = " and  (userName like '%" + sqlText
							+ "%' or duty like '%" + sqlText
							+ "%' or firstChar like '%" + sqlText
							+ "%' or cellPhone like '%" + sqlText
							+ "%' or cellPhone2 like '%" + sqlText
							+ "%' or telePhone like '%" + sqlText
							+ "%' or plate_number like '%" + sqlText + "%')";
					uTempList = (List<UserInfo>) userDao
							.searchRecordList(enterpriseId, contidion, 1,
									pageSize, true);

					finalList.clear();
					finalList.addAll(uTempList);
				}

			}
		}
		// 将搜索结果放置到hashMap中
		if (uTempList != null) {
			// uTempList is set only by the query branches, so results taken from the cache, the
			// full list or the previous search are not stored again.
			userListHashMap.put(s, new SoftReference<List<UserInfo>>(uTempList));
		}
		preSearchText = s;
		Log.d("更新preSearchText为", "-" + preSearchText);
		return finalList;

	}

	Filter filter = new Filter() {

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// The copy is skipped when the result equals the displayed list; when searchUsers
			// returned that very list, clearing it first would also empty the source and leave no
			// rows.
			if (!userInfoList.equals(results.values)) {
				userInfoList.clear();
				@SuppressWarnings("unchecked")
				ArrayList<UserInfo> tmpList = (ArrayList<UserInfo>) results.values;
				userInfoList.addAll(tmpList);
			}
			TextView userCountInfo = (TextView) activity
					.findViewById(R.id.textview_group_info);

			userCountInfo.setText("全部(" + results.count + ")");

			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetChanged();
			}
		}

		// Android's Filter runs this off the UI thread and hands the result to publishResults on
		// the UI thread, so the database work in searchUsers does not block drawing.
		@Override
		protected FilterResults performFiltering(CharSequence s) {
			FilterResults results = new FilterResults();
			Log.d("Searching", "" + s);

			List<UserInfo> userInfoList = searchUsers(1, s.toString());
			results.values = userInfoList;
			results.count = userInfoList.size();

			return results;
		}

	};

	@Override
	public Filter getFilter() {
		return filter;
	}
}
