/*
 * Shows the current user's chat sessions in a list that is rebuilt from the local database on each
 * reload, with a demo session always placed first. Tapping a row opens ChattingActivity for that
 * session, and long-pressing it offers to delete the chat or mark all of its messages read. The
 * title button opens a picker activity for a result. onActivityResult then starts a worker thread
 * that calls the server, stores the reply in hrInfo and posts a numbered message to the handler,
 * which appends sessionInfo on success. A content observer on the message table is handed the same
 * handler.
 */
package com.evlevio.enterprisecontact.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.adapter.SessionListAdapter;
import com.evlevio.enterprisecontact.model.HttpResponseInfo;
import com.evlevio.enterprisecontact.model.MessageSessionInfo;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.observer.MessageContentObserver;
import com.evlevio.enterprisecontact.util.DemoUtil;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.TitleUtil;
import com.evlevio.enterprisecontact.util.ToastUtil;
import com.evlevio.enterprisecontact.util.TypeFaceUtil;
import com.evlevio.enterprisecontact.util.db.MessageInfoDao;
import com.evlevio.enterprisecontact.util.db.MessageSessionInfoDao;
import com.evlevio.enterprisecontact.util.db.MessageSessionUserInfoDao;
import com.evlevio.enterprisecontact.util.db.UserInfoDao;
import com.evlevio.enterprisecontact.util.serverinterface.MessageInterface;
import com.evlevio.enterprisecontact.util.serverinterface.SessionInfoInterface;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ChattingSessionListActivity extends Activity implements
		View.OnClickListener, Observer {

	private static final String LOG_TAG = ChattingSessionListActivity.class
			.toString();

	/**
	 * Intent extra keys: the session id is put on intents that open ChattingActivity, and the user
	 * id is read back from the by-name picker's result.
	 */
	public static final String EXTRA_KEY_SESSIONID = "SESSIONID";
	public static final String EXTRA_KEY_SESSIONNAME = "SESSIONNAME";
	public static final String EXTRA_KEY_USERID = "USERID";
	public static final String EXTRA_KEY_SESSIONTYPE = "SESSIONTYPE";

	public static final String SESSION_FROMTYPE_USER = "FROMUSERLIST";
	public static final String SESSION_FROMTYPE_SESSION = "FROMSESSIONLIST";

	private Button backTitleButton;// 返回按钮
	private ListView listView;
	private Button sentbox;// 新建按钮
	private SessionListAdapter sessionListAdapter;
	/**
	 * Backing list shared with sessionListAdapter; reloadData clears and refills this same
	 * instance, and row positions from the ListView index straight into it.
	 */
	private List<MessageSessionInfo> sessionInfoList = new ArrayList<MessageSessionInfo>();
	private TextView textViewNoChattingTip;

	private Context context;

	/**
	 * Request codes passed to startActivityForResult in showChooseDialog and matched again in
	 * onActivityResult.
	 */
	public static final int REQUEST_CODE_ADDUSER_BYNAME = 0;
	public static final int REQUEST_CODE_ADDUSER_BYDEP = 1;
	public static final int REQUEST_CODE_ADDUSER_BYGROUP = 2;

	/**
	 * The tapped position indexes sessionInfoList directly, which holds because the adapter was
	 * built on that same list.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int location, long id) {

			Intent intent = new Intent(context, ChattingActivity.class);
			intent.putExtra(ChattingSessionListActivity.EXTRA_KEY_SESSIONID,
					sessionInfoList.get(location).getId());
			context.startActivity(intent);
		}
	};
	/**
	 * sessionInfo and hrInfo are written by a creation worker thread and read by the handler after
	 * the thread posts its message; starting a second creation before the first reply arrives
	 * overwrites both.
	 */
	private MessageSessionInfo sessionInfo;
	/**
	 * Set from the department picker's SESSIONNAME extra; used as the new group session's name and
	 * as the title passed on in startSession.
	 */
	private String newSessionName = "";
	HttpResponseInfo hrInfo;

	private MessageSessionInfoDao messageSessionInfoDao;

	private MessageInfoDao messageInfoDao;

	private MessageContentObserver messageContentObserver;

	protected static final int HANDLER_MESSAGE_ID_NEW_MESSAGE = 2013;

	/**
	 * Created during construction on the main thread, so every case here runs on the UI thread and
	 * may touch the adapter and views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HANDLER_MESSAGE_ID_NEW_MESSAGE:
				reloadData();
				break;
			// 多人会话创建结果
			case 1022:
				if (hrInfo != null
						&& "true".equals(hrInfo.getResultInfo().getResult())) {
					sessionInfoList.add(sessionInfo);
					sessionListAdapter.notifyDataSetChanged();

					startSession();
					break;
				}
				// Concatenating with "" turns a null server message into the text "null" rather
				// than passing null to the toast.
				ToastUtil.makeText(context, hrInfo.getResultInfo().getMessage()
						+ "", Toast.LENGTH_LONG).show();
				break;
			// 单人会话创建结果
			case 1023:
				if (hrInfo != null
						&& "true".equals(hrInfo.getResultInfo().getResult())) {
					sessionInfoList.add(sessionInfo);
					sessionListAdapter.notifyDataSetChanged();
					break;
				}
				ToastUtil.makeText(context, hrInfo.getResultInfo().getMessage()
						+ "", Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Kept as a field so the anonymous listeners, dialogs and worker threads can reach the
		// activity.
		this.context = this;

		// Window features must be requested before setContentView, otherwise Android throws when
		// the feature is requested after content is added.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.listview_chatting);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.common_title);
		TitleUtil t = new TitleUtil();
		t.initalTitle(this, getResources().getString(R.string.tab_item_message),
				true, true);

		// initialView has to run before reloadData, which uses sessionListAdapter, listView and
		// the empty-tip view that it creates.
		initialView();
		MobclickAgent.onError(this);
		reloadData();

		messageSessionInfoDao = MessageSessionInfoDao.getInstance(context);
		messageInfoDao = MessageInfoDao.getInstance(context);
		messageContentObserver = new MessageContentObserver(context, handler);
		// Passing true also watches URIs below CONTENT_URI, so changes to individual message rows
		// reach the observer too.
		getContentResolver().registerContentObserver(
				MessageInfoDao.CONTENT_URI, true,
				messageContentObserver);

		RelativeLayout rr = (RelativeLayout) findViewById(R.id.chatting_session_outer);
		TypeFaceUtil.changeViewFont(context, rr);
	}

	private void initialView() {
		listView = (ListView) findViewById(R.id.listview_session);
		sessionListAdapter = new SessionListAdapter(context, sessionInfoList,
				listView);
		listView.setAdapter(sessionListAdapter);
		listView.setOnItemClickListener(onItemClickListener);

		// The position is captured as final for the dialog callbacks; returning true consumes the
		// long press, so the normal item click does not also open the chat.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				new AlertDialog.Builder(context)
						.setIcon(R.drawable.icon)
						.setTitle(sessionInfoList.get(position).getName())
						.setItems(new String[] { "删除该聊天", "全部标记为已读" },
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case 0:

											deleteSession(position);

											break;
										case 1:

											// Marks every message of the session read in the
											// database, then reloads so the list reflects the new
											// unread state.
											messageInfoDao
													.setMessageReadedBySessionId(sessionInfoList
															.get(position)
															.getId());
											reloadData();
											break;
										default:
											break;
										}
									}
								}).create().show();

				return true;
			}
		});

		textViewNoChattingTip = (TextView) findViewById(R.id.textview_nosession_tip);

		setCommonTitle();
	}

	/**
	 * Asks for confirmation first. On confirm, the session is removed from the local database, and
	 * only if that returns true is the server told on a worker thread. The list is reloaded either
	 * way.
	 */
	private void deleteSession(final int position) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(context.getResources().getDrawable(R.drawable.icon))
				.setTitle("确认删除").setMessage("删除聊天后将无法收发聊天中的消息！")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The entry is taken before reloadData clears the list, so the worker
						// thread still holds the deleted session object.
						final MessageSessionInfo deleted = sessionInfoList.get(position);
						if (messageSessionInfoDao
								.deleteRecordById(deleted
										.getId())) {
							// 联网删除放在后台线程
							new Thread() {
								public void run() {
									SessionInfoInterface.getInstance(context)
											.deleteSession(deleted, null);
								}
							}.start();
						}

						reloadData();

					}
				}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * 功能描述: 重载数据表
	 */
	private void reloadData() {
		// Clears in place, inserts the demo session at index 0, then appends the current user's
		// sessions from the session-user table, and finally refreshes the adapter and the empty
		// tip.
		sessionInfoList.clear();
		sessionInfoList.add(DemoUtil.getDemoSession(context));

		sessionInfoList.addAll(MessageSessionUserInfoDao.getInstance(context)
				.getRecordListByUserId(GlobalUtil.getUserInfo(context).getId()));
		sessionListAdapter.notifyDataSetChanged();

		setNoTip();
	}

	/**
	 * 功能描述: 设置底部提示框状态
	 */
	private void setNoTip() {
		// Swaps the ListView for the no-chat tip when the list is empty, and back again otherwise.
		if (sessionInfoList.size() == 0) {

			textViewNoChattingTip.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);

		} else {
			textViewNoChattingTip.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds a two-member session for the picked user and the current user, then returns true at
	 * once; the server's answer arrives later as handler message 1023.
	 */
	private boolean createNewSession(String objectUserId) {
		sessionInfo = new MessageSessionInfo();
		sessionInfo.setCreateUserId(GlobalUtil.getUserInfo(context).getId());
		UserInfo userInfo = UserInfoDao.getInstance(context)
				.getRecordById(objectUserId);
		// Name is the other user's name, a dash, then the current user's name; for example, other
		// user "A" and current user "B" gives "A-B".
		sessionInfo.setName(userInfo.getUserName() + "-"
				+ GlobalUtil.getUserInfo(context).getUserName());

		List<UserInfo> userList = new ArrayList<UserInfo>();
		userList.add(userInfo);
		userList.add(GlobalUtil.getUserInfo(context));

		sessionInfo.setUserInfoList(userList);

		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				hrInfo = SessionInfoInterface.getInstance(context)
						.createSessionSingle(sessionInfo, null);

				Message msg = new Message();
				msg.what = 1023;
				handler.sendMessage(msg);
			}
		});
		t.start();
		return true;
	}

	/**
	 * Creates a session from the separator-joined id string returned by the department picker; the
	 * result arrives as handler message 1022.
	 */
	public boolean createNewSessionGroup(final String userIds) {
		sessionInfo = new MessageSessionInfo();
		sessionInfo.setCreateUserId(GlobalUtil.getUserInfo(context).getId());

		sessionInfo.setName(newSessionName);
		// Type "2" when the ids split into more than two pieces, otherwise "1"; for example, three
		// ids give 3 pieces and type "2", while two ids give type "1".
		if (userIds.split(MutiSendMessageActivity.SESSION_USER_ID_SP).length > 2) {
			sessionInfo.setType("2");
		} else {
			sessionInfo.setType("1");
		}
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				hrInfo = SessionInfoInterface.getInstance(context)
						.createSessionMulti(sessionInfo, userIds, null);

				Message msg = new Message();
				msg.what = 1022;
				handler.sendMessage(msg);
			}

		});

		t.start();
		return true;
	}

	/**
	 * Opens the chat for the session just created, with CHATTINGTYPE 2, its id and the name taken
	 * from the picker.
	 */
	private void startSession() {
		Intent intent = new Intent(this, ChattingActivity.class);
		intent.putExtra("CHATTINGTYPE", 2);
		intent.putExtra(EXTRA_KEY_SESSIONID, sessionInfo.getId());
		intent.putExtra(EXTRA_KEY_SESSIONNAME, newSessionName);
		startActivity(intent);
	}

	/**
	 * When this activity is hosted inside a parent, the title button lives in the parent's window,
	 * so that window is searched first and this activity's own window is the fallback. It runs
	 * again in onResume so the shared button points back at this activity.
	 */
	private void setCommonTitle() {
		sentbox = null;

		if (getParent() != null) {
			sentbox = (Button) getParent().findViewById(
					R.id.buttonTitleRefresh);
		}

		if (sentbox == null) {
			sentbox = ((Button) findViewById(R.id.buttonTitleRefresh));
		}

		if (sentbox != null) {
			sentbox.setOnClickListener(this);
		}

	}

	@Override
	protected void onResume() {
		reloadData();

		setCommonTitle();
		// Asks the hosting main activity to refresh its unread-message indicator.
		if (((EnterpriseContactMain) getParent()) != null) {
			((EnterpriseContactMain) getParent()).setUnReadMessageVisibil();
		}
		// Fetches messages newer than the stored timestamp on a worker thread; the reloadData call
		// above shows only what is already in the local database.
		new Thread() {

			public void run() {
				final String userLatestupdateTime = messageInfoDao
						.getTimeStamp();
				MessageInterface.getInstance(context).getMsg(
						GlobalUtil.getUserInfo(context).getId(),
						userLatestupdateTime, true, false);
			};
		}.start();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops the content resolver from holding the observer, and through it the
		// handler and this activity, after destruction.
		if (messageContentObserver != null) {
			getContentResolver().unregisterContentObserver(
					messageContentObserver);
			messageContentObserver = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonTitleRefresh:

			showChooseDialog();

			break;

		default:
			break;
		}

	}

	private void showChooseDialog() {
		new AlertDialog.Builder(context).setIcon(R.drawable.icon)
				.setTitle("创建会话").setItems(new String[] { "按部门创建", "按人员创建" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:

									Intent sendContectIntent = new Intent(
											context,
											MutiSendMessageActivity.class);
									sendContectIntent.putExtra("COMEFROM",
											"ADDUSER");
									startActivityForResult(sendContectIntent,
											REQUEST_CODE_ADDUSER_BYDEP);

									break;
								case 1:
									Intent intent = new Intent(context,
											NaviByNameActivity.class);
									intent.putExtra(
											"comeFrom",
											ChattingSessionListActivity.class
													.toString());
									startActivityForResult(intent,
											REQUEST_CODE_ADDUSER_BYNAME);

									break;
								default:
									break;
								}
							}
						}).setNegativeButton("取消", null).show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_ADDUSER_BYNAME:
			if (resultCode == Activity.RESULT_OK) {
				// 创建单人会话
				String userId = data
						.getStringExtra(EXTRA_KEY_USERID);
				createNewSession(userId);
			}

			break;

		case REQUEST_CODE_ADDUSER_BYDEP:
			if (resultCode == Activity.RESULT_OK) {
				String userIds = data
						.getStringExtra("USERIDS");

				// Stored before createNewSessionGroup runs, because that method reads
				// newSessionName for the session name.
				newSessionName = data
						.getStringExtra("SESSIONNAME");

				createNewSessionGroup(userIds);
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void update(Observable observable, Object data) {

	}
}
