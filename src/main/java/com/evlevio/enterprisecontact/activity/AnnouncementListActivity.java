/*
 * Shows the user's notices for either the inbox or the sent box, read from the local NoticeInfoDao
 * database, and keeps the list current. refreshData calls the server for notices and replies on a
 * worker thread, then posts a finish or fail code to myMessageHander. The handler reloads the list
 * from the database on the main thread. Two content observers, on the notice and reply URIs, are
 * given the same handler. onResume posts MESSAGE_RSFRESH_DONE, so the list and the unread count
 * are read again whenever the screen returns. The selected box, inOrSent, drives the query, the
 * adapter, the menu and the extras passed to the detail and delete screens.
 */
package com.evlevio.enterprisecontact.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.adapter.AnnouncementListAdapter;
import com.evlevio.enterprisecontact.model.AnnouncementInfo;
import com.evlevio.enterprisecontact.observer.NoticeContentObserver;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.ToastUtil;
import com.evlevio.enterprisecontact.util.TypeFaceUtil;
import com.evlevio.enterprisecontact.util.db.NoticeInfoDao;
import com.evlevio.enterprisecontact.util.db.ReplyInfoDao;
import com.evlevio.enterprisecontact.util.serverinterface.AnnouncementInterface;
import com.evlevio.enterprisecontact.util.serverinterface.ReplyInterface;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists notices from the local database, either the inbox or the sent box. The box and title
 * buttons are the parent's when it runs as a tab, else those of its own title bar.
 */
public class AnnouncementListActivity extends Activity {
	
	private Context context;
	/**
	 * Codes posted by the refresh thread: 200 when the notice request reports success, 201
	 * otherwise.
	 */
	protected static final int MESSAGE_HEAD_REFERESH_FINISH = 200;
	protected static final int MESSAGE_HEAD_REFERESH_FAIL = 201;
	/**
	 * Reloads the list and the unread count but leaves the loading bar as it is; the observers are
	 * built with this handler.
	 */
	protected static final int HANDLER_MESSAGE_ID_NEW_MESSAGE = 2013;
	private Activity activity;
	private Activity host;
	private PullToRefreshListView mPullToRefreshView;// 优化使用pulltorefresh插件
	private AnnouncementListAdapter adapter;
	private List<AnnouncementInfo> announcementList = new ArrayList<AnnouncementInfo>();
	/**
	 * Box codes, also sent as the "inOrSent" extra and passed to the notice query.
	 */
	public static final int INBOX = 0;
	public static final int SENT = 1;
	private int inOrSent = INBOX;
	private Button inbox,sentbox;
	private GestureDetector gestureDetector;
	private AbsListView.OnScrollListener onScrollListener;
	private Button addAnnounceButton;
	private Button backTitleButton;
	private TextView noDataTip;
	public boolean publishNoticeAuthority;
	private TextView loadingData;
	private LinearLayout loadingBar;
	/**
	 * Set in onCreate to the most recently created instance; getInstance returns it, or null
	 * before any onCreate.
	 */
	private static AnnouncementListActivity instance;
	private Menu menu;
	private MenuItem menuItemDelete,menuItemNew;
	private NoticeContentObserver noticeObserver, replyObserver;

