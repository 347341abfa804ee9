package com.evlevio.personalcontacts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * 个人中心的滚动视图：在顶部下拉时拉伸封面图片，松手后还原并通知翻转头像
 */
public class MyScrollView extends ScrollView {

	public interface onTurnListener {
		void onTurn();
	}

	/** 下拉超过该距离(px)松手才翻转头像 */
	private static final int TURN_DISTANCE = 100;

	private onTurnListener turnListener;
	private ImageView imageView;
	private View line;
	private int imageHeight = -1;
	private float startY;
	private boolean pulling = false;
	private int pulled = 0;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTurnListener(onTurnListener turnListener) {
		this.turnListener = turnListener;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public void setLine(View line) {
		this.line = line;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			pulling = getScrollY() == 0;
			pulled = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!pulling && getScrollY() == 0) {
				pulling = true;
				startY = ev.getY();
			}
			int dy = (int) (ev.getY() - startY);
			if (pulling && dy > 0 && imageView != null) {
				if (imageHeight < 0) {
					imageHeight = imageView.getHeight();
				}
				pulled = dy / 2;
				setImageHeight(imageHeight + pulled);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling && imageHeight >= 0) {
				setImageHeight(imageHeight);
				if (pulled > TURN_DISTANCE && turnListener != null) {
					turnListener.onTurn();
				}
			}
			pulling = false;
			pulled = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setImageHeight(int height) {
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		lp.height = height;
		imageView.setLayoutParams(lp);
		if (line != null) {
			line.requestLayout();
		}
	}
}
