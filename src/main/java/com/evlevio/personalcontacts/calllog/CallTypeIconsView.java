package com.evlevio.personalcontacts.calllog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 通话记录条目中依次画出各次通话的类型图标
 */
public class CallTypeIconsView extends View {

	private List<Integer> mCallTypes = new ArrayList<Integer>();
	private CallTypeHelper mCallTypeHelper;
	private int mWidth;
	private int mHeight;

	public CallTypeIconsView(Context context) {
		this(context, null);
	}

	public CallTypeIconsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCallTypeHelper = new CallTypeHelper(context.getResources());
	}

	public void clear() {
		mCallTypes.clear();
		mWidth = 0;
		mHeight = 0;
		invalidate();
	}

	public void add(int callType) {
		Drawable drawable = mCallTypeHelper.getCallTypeDrawable(callType);
		if (drawable == null) {
			return;
		}
		mCallTypes.add(callType);
		mWidth += drawable.getIntrinsicWidth();
		mHeight = Math.max(mHeight, drawable.getIntrinsicHeight());
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(mWidth, mHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int left = 0;
		for (int callType : mCallTypes) {
			Drawable drawable = mCallTypeHelper.getCallTypeDrawable(callType);
			int right = left + drawable.getIntrinsicWidth();
			drawable.setBounds(left, 0, right, drawable.getIntrinsicHeight());
			drawable.draw(canvas);
			left = right;
		}
	}
}