	/**
	 * Handler codes: BEGIN starts a server refresh, DONE reads the database again and hides the
	 * loading bar, and DELETE_DONE only refills the backing list.
	 */
	public static final int MESSAGE_RSFRESH_BEGIN = 100;
	public static final int MESSAGE_RSFRESH_DONE = 101;
	public static final int MESSAGE_DELETE_DONE = 102;
	
	
	public static int firstVisibleItem = 0;
	public Handler myMessageHander = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MESSAGE_RSFRESH_DONE) {//刷新列表
				refeshListView();
				updateUnReadCountInMore();
				Log.i("通知数量", ""+announcementList.size());
				if(announcementList == null || announcementList.size() == 0){
					noDataTip.setVisibility(View.VISIBLE);
				}else{
					noDataTip.setVisibility(View.GONE);
				}
				// This is the only branch that hides the loading bar, so the bar stays up until
				// the message posted by onResume is handled.
				loadingBar.setVisibility(View.GONE);
			} else if (msg.what == MESSAGE_RSFRESH_BEGIN) {//开始刷新
				refreshData();
			} else if (msg.what == MESSAGE_DELETE_DONE) {//刷新删除以后
				announcementList.clear();
				announcementList.addAll(refreshAnnouncementList());
			} else if (msg.what == MESSAGE_HEAD_REFERESH_FINISH) {//刷新完成
				refeshListView();
				// Ends the pull-to-refresh spinner whether the refresh came from a pull, a tap on
				// the empty tip or onCreate.
				mPullToRefreshView.onRefreshComplete();
			} else if (msg.what == MESSAGE_HEAD_REFERESH_FAIL) {//刷新失败
				Log.i("通知数量", "更新失败");
				mPullToRefreshView.onRefreshComplete();
				ToastUtil.makeText(context, "更新失败",Toast.LENGTH_LONG).show();
			}else if (msg.what == HANDLER_MESSAGE_ID_NEW_MESSAGE) {//有新通知
				refeshListView();
				updateUnReadCountInMore();
			}
			super.handleMessage(msg);
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		instance = this;
		// As a tab the parent's title holds the box and title buttons; started on its own (from
		// the More tab) this activity shows the same title bar itself.
		host = getParent() != null ? getParent() : this;
		// Must come before setContentView: a custom title when the activity runs standalone, no
		// title inside a tab.
		requestWindowFeature(host == this ? Window.FEATURE_CUSTOM_TITLE : Window.FEATURE_NO_TITLE);
		setContentView(R.layout.announcement_list);
		if (host == this) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_title);
			findViewById(R.id.linearlayoutInOrOutBox).setVisibility(View.VISIBLE);
		}
		initialViews();
		LinearLayout rl = (LinearLayout)findViewById(R.id.announcement_list_outter);
		TypeFaceUtil.changeViewFont(context, rl);
		// Both observers post to the same handler; onDestroy unregisters them.
		noticeObserver = new NoticeContentObserver(context, myMessageHander);
		replyObserver = new NoticeContentObserver(context, myMessageHander);
		// Passing true also reports changes to URIs below each content URI.
		getContentResolver().registerContentObserver(NoticeInfoDao.CONTENT_URI, true, noticeObserver);
		getContentResolver().registerContentObserver(ReplyInfoDao.CONTENT_URI, true, replyObserver);
		// Runs last because the handler it feeds touches views that initialViews sets up.
		refreshData();
	}
	
	public static AnnouncementListActivity getInstance(){
		return instance != null ? instance : instance;
	}
	private void initialViews() {
		loadingData = (TextView) findViewById(R.id.announcementListLoadingText);
		// Read before setPublishAuthority, which uses it to show or hide the add button.
		publishNoticeAuthority = GlobalUtil.getUserInfo(context).isAllowSendNotice();
		loadingBar = (LinearLayout) findViewById(R.id.announcementListLoadingLinearLayout);
		setPublishAuthority();
		activity = this;
		mPullToRefreshView = (PullToRefreshListView) findViewById(R.id.announcement_pull_to_refresh_listview);
		noDataTip = (TextView) findViewById(R.id.textview_announcement_nodata);
		noDataTip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshData();
			}
		});
		// Looked up on host, so when nested the tab parent's layout must contain these ids.
		inbox = (Button) host.findViewById(R.id.button_announcement_inbox);
		sentbox = (Button) host.findViewById(R.id.button_announcement_sentbox);
		TypeFaceUtil.changeViewFont(context, inbox);
		TypeFaceUtil.changeViewFont(context, sentbox);
		inbox.setOnClickListener(onClickListener);
		sentbox.setOnClickListener(onClickListener);
		adapter = new AnnouncementListAdapter(activity, announcementList);
		mPullToRefreshView.setAdapter(adapter);
		mPullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Log.i("list", " onclici");
				// The pull-to-refresh header takes position 0, so the first notice arrives at
				// position 1 and maps to index 0.
				AnnouncementInfo aInfo = announcementList.get(position-1);
				// A delete tag of 1 shows an alert instead of opening the detail screen.
				if(aInfo.getDeleteTag() == 1){
					new AlertDialog.Builder(activity)
					.setTitle(
							getResources().getString(
									R.string.common_tip_title))
					.setMessage("通知内容已被管理员删除")
					.setPositiveButton(
							getResources().getString(
									R.string.common_confirm), null)
					.create().show();
				}else{
					Intent intent = new Intent(activity, AnnouncementDetailActivity.class);
					intent.putExtra("noticeId", announcementList.get(position-1).getId());
					Log.i("list", " start");
					intent.putExtra("inOrSent", inOrSent);
					activity.startActivity(intent);
				}

			};
		});
		mPullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshData();
			}
		});
        mPullToRefreshView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // Only logs; no further page is loaded.
                Log.d("loadmore", "loadmore");
            }
        });  
	}

	/**
	 * 通知刷新
	 */
	private synchronized void refreshData(){
		// Returns at once; each call does its work on a new thread.
		new Thread() {
			public synchronized void run() {
			    // The user's stored notice timestamp is sent with the request.
			    String latestupdateTimeAll = NoticeInfoDao.getInstance(context).getTimeStamp(GlobalUtil.getUserInfo(context).getId(), 0);
			    Log.d("latestupdateTime", latestupdateTimeAll);
			    // Only a result of "true" counts as success. Replies are then fetched with their
			    // own stored timestamp, and FINISH is posted whatever the reply request returns.
			    if(Boolean.TRUE.toString().equals(AnnouncementInterface.getInstance(context).getNoticeListAll(GlobalUtil.getUserInfo(context).getId(), latestupdateTimeAll).getResultInfo().getResult())){
			    	String latestupdateTimeReply = ReplyInfoDao.getInstance(context).getTimeStamp();
			    	ReplyInterface replyInterface = ReplyInterface.getInstance(context);
			    	replyInterface.getReplyList(GlobalUtil.getUserInfo(context).getId(), latestupdateTimeReply, "all");
					Message msg = new Message();
					msg.what = MESSAGE_HEAD_REFERESH_FINISH;
					myMessageHander.sendMessage(msg);
			    }else{
			    	Message msg = new Message();
					msg.what = MESSAGE_HEAD_REFERESH_FAIL;
					myMessageHander.sendMessage(msg);
			    }
			}
		}.start();
	}
	
	/**
	 * 设置管理员发布权限
	 */
	private void setPublishAuthority(){
		
		// The title buttons come from host, like the box buttons; INVISIBLE hides the back button
		// while keeping its space.
		addAnnounceButton = (Button) host.findViewById(R.id.buttonTitleRefresh);
		backTitleButton = (Button) host.findViewById(R.id.buttonTitleBack);
		backTitleButton.setVisibility(View.INVISIBLE);
		// Uses the value read in initialViews; onResume calls this method again without reading
		// the authority again.
		if(publishNoticeAuthority){
			addAnnounceButton.setVisibility(View.VISIBLE);
			addAnnounceButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(context,
							AnnouncementEditActivity.class);
					context.startActivity(intent);
				}
			});
		}else{
			addAnnounceButton.setVisibility(View.GONE);
			// The menu item exists only after onCreateOptionsMenu, hence the null check.
			if(menuItemNew!=null){
				menuItemNew.setVisible(false);
			}
		}
	}
	/**
	 * 根据收件箱/发件箱及发布权限设置菜单项
	 */
	private void setMenu(){
		// The delete item shows only in the inbox, and the new item is hidden when the user lacks
		// publish rights.
		if(inOrSent == SENT){
			if(menuItemDelete!=null){
				menuItemDelete.setVisible(false);
			}
		}else {
			if(menuItemDelete!=null){
				menuItemDelete.setVisible(true);
			}
		}
		if(!publishNoticeAuthority && menuItemNew!=null){
			menuItemNew.setVisible(false);
		}
	}

	/**
	 * Highlights the chosen box; any other value leaves both backgrounds unchanged.
	 */
	private void setBackground(int id){
		switch (id) {
		case INBOX:
			inbox.setBackgroundResource(R.drawable.notice_inbox_select);
			sentbox.setBackgroundResource(R.drawable.notice_sent_unselect);
			break;
		case SENT:
			inbox.setBackgroundResource(R.drawable.notice_inbox_unselect);
			sentbox.setBackgroundResource(R.drawable.notice_sent_select);
			break;
		default:
			break;
		}
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_announcement_inbox:
				inOrSent = INBOX;
				break;
			case R.id.button_announcement_sentbox:
				inOrSent = SENT;
				break;
			// An unknown id keeps the current box but still redraws the list and menu.
			default:
				break;
			}
			setBackground(inOrSent);
			refeshListView();
			setMenu();
		}

	};
	/**
	 * Reads the database on the calling thread, which is the main thread for every caller here.
	 */
	private void refeshListView() {
		// The list is cleared and refilled rather than reassigned, which keeps the one object
		// given to the adapter in initialViews.
		announcementList.clear();
		announcementList.addAll(refreshAnnouncementList());
		adapter.setInOrSent(inOrSent);
		adapter.notifyDataSetChanged();
		if(announcementList == null || announcementList.size() == 0){
			noDataTip.setVisibility(View.VISIBLE);
		}else{
			noDataTip.setVisibility(View.GONE);
		}
	}
	
	private List<AnnouncementInfo> refreshAnnouncementList(){
		return NoticeInfoDao.getInstance(context).getRecordListInOrSent(1, 100,inOrSent,GlobalUtil.getUserInfo(context).getId());
	}
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		// Item ids 1 and 2 match the cases in onOptionsItemSelected; the last argument orders
		// delete before new.
		menuItemDelete = menu.add(0, 1, 0, getResources().getString(R.string.common_delete)).setIcon(android.R.drawable.ic_delete);
		menuItemNew = menu.add(0, 2, 1, getResources().getString(R.string.common_create)).setIcon(android.R.drawable.ic_menu_edit);
		// Applies the box and authority rules to the items just created.
		setMenu();
        return true;//手机的menu键监听到
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case 1:
			startDeleteActivity();
			break;
		case 2:
			Intent intent2 = new Intent(context,
					AnnouncementEditActivity.class);
			context.startActivity(intent2);
			break;
		default: break;
		}
		// Returns true for every item, unknown ids included.
		return true;
	}
	
	/**
	 * 开始删除activity
	 */
	private void startDeleteActivity(){
		Intent intent = new Intent(this,
				AnnouncementListDeleteActivity.class);
		intent.putExtra("inOrSent", inOrSent);
		startActivity(intent);
	}
	@Override
	protected void onResume(){
		super.onResume();
	        MobclickAgent.onResume(this);
	        setPublishAuthority();
			Message msg = new Message();
			msg.what = MESSAGE_RSFRESH_DONE;
			// Posted rather than called directly, so the reload runs after onResume returns; it
			// reads the database again and hides the loading bar.
			myMessageHander.sendMessage(msg);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	private void updateUnReadCountInMore(){
		// EnterpriseContactMain.context is a static field; while it is null, no unread count is
		// updated.
		EnterpriseContactMain instance = (EnterpriseContactMain)EnterpriseContactMain.context;
		if(null != instance){
			instance.setUnReadNoticeVisibil();
		}
	}

	@Override
	protected void onDestroy() {
		// Observers are unregistered before super.onDestroy so they stop posting to this
		// activity's handler.
		if (noticeObserver != null) {
			getContentResolver().unregisterContentObserver(noticeObserver);
		}
		if (replyObserver != null) {
			getContentResolver().unregisterContentObserver(replyObserver);
		}
		super.onDestroy();
	}
	

}
