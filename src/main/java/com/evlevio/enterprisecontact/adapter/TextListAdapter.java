package com.evlevio.enterprisecontact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlevio.enterprisecontact.util.TypeFaceUtil;

/**
 * 对话框列表用的文字适配器，每项一行文字，顺序与数组一致
 */
public class TextListAdapter extends BaseAdapter {

	private String[] items;
	private Context context;
	private LayoutInflater inflater;

	public TextListAdapter(String[] items, Context context) {
		this.items = items;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		if (convertView == null) {
			textView = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		} else {
			textView = (TextView) convertView;
		}
		textView.setText(items[position]);
		TypeFaceUtil.setDefaultTypeFace(context, textView);
		return textView;
	}
}
