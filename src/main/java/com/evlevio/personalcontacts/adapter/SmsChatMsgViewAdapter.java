/*
 * Renders one SMS conversation as chat bubbles, using a left layout for messages of type 1 and a
 * right layout for every other type. Incoming rows load the avatar from the thread bean's photo
 * URI and other rows from selfheadStr, both with rounded, cached images. Long-pressing a message
 * body opens a menu to copy, delete, resend or forward it. Delete and resend cast the context to
 * SmsChatMsgActivity, so the adapter must be built with that activity, and setBean must be called
 * before any type-1 row is drawn.
 */
package com.evlevio.personalcontacts.adapter;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.ToastUtil;
import com.evlevio.personalcontacts.entity.SmsDetailDataBean;
import com.evlevio.personalcontacts.entity.SmsThreadDataBean;
import com.evlevio.personalcontacts.sms.EditMsgActivity;
import com.evlevio.personalcontacts.sms.SmsChatMsgActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class SmsChatMsgViewAdapter extends BaseAdapter {
	private static final String TAG = SmsChatMsgViewAdapter.class.getSimpleName();

	private List<SmsDetailDataBean> coll;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new GlobalUtil.AnimateFirstDisplayListener();
	
	private Bitmap selfhead;
	 private String selfheadStr;
	/**
	 * Thread the conversation belongs to; getView reads its photo_thumb_uri for type-1 rows, so it
	 * must be set before those rows bind.
	 */
	private SmsThreadDataBean bean;
	private Context ctx;
	private DisplayImageOptions options;
	private LayoutInflater mInflater;
	/**
	 * The message most recently long-pressed; the menu handlers act on this field, and each
	 * long-press overwrites it.
	 */
	private SmsDetailDataBean mbean;
	 
	public String getSelfheadStr() {
		return selfheadStr;
	}

	public void setSelfheadStr(String selfheadStr) {
		this.selfheadStr = selfheadStr;
	}
	
	public Bitmap getSelfhead() {
		return selfhead;
	}

	public void setSelfhead(Bitmap selfhead) {
		this.selfhead = selfhead;
	}

	public SmsThreadDataBean getBean() {
		return bean;
	}

	public void setBean(SmsThreadDataBean bean) {
		this.bean = bean;
	}
	
	/**
	 * A null list is replaced by an empty one; otherwise the caller's list is kept as given.
	 */
	public SmsChatMsgViewAdapter(Context context,
			List<SmsDetailDataBean> coll) {
		ctx = context;
		if (coll != null) {
			this.coll = coll;
		} else {
			this.coll = new ArrayList<SmsDetailDataBean>();
		}
		mInflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_user)
				.showImageForEmptyUri(R.drawable.icon_user)
				.showImageOnFail(R.drawable.icon_user).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(200)).build();
	}

	public int getCount() {
		return coll.size();
	}

	public Object getItem(int position) {
		return coll.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the message's type, the same value getView uses to pick the left or right layout.
	 */
	public int getItemViewType(int position) {
		SmsDetailDataBean entity = coll.get(position);
		return  entity.type;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		SmsDetailDataBean entity = coll.get(position);
		int isComMsg = entity.type;

		ViewHolder viewHolder = null;
		// With no recycled view, the layout is chosen by type and that type is stored in the
		// holder so a later reuse can tell which side the view was built for.
		if (convertView == null) {
			if (isComMsg == 1) {
				convertView = mInflater.inflate(R.layout.sms_chat_item_msg_text_left, null);
			} else {
				convertView = mInflater.inflate(R.layout.sms_chat_item_msg_text_right, null);
			}
			viewHolder = new ViewHolder();
			viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			viewHolder.iv_userhead = (ImageView) convertView.findViewById(R.id.iv_userhead);
			viewHolder.isComMsg = isComMsg;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// A recycled view built for the other side cannot be reused, since the two sides use
			// different layouts, so a new view and holder replace it; e.g. a type-2 message handed
			// a view whose holder says 1 gets a fresh right-side view.
			if (viewHolder.isComMsg != isComMsg) {
				if (isComMsg == 1) {
					convertView = mInflater.inflate(R.layout.sms_chat_item_msg_text_left, null);
				} else {
					convertView = mInflater.inflate(R.layout.sms_chat_item_msg_text_right, null);
				}
				viewHolder = new ViewHolder();
				viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
				viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
				viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
				viewHolder.iv_userhead = (ImageView) convertView.findViewById(R.id.iv_userhead);
				viewHolder.isComMsg = isComMsg;
				convertView.setTag(viewHolder);
			}
		}

		viewHolder.tvSendTime.setText(entity.dateFormat);
		viewHolder.tvUserName.setText(entity.name);
		viewHolder.tvContent.setText(entity.body);
		// The message rides on the body view so the one shared long-click listener can tell which
		// message was pressed.
		viewHolder.tvContent.setTag(entity);
		viewHolder.tvContent.setOnLongClickListener(onLongClickListenerView);

		// Type 1 shows the thread contact's photo; any other type shows the user's own avatar from
		// selfheadStr.
		if (isComMsg == 1) {
			
			imageLoader.displayImage(bean.photo_thumb_uri,
					viewHolder.iv_userhead, options,
					animateFirstListener);
		} else {
			imageLoader.displayImage(selfheadStr,
					viewHolder.iv_userhead, options,
					animateFirstListener);
		}

		return convertView;
	}
	
	View.OnLongClickListener onLongClickListenerView = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			mbean = (SmsDetailDataBean) v.getTag();
			AlertDialog ad = new AlertDialog.Builder(ctx)
		      .setIcon(R.drawable.ic_launcher)
		      .setItems(new String[]{"复制", "删除", "重发", "转发"}, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						if (mbean != null) {
							//将内容复制到剪切板
							ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData textCd = ClipData.newPlainText("smstext",mbean.body);
							clipboard.setPrimaryClip(textCd);
							ToastUtil.makeText(ctx, "内容已经复制到剪贴板", 3000).show();
						} else {
							ToastUtil.makeText(ctx, "复制失败", 3000).show();
						}
						break;
					case 1:
						//删除当前短信
						int count = ctx.getContentResolver().delete(Uri.parse("content://sms"), "_id="+mbean.id, null);
						// The delete targets the sms content URI with an _id filter built from the
						// message id; the conversation is refreshed through the hosting activity
						// only when at least one row was deleted.
						if (count > 0) {
							SmsChatMsgActivity scm = (SmsChatMsgActivity) ctx;
							scm.updateData();
						}
						break;
					case 2:
						// Only a non-empty body is resent, through the activity's sendMessage; a
						// null or empty body shows a failure toast.
						if (mbean.body != null && !"".equals(mbean.body)) {
							//重发短信
							SmsChatMsgActivity scm = (SmsChatMsgActivity) ctx;
							scm.sendMessage(mbean.body);
						} else {
							ToastUtil.makeText(ctx, "发送失败",3000).show();
						}
						break;
					case 3:
						// Forwarding opens EditMsgActivity with the message text in the "body"
						// extra.
						Intent intent = new Intent(ctx,EditMsgActivity.class);
						intent.putExtra("body",mbean.body);
						ctx.startActivity(intent);
						break;

					default:
						break;
					}
				}
		      }).create();
		      ad.show();
			// Returning false tells the framework the long press was not consumed.
			return false;
		}
	};

	/**
	 * isComMsg records which side a view was inflated for; getView compares it with each message's
	 * type to decide whether the view can be reused.
	 */
	static class ViewHolder {
		public TextView tvSendTime;
		public TextView tvUserName;
		public TextView tvContent;
		public ImageView iv_userhead;
		public int isComMsg;
	}

	
}
