/*
 * Lists announcements for a selection screen in which every row shows a checkbox and hides the
 * avatar and new-marker. Each checkbox carries its position as a string tag, so one shared
 * listener can find the matching AnnouncementInfo, store its checked state and update the selected
 * count in the hosting activity's delete menu title through setCheckedCount. Tapping a row marks
 * the announcement read in NoticeInfoDao and reports it read to the server on a background thread.
 * It then either shows a deleted-content dialog or opens AnnouncementDetailActivity.
 */
package com.evlevio.enterprisecontact.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.activity.AnnouncementDetailActivity;
import com.evlevio.enterprisecontact.activity.AnnouncementListDeleteActivity;
import com.evlevio.enterprisecontact.model.AnnouncementInfo;
import com.evlevio.enterprisecontact.model.HttpResponseInfo;
import com.evlevio.enterprisecontact.util.DateFormatUtil;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.db.NoticeInfoDao;
import com.evlevio.enterprisecontact.util.serverinterface.AnnouncementInterface;

import java.util.List;

public class AnnouncementListDeleteAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	
	private List<AnnouncementInfo> announcementList;		
	private AnnouncementListDeleteActivity activity;
	
	public AnnouncementListDeleteAdapter(AnnouncementListDeleteActivity activity,List<AnnouncementInfo> announcementList)
	{
		inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		this.announcementList=announcementList;
		
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return announcementList!=null?announcementList.size():0;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder=new ViewHolder();
		
		// A fresh row is inflated on every call and convertView is not reused, so the tag,
		// listeners and click handler set below always belong to this position.
		convertView=inflater.inflate(R.layout.announcement_list_item,null);
		
		holder.title=(TextView)convertView.findViewById(R.id.textview_announcement_title);
		holder.date=(TextView)convertView.findViewById(R.id.textview_announcement_date);
		holder.publisher=(TextView)convertView.findViewById(R.id.textview_announcement_publisher);
		holder.checkBox=(CheckBox)convertView.findViewById(R.id.checkbox_announcement_check);
		holder.checkBox.setVisibility(View.VISIBLE);
		holder.userIcon = (ImageView) convertView.findViewById(R.id.imageview_user_icon);
		holder.userIcon.setVisibility(View.GONE);
		holder.newIcon = (ImageView) convertView.findViewById(R.id.imageview_notice_new);
		holder.newIcon.setVisibility(View.GONE);
		
		convertView.setTag(holder);
		

		holder.date.setText(DateFormatUtil.toRead(announcementList.get(position).getDate()));
		
		holder.publisher.setText(announcementList.get(position).getPublisherName());
		holder.title.setText(announcementList.get(position).getTitle());
		
		//checkbox	
		holder.checkBox.setTag(""+position);		
		// The listener is attached before setChecked, so when the stored state is checked,
		// restoring it fires the listener. That rewrites the same value and refreshes the menu
		// count.
		holder.checkBox.setOnCheckedChangeListener(onCheckedChangeListeneer);
		holder.checkBox.setChecked(announcementList.get(position).isIschecked());
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				
				final AnnouncementInfo aInfo = announcementList.get(position);
				
				// 转为已读状态
				aInfo.setReadStat(1);
				// The local read state is updated right away and apart from the server call, whose
				// result is only logged.
				NoticeInfoDao.getInstance(activity).updateRecordByIdAndInOrOut(aInfo);

				// set readed
				final String userId = GlobalUtil.getUserInfo(activity).getId();
				final String noticeId = aInfo.getId();

				// The server call runs off the UI thread, using the final userId and noticeId
				// captured above.
				Thread t = new Thread(new Runnable() {

					public void run() {
						HttpResponseInfo h = AnnouncementInterface.getInstance(activity).setNoticeReaded(userId,
								noticeId);
						Log.d("设置情况", ""+h.getResultInfo().getMessage());
					}
				});

				t.start();
				
				// 是否删除
				if (aInfo.getDeleteTag() == 1) {
					// A deleteTag of 1 shows an informational dialog instead of the detail screen;
					// the read marking above has already happened.
					new AlertDialog.Builder(activity).setTitle("温馨提示").setMessage("通知内容已被管理员删除")
							.setPositiveButton("确定", null).create().show();
				} else {

					Intent intent = new Intent(activity, AnnouncementDetailActivity.class);
					intent.putExtra("noticeId", announcementList.get(position).getId());
					activity.startActivity(intent);
				}
			}
		});
		
		return convertView;
		
	}
	
	public final class ViewHolder{
		
		public TextView title;
		public TextView date;
		public TextView publisher;
		public CheckBox checkBox;
		public ImageView userIcon;
		public ImageView newIcon;
	}
	
	/**
	 * Shared by all rows; it depends on each checkbox's tag holding its position as a decimal
	 * string, as set in getView.
	 */
	CompoundButton.OnCheckedChangeListener onCheckedChangeListeneer = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int locat = Integer.parseInt(buttonView.getTag().toString());
			announcementList.get(locat).setIschecked(isChecked);
			//显示选择数
			setCheckedCount();
		}
	};
	
	/**
	 * Counts checked announcements and puts the count in the delete menu title. For example, 3
	 * checked gives the common_delete text followed by "(3)", and 0 restores the plain text. While
	 * activity.menuItemDelete is null the title is left alone, but the count is still returned.
	 */
	public int setCheckedCount(){
		int i=0;
		for(AnnouncementInfo ann : announcementList){
			if(ann.isIschecked())
				i++;
		}
		// 在菜单栏的删除项标题中显示选中数
		
		MenuItem menuItemDelete = activity.menuItemDelete;
		String title = activity.getResources().getString(R.string.common_delete);
		
		if(menuItemDelete!=null)
		{
			if(i>0){
				title = title + "("+i+")"; 
				menuItemDelete.setTitle(title);
			}
			else{
				menuItemDelete.setTitle(title);
			}
		}
		return i;
	}
}
