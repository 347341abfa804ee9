/*
 * Binds chat sessions to rows that show a name, a shortened last-send time, the last message, a
 * new-message marker and an icon. Each row's icon ImageView is tagged with its session id. The
 * handler receives a list position in arg1 and a Drawable in obj, finds the visible icon with
 * findViewWithTag, sets the drawable, caches it softly under the session id and refreshes the
 * list. getView then prefers that cached drawable over the default, user or group picture, and one
 * fixed system session id always gets the notice icon.
 */
package com.evlevio.enterprisecontact.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.model.MessageSessionInfo;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.util.FileUtil;
import com.evlevio.enterprisecontact.util.TypeFaceUtil;
import com.evlevio.enterprisecontact.util.db.UserInfoDao;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 会话列表* */
public class SessionListAdapter extends BaseAdapter {
	private Context context;
	private List<MessageSessionInfo> sessionList;
	private LayoutInflater layoutInflater;
	/**
	 * Keyed by session id and filled only by the handler below. getView reads it to keep a loaded image.
	 */
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	/** 是否被勾选缓存集合 */
	private Map<Integer, Boolean> booleanMap = new HashMap<Integer, Boolean>();
	/**
	 * The handler searches this view for the icon carrying a given session id tag.
	 */
	private ListView listView;

	public SessionListAdapter(Context context, List<MessageSessionInfo> sessionList, ListView listView) {
		this.context = context;
		this.sessionList = sessionList;
		this.listView = listView;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return sessionList.size();
	}

	@Override
	public Object getItem(int position) {
		return sessionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Rows are inflated once and then recycled, with the holder stored as the row's tag to
		// save repeated lookups, so changeViewFont runs only on newly inflated rows.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.chatting_list_item, null);
			viewHolder.textViewSessionName = (TextView) convertView.findViewById(R.id.textView_session_name);// 会话名称
			viewHolder.textViewSessionTime = (TextView) convertView.findViewById(R.id.textView_session_time);// 会话时间
			viewHolder.textViewSessionMessage = (TextView) convertView.findViewById(R.id.textView_session_message);// 会话内容
			viewHolder.imageViewSessionIcon = (ImageView) convertView.findViewById(R.id.imageView_session_icon);// 会话图片
			viewHolder.imageViewNewMessage = (ImageView) convertView.findViewById(R.id.imageview_message_new);// 新消息标识
			convertView.setTag(viewHolder);
			TypeFaceUtil.changeViewFont(context, convertView);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 先设置id号，否则头像会出错
		viewHolder.imageViewSessionIcon.setTag(sessionList.get(position).getId());
		// 设置缺省图片
		viewHolder.imageViewSessionIcon.setImageResource(R.drawable.icon_user);
		viewHolder.textViewSessionName.setText(sessionList.get(position).getName());
		String time = sessionList.get(position).getLastSendTime();
		// 日期格式修改
		if (time != null && !"".equals(time)) {
			// Keeps the text after the first 年, so 'YYYY年MM月DD日 hh:mm' shows as 'MM月DD日 hh:mm'.
			// With no 年, indexOf gives -1 and the whole string shows. A null or empty time shows
			// an empty text.
			viewHolder.textViewSessionTime.setText(time.substring(time.indexOf("年") + 1));
		} else {
			viewHolder.textViewSessionTime.setText("");
		}
		viewHolder.textViewSessionMessage.setText(sessionList.get(position).getLastMessage());
		// 判断是否有新消息，然后设置可见性
		if (sessionList.get(position).isHasNewMessage()) {
			viewHolder.imageViewNewMessage.setVisibility(View.VISIBLE);
		} else {
			viewHolder.imageViewNewMessage.setVisibility(View.GONE);
		}
		// The icon steps are ordered so that each later one overrides the earlier: the default
		// user icon, then the user's picture for type "1" or the group icon otherwise, then a
		// cached drawable, then the system notice icon.
		if (sessionList.get(position).getType().equals("1")) {
			// 个人
			// 设置头像
			if (sessionList.get(position).getObjectUserId() != null && !"".equals(sessionList.get(position).getObjectUserId())) {
				// The other party is looked up by user id in the local DAO; with no matching
				// record the default icon stays.
				UserInfo userInfo = UserInfoDao.getInstance(context).getRecordById(sessionList.get(position).getObjectUserId());
				if (userInfo != null) {
					FileUtil.setUserImage(context, viewHolder.imageViewSessionIcon, userInfo.getId(), userInfo.getPicture(), true);
				}
			}
		} else {
			// 群组匹配群组头像
			viewHolder.imageViewSessionIcon.setImageResource(R.drawable.icon_group);
		}
		// The garbage collector may clear a SoftReference, so get() can return null; the picture
		// set by the earlier steps then remains.
		SoftReference<Drawable> cachedRef = imageCache.get(sessionList.get(position).getId());
		Drawable cached = cachedRef != null ? cachedRef.get() : null;
		if (cached != null) {
			viewHolder.imageViewSessionIcon.setImageDrawable(cached);
		}
		// 系统发送消息特殊处理
		if (sessionList.get(position).getId().equals("10000000000000001")) {
			viewHolder.imageViewSessionIcon.setImageResource(R.drawable.icon_systemnotice);
		}
		return convertView;
	}

	class ViewHolder {
		public TextView textViewSessionName;
		public TextView textViewSessionTime;
		public TextView textViewSessionMessage;
		public ImageView imageViewSessionIcon;
		public ImageView imageViewNewMessage;
	}

	/**
	 * Runs on the thread whose Looper was current when the adapter was built. If no visible row
	 * carries the tag, findViewWithTag returns null and the resulting exception is caught, so the
	 * drawable is neither shown nor cached.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				ImageView imageView = (ImageView) listView.findViewWithTag(sessionList.get(msg.arg1).getId());
				imageView.setImageDrawable((Drawable) msg.obj);
				imageCache.put(sessionList.get(msg.arg1).getId(), new SoftReference<Drawable>((Drawable) msg.obj));
				Log.i("complete merge image", "" + msg.arg1);
				// Rebinding the rows lets getView apply the cached drawable to whichever row now
				// shows this session.
				notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
