package com.evlevio.personalcontacts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 联系人列表顶部悬浮的分组标题栏
 */
public class MoveLayout extends LinearLayout {

	public MoveLayout(Context context) {
		super(context);
	}

	public MoveLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
