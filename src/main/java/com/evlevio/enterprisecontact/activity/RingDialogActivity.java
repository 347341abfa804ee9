/*
 * Lets the user pick a ring dialog theme from ten numbered rows and a default row, saving the
 * choice through SystemPreference as a layout resource id. onCreate inflates the layout and runs
 * initialViews, which fills every view field, attaches one shared click listener to the eleven
 * rows and restores the saved choice. A tap saves the new layout id first, then calls
 * setSelectTheme. That method maps the id to one check icon and a large preview image, hiding
 * every other icon. The underlined "not show" text opens a help screen instead of changing the
 * theme.
 */
package com.evlevio.enterprisecontact.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.preference.SystemPreference;
import com.evlevio.enterprisecontact.util.TypeFaceUtil;

/**
 * 铃音接听设置页面.
 */
public class RingDialogActivity extends Activity {

	/**
	 * 上下文.
	 */
	private Context context;
	/**
	 * 主题样式1布局.
	 * 
	 */
	private LinearLayout linearLayoutTheme1;
	/**
	 * 主题样式2布局.
	 * 
	 */
	private LinearLayout linearLayoutTheme2;
	/**
	 * 主题样式3布局.
	 * 
	 */
	private LinearLayout linearLayoutTheme3;
	/**
	 * 主题样式4布局.
	 * 
	 */
	private LinearLayout linearLayoutTheme4;
	/**
	 * 主题样式5布局.
	 * 
	 */
	private LinearLayout linearLayoutTheme5;
	/**
	 * 主题样式6布局.
	 * 
	 */
	private LinearLayout linearLayoutTheme6;
	/**
	 * 主题样式7布局.
	 * 
	 */
	private LinearLayout linearLayoutTheme7;
	/**
	 * 主题样式8布局.
	 * 
	 */
	private LinearLayout linearLayoutTheme8;
	/**
	 * 主题样式9布局.
	 * 
	 */
	private LinearLayout linearLayoutTheme9;
	/**
	 * 主题样式10布局.
	 * 
	 */
	private LinearLayout linearLayoutTheme10;
	/**
	 * 默认样式.
	 */
	private LinearLayout linearLayoutThemeDefault;
	/**
	 * 主题样式1图标.
	 * 
	 */
	private ImageView imageViewTheme1;
	/**
	 * 主题样式2图标.
	 * 
	 */
	private ImageView imageViewTheme2;
	/**
	 * 主题样式3图标.
	 * 
	 */
	private ImageView imageViewTheme3;
	/**
	 * 主题样式4图标.
	 * 
	 */
	private ImageView imageViewTheme4;
	/**
	 * 主题样式5图标.
	 * 
	 */
	private ImageView imageViewTheme5;
	/**
	 * 主题样式6图标.
	 * 
	 */
	private ImageView imageViewTheme6;
	/**
	 * 主题样式7图标.
	 * 
	 */
	private ImageView imageViewTheme7;
	/**
	 * 主题样式8图标.
	 * 
	 */
	private ImageView imageViewTheme8;
	/**
	 * 主题样式9图标.
	 * 
	 */
	private ImageView imageViewTheme9;
	/**
	 * 主题样式10图标.
	 * 
	 */
	private ImageView imageViewTheme10;
	/**
	 * 默认样式.
	 */
	private ImageView imageViewThemeDefault;
	/**
	 * 大皮肤图标.
	 */
	private ImageView imageViewThemeBig;
	/**
	 * 不启动对话框.
	 */
	private TextView notShowTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept in a field so the anonymous listeners below can reach the activity for preferences
		// and for starting activities.
		context = this;
		setContentView(R.layout.ring_dialogtheme_setting);
		// Must follow setContentView, because findViewById only finds views once the layout is
		// inflated; earlier, every field would be null and the listener setup would throw.
		initialViews();
		LinearLayout ll = (LinearLayout) findViewById(R.id.ring_activitytheme_outer);
		// Fonts are changed last, across the whole tree under the outer layout, so every text view
		// the page inflated is covered.
		TypeFaceUtil.changeViewFont(context, ll);
	}

	/**
	 * 初始化页面.
	 */
	private void initialViews() {
		// Every icon field must be assigned before setSelectTheme runs further down, since that
		// method touches all eleven icons and the large preview without null checks.
		linearLayoutTheme1 = (LinearLayout) findViewById(R.id.linearlayout_ringdialog_theme1);
		linearLayoutTheme2 = (LinearLayout) findViewById(R.id.linearlayout_ringdialog_theme2);
		linearLayoutTheme3 = (LinearLayout) findViewById(R.id.linearlayout_ringdialog_theme3);
		linearLayoutTheme4 = (LinearLayout) findViewById(R.id.linearlayout_ringdialog_theme4);
		linearLayoutTheme5 = (LinearLayout) findViewById(R.id.linearlayout_ringdialog_theme5);
		linearLayoutTheme6 = (LinearLayout) findViewById(R.id.linearlayout_ringdialog_theme6);
		linearLayoutTheme7 = (LinearLayout) findViewById(R.id.linearlayout_ringdialog_theme7);
		linearLayoutTheme8 = (LinearLayout) findViewById(R.id.linearlayout_ringdialog_theme8);
		linearLayoutTheme9 = (LinearLayout) findViewById(R.id.linearlayout_ringdialog_theme9);
		linearLayoutTheme10 = (LinearLayout) findViewById(R.id.linearlayout_ringdialog_theme10);
		linearLayoutThemeDefault = (LinearLayout) findViewById(R.id.linearlayout_ringdialog_themedefalut);
		imageViewTheme1 = (ImageView) findViewById(R.id.imageview_ringdialog_theme1);
		imageViewTheme2 = (ImageView) findViewById(R.id.imageview_ringdialog_theme2);
		imageViewTheme3 = (ImageView) findViewById(R.id.imageview_ringdialog_theme3);
		imageViewTheme4 = (ImageView) findViewById(R.id.imageview_ringdialog_theme4);
		imageViewTheme5 = (ImageView) findViewById(R.id.imageview_ringdialog_theme5);
		imageViewTheme6 = (ImageView) findViewById(R.id.imageview_ringdialog_theme6);
		imageViewTheme7 = (ImageView) findViewById(R.id.imageview_ringdialog_theme7);
		imageViewTheme8 = (ImageView) findViewById(R.id.imageview_ringdialog_theme8);
		imageViewTheme9 = (ImageView) findViewById(R.id.imageview_ringdialog_theme9);
		imageViewTheme10 = (ImageView) findViewById(R.id.imageview_ringdialog_theme10);
		imageViewThemeDefault = (ImageView) findViewById(R.id.imageview_ringdialog_themedefault);
		imageViewThemeBig = (ImageView) findViewById(R.id.imageview_big_theme);
		// All eleven rows share one listener, which tells them apart by view id.
		linearLayoutTheme1.setOnClickListener(onClickListener);
		linearLayoutTheme2.setOnClickListener(onClickListener);
		linearLayoutTheme3.setOnClickListener(onClickListener);
		linearLayoutTheme4.setOnClickListener(onClickListener);
		linearLayoutTheme5.setOnClickListener(onClickListener);
		linearLayoutTheme6.setOnClickListener(onClickListener);
		linearLayoutTheme7.setOnClickListener(onClickListener);
		linearLayoutTheme8.setOnClickListener(onClickListener);
		linearLayoutTheme9.setOnClickListener(onClickListener);
		linearLayoutTheme10.setOnClickListener(onClickListener);
		linearLayoutThemeDefault.setOnClickListener(onClickListener);
		// The stored value is a layout resource id, not a row id, so the same mapping in
		// setSelectTheme serves both restore and click. A stored value that matches no theme
		// leaves every check icon hidden.
		setSelectTheme(SystemPreference.getRingDialogTheme(context));
		notShowTextView = (TextView) findViewById(R.id.ring_not_show_textview);
		// Underlines the text so it reads as a link to the help screen.
		notShowTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		notShowTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the saved activity context, because "this" here is the anonymous listener.
				Intent intent = new Intent(context,RingDialongHelpActivity.class);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * 点击监听事件.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each case stores the theme's layout id before refreshing the icons, so the
			// preference and the screen end in the same state. An id outside these cases changes
			// nothing.
			switch (v.getId()) {
			case R.id.linearlayout_ringdialog_theme1:
				// For example, tapping row 1 stores R.layout.ring_dialog_theme_name1, which
				// setSelectTheme then maps to imageview_ringdialog_theme1 and the skin_111
				// preview.
				SystemPreference.setRingDialogTheme(context, R.layout.ring_dialog_theme_name1);
				setSelectTheme(R.layout.ring_dialog_theme_name1);
				break;
			case R.id.linearlayout_ringdialog_theme2:
				SystemPreference.setRingDialogTheme(context, R.layout.ring_dialog_theme_name2);
				setSelectTheme(R.layout.ring_dialog_theme_name2);
				break;
			case R.id.linearlayout_ringdialog_theme3:
				SystemPreference.setRingDialogTheme(context, R.layout.ring_dialog_theme_name3);
				setSelectTheme(R.layout.ring_dialog_theme_name3);
				break;
			case R.id.linearlayout_ringdialog_themedefalut:
				SystemPreference.setRingDialogTheme(context, R.layout.ring_dialog_theme_default);
				setSelectTheme(R.layout.ring_dialog_theme_default);
				break;
			case R.id.linearlayout_ringdialog_theme6:
				SystemPreference.setRingDialogTheme(context, R.layout.ring_dialog_theme_name6);
				setSelectTheme(R.layout.ring_dialog_theme_name6);
				break;
			case R.id.linearlayout_ringdialog_theme7:
				SystemPreference.setRingDialogTheme(context, R.layout.ring_dialog_theme_name7);
				setSelectTheme(R.layout.ring_dialog_theme_name7);
				break;
			case R.id.linearlayout_ringdialog_theme4:
				SystemPreference.setRingDialogTheme(context, R.layout.ring_dialog_theme_name4);
				setSelectTheme(R.layout.ring_dialog_theme_name4);
				break;
			case R.id.linearlayout_ringdialog_theme5:
				SystemPreference.setRingDialogTheme(context, R.layout.ring_dialog_theme_name5);
				setSelectTheme(R.layout.ring_dialog_theme_name5);
				break;
			case R.id.linearlayout_ringdialog_theme8:
				SystemPreference.setRingDialogTheme(context, R.layout.ring_dialog_theme_name8);
				setSelectTheme(R.layout.ring_dialog_theme_name8);
				break;
			case R.id.linearlayout_ringdialog_theme9:
				SystemPreference.setRingDialogTheme(context, R.layout.ring_dialog_theme_name9);
				setSelectTheme(R.layout.ring_dialog_theme_name9);
				break;
			case R.id.linearlayout_ringdialog_theme10:
				SystemPreference.setRingDialogTheme(context, R.layout.ring_dialog_theme_name10);
				setSelectTheme(R.layout.ring_dialog_theme_name10);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 设置选中图标.
	 * 
	 * @param id
	 *            标志号.
	 */
	private void setSelectTheme(int id) {
		//显示大的皮肤图片
		int imageId = 0;
		// The preview is made visible before the switch. An id with no matching case still shows
		// it, with whatever image it already had.
		imageViewThemeBig.setVisibility(View.VISIBLE);
		// Each case maps a layout id to two things: the view id of the check icon to show, and the
		// drawable for the large preview. A new theme needs a case here and a matching case in the
		// click listener.
		switch (id) {
		case R.layout.ring_dialog_theme_default:
			imageId = R.id.imageview_ringdialog_themedefault;
			imageViewThemeBig.setImageDrawable(getResources().getDrawable(R.drawable.skin_default1));
			break;
		case R.layout.ring_dialog_theme_name1:
			imageId = R.id.imageview_ringdialog_theme1;
			imageViewThemeBig.setImageDrawable(getResources().getDrawable(R.drawable.skin_111));
			break;
		case R.layout.ring_dialog_theme_name2:
			imageId = R.id.imageview_ringdialog_theme2;
			imageViewThemeBig.setImageDrawable(getResources().getDrawable(R.drawable.skin_222));
			break;
		case R.layout.ring_dialog_theme_name3:
			imageId = R.id.imageview_ringdialog_theme3;
			imageViewThemeBig.setImageDrawable(getResources().getDrawable(R.drawable.skin_333));
			break;
		case R.layout.ring_dialog_theme_name4:
			imageId = R.id.imageview_ringdialog_theme4;
			imageViewThemeBig.setImageDrawable(getResources().getDrawable(R.drawable.skin_444));
			break;
		case R.layout.ring_dialog_theme_name5:
			imageId = R.id.imageview_ringdialog_theme5;
			imageViewThemeBig.setImageDrawable(getResources().getDrawable(R.drawable.skin_555));
			break;
		case R.layout.ring_dialog_theme_name6:
			imageId = R.id.imageview_ringdialog_theme6;
			imageViewThemeBig.setImageDrawable(getResources().getDrawable(R.drawable.skin_666));
			break;
		case R.layout.ring_dialog_theme_name7:
			imageId = R.id.imageview_ringdialog_theme7;
			imageViewThemeBig.setImageDrawable(getResources().getDrawable(R.drawable.skin_777));
			break;
		case R.layout.ring_dialog_theme_name8:
			imageId = R.id.imageview_ringdialog_theme8;
			// Theme 8's preview image is the skin_default_vi drawable.
			imageViewThemeBig.setImageDrawable(getResources().getDrawable(R.drawable.skin_default_vi));
			break;
		case R.layout.ring_dialog_theme_name9:
			imageId = R.id.imageview_ringdialog_theme9;
			imageViewThemeBig.setImageDrawable(getResources().getDrawable(R.drawable.skin_999));
			break;
		case R.layout.ring_dialog_theme_name10:
			imageId = R.id.imageview_ringdialog_theme10;
			imageViewThemeBig.setImageDrawable(getResources().getDrawable(R.drawable.skin_101010));
			break;
		default:
			break;
		}
		// All eleven icons are hidden first, so only the one chosen below ends up visible and the
		// previous choice never needs tracking.
		imageViewTheme1.setVisibility(View.GONE);
		imageViewTheme2.setVisibility(View.GONE);
		imageViewTheme3.setVisibility(View.GONE);
		imageViewTheme4.setVisibility(View.GONE);
		imageViewTheme5.setVisibility(View.GONE);
		imageViewTheme6.setVisibility(View.GONE);
		imageViewTheme7.setVisibility(View.GONE);
		imageViewTheme8.setVisibility(View.GONE);
		imageViewTheme9.setVisibility(View.GONE);
		imageViewTheme10.setVisibility(View.GONE);
		imageViewThemeDefault.setVisibility(View.GONE);
		// imageId is still 0 only when no case matched. In that case the lookup is skipped and
		// every icon stays hidden.
		if (imageId != 0) {
			findViewById(imageId).setVisibility(View.VISIBLE);
		}
	}
}
