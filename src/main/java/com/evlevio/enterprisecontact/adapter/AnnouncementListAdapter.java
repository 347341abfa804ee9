/*
 * Binds announcements to list rows showing the title, readable date, publisher, avatar, a "new"
 * marker and an optional delete checkbox. Rows are reused through a ViewHolder kept in each row's
 * tag. Each bind reads the public isShowDeleteCheckBox and inOrSent fields, so changing them
 * affects a row only when it is next bound. The new-marker comes from unread reply counts in
 * ReplyInfoDao, and the avatar from UserInfoDao. Checkbox changes are written straight back into
 * the matching AnnouncementInfo.
 */
package com.evlevio.enterprisecontact.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.model.AnnouncementInfo;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.util.DateFormatUtil;
import com.evlevio.enterprisecontact.util.FileUtil;
import com.evlevio.enterprisecontact.util.TypeFaceUtil;
import com.evlevio.enterprisecontact.util.db.ReplyInfoDao;
import com.evlevio.enterprisecontact.util.db.UserInfoDao;

import java.util.List;

public class AnnouncementListAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private List<AnnouncementInfo> announcementList;

	public boolean isShowDeleteCheckBox;
	
	private Activity activity;
	/**
	 * 1：发出的公告
	 * 0：收到的公告
	 */
	public int inOrSent;

	public AnnouncementListAdapter(Activity activity, List<AnnouncementInfo> announcementList) {

		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		this.announcementList = announcementList;

	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return announcementList != null ? announcementList.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		// Rows are reached only by position into announcementList; this adapter exposes no item
		// objects or stable ids.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// A recycled row already holds its ViewHolder in its tag, so findViewById runs only when a
		// row is first inflated.
		if (convertView == null) {

			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.announcement_list_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.textview_announcement_title);
			holder.date = (TextView) convertView.findViewById(R.id.textview_announcement_date);
			holder.publisher = (TextView) convertView.findViewById(R.id.textview_announcement_publisher);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_announcement_check);
			holder.userIcon = (ImageView) convertView.findViewById(R.id.imageview_user_icon);
			holder.newIcon = (ImageView) convertView.findViewById(R.id.imageview_notice_new);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}
		//set default icon
		holder.userIcon.setImageResource(R.drawable.icon_user);

		holder.title.setText(announcementList.get(position).getTitle());
		TypeFaceUtil.setDefaultTypeFace(activity, holder.title);
		/*
		 * set new icon
		 */
		if (inOrSent == 0) {
			// 通知
			if (announcementList.get(position).getReadStat() == 1) {
				// Received and already read (readStat 1): the marker shows only if the
				// announcement has unread replies. Any other readStat always shows it.
				int unReadReplayCount = ReplyInfoDao.getInstance(activity)
						.getUnreadReplyCountByNoticeId(announcementList.get(position).getId());
				if (unReadReplayCount > 0) {
					holder.newIcon.setVisibility(View.VISIBLE);
				} else {
					holder.newIcon.setVisibility(View.GONE);
				}
				
			} else {
				holder.newIcon.setVisibility(View.VISIBLE);
			}

		} else {
				// Any inOrSent other than 0 comes here: the marker depends only on unread replies,
				// not on the read state.
				int unReadReplayCount = ReplyInfoDao.getInstance(activity)
						.getUnreadReplyCountByNoticeId(announcementList.get(position).getId());
				if (unReadReplayCount > 0) {
					holder.newIcon.setVisibility(View.VISIBLE);
				} else {
					holder.newIcon.setVisibility(View.GONE);
				}
		}

		/* 
		 * set user icon 
		 */
		try {
			// noticeFlag 0 shows the publisher's stored picture, and any other flag shows the
			// system-notice icon. Any exception in this block is swallowed, leaving whichever icon
			// was set last.
			holder.userIcon.setTag(announcementList.get(position).getId());
			if (announcementList.get(position).getNoticeFlag() == 0) {
				//普通通知
				holder.userIcon.setImageResource(R.drawable.icon_user);
				UserInfo userinfo = UserInfoDao.getInstance(activity).getRecordById(
						announcementList.get(position).getPublisherId());
				FileUtil.setUserImage(activity, holder.userIcon, userinfo.getId(), userinfo.getPicture(), true);
			} else {
				holder.userIcon.setImageResource(R.drawable.icon_systemnotice);
			}
		} catch (Exception ex) {

		}

		holder.date.setText(DateFormatUtil.toRead(announcementList.get(position).getDate()));
		holder.publisher.setText(announcementList.get(position).getPublisherName());
		TypeFaceUtil.setDefaultTypeFace(activity, holder.publisher);

		if (isShowDeleteCheckBox) {
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}
		// 复用的view仍带着旧位置的监听器，先解除再设置选中状态
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(announcementList.get(position).isIschecked());

		// The new listener captures this bind's position, so later taps update the announcement
		// now shown in the row.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				announcementList.get(position).setIschecked(isChecked);

			}
		});

		TypeFaceUtil.setDefaultTypeFace(activity, holder.title);

		return convertView;

	}

	public int getInOrSent() {
		return inOrSent;
	}

	public void setInOrSent(int inOrSent) {
		this.inOrSent = inOrSent;
	}

	/**
	 * Row views cached in the row's tag between binds.
	 */
	public final class ViewHolder {

		public TextView title;
		public TextView date;
		public TextView publisher;
		public CheckBox checkBox;
		public ImageView userIcon;
		public ImageView newIcon;
	}
}
