/*
 * Hosts the main tabbed screen and drives contact synchronization with the server. onCreate builds
 * five tabs, starts background services and checks the app version on a worker thread. When the
 * login type is not online, it also logs in again in the background, and one second later message
 * 909 starts contactAutoUpdate. The sync methods toInit, checkContactUpdate and executeUpdate each
 * run on a worker thread that stores the server reply in the shared field up and posts a numbered
 * message to myMessageHander. On the UI thread, that handler dismisses progress dialogs, asks the
 * user and refreshes the name and department lists. getUpdateType compares saved stamps to choose
 * between first initialization, clearing and an incremental update.
 */
package com.evlevio.enterprisecontact.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.model.UpdateContactInfo;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.model.VersionInfo;
import com.evlevio.enterprisecontact.preference.SystemPreference;
import com.evlevio.enterprisecontact.service.MainService;
import com.evlevio.enterprisecontact.service.PhoneListenService;
import com.evlevio.enterprisecontact.service.RemoteCastielService;
import com.evlevio.enterprisecontact.util.BaiduPushUtils;
import com.evlevio.enterprisecontact.util.Common;
import com.evlevio.enterprisecontact.util.DateFormatUtil;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.LoginUtil;
import com.evlevio.enterprisecontact.util.NetWorkCheck;
import com.evlevio.enterprisecontact.util.SmsUtil;
import com.evlevio.enterprisecontact.util.TitleUtil;
import com.evlevio.enterprisecontact.util.ToastUtil;
import com.evlevio.enterprisecontact.util.TypeFaceUtil;
import com.evlevio.enterprisecontact.util.db.DepartmentInfoDao;
import com.evlevio.enterprisecontact.util.db.MessageInfoDao;
import com.evlevio.enterprisecontact.util.db.NoticeInfoDao;
import com.evlevio.enterprisecontact.util.db.ReplyInfoDao;
import com.evlevio.enterprisecontact.util.db.UpdateContactService;
import com.evlevio.enterprisecontact.util.db.UserInfoDao;
import com.evlevio.enterprisecontact.util.json.JsonUtil;
import com.evlevio.enterprisecontact.util.serverinterface.AnnouncementInterface;
import com.evlevio.enterprisecontact.util.serverinterface.LoginInterface;
import com.evlevio.enterprisecontact.util.serverinterface.MessageInterface;
import com.evlevio.enterprisecontact.util.serverinterface.ReplyInterface;
import com.evlevio.enterprisecontact.util.serverinterface.VersionInfoInterface;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EnterpriseContactMain extends TabActivity implements TabHost.OnTabChangeListener {
	/**
	 * Codes posted to myMessageHander by the sync threads. The handler also acts on the literal
	 * codes 101, 102, 201, 202, 209, 909 and 999.
	 */
	static final private int STAT_GETUPDATEINFO_FINISH = 103;
	static final private int STAT_UPDATE_CONTACT_FINISH = 104;
	static final private int STAT_INITCONTACT_SUCCESS = 105;
	static final private int STAT_INITCONTACT_FAIL = 106;
	/**
	 * Latest server reply for a contact check or initialization. Worker threads write it and the
	 * UI thread reads it in the handler and in updateLastUpdateStamp, so it is assigned before the
	 * matching message is posted.
	 */
	private UpdateContactInfo up = null;
	/**
	 * progressDialog belongs to check and incremental update runs and is shown only for manual
	 * runs. initProgressDialog belongs to toInit and cannot be cancelled by the user.
	 */
	private ProgressDialog progressDialog, initProgressDialog;
	
	private static final String TAG = "EnterpriseContactMain";
	public TabHost tabhost;
	public JsonUtil jsonUtil;
	/**
	 * Static reference to the latest instance, set again in onCreate and onResume. Worker threads
	 * and the handler use it for services, dialogs and toasts.
	 */
	public static Context context;

	private Button buttonTitleSend, newButton, newMessageButton;
	private ProgressBar loadProgressBar;
	private LinearLayout linearLayoutInOrOutBox;
	private TextView textTitleContent, titleRefresh;
	private ImageButton btn_go_pro, btn_show_groups;
	private NoticeInfoDao noticeInfoDao;
	
	private VersionInfo versionInfo;
	/**
	 * True while the popup from showAccountMenu is visible; the back key checks this flag before
	 * anything else.
	 */
	public boolean isPopupWindowshow;
	/**
	 * Back-to-exit state: isExit records that one back press has happened and hasTask that a reset
	 * task is queued. Both are static, so onDestroy clears them for the next instance.
	 */
	private static Boolean isExit = false;
	private static Boolean hasTask = false;
	/**
	 * Shared between checkContactUpdate, executeUpdate and the handler. It is true for automatic
	 * runs, which show no progress dialog and apply changes without asking.
	 */
	private static boolean slient=true;
	private PopupWindow mPopupWindow;
	private int unreadNoticecount, unreadMessagecount;
	private Notification nf;
	/**
	 * Logged-in user, read once in onCreate; used for the background login and for the password
	 * expiry check on message 909.
	 */
	private UserInfo u;
	/**
	 * Threads of the current check and update runs, kept so that messages 101 and 102 can halt
	 * them.
	 */
	private Thread tCheckUpdate = null;
	private Thread tExecuteUpdate = null;
	private NotificationManager nm;
	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		context = this;
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		tExit.cancel();
		isExit = false;
		hasTask = false;
		super.onDestroy();
	}

	public Context getContext() {
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobclickAgent.onError(this);
		context = this;

		// The custom title feature must be requested before setContentView, and the title layout
		// is set right after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.common_title);

		TitleUtil titleUtil = new TitleUtil();
		titleUtil.initalTitle(this, null, false, false);
		linearLayoutInOrOutBox = (LinearLayout) this.findViewById(R.id.linearlayoutInOrOutBox);
		textTitleContent = (TextView) this.findViewById(R.id.textTitleContent);
		buttonTitleSend = (Button) this.findViewById(R.id.buttonTitleRefresh);
		btn_go_pro = (ImageButton) this.findViewById(R.id.btn_go_pro);
		btn_go_pro.setVisibility(View.GONE);
		btn_show_groups = (ImageButton) this.findViewById(R.id.btn_show_groups);
		titleRefresh = (TextView) this.findViewById(R.id.title_refresh);
		// The refresh text is shown only on the department tab; tapping it clears and reloads the
		// whole contact book through toInit(2).
		titleRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toInit(2);
			}
		});

		UmengUpdateAgent.setUpdateOnlyWifi(false); // 目前我们默认在Wi-Fi接入情况下才进行自动提醒。如需要在其他网络环境下进行更新自动提醒，则请添加该行代码
		UmengUpdateAgent.update(this);
		
		// 本地意见反馈
		UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);
		
		// An online config value longer than two characters replaces GlobalUtil.hiddenNumbers; a
		// null or shorter value keeps the current one.
		String hNumbers = MobclickAgent.getConfigParams(context, "hiddenNumbers");
		if (hNumbers != null && hNumbers.length() > 2) {
			GlobalUtil.hiddenNumbers = hNumbers;
		}

		loadProgressBar = (ProgressBar) this.findViewById(R.id.main_data_load_progress);
		loadProgressBar.setVisibility(View.GONE);

		noticeInfoDao = NoticeInfoDao.getInstance(context);

		tabhost = getTabHost();
		TabWidget tabWidget = tabhost.getTabWidget();

		// Tabs are added in this order, and reSetBackgroundResour relies on indexes 0 to 4
		// matching it. The user-center tab hosts NullActivity, and onTabChanged jumps back to tab
		// 0 whenever that tab is chosen.
		setIndicator(R.drawable.tab_byname_down, R.string.tab_item_name, new Intent(this,	NaviByNameActivity.class));
		setIndicator(R.drawable.tab_bydepartment_up,R.string.tab_item_department, new Intent(this,	NaviByDepartmentActivity.class));
		setIndicator(R.drawable.tab_notice_up,R.string.tab_item_announcement,new Intent(this, AnnouncementListActivity.class));
		setIndicator(R.drawable.tab_usercenter_up,R.string.tab_item_usercenter,new Intent(this, NullActivity.class));
		setIndicator(R.drawable.tab_more_up,R.string.tab_item_more,new Intent(this, MoreActivity.class));
		tabhost.setOnTabChangedListener(this);

		u = GlobalUtil.getUserInfo(this);

		// Starts MainService and RemoteCastielService, then schedules the first contact sync for
		// one second later through message 909.
		Intent myIntent = new Intent();
		myIntent.setClass(context, MainService.class);
		context.startService(myIntent);
		startService(new Intent(context,RemoteCastielService.class));
		contactAutoUpdateDelay();

		// Fetches version info off the UI thread. VersionInfoInterface.getUpdateMessage builds a
		// handler message from the success flag and versionInfo. The handler's cases 201, 202 and
		// 209 read versionInfo, which is assigned before that message is sent.
		Thread tUpdate = new Thread(new Runnable() {
			public void run() {
				versionInfo = VersionInfoInterface.getInstance(context).getVersionInfo();
				boolean success = false;
				if (versionInfo != null) {
					success = true;
				}
				Message msg = VersionInfoInterface.getUpdateMessage(success,
						versionInfo);
				myMessageHander.sendMessage(msg);
			}
		});
		tUpdate.start();


		// Runs only when the saved login type is not online and a network is available. If the
		// background login with the saved user id fails, message 999 opens LoginActivity and
		// finishes this screen.
		if (!SystemPreference.isLoginTypeOnline(context)
				&& NetWorkCheck.checkNetWorkAvailable(context)) {
			Thread tLogin = new Thread(new Runnable() {
				public void run() {
					boolean isLoginSuccess = LoginInterface
							.loginBackground(EnterpriseContactMain.this, u.getId());
					if (!isLoginSuccess) {
						myMessageHander.sendEmptyMessage(999);
					}
				}
			});
			tLogin.start();
		}

		// Starts PhoneListenService only when Common.isWorked reports that it is not already
		// running.
		if (!Common.isWorked(context, "com.evlevio.enterprisecontact.service.PhoneListenService")) {
			Intent i = new Intent(context, PhoneListenService.class);
			context.startService(i);
		}
		
		RelativeLayout rl = (RelativeLayout) this.findViewById(R.id.main);
		TypeFaceUtil.changeViewFont(context, rl);
		// 从聊天消息的通知进入时，打开该聊天
		if (getIntent().getIntExtra("tipType", 0) == 3) {
			// tipType 3 marks a launch from a chat notification; tipId is passed on as the session
			// id for ChattingActivity.
			Intent chat = new Intent(this, ChattingActivity.class);
			chat.putExtra(ChattingSessionListActivity.EXTRA_KEY_SESSIONID, getIntent().getStringExtra("tipId"));
			startActivity(chat);
		}
	}

	/**
	 * Inflates one tab indicator with the given background, and the title string doubles as the
	 * tab id that onTabChanged and setCommonTitle match. For the announcement and more tabs it
	 * keeps the badge button in newButton or newMessageButton and sets the badge visibility
	 * straight away.
	 */
	private void setIndicator(int icon, int title, Intent content) {
		View localView = LayoutInflater.from(tabhost.getContext()).inflate(R.layout.main_table_item, null);
		RelativeLayout relaviteLayout = (RelativeLayout) localView.findViewById(R.id.imageviewtableitem);
		relaviteLayout.setBackgroundResource(icon);
		String str = getResources().getString(title);
		// Tabs are recognized by comparing title strings, so badge wiring depends on these
		// resource strings staying distinct.
		if (str.equals(getResources().getString(R.string.tab_item_announcement))) {
			newButton = (Button) relaviteLayout.findViewById(R.id.imagebutton_unread_count);
			setUnReadNoticeVisibil();
		} else if (str.equals(getResources().getString(R.string.tab_item_more))) {
			newMessageButton = (Button) relaviteLayout.findViewById(R.id.imagebutton_unread_count);
			setUnReadMessageVisibil();
		}
		TabHost.TabSpec localTabSpec = tabhost.newTabSpec(str).setIndicator(localView)
				.setContent(content);
		tabhost.addTab(localTabSpec);
	}

	/**
	 * Shows the announcement badge when the user has unread notices, or failing that unread
	 * replies. With neither, it hides the badge and hands over to setNewFunctionButtonVisibil.
	 * newButton must already be set, so this only works once the announcement tab has been built.
	 */
	public void setUnReadNoticeVisibil() {
		String userId = GlobalUtil.getUserInfo(context).getId();
		unreadNoticecount = noticeInfoDao.getUnreadCount(userId);
		if (unreadNoticecount > 0) {
			newButton.setVisibility(View.VISIBLE);
		} else {
			// 回复提醒
			int unreadReplay = ReplyInfoDao.getInstance(context).getUnreadReplyCountByReceiverId(userId);
			if(unreadReplay > 0) {
				newButton.setVisibility(View.VISIBLE);
			} else {
				newButton.setVisibility(View.GONE);
				setNewFunctionButtonVisibil();
			}
		}
	}

	/**
	 * Shows the more-tab badge when there are unread messages or the car-input tip preference is
	 * set, and hides it otherwise. Requires newMessageButton from setIndicator.
	 */
	public void setUnReadMessageVisibil() {
		String userId = GlobalUtil.getUserInfo(context).getId();
		unreadMessagecount = MessageInfoDao.getInstance(context).getUnreadMessageCountByUserId(userId);
		boolean cartip=SystemPreference.isShowInputCarTip(context);
		if (unreadMessagecount > 0||cartip) {
			newMessageButton.setVisibility(View.VISIBLE);
		} else {
			newMessageButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides newButton when the stored new-function status reads true and shows it otherwise. The
	 * status is written as true just before it is read.
	 */
	public void setNewFunctionButtonVisibil() {
		SystemPreference.setNewFunctionCheckStatus(context, true);
		boolean isClick = SystemPreference.getNewFunctionCheckStatus(context);
		if (isClick) {
			newButton.setVisibility(View.GONE);
		} else {
			newButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * First gives every tab its normal background and adjusts the title bar. It then paints the
	 * selected tab's highlighted background by matching tabId against the tab title strings.
	 * Choosing the user-center tab switches to tab 0 instead, which calls this listener again for
	 * that tab. drawableId stays 0 in that case, so nothing is painted for the user-center tab.
	 */
	public void onTabChanged(String tabId) {
		reSetBackgroundResour();
		View currentView = tabhost.getCurrentTabView().findViewById(R.id.imageviewtableitem);
		int drawableId = 0;
		setCommonTitle(tabId);
		if (getResources().getString(R.string.tab_item_name).equals(tabId)) {
			drawableId = R.drawable.tab_byname_down;
		} else if (getResources().getString(R.string.tab_item_department).equals(tabId)) {
			drawableId = R.drawable.tab_bydepartment_down;
		} else if (getResources().getString(R.string.tab_item_message).equals(tabId)) {
			drawableId = R.drawable.tab_chatting_down;
		} else if (getResources().getString(R.string.tab_item_announcement).equals(tabId)) {
			drawableId = R.drawable.tab_notice_down;
		} else if (getResources().getString(R.string.tab_item_usercenter).equals(tabId)) {
			tabhost.setCurrentTab(0);
		} else if (getResources().getString(R.string.tab_item_more).equals(tabId)) {
			drawableId = R.drawable.tab_more_down;
		}
		if (drawableId != 0) {
			currentView.setBackgroundDrawable(getResources().getDrawable(drawableId));
		}
	}

	/**
	 * The announcement tab shows the in/out box switch plus, for users allowed to send notices,
	 * the send button. The message tab shows the send button and the plain title, and every other
	 * tab shows only the plain title. The refresh text appears only on the department tab and the
	 * groups button only on the name tab.
	 */
	private void setCommonTitle(String tabId) {
		if (getResources().getString(R.string.tab_item_announcement).equals(tabId)) {
			linearLayoutInOrOutBox.setVisibility(View.VISIBLE);
			textTitleContent.setVisibility(View.GONE);
			if (GlobalUtil.getUserInfo(context).isAllowSendNotice()) {
				buttonTitleSend.setVisibility(View.VISIBLE);
			}
		} else if (getResources().getString(R.string.tab_item_message).equals(tabId)) {
			linearLayoutInOrOutBox.setVisibility(View.GONE);
			buttonTitleSend.setVisibility(View.VISIBLE);
			textTitleContent.setVisibility(View.VISIBLE);
		} else {
			linearLayoutInOrOutBox.setVisibility(View.GONE);
			buttonTitleSend.setVisibility(View.GONE);
			textTitleContent.setVisibility(View.VISIBLE);
		}
		if (getResources().getString(R.string.tab_item_department).equals(tabId)) {
			titleRefresh.setVisibility(View.VISIBLE);
		} else {
			titleRefresh.setVisibility(View.GONE);
		}
		
		if (getResources().getString(R.string.tab_item_name).equals(tabId)) {
			btn_show_groups.setVisibility(View.VISIBLE);
		} else {
			btn_show_groups.setVisibility(View.GONE);
		}
	}

	/**
	 * Restores each tab's normal background by position; the indexes follow the order in which
	 * onCreate adds the tabs.
	 */
	private void reSetBackgroundResour() {
		TabWidget tabWidget = tabhost.getTabWidget();
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			View view = tabWidget.getChildAt(i).findViewById(R.id.imageviewtableitem);
			int drawableId = 0;
			switch (i) {
			case 0:
				drawableId = R.drawable.tab_byname_up;
				break;
			case 1:
				drawableId = R.drawable.tab_bydepartment_up;
				break;
			case 2:
				drawableId = R.drawable.tab_notice_up;
				break;
			case 3:
				drawableId = R.drawable.tab_usercenter_up;
				break;
			case 4:
				drawableId = R.drawable.tab_more_up;
				break;
			default:
				break;
			}
			view.setBackgroundDrawable(getResources().getDrawable(drawableId));
		}
	}

	/**
	 * Item ids 2 to 5 are the ones matched in onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Group 、 ?itemId 、 order 、 title
		menu.add(0, 2, 1, getResources().getString(R.string.menu_switch_account)).setIcon(android.R.drawable.ic_menu_revert);
		menu.add(0, 3, 2, getResources().getString(R.string.menu_feed_back)).setIcon(android.R.drawable.ic_menu_edit);
		menu.add(0, 4, 3, getResources().getString(R.string.menu_update_contact)).setIcon(android.R.drawable.ic_menu_share);
		menu.add(0, 5, 4, getResources().getString(R.string.menu_mutisendsms)).setIcon(android.R.drawable.ic_menu_send);
		return true;
	}

	/**
	 * Item 2 switches account by opening LoginActivity and finishing this screen. Item 3 opens the
	 * feedback screen and item 5 hands over to SmsUtil.choiceSendMothed. Item 4 resets the contact
	 * book when getUpdateType returns 2; otherwise it runs a manual check that shows its dialogs.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case 2:
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case 3:
			UMFeedbackService.openUmengFeedbackSDK(this);
			break;
		case 4:
			if (getUpdateType() == 2) {
				toInit(2);
			} else {
				checkContactUpdate(false);
			}
			break;
		case 5:
			SmsUtil.choiceSendMothed(context);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Consumes back key events by returning true and passes every other key to the default
	 * dispatch. A first back press closes the account popup if it is open; otherwise it shows a
	 * toast and arms a 2000 ms timer that clears isExit. A second press inside that window
	 * finishes the activity. Example: presses at 0 ms and 1500 ms finish the activity, while
	 * presses at 0 ms and 2500 ms just show the toast again.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean dis = true;
		int keyCode = event.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				if (isPopupWindowshow) {
					dismissAccounctMenu();
					isPopupWindowshow = false;
				} else {
					Log.d("keyCode", "isExit"+isExit);
					if (!isExit) {
						isExit = true;
						ToastUtil.makeText(this,getResources().getString(R.string.message_retry_exit), Toast.LENGTH_SHORT).show();
						// hasTask keeps a second reset task from being queued while one is
						// pending; any exception from schedule is ignored and leaves hasTask
						// false.
						if (!hasTask) {
							try {
								tExit.schedule(new TimerTask() {
									public void run() {
										isExit = false;
										hasTask = false;
									}
								}, 2000);
								hasTask = true;
							} catch (Exception e) {
							}
						}
					} else {
						if (event.getRepeatCount() == 0) {
							isExit = false;
							finish();
						}
					}
				}
			}
		}else {
			dis = super.dispatchKeyEvent(event);
		}
		return dis;
	}

	/**
	 * Shows a one-button tip dialog with the given text and applies the custom font; exceptions
	 * are printed and not rethrown.
	 */
	public void showCommonDialog(String message) {
		try {
			Dialog d=new AlertDialog.Builder(getContext())
					.setTitle(getResources().getString(R.string.common_tip_title))
					.setMessage(message)
					.setPositiveButton(
							getResources().getString(R.string.common_confirm),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).create();
			d.show();
			TypeFaceUtil.changeDialogFont(context, d);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Timer for the back-to-exit window; it is cancelled in onDestroy.
	 */
	Timer tExit = new Timer();

	/**
	 * Created on the UI thread, this handler is where worker-thread results become UI changes.
	 * Message 999 goes to LoginActivity and finishes the screen. Every other code runs through the
	 * checks below, after which any open progressDialog is dismissed and the version codes 201,
	 * 202 and 209 are handled. Exceptions are printed so that one bad message does not end the
	 * handler.
	 */
	Handler myMessageHander = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 999) {
					Intent myIntent = new Intent();
					myIntent.setClass(context, LoginActivity.class);
					myIntent.putExtra("message", "登录失败，请重新登录");
					context.startActivity(myIntent);
					finish();
				} else {
					//If Msg=909:contact update.
					if(msg.what == 909){
						// Message 909 is the delayed start-up trigger: it runs the contact sync,
						// then checks password expiry. A tip and notification appear only when the
						// days left are positive and getPasswrod() is null or blank. A parse
						// failure leaves days at 0, which shows nothing. Example: an expiry time
						// five days ahead gives days = 5 and a tip naming 5 days.
						contactAutoUpdate();
						String passwordOutDateTime = u.getPasswordOutDateTime();
						
						if(passwordOutDateTime != null && passwordOutDateTime.length() > 0){
							int days = 0;
							
							try {
								days = DateFormatUtil.getBetweenDaysFromNow(passwordOutDateTime);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							Log.d("离密码过期还剩", days+"");
							
							if(days > 0 &&  (u.getPasswrod() == null  || u.getPasswrod().trim().length() ==0)){
								showTip("密码将于" + days + "天后过期，请尽快修改");
							}
						}
							
					}
					/* msg 为 101 退出检查 */
					if (msg.what == 101) {
						Log.d("消息", "用户取消检查更新通讯录");
						// sendMsg is the method here that posts 101; 101 halts the check thread,
						// while 102 interrupts the update thread.
						if (tCheckUpdate != null) {
							tCheckUpdate.stop();
						}
					}

					/* msg 为 102 退出更新 */
					if (msg.what == 102) {
						Log.d("消息", "用户取消更新通讯录");
						if (tExecuteUpdate != null) {
							tExecuteUpdate.interrupt();
						}
					}

					/* msg 为 103 检查更新完成 */
					if (msg.what == STAT_GETUPDATEINFO_FINISH) {
						showUpdateTip(slient);
					}

					/* msg 为 104 更新完成 */
					if (msg.what == STAT_UPDATE_CONTACT_FINISH) {
						// executeUpdate creates progressDialog before it starts the thread that
						// posts 104, so the dialog exists when this runs.
						progressDialog.dismiss();
						updateListView();
					}

					/* msg 为 105 通讯录初始化完成 */
					if (msg.what == STAT_INITCONTACT_SUCCESS) {
						// toInit posts 105 only after up.isResult() is true, so up is not null
						// here. After the dialog is dismissed, the name and department lists
						// reload and push tags are synchronized through BaiduPushUtils.
						if (initProgressDialog != null && initProgressDialog.isShowing()) {
							initProgressDialog.dismiss();
						}
						String message = "";
						if (up.getUpdateType() == 0) {
							message = getResources().getString(
									R.string.message_contact_init_success);
						} else {
							message = getResources().getString(
									R.string.message_contact_update_success);
						}
						long dCount=DepartmentInfoDao.getInstance(context).getCount(false, u.getEnterpriseId());
						if(dCount>0){
							dCount=dCount-1;
						}
						updateListView();
						BaiduPushUtils.synTags(context);
					}

					/* msg 为 106 通讯录初始化失败 */
					if (msg.what == STAT_INITCONTACT_FAIL) {
						if (initProgressDialog != null && initProgressDialog.isShowing()) {
							initProgressDialog.dismiss();
						}
						// The failure text appends the server message only when a reply exists;
						// toInit also posts 106 when an exception occurred.
						String message = "通讯录更新失败,错误信息：" + (up != null ? up.getMessage() : "");
						showCommonDialog(message);
					}

					Log.d("MSG.WHAT", msg.what + "");
					// Every code other than 999 also closes an open check or update progress
					// dialog at this point.
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					switch (msg.what) {
					case 201:
						LoginUtil.getInstance(EnterpriseContactMain.this)
								.showForceUpdateDialog(
										EnterpriseContactMain.this,
										versionInfo, myMessageHander);
						break;
					case 202:
						LoginUtil.getInstance(EnterpriseContactMain.this)
								.showUnForceUpdateDialog(
										EnterpriseContactMain.this,
										versionInfo, myMessageHander);
						break;
					case 209:
						LoginUtil.getInstance(EnterpriseContactMain.this).startDownLoadApk(EnterpriseContactMain.this, versionInfo);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Handles message 103 using the silent flag that checkContactUpdate set. A missing or
		// failed reply shows an error dialog even on silent runs. When zero users and zero
		// departments changed, only manual runs say the contact book is already up to date.
		// Otherwise the text lists the counts, e.g. 3 users and 2 departments give
		// 共检测到3位联系人,2个部门信息有更新，现在更新？. Manual runs ask with that dialog, while silent runs call
		// executeUpdate directly.
		private void showUpdateTip(boolean sclient) {
			Log.d("消息", "显示检查提示");
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (up == null || !up.isResult()) {
				String message = "通讯录更新失败,错误信息：" + (up != null ? up.getMessage() : "");
				showCommonDialog(message);
			} else {
				long countu = up.getUpdateUserCount(getContext());
				long countd = up.getUpdateDepartmentCount(getContext());
				if (countu == 0 && countd == 0) {
					if (!sclient) {
						Log.d("手动更新", "通讯录已经是最新");
						showCommonDialog("通讯录已经是最新");
					} else {
						Log.d("自动更新", "通讯录已经是最新");
					}
				} else{
					String message = "共检测到";
					if (countu > 0) {
						message += countu
								+ "位联系人";
						if (countd > 0) {
							message += ",";
						}
					}
					if (countd > 0) {
						message += countd
								+ "个部门";
					}
					message += "信息有更新，现在更新？";
					AlertDialog.Builder abc=new AlertDialog.Builder(
							getContext())
							.setMessage(message)
							.setNegativeButton(getResources().getString(R.string.common_cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									})
							.setPositiveButton(getResources().getString(R.string.common_confirm),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											executeUpdate();
											dialog.dismiss();
										}
									})
							.setTitle(getResources().getString(R.string.common_tip_title));
					if(!sclient){
						AlertDialog d=abc.create();
						d.show();
						TypeFaceUtil.changeDialogFont(context, d);
					}else{
						executeUpdate();
					}
				}
			}
		}
	};

	/**
	 * Posts 909 with a 1000 ms delay, so the first sync starts one second after creation rather
	 * than inside onCreate.
	 */
	public void contactAutoUpdateDelay(){
		Message msg = new Message();
		msg.what = 909;
		myMessageHander.sendMessageDelayed(msg, 1000);
	}

	/**
	 * Without a network it only shows a toast. Type 0 (never synced) always initializes, even when
	 * auto sync is off. Otherwise the auto-sync preference must be on, and then type 2 clears and
	 * reloads while type 1 runs a silent incremental check.
	 */
	public void contactAutoUpdate() {

		boolean net = NetWorkCheck.checkNetWorkAvailable(context);
		if (net) {
			int updateType = getUpdateType();
			if (updateType == 0) {
				Log.d("通讯录同步", "初始化通讯录");
				toInit(0);
			} else if (!SystemPreference.getEnableAutoSynchronize(getContext())) {
				ToastUtil.makeText(context,"自动同步功能关闭，通讯录未同步", Toast.LENGTH_LONG).show();
			} else {
				Log.d("通讯录同步", "自动同步通讯录");
				if (updateType == 2) {
					Log.d("通讯录同步", "清空通讯录");
					toInit(2);
				} else {
					checkContactUpdate(true);
				}
			}
		} else {
			ToastUtil.makeText(context,getResources().getString(R.string.common_connect_fail), Toast.LENGTH_LONG).show();
			Log.d("通讯录同步", "未同步");
		}

	}

	/**
	 * Shows a spinner that cannot be cancelled, then on a worker thread requests the full contact
	 * set with the default last-update time and type init. A first initialization (initType 0)
	 * also pulls all notices, replies and messages. On success the contacts are written with
	 * clearing enabled and the stamps are saved. Every path in the try and catch posts 105 or 106,
	 * and both handler cases dismiss the spinner.
	 */
	private void toInit(final int initType) {
		String message = "";
		if (initType == 0) {
			message = getResources().getString(R.string.message_contact_initing);
		} else {
			message = getResources().getString(R.string.message_contact_reseting);
		}
		initProgressDialog = new ProgressDialog(getContext());
		initProgressDialog.setMessage(message);
		initProgressDialog.setIndeterminate(true);
		initProgressDialog.setCancelable(false);
		initProgressDialog.show();
		TypeFaceUtil.changeDialogFont(context, initProgressDialog);
		
		Thread tInitData = new Thread(new Runnable() {
			public void run() {
				try {
					String userId = GlobalUtil.getUserInfo(getContext()).getId();
					final Resources r = getContext().getResources();
					String requestUrl = r.getString(R.string.server_home)
							+ r.getString(R.string.updatecontact_url);
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("userId", userId));
					list.add(new BasicNameValuePair("latestUpdateTime",
							SystemPreference.defaultlastUpdateContactTime));
					list.add(new BasicNameValuePair("type", "init"));
					// initType is passed on to the parser, and the reply lands in the shared field
					// up that the handler and updateLastUpdateStamp read.
					up = JsonUtil.getInstance().getUpdateContactInfo(requestUrl, list, getContext(), initType);
					// 初始化时同时拉取公告、回复和消息
					if (initType == 0) {
						AnnouncementInterface
								.getInstance(context)
								.getNoticeListAll(userId, "0");
						ReplyInterface.getInstance(context).getReplyList(userId, "0", "all");
						MessageInterface.getInstance(context).getMsg(
								userId, "0", false,true);
					}
					if (up != null && up.isResult()) {
						boolean updateResult = UpdateContactService
								.getInstance(getContext()).executeUpdate(GlobalUtil
										.getUserInfo(getContext()).getEnterpriseId(),
										true);

						if (updateResult) {
							updateLastUpdateStamp(initType);
							Message msg = new Message();
							msg.what = STAT_INITCONTACT_SUCCESS;
							myMessageHander.sendMessage(msg);
						} else {
							myMessageHander.sendEmptyMessage(STAT_INITCONTACT_FAIL);
						}
					} else {
						Message msg = new Message();
						msg.what = STAT_INITCONTACT_FAIL;
						myMessageHander.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					myMessageHander.sendEmptyMessage(STAT_INITCONTACT_FAIL);
				}
			}
		});
		tInitData.start();
	}

	/**
	 * Records the silent flag, then on a worker thread requests changes since getLastUpdateTime
	 * and stores the reply in up. The thread posts 103 whether or not the reply succeeded;
	 * showUpdateTip tells the cases apart. The progress dialog is created every time but shown
	 * only for manual checks.
	 */
	public void checkContactUpdate(boolean slients) {
		slient=slients;
		tCheckUpdate = new Thread(new Runnable() {
			public void run() {
				final Resources r = getContext().getResources();
				String requestUrl = r.getString(R.string.server_home)
						+ r.getString(R.string.updatecontact_url);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("userId", GlobalUtil
						.getUserInfo(getContext()).getId()));
				list.add(new BasicNameValuePair("latestUpdateTime",
						getLastUpdateTime()));
				up = JsonUtil.getInstance().getUpdateContactInfo(requestUrl,
						list, getContext(),1);
				if (up != null && up.isResult()) {
					Message msg = new Message();
					Log.d("获取更新数据", "完成");
					msg.what = STAT_GETUPDATEINFO_FINISH;
					myMessageHander.sendMessage(msg);
				} else {
					Message msg = new Message();
					Log.d("获取更新数据", "失败");
					msg.what = STAT_GETUPDATEINFO_FINISH;
					myMessageHander.sendMessage(msg);
				}
			}
		});
		progressDialog = new ProgressDialog(getContext());
		progressDialog.setMessage(getResources().getString(R.string.message_contact_checkupdating));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		if(!slient){
			progressDialog.show();
			TypeFaceUtil.changeDialogFont(context, progressDialog);
		}
		getLastUpdateTime();
		tCheckUpdate.start();
	}

	/**
	 * Reads the per-enterprise last update stamp from preferences. While it still equals the
	 * default value, it falls back to the stamp that UserInfoDao reports for that enterprise's
	 * local users.
	 */
	public String getLastUpdateTime() {
		String enterpriseId = GlobalUtil.getUserInfo(getContext()).getEnterpriseId();
		String t = SystemPreference.getLastUpdateStamp(getContext(), enterpriseId);
		Log.d("更新时间戳", "lastUpdateContactTime_"
				+ GlobalUtil.getUserInfo(getContext()).getEnterpriseId() + "---" + t);
		if (SystemPreference.defaultlastUpdateContactTime.equals(t)) {
			t = UserInfoDao.getInstance(context).getTimeStampEnterprise(enterpriseId,false);
		}

		return t;
	}

	/**
	 * Returns 0 when the last update time is still the default. It returns 2 when the server
	 * clear-data time a is larger than the saved last clear stamp b, and 1 otherwise. a is parsed
	 * only when the clear time has at least 14 characters, so a missing or short value leaves a at
	 * 0 and the result at 1. b keeps its start value 1 when the saved stamp does not parse. The
	 * default check runs first, so a brand-new install gets 0 even if a exceeds b.
	 */
	private int getUpdateType() {
		long a = 0;
		long b = 1;
		try {
			if(GlobalUtil
					.getUserInfo(getContext()).getCleardataTime()!=null&&GlobalUtil
					.getUserInfo(getContext()).getCleardataTime().length()>=14){
				a = Long.parseLong(GlobalUtil
					.getUserInfo(getContext()).getCleardataTime());
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		try {
			b = Long.parseLong(SystemPreference.getLastClearStamp(
					getContext(), GlobalUtil.getUserInfo(getContext())
							.getEnterpriseId()));
		} catch (Exception e) {
		}
		Log.d("aaa", a + "");
		Log.d("bbb", b + "");
		int updateType = 1;
		if (SystemPreference.defaultlastUpdateContactTime.equals(getLastUpdateTime())) {
			updateType = 0;
			Log.d("通讯录同步","初始化");
		} else if (a > b) {
			Log.d("通讯录同步", "清空通讯录");
			updateType = 2;

		} else {
			Log.d("通讯录同步", "更新");
			updateType = 1;
		}

		return updateType;
	}

	/**
	 * Applies the fetched changes on a worker thread: type 1 keeps local data, while types 0 and 2
	 * clear it first. Only on success does it save the stamps and post 104, whose handler closes
	 * the dialog and refreshes the lists. The dialog is shown only for manual runs.
	 */
	private void executeUpdate() {
		tExecuteUpdate = new Thread(new Runnable() {
			public void run() {
				boolean isClearData = true;
				int updateType = getUpdateType();
				if (updateType == 1) {
					isClearData = false;
				}
				boolean updateResult = UpdateContactService.getInstance(
						getContext()).executeUpdate(GlobalUtil.getUserInfo(getContext()).getEnterpriseId(), isClearData);

				if (updateResult) {
					updateLastUpdateStamp(updateType);
					final Message msg = new Message();
					msg.what = STAT_UPDATE_CONTACT_FINISH;
					myMessageHander.sendMessage(msg);
					
				}

			}
		});
		progressDialog = new ProgressDialog(getContext());
		progressDialog.setMessage(getResources().getString(
				R.string.message_contact_updating));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		if(!slient){
			progressDialog.show();
			TypeFaceUtil.changeDialogFont(context, progressDialog);
		}
		tExecuteUpdate.start();

	}

	/**
	 * Saves the reply's time stamp as the enterprise's last update time, so the next check asks
	 * only for later changes. After initialization (0) or clearing (2) it also saves the user's
	 * clear-data time as the last clear stamp. That way the same server clear time no longer
	 * exceeds b in getUpdateType. It reads up, so it must run after up has been filled.
	 */
	private void updateLastUpdateStamp(int initType) {
		Log.d("更新时间戳", "lastUpdateContactTime_"
				+ GlobalUtil.getUserInfo(getContext()).getEnterpriseId()
				+ "---" + up.getTimeStamp(getContext()));
		SystemPreference.setLastUpdateStamp(getContext(), GlobalUtil
				.getUserInfo(getContext()).getEnterpriseId(), up
				.getTimeStamp(getContext()));
		if (initType == 2||initType==0) {
			SystemPreference.setLastClearStamp(getContext(), GlobalUtil
					.getUserInfo(getContext()).getEnterpriseId(), GlobalUtil
					.getUserInfo(getContext()).getCleardataTime());
		}

	}

	/**
	 * Asks the name and department list screens to reload their data, each only when its static
	 * instance is not null.
	 */
	private void updateListView() {
		if (NaviByNameActivity.getInstance() != null) {
			Log.d("NaviByNameActivity()", NaviByNameActivity.getInstance().hasWindowFocus()+"");
			NaviByNameActivity.getInstance().refershData();
		}
		if (NaviByDepartmentActivity.getInstance() != null) {
			Log.d("NaviByDepartmentActivity.getInstance()", NaviByDepartmentActivity.getInstance().hasWindowFocus()+"");
			NaviByDepartmentActivity.getInstance().refreshData();
		}
	}

	/**
	 * Alerts the user through playAlarm and then through a status-bar notification carrying the
	 * message.
	 */
	private void showTip(String message) {
		playAlarm();
		showNotification(message);
	}

	/**
	 * Builds a notification with all default sound, vibration and light, plus a custom layout
	 * showing the message and icon. Tapping it opens ModifyPasswordActivity. It always uses the id
	 * GlobalUtil.UNI_NF_ID, so a later notification with that id replaces this one.
	 */
	public void showNotification(String message) {
		Log.d(TAG, "show notification......");
		nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		int icoId = R.drawable.icon;
		nf = new Notification(icoId,"密码即将过期",System.currentTimeMillis());
		nf.defaults = Notification.DEFAULT_ALL; // 全选默认铃声、震动、闪光
		nf.contentView = new RemoteViews(context.getPackageName(),R.layout.notification);
		nf.contentView.setTextViewText(R.id.ntTitle, message);
		nf.contentView.setImageViewResource(R.id.ntLogo,R.drawable.icon);
		
		Intent intent=new Intent(context,ModifyPasswordActivity.class);
		PendingIntent pt=PendingIntent.getActivity(context, 0, intent, 0);
		nf.contentIntent = pt;
		nm.notify(GlobalUtil.UNI_NF_ID, nf);
	}

	
	private void playAlarm() {
	}

	/**
	 * Shows a full-width list popup with three fixed account choices at the bottom of the main
	 * layout. The flag keeps a second popup from opening while one is visible.
	 */
	public void showAccountMenu() {
		if (!isPopupWindowshow) {
			ListView listView = new ListView(context);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.account_list_item, new String[] { "输入账号",
							"google", "microsoft" });
			listView.setAdapter(adapter);
			listView.setCacheColorHint(0);
			listView.setDividerHeight(0);
			mPopupWindow = new PopupWindow(listView,
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			mPopupWindow.showAtLocation((View) findViewById(R.id.main),
					Gravity.BOTTOM, 0, 0);
			isPopupWindowshow = true;
		}
	}

	/**
	 * Closes the popup and clears the flag; it does nothing when no popup is showing.
	 */
	public void dismissAccounctMenu() {
		if (isPopupWindowshow) {
			mPopupWindow.dismiss();
			isPopupWindowshow = false;
		}
	}

	/**
	 * Posts message 101 with the text stored under msgText. The handler acts only on the code and
	 * halts the check thread; it does not read the text.
	 */
	public void sendMsg(String msgText) {
		Message msg = new Message();
		msg.what = 101;
		Bundle b = new Bundle();
		b.putString("msgText", msgText);
		msg.setData(b);
		myMessageHander.sendMessage(msg);
	}
}
