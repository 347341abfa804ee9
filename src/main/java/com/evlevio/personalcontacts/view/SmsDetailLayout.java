/*
 * Renders an SMS conversation as a column of message bubbles, each followed by its timestamp.
 * setSmsDetailListData rebuilds every child from the beans: type 2 bubbles sit on the right and
 * type 1 on the left, and getDateTextView aligns each date to match. A long press shows the dialog
 * given to setContextDialog, which must be set beforehand. The layout must be a direct child of a
 * ScrollView, because it scrolls that parent to the bottom after filling.
 */
package com.evlevio.personalcontacts.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.personalcontacts.entity.SmsDetailDataBean;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class SmsDetailLayout extends LinearLayout {

	private AlertDialog dialog;

	public SmsDetailLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmsDetailLayout(Context context) {
		super(context);
	}

	/**
	 * 将给定的数据填充进详情页面
	 */
	public void setSmsDetailListData(List<SmsDetailDataBean> listData) {
		// Clears earlier messages so repeated calls replace rather than append.
		removeAllViews();
		for (int i = 0; i < listData.size(); i++) {
			SmsDetailDataBean nowDataBean = listData.get(i);

			TextView tvSmsDetailItem = new TextView(getContext());
			// tvLayoutParams places the bubble container in this column, while tvLayoutParams1
			// centers the text inside the bubble.
			final LinearLayout.LayoutParams tvLayoutParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			final LinearLayout.LayoutParams tvLayoutParams1 = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			LinearLayout ln = new LinearLayout(getContext());
			ln.setClickable(true);
			ln.setAddStatesFromChildren(true);
			tvLayoutParams1.gravity = Gravity.CENTER_HORIZONTAL;

			// Types other than 1 or 2 get no side gravity, margins or bubble background, and their
			// date uses the left style.
			if (nowDataBean.type == 2) {

				tvLayoutParams.gravity = Gravity.RIGHT;
				tvLayoutParams.setMargins(32, 8, 0, 0);
				tvLayoutParams1.setMargins(5, 5, 5, 5);
				ln.setBackgroundResource(R.drawable.sms_textview_right_bg);
			} else if (nowDataBean.type == 1) {

				tvLayoutParams.gravity = Gravity.LEFT;
				tvLayoutParams.setMargins(0, 8, 32, 0);
				ln.setBackgroundResource(R.drawable.sms_textview_left_bg);
				tvLayoutParams1.setMargins(5, 5, 5, 5);
			}
			tvSmsDetailItem.setBackgroundColor(Color.TRANSPARENT);
			

			tvSmsDetailItem.setLayoutParams(tvLayoutParams1);
			ln.setLayoutParams(tvLayoutParams);
			
			tvSmsDetailItem.setText(nowDataBean.body);
			tvSmsDetailItem.setTextColor(Color.BLACK);
			tvSmsDetailItem.setTextSize(16);
			ln.addView(tvSmsDetailItem);
			addView(ln);

			TextView date = getDateTextView(nowDataBean.type);

			Date nowDate = new Date(System.currentTimeMillis());
			Date smsDate = new Date(nowDataBean.date);
			SimpleDateFormat simpleDateFormat;
			// Dates in the current year omit the year; a message from an earlier year shows as
			// "yyyy-MM-dd HH:mm:ss".
			if (nowDate.getYear() == smsDate.getYear()) {
				simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
			} else {
				simpleDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
			}
			date.setText(simpleDateFormat.format(nowDataBean.date));
			tvSmsDetailItem.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Each listener captures its own nowDataBean, so the tag identifies exactly
					// the message that was long-pressed.
					dialog.getListView().setTag(nowDataBean);
					dialog.show();
					return false;
				}
			});
			addView(date);
		}

		// The 50 ms delay lets a layout pass measure the new children before setScrollTo reads the
		// measured height.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				setScrollTo();
			}
		}, 50);
	}

	public void setScrollTo() {
		ScrollView parent = (ScrollView) getParent();
		// Scrolls so the last message meets the bottom of the viewport; for example, content 1200
		// px tall in an 800 px ScrollView scrolls to 400.
		parent.scrollTo(0, getMeasuredHeight() - parent.getHeight());
	}

	public TextView getDateTextView(int type) {
		final TextView date = new TextView(GlobalUtil.getContext());
		final LinearLayout.LayoutParams dateLayoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// Type 2 dates align right with a 20 px right inset; all other types keep the default left
		// alignment with a 20 px left inset.
		if (type == 2) {
			dateLayoutParams.setMargins(0, 2, 20, 8);
			dateLayoutParams.gravity = Gravity.RIGHT;
		} else
			dateLayoutParams.setMargins(20, 2, 0, 8);
		date.setLayoutParams(dateLayoutParams);
		date.setTextSize(12);
		date.setTextColor(date.getResources().getColor(R.color.date));
		return date;
	}

	public void setContextDialog(AlertDialog dialog) {
		this.dialog = dialog;
	}

}
