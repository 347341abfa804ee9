package com.evlevio.enterprisecontact.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 按姓名导航的字母条：A-Z 加 #，每个字母一个 TextView，顺序与 LETTERS 一致
 */
public class CharNaviLinearLayout extends LinearLayout {

	public static final char[] LETTERS = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
			'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '#' };

	public CharNaviLinearLayout(Context context) {
		super(context);
		addChars(context);
	}

	public CharNaviLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		addChars(context);
	}

	private void addChars(Context context) {
		setOrientation(VERTICAL);
		for (int i = 0; i < LETTERS.length; i++) {
			TextView textView = new TextView(context);
			textView.setText(String.valueOf(LETTERS[i]));
			textView.setTextColor(0xff000000);
			textView.setTextSize(11);
			textView.setGravity(Gravity.CENTER);
			addView(textView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		}
	}

	/**
	 * 每个字母同样高（总高整除字母数），与按 y 坐标取字母的算法一致
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int each = MeasureSpec.getSize(heightMeasureSpec) / LETTERS.length;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).getLayoutParams().height = each;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
