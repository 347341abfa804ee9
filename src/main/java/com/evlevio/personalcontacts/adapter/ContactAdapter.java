package com.evlevio.personalcontacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.personalcontacts.entity.ContactDataBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人列表：总数标题、字母分组标题和联系人行
 */
public class ContactAdapter extends BaseAdapter {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new GlobalUtil.AnimateFirstDisplayListener();
	private List<ContactDataBean> listData;
	private LayoutInflater inflater;
	private int layoutResId;
	private DisplayImageOptions options;

	public ContactAdapter(Context context, List<ContactDataBean> listData, int resId) {
		setListData(listData);
		inflater = LayoutInflater.from(context);
		layoutResId = resId;
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_user)
				.showImageForEmptyUri(R.drawable.icon_user)
				.showImageOnFail(R.drawable.icon_user).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(200)).build();
	}

	public void setListData(List<ContactDataBean> listData) {
		if (listData != null) {
			this.listData = listData;
		} else {
			this.listData = new ArrayList<ContactDataBean>();
		}
	}

	public void changeData(List<ContactDataBean> listData) {
		setListData(listData);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return listData.get(position).id;
	}

	@Override
	public boolean isEnabled(int position) {
		return !listData.get(position).isHead;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(layoutResId, parent, false);
			holder = new ViewHolder();
			holder.tvHead = (TextView) convertView.findViewById(R.id.contact_item_head);
			holder.contactLayout = convertView.findViewById(R.id.contact_item_layout);
			holder.ivHead = (ImageView) convertView.findViewById(R.id.contact_item_image);
			holder.tvName = (TextView) convertView.findViewById(R.id.contact_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ContactDataBean bean = listData.get(position);
		if (bean.isHead) {
			// 总数标题和字母标题
			holder.tvHead.setVisibility(View.VISIBLE);
			holder.tvHead.setText(bean.name);
			holder.contactLayout.setVisibility(View.GONE);
		} else {
			holder.tvHead.setVisibility(View.GONE);
			holder.contactLayout.setVisibility(View.VISIBLE);
			holder.tvName.setText(bean.name);
			imageLoader.displayImage(bean.photo_thumb_uri, holder.ivHead, options, animateFirstListener);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tvHead;
		View contactLayout;
		ImageView ivHead;
		TextView tvName;
	}
}
