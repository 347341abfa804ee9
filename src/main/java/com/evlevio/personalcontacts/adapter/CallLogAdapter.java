/*
 * Binds call-log entries to list rows, each showing the contact name, a rounded avatar loaded
 * through the shared image loader, a call-type icon, the formatted date and time, the number and a
 * call count. The list is held in mListData and swapped through changeData, which also tells the
 * attached list to redraw. getView reuses recycled rows through a ViewHolder stored as each row's
 * tag. A tap on a row's secondary action area starts a direct call to that entry's number.
 */
package com.evlevio.personalcontacts.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.personalcontacts.calllog.CallTypeHelper;
import com.evlevio.personalcontacts.calllog.CallTypeIconsView;
import com.evlevio.personalcontacts.entity.CallLogDataBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class CallLogAdapter extends BaseAdapter {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * One listener instance is passed with every avatar load in getView.
	 */
	private ImageLoadingListener animateFirstListener = new GlobalUtil.AnimateFirstDisplayListener();
	private Context mContext;
	private List<CallLogDataBean> mListData;
	private int layoutResId;
	private LayoutInflater mLayoutInflater;
	private CallTypeHelper mCallTypeHelper;
	private DisplayImageOptions options;
	
	public List<CallLogDataBean> getmListData() {
		return mListData;
	}

	/**
	 * Replaces the backing list and notifies observers so the attached list view rebinds every
	 * visible row; a null argument ends up as an empty list through setmListData.
	 */
	public void changeData(List<CallLogDataBean> listData) {
		setmListData(listData);
		notifyDataSetChanged();
	}

	/**
	 * Keeps the caller's list reference as given, so the adapter reads whatever that list holds at
	 * draw time; null becomes a new empty list so getCount and getItem never dereference null.
	 */
	public void setmListData(List<CallLogDataBean> mListData) {
		if (mListData != null) {
			this.mListData = mListData;
		} else {
			this.mListData = new ArrayList<CallLogDataBean>();
		}
	}

	public CallLogAdapter(Context context, List<CallLogDataBean> listData,
			int resId, CallTypeHelper callTypeHelper) {
		setmListData(listData);
		mContext = context;
		layoutResId = resId;
		mLayoutInflater = LayoutInflater.from(context);
		mCallTypeHelper = callTypeHelper;
		// Every avatar shows the user icon while loading, for an empty URI and on failure; it is
		// cached in memory and on disk and drawn with a corner radius of 200.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_user)
				.showImageForEmptyUri(R.drawable.icon_user)
				.showImageOnFail(R.drawable.icon_user).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(200)).build();
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the entry's hashCode, so it is only as stable and distinct as
		// CallLogDataBean's hashCode.
		return mListData.get(position).hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated against parent without being attached, so the list supplies its
		// layout parameters; its child views are looked up once and kept in the holder.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.call_log_list_item,
					parent, false);
			holder = new ViewHolder();
			holder.tvNumber = (TextView) convertView.findViewById(R.id.number);
			holder.tvDateTime = (TextView) convertView
					.findViewById(R.id.call_count_and_date);
			holder.call_count = (TextView) convertView
					.findViewById(R.id.call_count);

			holder.tvName = (TextView) convertView.findViewById(R.id.name);
			holder.ivHead = (QuickContactBadge) convertView
					.findViewById(R.id.quick_contact_photo);
			holder.callTypeIconView = (CallTypeIconsView) convertView
					.findViewById(R.id.call_type_icons);
			holder.secondary_action_icon = (LinearLayout) convertView
					.findViewById(R.id.secondary_action_icon);

			// The tag is the only link back to the holder; the recycled branch below relies on
			// every row from this adapter carrying one.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CallLogDataBean dataBean = mListData.get(position);

		holder.tvName.setText(dataBean.contactName);
		imageLoader.displayImage(dataBean.photo_thumb_uri, holder.ivHead, options,
				animateFirstListener);
		// 显示图标
		int callType = dataBean.type;
		// Clearing first drops the icon left by whatever entry the recycled row showed before, so
		// the row shows only this entry's type.
		holder.callTypeIconView.clear();
		holder.callTypeIconView.add(callType);
		// Start and end are the same instant, so the range formats as a single moment with
		// weekday, date, year and time.
		CharSequence dateValue = DateUtils.formatDateRange(mContext,
				dataBean.date, dataBean.date, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE);
		holder.tvNumber.setText(dataBean.number);
		holder.tvDateTime.setText(dateValue);
		// A new listener replaces the one from the row's earlier entry on every bind; it looks the
		// entry up again by the captured position when clicked.
		holder.secondary_action_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CallLogDataBean bean = mListData.get(position);
				callPhone(bean.number);
			}
		});
		// The count is wrapped in parentheses, e.g. a callCount of 3 shows as "(3)".
		holder.call_count.setText("(" + dataBean.callCount + ")");

		holder.ivHead.setTag(dataBean.number);
		return convertView;
	}

	private class ViewHolder {
		QuickContactBadge ivHead;
		TextView tvName;
		TextView tvNumber;
		TextView tvDateTime;
		TextView tvCallType;
		TextView call_count;
		CallTypeIconsView callTypeIconView;
		LinearLayout secondary_action_icon;
	}
	
    /**
     * ACTION_CALL places the call at once instead of opening the dialer, which needs the
     * call-phone permission; NEW_TASK is set because the start goes through
     * GlobalUtil.getContext() instead of mContext, and a context that is not an activity needs
     * that flag to start one.
     */
    private void callPhone(String number) {
        Uri uri = Uri.fromParts("tel", number, null);
        Intent dialIntent = new Intent(Intent.ACTION_CALL, uri);
        dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GlobalUtil.getContext().startActivity(dialIntent);
    }
}
