package com.evlevio.enterprisecontact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.util.FileUtil;
import com.evlevio.enterprisecontact.util.TypeFaceUtil;

import java.util.List;

/** 聊天信息界面的成员表格：头像和姓名 */
public class ChatMoreGridAdapter extends BaseAdapter {
	private Context context;
	private List<UserInfo> userInfoList;
	private LayoutInflater layoutInflater;

	public ChatMoreGridAdapter(Context context, List<UserInfo> userInfoList) {
		this.context = context;
		this.userInfoList = userInfoList;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return userInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return userInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.chatting_more_grid_item, null);
			viewHolder.imageViewIcon = (ImageView) convertView.findViewById(R.id.imageview_member_icon);
			viewHolder.textViewName = (TextView) convertView.findViewById(R.id.textview_member_name);
			convertView.setTag(viewHolder);
			TypeFaceUtil.changeViewFont(context, convertView);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		UserInfo userInfo = userInfoList.get(position);
		viewHolder.textViewName.setText(userInfo.getUserName());
		// 设置缺省图片，再加载头像
		viewHolder.imageViewIcon.setImageResource(R.drawable.icon_user);
		FileUtil.setUserImage(context, viewHolder.imageViewIcon, userInfo.getId(), userInfo.getPicture(), true);
		return convertView;
	}

	class ViewHolder {
		public ImageView imageViewIcon;
		public TextView textViewName;
	}
}
