/*
 * Lets the user pick one of three incoming-call themes and saves the choice in SystemPreference. A
 * theme is stored as an int: 0 for the default, otherwise the layout resource id of that theme.
 * Tapping a row saves the value and calls setSelectTheme, which shows the matching preview and
 * check mark. onCreate calls it with the saved value.
 */
package com.evlevio.enterprisecontact.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.preference.SystemPreference;
import com.evlevio.enterprisecontact.util.TypeFaceUtil;

/**
 * 铃声设置 、来电主题设置等 界面
 */
public class RingActivity extends Activity {

	/**  用户操作的上下文  */
	private Context context;
	/**  第一个主题设置单元  */
	private LinearLayout linearLayoutTheme1;
	/**  第二个主题设置单元  */
	private LinearLayout linearLayoutTheme2;
	/**  第三个主题设置单元  */
	private LinearLayout linearLayoutTheme3;
	
	/**  第一个主题的选中状态图标  */
	private ImageView imageViewTheme1;
	/**  第二个主题的选中状态图标  */
	private ImageView imageViewTheme2;
	/**  第三个主题的选中状态图标  */
	private ImageView imageViewTheme3;
	/**  大图显示中间用户正在设置的主题  */
	private ImageView imageViewThemeBig;
	
	/**
	 * 用户点击切换主题的监听 
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.linearlayout_ringdialog_theme1:
				// The default theme is stored as 0 rather than as a layout id.
				SystemPreference.setRingActivityTheme(context, 0);
				setSelectTheme(0);
				break;
			case R.id.linearlayout_ringdialog_theme2:
				// The second row saves incoming_call_theme_2 and the third incoming_call_theme_1,
				// so row order does not follow the layout names.
				SystemPreference.setRingActivityTheme(context,
						R.layout.incoming_call_theme_2);
				setSelectTheme(R.layout.incoming_call_theme_2);
				break;
			case R.id.linearlayout_ringdialog_theme3:
				SystemPreference.setRingActivityTheme(context,
						R.layout.incoming_call_theme_1);
				setSelectTheme(R.layout.incoming_call_theme_1);
				break;
			}
		}
	};

	/**
	 * 初始化View
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.ring_activitytheme_setting);
		// If a view lookup or the font change throws, the error is printed and the screen stays
		// open with whatever was set up.
		try 
		{
			initialViews();
			
			LinearLayout outer = (LinearLayout)findViewById(R.id.ring_activitytheme_outer);
			TypeFaceUtil.changeViewFont(context, outer);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化各个页面视图
	 */
	private void initialViews() {
		linearLayoutTheme1 = (LinearLayout) findViewById(R.id.linearlayout_ringdialog_theme1);
		linearLayoutTheme2 = (LinearLayout) findViewById(R.id.linearlayout_ringdialog_theme2);
		linearLayoutTheme3 = (LinearLayout) findViewById(R.id.linearlayout_ringdialog_theme3);
		imageViewTheme1 = (ImageView) findViewById(R.id.imageview_ringdialog_theme1);
		imageViewTheme2 = (ImageView) findViewById(R.id.imageview_ringdialog_theme2);
		imageViewTheme3 = (ImageView) findViewById(R.id.imageview_ringdialog_theme3);
		imageViewThemeBig = (ImageView) findViewById(R.id.imageview_big_theme);
		linearLayoutTheme1.setOnClickListener(onClickListener);
		linearLayoutTheme2.setOnClickListener(onClickListener);
		linearLayoutTheme3.setOnClickListener(onClickListener);
		// Restores the saved choice; this must run after the image views are found, because
		// setSelectTheme uses them.
		setSelectTheme(SystemPreference.getRingActivityTheme(context));
		Log.i("ringactivityTheme", "" + SystemPreference.getRingActivityTheme(context));
	}

	/**
	 * 切换显示选中的主题
	 * 
	 * @param layoutId
	 *            主题id
	 */
	private void setSelectTheme(int layoutId) {
		try {
			int imageViewId = 0;
			// Each stored value picks a preview image and a check mark; e.g. incoming_call_theme_1
			// shows the third row's mark with incoming_call_bg_22.
			switch (layoutId) {
			case 0:
				imageViewId = R.id.imageview_ringdialog_theme1;
				imageViewThemeBig.setImageDrawable(getResources().getDrawable(R.drawable.skin_default_vi));
				break;
			case R.layout.incoming_call_theme_1:
				imageViewId = R.id.imageview_ringdialog_theme3;
				imageViewThemeBig.setImageDrawable(getResources().getDrawable(R.drawable.incoming_call_bg_22));
				break;
			case R.layout.incoming_call_theme_2:
				imageViewId = R.id.imageview_ringdialog_theme2;	
				imageViewThemeBig.setImageDrawable(getResources().getDrawable(R.drawable.incoming_call_bg_11));
				break;
			}
			// All marks are hidden first, so afterwards at most one is visible.
			imageViewTheme1.setVisibility(View.GONE);
			imageViewTheme2.setVisibility(View.GONE);
			imageViewTheme3.setVisibility(View.GONE);
			// A value matching no case leaves the id at 0, so no mark is shown and the big preview
			// keeps its previous image.
			if (imageViewId != 0) {
				findViewById(imageViewId).setVisibility(View.VISIBLE);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
}
