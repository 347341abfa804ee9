/*
 * Adapts a list of UserInfo for a list view. The count follows the list size, item ids are
 * positions and getItem returns null. getView records the entry at the requested position in the
 * message field and returns the supplied convertView as given. getMessageList hands back the same
 * list object the constructor received, so changes made to it elsewhere change the count.
 * formatDate renders a Calendar as month, day and time of day.
 */
package com.evlevio.enterprisecontact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evlevio.enterprisecontact.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 带复选框可多选的联系人列表适配器
 */
public class MutiSendMessageAdapter extends BaseAdapter {

	private List<UserInfo> messageList;
	private UserInfo message;
	private Calendar calendar = Calendar.getInstance();
	private LayoutInflater inflater;

	public MutiSendMessageAdapter(Context context, List<UserInfo> messageUserList) {
		messageList = messageUserList;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return messageList.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	public View getView(int position, View convertView, ViewGroup parentView) {
		// 把相应位置的message提出来
		message = messageList.get(position);
		return convertView;
	}

	// 格式化时间成当前格式
	private String formatDate(Calendar calendar) {
		Date tasktime = calendar.getTime();
		SimpleDateFormat df = new SimpleDateFormat("MM月dd日 HH:mm:ss");
		return df.format(tasktime);
	}

	public List<UserInfo> getMessageList() {
		return messageList;
	}

	/**
	 * Holds a row's checkbox and three text views; nothing in this adapter creates or reads it.
	 */
	public static class ViewHolder {
		public CheckBox checkBoxMessageSelect;
		public TextView textViewMessageAddress;
		public TextView textViewMessageBody;
		public TextView textViewMessageTime;
	}

}
