package com.evlevio.enterprisecontact.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 聊天图片全屏查看的图片控件
 */
public class ChattingImageView extends ImageView {

	public ChattingImageView(Context context) {
		super(context);
	}

	public ChattingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChattingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
