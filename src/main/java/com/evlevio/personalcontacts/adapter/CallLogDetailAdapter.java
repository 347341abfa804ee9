/*
 * Lists the individual calls of one call-log entry, each row showing the formatted date, the
 * duration as hh:mm:ss, and an icon and label chosen from the call type. changeData swaps the
 * list, falling back to an empty one on null, and redraws; rows are recycled through a ViewHolder
 * tag.
 */
package com.evlevio.personalcontacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlevio.enterprisecontact.R;
import com.evlevio.personalcontacts.entity.CallLogDataBean;

import java.util.ArrayList;
import java.util.List;

public class CallLogDetailAdapter extends BaseAdapter {

	private List<CallLogDataBean> mListData;

	private LayoutInflater mLayoutInflater;
	private ListView listView;

	public void changeData(List<CallLogDataBean> listData) {
		setmListData(listData);
		notifyDataSetChanged();
	}

	public void setmListData(List<CallLogDataBean> mListData) {
		if (mListData != null) {
			this.mListData = mListData;
		} else {
			this.mListData = new ArrayList<CallLogDataBean>();
		}
	}

	public CallLogDetailAdapter(Context context, List<CallLogDataBean> listData) {
		setmListData(listData);
		mLayoutInflater = LayoutInflater.from(context);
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
		return mListData.get(position).hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with a null parent, so the layout parameters declared on the item's root in
			// XML are not applied.
			convertView = mLayoutInflater.inflate(
					R.layout.call_log_detail_item_layout, null);
			holder = new ViewHolder();
			holder.tvDateTime = (TextView) convertView
					.findViewById(R.id.call_log_item_detail_date);
			holder.tvCallType = (TextView) convertView
					.findViewById(R.id.call_log_item_detail_call_type);
			holder.tvDuration = (TextView) convertView
					.findViewById(R.id.call_log_item_detail_duration);
			holder.ivTypeImage = (ImageView) convertView
					.findViewById(R.id.call_log_item_detail_call_type_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CallLogDataBean dataBean = mListData.get(position);

		holder.tvDuration.setText(format(dataBean.duration));
		holder.tvDateTime.setText(dataBean.dateFormat);
		holder.ivTypeImage.setTag(dataBean.number);
		// This count text is a fallback: types 1 to 3 overwrite it with a label in the switch
		// below, so only other types show the count.
		holder.tvCallType.setText(""+dataBean.callCount);
		// Clearing the image first keeps a recycled row with an unmatched type from showing the
		// previous entry's icon.
		holder.ivTypeImage.setImageDrawable(null);
		switch (dataBean.type) {
		case 1:
			holder.ivTypeImage.setImageResource(R.drawable.log_incoming);
			holder.tvCallType.setText("来电");
			break;
		case 2:
			holder.ivTypeImage.setImageResource(R.drawable.log_outgoing);
			holder.tvCallType.setText("已拨");
			break;
		case 3:
			holder.ivTypeImage.setImageResource(R.drawable.log_missed);
			holder.tvCallType.setText("未接");
			break;

		default:
			break;
		}
		
		return convertView;
	}

	private class ViewHolder {
		ImageView ivTypeImage;
		TextView tvDateTime;
		TextView tvCallType;
		TextView tvDuration;
	}

	/**
	 * Splits seconds into hours, minutes and seconds, each padded to two digits; e.g. 3725 gives 1
	 * h, 62 % 60 = 2 min and 5 s, so "01:02:05". Hours are not capped, so 100 hours or more show
	 * three digits.
	 */
	private String format(int duration) {
		int h = duration / 60 / 60;
		int m = duration / 60 % 60;
		int s = duration % 60;
		return strFormat(h) + ":" + strFormat(m) + ":" + strFormat(s);
	}

	/**
	 * Adds a leading zero below 10, e.g. 7 becomes "07" while 12 stays "12".
	 */
	private String strFormat(int i) {
		return i < 10 ? "0" + i : "" + i;
	}
}
