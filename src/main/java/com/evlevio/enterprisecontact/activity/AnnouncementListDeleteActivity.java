/*
 * Shows the signed-in user's stored notices from either the inbox or the sent box, picked by the
 * "inOrSent" extra, as a checkable list with a select-all header, and deletes the checked ones
 * after the user confirms. The header checkbox, the adapter and deleteNotice all work on the same
 * announcementList, whose per-item checked flags drive both the select-all and what gets deleted.
 * Confirming a deletion passes the tagged notices to the server interface and closes the screen.
 */
package com.evlevio.enterprisecontact.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.adapter.AnnouncementListDeleteAdapter;
import com.evlevio.enterprisecontact.model.AnnouncementInfo;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.TitleUtil;
import com.evlevio.enterprisecontact.util.db.NoticeInfoDao;
import com.evlevio.enterprisecontact.util.serverinterface.AnnouncementInterface;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementListDeleteActivity extends Activity
{
	private Context context;
	public MenuItem menuItemDelete, menuItemCancel;
	private ListView listView;
	private AnnouncementListDeleteAdapter adapter;
	private CheckBox checkBox;
	private AnnouncementListDeleteActivity activity;
	private List<AnnouncementInfo> announcementList = new ArrayList<AnnouncementInfo>();
	/**
	 * Passed unchanged to the DAO query as the box selector. It defaults to 0, the INBOX value,
	 * when the intent has no extra.
	 */
	private int inOrSent = 0;
	private static final int	INBOX = 0, SENT = 1;
	private TitleUtil titleUtil = new TitleUtil();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The custom-title feature must be requested before setContentView, or Android throws.
		// setFeatureInt then fills that title area once the content exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		context = this;
		this.setContentView(R.layout.announcement_listdelete);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_title);
		this.initialViews();
	}
	
	/**
	 * 初始化界面数据
	 */
	private void initialViews()
	{
		inOrSent = getIntent().getIntExtra("inOrSent", 0);
		this.activity = this;
		listView = (ListView) this.findViewById(R.id.listview_announcement);
		//读取收件箱或发件箱记录
		announcementList = NoticeInfoDao.getInstance(context).getRecordListInOrSent(1, 100, inOrSent, GlobalUtil.getUserInfo(context).getId());
		adapter = new AnnouncementListDeleteAdapter(activity, announcementList);
		// The header checkbox is added before setAdapter, because older ListView versions reject
		// headers added after an adapter is set.
		this.setAllCheckBox();
		listView.setAdapter(adapter);
	}
	
	/**
	 * 设置一个ListView表头，相当于全选按钮
	 */
	private void setAllCheckBox()
	{
		checkBox = new CheckBox(context);
		checkBox.setText(this.getResources().getString(R.string.common_selectall));
		checkBox.setTextColor(this.getResources().getColor(android.R.color.black));
		checkBox.setGravity(Gravity.CENTER);
		
		OnCheckedChangeListener oncheckedChangeListener = new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Checking or unchecking the header copies that state onto every loaded notice.
				// The adapter is then told to redraw and to recount the checked items.
				for(AnnouncementInfo ann : announcementList)
				{
					ann.setIschecked(isChecked);
				}
				adapter.notifyDataSetChanged();
				adapter.setCheckedCount();
			}
		};
		
		checkBox.setOnCheckedChangeListener(oncheckedChangeListener);
		listView.addHeaderView(checkBox);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menuItemDelete = menu.add(Menu.NONE, Menu.FIRST, 0, this.getResources().getString(R.string.common_delete))
			.setIcon(android.R.drawable.ic_delete);
		menuItemCancel = menu.add(Menu.NONE, Menu.FIRST + 1, 1, this.getResources().getString(R.string.common_cancel))
			.setIcon(android.R.drawable.ic_menu_revert);
		// This call runs only after menuItemDelete and menuItemCancel have been assigned just
		// above.
		adapter.setCheckedCount();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case Menu.FIRST:
				deleteNotice();
				break;
			case Menu.FIRST + 1:
				cancel();
				break;
		}
		return true;
	}

	/**
	 * 取消
	 */
	private void cancel()
	{
		finish();
	}
	
	/**
	 * 删除
	 */
	private void deleteNotice()
	{
		// It is final so the confirm button's anonymous listener can capture it.
		final List<AnnouncementInfo> deleteAnnouncementList = new ArrayList<AnnouncementInfo>();
		for(AnnouncementInfo ann : this.announcementList)
		{
			if(ann.isIschecked())
			{
				// The delete tag is set while collecting, before the user answers the dialog.
				// Cancelling the dialog leaves the tag on these in-memory objects.
				ann.setDeleteTag(1);
				deleteAnnouncementList.add(ann);
			}
		}
		
		// With nothing checked, a plain notice dialog is shown instead, and nothing is tagged or
		// sent.
		if(deleteAnnouncementList.size() != 0)
		{
			AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
			builder2.setTitle(this.getResources().getString(R.string.common_delete_tip));
			builder2.setIcon(this.getResources().getDrawable(android.R.drawable.ic_delete));
				
			builder2.setPositiveButton(this.getResources().getString(R.string.common_confirm), 
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Runs only on the positive button. The screen closes right after the call
						// returns.
						AnnouncementInterface.getInstance(context).deleteNotices(deleteAnnouncementList);
						AnnouncementListDeleteActivity.this.finish();
					}
				});
			builder2.create().show();
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("未选中任何通知");
			builder.setPositiveButton(this.getResources().getString(R.string.common_confirm), null);
			builder.create().show();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		// The title is applied on every resume, not only on creation.
		titleUtil.initalTitle(this, this.getResources().getString(R.string.announcement_detail), true, false);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
