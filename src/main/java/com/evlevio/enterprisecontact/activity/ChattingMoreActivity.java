/*
 * Shows the members of one chat session in a grid and lets the user open a member's details, add
 * members or leave a group session. The session and its member list come from local DAOs, keyed by
 * the "SESSIONID" intent extra, when the activity is created. Picked user ids return from
 * MutiSendMessageActivity, are filtered against the current members, and are sent to the server on
 * a background thread. That thread posts its outcome to the handler, which on the main thread
 * either reloads the grid, shows a size alert, or finishes with a result whose
 * EXTRA_SESSION_UPDATE_TYPE is "1" for quit or "2" for a newly created group session.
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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.adapter.ChatMoreGridAdapter;
import com.evlevio.enterprisecontact.model.HttpResponseInfo;
import com.evlevio.enterprisecontact.model.MessageSessionInfo;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.db.MessageSessionInfoDao;
import com.evlevio.enterprisecontact.util.db.MessageSessionUserInfoDao;
import com.evlevio.enterprisecontact.util.db.UserInfoDao;
import com.evlevio.enterprisecontact.util.serverinterface.SessionInfoInterface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ChattingMoreActivity extends Activity implements View.OnClickListener{
	private static final String LOG_TAG = ChattingActivity.class.toString();
	private Context context;
	private GridView gridView;
	private ChatMoreGridAdapter adapter;
	private TextView textViewTitle;
	private MessageSessionInfo sessionInfo;
	private Button buttonQuitSession;
	private String sessionId;

	/**
	 * Shared by reference with the adapter; reloadData refills this same list instead of replacing
	 * it, so the adapter keeps seeing the current members.
	 */
	private List<UserInfo> userInfoList;

	public static final int REQUEST_CODE_ADDUSER_BYDEP = 1;
	public static final int HANDLER_WHAT_ADDUSERSUCCESS = 0;
	public static final int HANDLER_WHAT_QUITSESSIONSUCCESS = 1;
	public static final int HANDLER_WHAT_CREATENEWSESSIONSUCCESS = 2;
	public static final int HANDLER_WHAT_ADDUSERTOOMUCH = 3;
	public static final String EXTRA_SESSION_UPDATE_TYPE = "EXTRA_SESSION_UPDATE_TYPE";
	public static final String EXTRA_NEW_SESSION_NAME = "EXTRA_NEW_SESSION_NAME";
	public static final String EXTRA_NEW_SESSION_ID = "EXTRA_NEW_SESSION_ID";
	private String newMultSessionName;
	private String newMultSessionId;
	
	/**
	 * Background threads in addUsers and quit post here so that list, dialog and finish calls run
	 * on the main thread; the one intent is reused for both result cases.
	 */
	Handler handler = new Handler() {
		Intent intent = new Intent();
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_WHAT_ADDUSERSUCCESS:
				reloadData();
				break;
			case HANDLER_WHAT_QUITSESSIONSUCCESS:
				intent.putExtra(EXTRA_SESSION_UPDATE_TYPE,"1");
				setResult(RESULT_OK, intent);
				finish();
				break;
			case HANDLER_WHAT_ADDUSERTOOMUCH:
				showAlertDialog(msg.arg1);
				break;
			case HANDLER_WHAT_CREATENEWSESSIONSUCCESS:
				intent.putExtra(EXTRA_SESSION_UPDATE_TYPE, "2");
				intent.putExtra(EXTRA_NEW_SESSION_NAME,newMultSessionName);
				// Reads sessionInfo after the background thread in addUsers has replaced it with
				// the newly created session object.
				intent.putExtra(EXTRA_NEW_SESSION_ID,sessionInfo.getId());
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be set before initialViews, because the DAO lookups there use it.
		context = this;
		setContentView(R.layout.chatting_more);
		initialViews();
		// Needs textViewTitle and userInfoList, which initialViews sets, so the order of these
		// calls matters.
		setTitle();
		super.onCreate(savedInstanceState);
	}

	private void initialViews() {
		sessionId = this.getIntent().getStringExtra("SESSIONID");
		sessionInfo = MessageSessionInfoDao.getInstance(context).getRecordById(sessionId);
		gridView = (GridView) this.findViewById(R.id.gridview_members);

		userInfoList = MessageSessionUserInfoDao.getInstance(context).getRecordUserListById(sessionId);
		Log.i("userInfoList.size()", ""+userInfoList.size());
		adapter = new ChatMoreGridAdapter(context, userInfoList);
		gridView.setAdapter(adapter);
		textViewTitle = (TextView) findViewById(R.id.textview_chat_title);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				clickItem(position);
			}
		});
		
		setBottomButton();
	}
	
	private void setBottomButton(){
		buttonQuitSession = (Button)findViewById(R.id.button_quit_session);
		buttonQuitSession.setOnClickListener(this);
		// Only sessions of type "2" can be quit; a null type hides the button.
		if ((sessionInfo.getType() != null)&&(sessionInfo.getType().equals("2"))) {
			buttonQuitSession.setVisibility(View.VISIBLE);
		}else{
			buttonQuitSession.setVisibility(View.GONE);
		}
	}
	
	private void setTitle() {
		textViewTitle.setText("聊天信息("+userInfoList.size()+"人)");
	}

	public void back(View view) {
		finish();
	}

	public void addChattingUser(View view) {
		Intent intent = new Intent(this, MutiSendMessageActivity.class);
		// Marks the picker's purpose; it answers through onActivityResult with the ids in the
		// "USERIDS" extra.
		intent.putExtra("COMEFROM", "ADDUSER");

		startActivityForResult(intent, REQUEST_CODE_ADDUSER_BYDEP);
	}


	private void clickItem(int position) {
		Intent intent = new Intent(this, UserDetailActivity.class);
		Bundle bunde = new Bundle();
		bunde.putString("userId", userInfoList.get(position).getId());
		intent.putExtras(bunde);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_ADDUSER_BYDEP:
			// The data intent is read only on RESULT_OK.
			if (resultCode == RESULT_OK) {
				String userIds = data.getStringExtra("USERIDS");
				addUsers(userIds);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void addUsers(String userIds) {
		// Example: if a, b and c are picked and a is already a member, only b and c remain, in
		// HashMap order.
		String finalUserIds = filterUserIds(userIds.split(MutiSendMessageActivity.SESSION_USER_ID_SP));
		// Null means every picked user is already a member, so nothing is sent.
		if (finalUserIds != null) {
			final int userLength = finalUserIds.split(MutiSendMessageActivity.SESSION_USER_ID_SP).length;
			Log.i("final ids", finalUserIds);
			final StringBuffer userIdStringBuffer = new StringBuffer(finalUserIds);
			final StringBuffer userNameStringBuffer = new StringBuffer();
			// The update request carries only the new ids, not the full member list.
			sessionInfo.setUserIds(finalUserIds);
			new Thread(){
				public void run() {
					if ("2".equals(sessionInfo.getType())) {
						// The limit counts current plus new members, e.g. 95 current and 8 new
						// gives 103, which is shown in the alert.
						if (userLength+userInfoList.size()>100) {
							Message message = new Message();
							message.what = HANDLER_WHAT_ADDUSERTOOMUCH;
							message.arg1 = userLength+userInfoList.size();
							handler.sendMessage(message);
						}else {
							HttpResponseInfo hrInfo = SessionInfoInterface.getInstance(context).updateSession(sessionInfo, "add", handler);
							// On a non-"true" result no message is sent, so the screen stays as it
							// was.
							if ("true".equals(hrInfo.getResultInfo().getResult())) {
								handler.sendEmptyMessage(HANDLER_WHAT_ADDUSERSUCCESS);
							}
						}
					}else{
						// A non-group session is not extended; a new group is created from the new
						// ids plus every current member, appended with ",".
						for (int i = 0; i < userInfoList.size(); i++) {
							userIdStringBuffer.append("," + userInfoList.get(i).getId());
						}
						// The field now points at the new session, which the handler reads when
						// finishing.
						sessionInfo = new MessageSessionInfo();
						sessionInfo.setCreateUserId(GlobalUtil.getUserInfo(context).getId());
						Log.i("userIdStringBuffer.toString()", userIdStringBuffer.toString());
						String[] userIdss = userIdStringBuffer.toString().split(MutiSendMessageActivity.SESSION_USER_ID_SP);
						//会话名称取前四个成员的用户名
						for (int i = 0; i <userIdss.length; i++) {
							if (i==4) {
								break;
							}
							UserInfo userInfo = UserInfoDao.getInstance(context).getRecordById(userIdss[i]);
							// Each name gets a trailing ",", so the session name ends with a
							// comma, e.g. "Ann,Bob,".
							userNameStringBuffer.append(userInfo.getUserName()+",");
						}
						newMultSessionName = userNameStringBuffer.toString();
						sessionInfo.setName(userNameStringBuffer.toString());
						sessionInfo.setType("2");
						HttpResponseInfo hrInfo = SessionInfoInterface.getInstance(context).createSessionMulti(sessionInfo, userIdStringBuffer.toString(),null);
						if ("true".equals(hrInfo.getResultInfo().getResult())) {
							handler.sendEmptyMessage(HANDLER_WHAT_CREATENEWSESSIONSUCCESS);
						}
					}
				};
			}.start();
		}
	}
	
	private String filterUserIds(String[] userIds) {
		HashMap<String, UserInfo> users = new HashMap<String, UserInfo>();
		StringBuffer stringBuffer = new StringBuffer();
		// The map drops repeated picks; only its keys are used later.
		for (String userId : userIds) {// 筛选掉已经在聊天的
			users.put(userId, UserInfoDao.getInstance(context).getRecordById(userId));
		}
		for(int i = 0; i < userInfoList.size(); i++){
			// Removing current member ids leaves only users not yet in the session.
			users.remove(userInfoList.get(i).getId());
		}
		
		String filteredUserIds;
		if (users.isEmpty()) {
			filteredUserIds = null;
		}else{
			Iterator<String> iter = users.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				stringBuffer.append(key + MutiSendMessageActivity.SESSION_USER_ID_SP);
			}
			String string = stringBuffer.toString();
			// Drops the trailing separator, which assumes the separator is one character long.
			filteredUserIds = string.substring(0, string.length()-1);
		}
		return filteredUserIds;
	}
	
	private void showAlertDialog(int size){
		// The size shown is the combined count computed in addUsers.
		new AlertDialog.Builder(context).setIcon(getResources().getDrawable(R.drawable.icon))
		.setTitle("温馨提示").setMessage("单次创建群聊限制人数100人，您当前已经选择"+size+"人，请重新选择。")
		.setPositiveButton("确定", null).create().show();
	}
	
	protected void reloadData() {
		// Clearing and refilling keeps the adapter's list instance, so notifyDataSetChanged
		// redraws it.
		userInfoList.clear();
		userInfoList.addAll(MessageSessionUserInfoDao.getInstance(
				context).getRecordUserListById(sessionId));
		adapter.notifyDataSetChanged();
		setTitle();
		// Re-evaluates the quit button, since the session type decides its visibility.
		setBottomButton();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_quit_session:
			quitSessionAlert();
			break;
		}
	}
	
	private void quitSessionAlert(){
		// Asks for confirmation first, because leaving stops messages from this session.
		new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle("确定退出 " + sessionInfo.getName() + " 会话吗？").setMessage("退出会话后将无法收发该会话的消息")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						quit();
					}
				})
				.setNegativeButton("取消", null)
				.create().show();
	}
	
	protected void quit() {
		new Thread(){
			public void run() {
				// The request names only the current user as the member leaving.
				sessionInfo.setUserIds(GlobalUtil.getUserInfo(context).getId());
				HttpResponseInfo hrInfo = SessionInfoInterface.getInstance(context).quitSession(sessionInfo, "quit", handler);
				if ("true".equals(hrInfo.getResultInfo().getResult())) {
					handler.sendEmptyMessage(HANDLER_WHAT_QUITSESSIONSUCCESS);
				}
			};
		}.start();
	}
}
