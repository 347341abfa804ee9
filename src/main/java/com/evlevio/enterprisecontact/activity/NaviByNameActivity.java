/*
 * Shows the enterprise user directory as a filterable list, with a letter strip for jumping
 * through it, voice search, and a sidebar of groups: all users, two built-in groups, the user's
 * default group and custom favorite groups. The adapter, list view and user list are static and
 * shared by every instance, so the list is always cleared and refilled in place, and onResume puts
 * this instance's own adapter and list view back. Slow work runs on plain threads that post codes
 * to myMessageHander, which updates views on the main thread: 102 after a reload, 119 and 120
 * around adding group members, 3 and 4 for the letter overlay, and 210 after a session is created.
 * The list is filled only by refershData, which runs intalData on a worker thread. When started
 * with a non-empty FROM_KEY extra, the screen works as a picker: tapping a user creates a
 * one-to-one session and opens the chat instead of the user's details.
 */
package com.evlevio.enterprisecontact.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.adapter.TextListAdapter;
import com.evlevio.enterprisecontact.adapter.UserInfoListAdapter;
import com.evlevio.enterprisecontact.layout.CharNaviLinearLayout;
import com.evlevio.enterprisecontact.liseners.UserListLongClickLisener;
import com.evlevio.enterprisecontact.model.DepartmentInfo;
import com.evlevio.enterprisecontact.model.FavoriteGroupInfo;
import com.evlevio.enterprisecontact.model.FavoriteUserInfo;
import com.evlevio.enterprisecontact.model.HttpResponseInfo;
import com.evlevio.enterprisecontact.model.MessageSessionInfo;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.preference.SystemPreference;
import com.evlevio.enterprisecontact.util.DateFormatUtil;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.LogCatUtil;
import com.evlevio.enterprisecontact.util.PinYinUtil;
import com.evlevio.enterprisecontact.util.SmsUtil;
import com.evlevio.enterprisecontact.util.TitleUtil;
import com.evlevio.enterprisecontact.util.ToastUtil;
import com.evlevio.enterprisecontact.util.TypeFaceUtil;
import com.evlevio.enterprisecontact.util.db.DepartmentInfoDao;
import com.evlevio.enterprisecontact.util.db.FavoriteGroupInfoDao;
import com.evlevio.enterprisecontact.util.db.FavoriteUserInfoDao;
import com.evlevio.enterprisecontact.util.db.UserInfoDao;
import com.evlevio.enterprisecontact.util.serverinterface.FavoriteGroupInfoInterface;
import com.evlevio.enterprisecontact.util.serverinterface.FavoriteUserInfoInterface;
import com.evlevio.enterprisecontact.util.serverinterface.SessionInfoInterface;
import com.evlevio.personalcontacts.activity.PersonalTabActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NaviByNameActivity extends Activity
{
	/**
	 * Intent extra key; any non-empty value switches itemClick and setCommonTitle into picker
	 * mode.
	 */
	public static final String FROM_KEY = "comeFrom";
	
	protected static final String TAG = "NaviByNameActivity";
	/**
	 * Static, so code that reaches it through another instance sees the same adapter; onResume
	 * resets it to ownAdapter.
	 */
	private static UserInfoListAdapter adapter;
	private static ListView userInfoListView;
	private static View.OnTouchListener LOntoucherListener = null;
	/**
	 * The list the adapter and the long-click listener were built on; it is only cleared and
	 * refilled, never reassigned, so those holders keep seeing the current rows.
	 */
	private static List<UserInfo> userInfoList = new ArrayList<UserInfo>();
	/**
	 * Ids of the built-in groups, which never come from the group DAO; setGroupButtons,
	 * reSetGroupInfo and the long-click menu branch on them.
	 */
	private static final String GROUP_ALL_ID = "allUser";
	private static final String GROUP_USEFUL_NUMBER_ID = "useFulNumber";
	/**
	 * Selecting this group hides the user list and shows the three link buttons instead.
	 */
	private static final String GROUP_SHENGHUO_ID = "58Number";
	/**
	 * Set in onCreate and onResume, so getInstance returns the instance last shown, or null before
	 * the first one.
	 */
	private static NaviByNameActivity naviByNameActivity;
	/**
	 * This instance's own adapter and list view, saved so onResume can restore them into the
	 * shared statics.
	 */
	private UserInfoListAdapter ownAdapter;
	private ListView ownListView;
	private static final String LOGTAG = LogCatUtil.makeLogTag(NaviByNameActivity.class);
	private ImageButton btn_go_pro;
	private ImageButton btn_show_groups;
	private RelativeLayout groupsRelativeLayout;
	private int lastVisibleIndex;
	private EditText searchEditText;
	private Button searchButton;
	private Drawable mIconSearchClear;
	private UserInfoDao userDao;
	private WindowManager mWindowManager;
	private TextView firstCharDialog;
	private Drawable groupNormalDrawable;
	private Drawable groupPressedDrawable;
	private Button groupButton;
	private LinearLayout linearLayoutGroup;
	private TextView groupInfo;
	private TextView noGroupUserHint;
	private ProgressDialog groupProgressDialog;
	private FavoriteGroupInfoDao favoriteGroupInfoDao;
	private FavoriteUserInfoDao favoriteUserInfoDao;
	public List<FavoriteGroupInfo> groupList;
	private CharNaviLinearLayout naviList;
	private String firstChar;
	/**
	 * Message codes posted by the letter strip's touch listener; the handler shows or hides the
	 * overlay letter.
	 */
	private final int MESSAGE_ID_SHOWFIRSTCHAR = 3;
	private final int MESSAGE_ID_HIDEFIRSTCHAR = 4;
	private boolean mToggleIndeterminate = false;
	private int pageSize = 0;
	private ProgressDialog progressDialog;
	private int charNaviListViewHeight = 0;
	private boolean isAddChars = true;
	private ProgressDialog queryProgressDialog = null;
	private LayoutInflater inFlater;
	boolean isMinFileds = true;
	/**
	 * Loaded by setSearchEditTextHint from the DAO count and shown in the label of the all group,
	 * whatever the list currently holds.
	 */
	private long totalUserCount = 0;
	/**
	 * Starts on the all group; onResume reloads members only when a different group is selected.
	 */
	private String currentGroupId = GROUP_ALL_ID;
	
	/**
	 * intalViews appends the signed-in user's id once, and the preference key is the class name
	 * plus this value, so every account keeps its own default-group name.
	 */
	private String GROUP_NAME_KEY = ".groupDefaultName.";
	private String currentGroupName;
	private LinearLayout.LayoutParams lp_ff;
	
	
	/**
	 * Request codes that onActivityResult switches on.
	 */
	final int VOICE_RECOGNITION_REQUEST_CODE = 1024;
	final int GROUP_ADDUSER_REQUEST_CODE = 1023;
	private TitleUtil t = new TitleUtil();
	/**
	 * Same object as this; set in onCreate so the listeners and threads below can reach it.
	 */
	private Context context;

	/**
	 * Returns the instance last created or resumed.
	 */
	public static NaviByNameActivity getInstance()
	{
		return naviByNameActivity;
	}

	/**
	 * comeFrom has to be read before intalViews, because setCommonTitle inside it branches on
	 * picker mode; the search field is bound inside intalViews, so the text watcher exists before
	 * any text can be typed.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		MobclickAgent.onError(this);
		naviByNameActivity = this;
		context = this;
		favoriteGroupInfoDao = FavoriteGroupInfoDao.getInstance(context);
		favoriteUserInfoDao = FavoriteUserInfoDao.getInstance(context);
		setContentView(R.layout.navibyname);
		inFlater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		comeFrom=this.getIntent().getStringExtra(FROM_KEY);
		intalViews();
		setSearchEditTextHint();
		// getParent is non-null only when this activity is embedded in a parent, and only then is
		// the welcome toast shown.
		if (getParent() != null)
		{
			ToastUtil.makeText(NaviByNameActivity.this, "欢迎你，" + GlobalUtil.getUserInfo(this).getUserName(), Toast.LENGTH_LONG).show();
		}
		mIconSearchClear = getResources().getDrawable(R.drawable.icon_ad_close);
		addtFirstCharNavi();
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.navibyname_outter);
		TypeFaceUtil.changeViewFont(context, rl);
	}

	private void intalViews()
	{
		
		// Runs before the group views are assigned, which is why setCommonTitle looks up the panel
		// and the group button itself.
		setCommonTitle();
		
		// The group sidebar starts hidden; the title button and the group button toggle it.
		groupsRelativeLayout = (RelativeLayout) findViewById(R.id.groups_relativeLayout);
		groupsRelativeLayout.setVisibility(View.GONE);
		
		userInfoListView = (ListView) findViewById(R.id.userInfoListView);

		userDao = UserInfoDao.getInstance(this);

		// The adapter wraps the shared userInfoList and also keeps a separate full list, which
		// intalData fills and from which the all group is restored.
		adapter = new UserInfoListAdapter(this, userInfoList, userInfoListView, userDao);
		ownAdapter = adapter;
		ownListView = userInfoListView;
		userInfoListView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				itemClick(position);

			}
		});

		// The title buttons sit in the parent's layout, so they are wired only when there is a
		// parent.
		if(getParent()!=null){
			btn_go_pro = (ImageButton) getParent().findViewById(R.id.btn_go_pro);
			btn_go_pro.setOnClickListener(new OnClickListener(){
	
				@Override
				public void onClick(View v)
				{
					Intent intent1 = new Intent(NaviByNameActivity.this, PersonalTabActivity.class);
					NaviByNameActivity.this.startActivity(intent1);
					NaviByNameActivity.this.getParent().overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
				}
			});
			btn_show_groups = (ImageButton) getParent().findViewById(R.id.btn_show_groups);
			btn_show_groups.setVisibility(View.VISIBLE);
			btn_show_groups.setOnClickListener(new OnClickListener(){
	
				@Override
				public void onClick(View v)
				{
					if(groupsRelativeLayout.getVisibility()==View.VISIBLE)
					{
						groupsRelativeLayout.setVisibility(View.GONE);
					}else{
						groupsRelativeLayout.setVisibility(View.VISIBLE);
					}
				}
			});
		}
		
		// The listener gets the shared list, so it acts on whichever group's rows are shown at the
		// time.
		AdapterView.OnItemLongClickListener onItemLongClickListener = new UserListLongClickLisener(context, userInfoList);
		userInfoListView.setOnItemLongClickListener(onItemLongClickListener);
		userInfoListView.setAdapter(adapter);

		 // Besides the hint, this binds searchEditText and groupInfo, so it must run before the
		 // listeners below are attached to the field.
		 setSearchEditTextHint();
		searchEditText.clearFocus();
		Log.d("", "" + searchEditText);
		searchEditText.addTextChangedListener(tbxSearch_TextChanged);
		searchEditText.setOnTouchListener(txtSearch_OnTouch);
		

		searchButton = (Button) findViewById(R.id.buttonSearch);
		searchButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				searchVoice();
			}

		});
		
		//初始化分组默认名称key
		GROUP_NAME_KEY = GROUP_NAME_KEY + GlobalUtil.getUserInfo(this).getId();
		
		//设置分组信息
		setGroupButtons();

		// Each button's tag selects which link shenghuoButtonClickListener opens.
		shenghuoGongzuoImageView = (ImageView)findViewById(R.id.shenghuo_zhaopin_button);
		
		shenghuoFangchanImageView = (ImageView)findViewById(R.id.shenghuo_fangchan_button);
		
		shenghuoJiazhengImageView = (ImageView)findViewById(R.id.shenghuo_jiazheng_button);
		shenghuoGongzuoImageView.setOnClickListener(shenghuoButtonClickListener);
		
		shenghuoFangchanImageView.setOnClickListener(shenghuoButtonClickListener);
		
		shenghuoJiazhengImageView.setOnClickListener(shenghuoButtonClickListener);
	}
	
	/**
	 * In picker mode a one-to-one session with the chosen user and the current user is created
	 * off the main thread. The reply arrives as
	 * message 210, which opens the chat and finishes this screen.
	 */
	private void itemClick(final int position)
	{
		if(comeFrom!=null&&!"".equals(comeFrom))
		{
			// The session is created and opened here, so the caller gets no RESULT_OK that would
			// make it create the same session a second time.
			final MessageSessionInfo sessionInfo = new MessageSessionInfo();
			sessionInfo.setCreateUserId(GlobalUtil.getUserInfo(context).getId());
			
			// The session is built from the DAO record for the row's id, not from the list item
			// itself.
			UserInfo userInfo = UserInfoDao.getInstance(context).getRecordById(userInfoList.get(position).getId());
			sessionInfo.setName(userInfo.getUserName());
			List<UserInfo> userList = new ArrayList<UserInfo>();
			userList.add(userInfo);
			// The session's members are the chosen user first and the signed-in user second.
			userList.add(GlobalUtil.getUserInfo(context));
			sessionInfo.setUserInfoList(userList);
			Thread t = new Thread(new Runnable(){
	
				@Override
				public void run()
				{
					// The network call runs on this thread; its result is left in
					// sessionResponseInfo for the handler to read when message 210 arrives.
					sessionResponseInfo = SessionInfoInterface.getInstance(context).createSessionSingle(sessionInfo, null );
					Message msg = new Message();
					msg.what = 210;
					NaviByNameActivity.this.myMessageHander.sendMessage(msg);
				}});
			t.start();
		}else{
			// In normal mode only the user's id is passed, under the key "userId".
			Intent intent = new Intent(this, UserDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("userId", userInfoList.get(position).getId());
			intent.putExtras(bundle);
			this.startActivity(intent);
		}
	}
	/**
	 * Written by the session thread just before it posts 210, and read by the handler for that
	 * message.
	 */
	private HttpResponseInfo sessionResponseInfo;

	private DepartmentInfoDao departmentInfoDao;

	private ImageView shenghuoGongzuoImageView;

	private ImageView shenghuoFangchanImageView;

	private ImageView shenghuoJiazhengImageView;

	private String comeFrom;

	private WindowManager.LayoutParams lp;

	private LayoutInflater inflate;

	/**
	 * Called only from refershData's worker thread: the DAO query runs there, and only the swap of
	 * the lists is posted to the UI thread.
	 */
	private void intalData()
	{
		 departmentInfoDao = DepartmentInfoDao.getInstance(this);
		
		final List<UserInfo> pageList = userDao.getRecordList(GlobalUtil.getUserInfo(this).getEnterpriseId(), 1, pageSize, isMinFileds);
		// The lists back the shown adapter, so they change on the UI thread, ahead of message 102.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Both lists are cleared before refilling, so repeated refreshes do not duplicate
				// rows; the full list stays unfiltered for the all group to restore from.
				adapter.getFullUserInfoList().clear();
				userInfoList.clear();
				try
				{
					userInfoList.addAll(pageList);
					adapter.getFullUserInfoList().addAll(pageList);
				}catch (Exception e)
				{
					e.printStackTrace();
				}
				System.out.println("fullUserInfoList"+adapter.getFullUserInfoList().size());
				Log.d("fullUserInfoList11","fullUserInfoList"+adapter.getFullUserInfoList().size() );
			}
		});
	}



	/**
	 * Reloads the directory: prepares a loading dialog owned by the parent, rebuilds the group
	 * sidebar, then loads users on a new thread; message 102 then refreshes the adapter and the
	 * count label and dismisses the dialog.
	 */
	public void refershData()
	{
		if (progressDialog == null)
		{
			try
			{
				// If building the dialog throws, the exception is printed and progressDialog stays
				// null; the 102 handler checks for null before dismissing.
				progressDialog = new ProgressDialog(getParent());
				progressDialog.setMessage(getResources().getString(R.string.common_loading));
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(true);
				TypeFaceUtil.changeDialogFont(context, progressDialog);
			}catch (Exception e)
			{
				e.printStackTrace();
			}
		}else
		{
			if (!progressDialog.isShowing())
			{
				TypeFaceUtil.changeDialogFont(context, progressDialog);
			}
		}
		
		// setGroupButtons removes every sidebar row before adding them again, so a refresh never
		// duplicates buttons.
		setGroupButtons();
		
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				intalData();
				Message msg = new Message();
				msg.what = 102;
				NaviByNameActivity.this.myMessageHander.sendMessage(msg);
			}
		});
		t.start();
	}

	

	/**
	 * Wires the letter strip: touching or sliding shows the overlay letter, highlights that letter
	 * and scrolls the list to its first user; lifting the finger hides the overlay.
	 */
	private void addtFirstCharNavi()
	{
		LOntoucherListener = new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				// True only for touches on the strip, which consumes them so the strip gets the
				// whole gesture.
				boolean isClear = false;
				if (v.getId() == naviList.getId())
				{
					Message message = new Message();
					// ACTION_UP hides the overlay; every other action, such as down or move, shows
					// it and jumps.
					if (event.getAction() == MotionEvent.ACTION_UP)
					{
						message.what = MESSAGE_ID_HIDEFIRSTCHAR;
						myMessageHander.sendMessage(message);
					}else
					{
						message.what = MESSAGE_ID_SHOWFIRSTCHAR;
						myMessageHander.sendMessage(message);
						int linearLayoutTop = naviList.getHeight();
						// The height is rounded down to a multiple of the letter count, so every
						// letter gets an equal band; for example, with 20 letters and a height of
						// 410, the divisor is 400 and y = 100 gives index 5.
						int index = (int) (event.getY() * CharNaviLinearLayout.LETTERS.length / (linearLayoutTop / CharNaviLinearLayout.LETTERS.length * CharNaviLinearLayout.LETTERS.length));
						// A finger kept down can slide above or below the strip, so the index is
						// clamped to the first or last letter.
						if (index >= CharNaviLinearLayout.LETTERS.length)
						{
							index = CharNaviLinearLayout.LETTERS.length - 1;
						}else if (index < 0)
						{
							index = 0;
						}

						// Every letter is reset to black first, so only the touched one stays
						// highlighted.
						initialTextViewColor();
						((TextView) naviList.getChildAt(index)).setTextColor(0xff870708);

						firstChar = CharNaviLinearLayout.LETTERS[index] + "";

						// getStartIndex turns the letter into a list position, and setSelection
						// scrolls the list there.
						int position = getStartIndex(firstChar);
						Log.d("FindPosition", position + "");
						userInfoListView.setSelection(position);
					}
					isClear = true;
				}
				return isClear;
			}

		};
		naviList = (CharNaviLinearLayout) findViewById(R.id.linearLayoutnavi);
		naviList.setOnTouchListener(LOntoucherListener);
		lp_ff = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ViewTreeObserver vto = naviList.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
			}

		});
	}


	/**
	 * Starts free-form speech recognition; the recognized text comes back in onActivityResult
	 * under VOICE_RECOGNITION_REQUEST_CODE.
	 */
	private void searchVoice()
	{
		try
		{
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "说出您要查询人员的姓名");
			startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
		}catch (ActivityNotFoundException e)
		{
			Dialog d = new AlertDialog.Builder(context).setTitle("找不到语音搜索设备，点击确定开始下载").setPositiveButton(getResources().getString(R.string.common_confirm), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					String url = getResources().getString(R.string.voice_tool_down_url);
					Uri uri = Uri.parse(url);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			}).setNegativeButton(getResources().getString(R.string.common_cancel), null).create();
			d.show();
			TypeFaceUtil.changeDialogFont(context, d);
		}

	}

	/**
	 * Reads the system memory info and formats availMem with Formatter.formatFileSize, which gives
	 * a short, readable size string.
	 */
	private String getSystemAvaialbeMemorySize()
	{
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
		mActivityManager.getMemoryInfo(memoryInfo);
		long memSize = memoryInfo.availMem;
		String availMemStr = Formatter.formatFileSize(context, memSize);
		
		return availMemStr;
	}
	

	/**
	 * Also rebinds searchEditText and groupInfo and reloads totalUserCount, so the 102 handler
	 * calls it again to bring the count label up to date after a reload.
	 */
	private void setSearchEditTextHint()
	{
		searchEditText = (EditText) findViewById(R.id.editTextSearch);
		groupInfo = (TextView)findViewById(R.id.textview_group_info);
		totalUserCount = UserInfoDao.getInstance(this).getCount(false, GlobalUtil.getUserInfo(this).getEnterpriseId());
		String hintText = "试试搜索车牌号";
		groupInfo.setText(getResources().getString(R.string.label_user_count)+"("+totalUserCount+")");

		
		Log.d("hintText", hintText);
	
		searchEditText.setHint(hintText);
	}
	

	

	/**
	 * Every change re-filters the adapter and shows the clear icon whenever the field holds text.
	 */
	private TextWatcher tbxSearch_TextChanged = new TextWatcher()
	{
		// Tracks whether the clear icon is absent, so drawables are swapped only when the field
		// goes from empty to non-empty or back, not on every keystroke.
		private boolean isnull = true;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// The adapter's filter works on its own lists; the field's text is the only input.
			adapter.getFilter().filter(s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{
			Resources res = getResources();
			// Emptiness is checked after the edit, so clearing the text by any means brings back
			// the search-only icon.
			if (TextUtils.isEmpty(s))
			{

				if (!isnull)
				{
					searchEditText.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(R.drawable.ico_search), null, null, null);
					isnull = true;
				}

			}else if (isnull)
			{
				searchEditText.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(R.drawable.ico_search), null, mIconSearchClear, null);
				isnull = false;
			}

		}
	};

	/**
	 * 输入框的触摸监听
	 */
	private OnTouchListener txtSearch_OnTouch = new OnTouchListener()
	{
		// Turns a tap on the clear icon at the right edge into clearing the text.
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			boolean isClear = false;
			switch (event.getAction())
			{
				case MotionEvent.ACTION_UP:
					{
						int curX = (int) event.getX();

						// A release within 38 px of the right edge counts as a tap on the clear
						// icon set by afterTextChanged, and only when there is text to clear.
						if (curX > v.getWidth() - 38 && !TextUtils.isEmpty(searchEditText.getText()))
						{
							searchEditText.setText("");

							// The input type is set to TYPE_NULL while the event is passed on, so
							// the field still takes the touch but the soft keyboard does not open;
							// the saved type is then restored.
							int cacheInputType = searchEditText.getInputType();
							searchEditText.setInputType(InputType.TYPE_NULL);
							searchEditText.onTouchEvent(event);
							searchEditText.setInputType(cacheInputType);

							// Returning true consumes the event, so the field does not handle the
							// same touch a second time.
							isClear = true;
						}
					}
			}
			return isClear;
		}
	};
	/**
	 * Created on the main thread, so every branch here may touch views; each what code is the
	 * final step of work started elsewhere.
	 */
	public Handler myMessageHander = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Sent after intalData; by then the list swap posted to the UI thread has already run.
			if (msg.what == 102)
			{
				Log.d("加载完毕", "停止progressDialog");
				Log.d("userInfoList", userInfoList.size() + "" + adapter.getUserInfoList().size());
				System.out.println("fullUserInfoList"+adapter.getFullUserInfoList().size());
				adapter.notifyDataSetChanged();
				setSearchEditTextHint();
				try
				{
					// progressDialog can be null if it could not be built in refershData.
					if (progressDialog != null && progressDialog.isShowing())
					{
						progressDialog.dismiss();
					}
				}catch (Exception e)
				{
				}
			}else if (msg.what == 112)
			{
				// Code 112 closes queryProgressDialog after a query.
				Log.d("查询完毕", "停止progressDialog");
				adapter.notifyDataSetChanged();
				try
				{
					if (queryProgressDialog != null && queryProgressDialog.isShowing())
					{
						queryProgressDialog.dismiss();
					}
				}catch (Exception e)
				{
				}
			}else if (msg.what == MESSAGE_ID_SHOWFIRSTCHAR)
			{
				showFirstChar(firstChar);
			}else if (msg.what == MESSAGE_ID_HIDEFIRSTCHAR)
			{
				hideFirstChar();
			} else if (msg.what == 119)
			{
				// Sent before addGroupUsers starts; the dialog is built once, owned by the parent,
				// and reused after that.
				if(groupProgressDialog==null)
				{
					groupProgressDialog = new ProgressDialog(getParent());
					groupProgressDialog.setMessage(getResources().getString(R.string.common_loading));
					groupProgressDialog.setIndeterminate(true);
				}
				groupProgressDialog.show();
				TypeFaceUtil.changeDialogFont(context, groupProgressDialog);
			}else if (msg.what == 120)
			{
				// Closes the group progress dialog and reloads the members of the current group
				// from the DAO.
				groupProgressDialog.dismiss();
				updateGroupView();
				
				groupInfo.setText(currentGroupName+"("+userInfoList.size()+")");
				// Views are un-hidden only when the group has members; for an empty group the hint
				// shown by reSetGroupInfo stays in place.
				if(userInfoList.size()!=0)
				{
					noGroupUserHint.setVisibility(View.GONE);
					userInfoListView.setVisibility(View.VISIBLE);
					groupInfo.setVisibility(View.VISIBLE);
				}
			}else if (msg.what == 210)
			{
				// Success needs the result string "true" and a non-null session; the chat then
				// opens with that session's id under "SESSIONID", and finish removes this picker
				// from the back stack.
				if(sessionResponseInfo!=null&&"true".equals(sessionResponseInfo.getResultInfo().getResult()))
				{
					Intent intent = new Intent(NaviByNameActivity.this, ChattingActivity.class);
					MessageSessionInfo sessionInfo = (MessageSessionInfo)sessionResponseInfo.getContent();
					if(sessionInfo!=null)
					{
						intent.putExtra("SESSIONID", sessionInfo.getId());
						startActivity(intent);
						finish();
					}
				}else
				{
					ToastUtil.makeText(context, "" + sessionResponseInfo.getResultInfo().getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		}
	};




	/**
	 * The overlay is the window view added in onResume; the strip also gets a background while it
	 * is being touched.
	 */
	private void showFirstChar(String firtChar)
	{
		naviList.setBackgroundResource(R.drawable.shape_navi);
		firstCharDialog.setText(firtChar);
		firstCharDialog.setVisibility(View.VISIBLE);
		TypeFaceUtil.changeViewFont(context, firstCharDialog);

	}

	/**
	 * The overlay is made invisible, not removed; it stays in the window manager until onStop.
	 */
	private void hideFirstChar()
	{
		naviList.setBackgroundColor(0x00000000);
		firstCharDialog.setVisibility(View.INVISIBLE);
	}

	/**
	 * Takes an extra Context, and only logs the pixel width and height of the default display.
	 */
	public void onConfigurationChanged(Configuration newConfig, Context context)
	{
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();

		int mScreenWidth = d.getWidth();
		int mScreenHeight = d.getHeight();

		Log.d("mScreenWidth", mScreenWidth + "");
		Log.d("mScreenHeight", mScreenHeight + "");
	}

	/**
	 * Maps a strip letter to the index of the first user filed under it.
	 */
	private int getStartIndex(String letter)
	{
		// "a" and an empty list both return 0 without searching, which also keeps find from
		// reading an empty list.
		if ("a".equalsIgnoreCase(letter) || userInfoList.size() == 0)
		{
			return 0;
		}
		// "#" is searched as "~", which sorts after every letter (code 126 against 122 for "z"),
		// so "#" lands after the lettered entries.
		if ("#".equalsIgnoreCase(letter))
		{
			letter = "~";
		}
		return find(0, userInfoList.size() - 1, letter, userInfoList);
	}

	/**
	 * Recursive binary search by first char, compared ignoring case; because it is a binary
	 * search, it relies on the list being ordered by first char. On a match it returns that index;
	 * when the range empties it returns the insertion point.
	 */
	public int find(int leftIndex, int rightIndex, String val, List<UserInfo> list)
	{
		// mid is read before the range check, and it still stays in bounds for an empty range:
		// (2l-1)/2 is l-1 when l is at least 1, and 0 when l is 0.
		int midIndex = (rightIndex + leftIndex) / 2;
		String midVal = list.get(midIndex).getFirstChar();
		// A first char longer than one character is compared from its second character on.
		if (midVal != null && midVal.length() > 1)
		{
			midVal = midVal.substring(1);
		}
		if (rightIndex >= leftIndex)
		{

			if (midVal.compareToIgnoreCase(val) > 0)
			{
				midIndex = find(leftIndex, midIndex - 1, val, list);
			}else if (midVal.compareToIgnoreCase(val) < 0)
			{
				midIndex = find(midIndex + 1, rightIndex, val, list);
			}else if (midVal.compareToIgnoreCase(val) == 0)
			{
			}

		}else
		{
			// The range is empty here, so mid+1 is where val would be inserted; for example,
			// searching "~" in [a, b, c] ends at find(3, 2), mid is 2, and the result is 3, the
			// list size.
			midIndex += 1;
		}
		return midIndex;
	}

	/**
	 * Assumes every child of the strip is a TextView, and sets each one to opaque black.
	 */
	private void initialTextViewColor()
	{
		for (int i = 0; i < naviList.getChildCount(); i++)
		{
			((TextView) naviList.getChildAt(i)).setTextColor(0xff000000);
		}
	}


	/**
	 * Rebuilds the sidebar in a fixed order: all users (selected), useful numbers, life services,
	 * the default group, then each custom group. The all group is therefore always child 0, which
	 * the delete handler relies on.
	 */
	private void setGroupButtons()
	{
		groupButton = (Button)findViewById(R.id.buttonGroup);
		groupInfo = (TextView)findViewById(R.id.textview_group_info);
		noGroupUserHint = (TextView)findViewById(R.id.textview_nogroupuser);
		groupInfo.setText(getResources().getString(R.string.label_user_count)+"("+totalUserCount+")");
		linearLayoutGroup = (LinearLayout)findViewById(R.id.linearlayoutGroup);
		scrolViewGroup = (ScrollView)findViewById(R.id.scrollViewGroup);
		
		// Removing every row first lets refershData call this again without duplicating rows.
		linearLayoutGroup.removeAllViews();
		
		// groupList must be loaded before the loop over the custom groups below.
		getGroupList();

		//构造“全体用户”分组
		FavoriteGroupInfo allGroupInfo = new FavoriteGroupInfo();
		// The all group's row starts selected because currentGroupId starts on GROUP_ALL_ID.
		allGroupInfo.setId(GROUP_ALL_ID);
		allGroupInfo.setGroupName(getResources().getString(R.string.label_group_all));
		addGroupButton(allGroupInfo, true);
		
		//构造“常用号码”分组
		FavoriteGroupInfo useFulNumberGroupInfo = new FavoriteGroupInfo();
		useFulNumberGroupInfo.setId(GROUP_USEFUL_NUMBER_ID);
		useFulNumberGroupInfo.setGroupName(getResources().getString(R.string.label_group_usefulnumber));
		addGroupButton(useFulNumberGroupInfo, false);
		
		//构造“生活服务”分组
		FavoriteGroupInfo shenghuoGroupInfo = new FavoriteGroupInfo();
		shenghuoGroupInfo.setId(GROUP_SHENGHUO_ID);
		shenghuoGroupInfo.setGroupName(getResources().getString(R.string.label_group_shenghuo));
		addGroupButton(shenghuoGroupInfo, false);
		
		//构造“默认分组”
		FavoriteGroupInfo defaultGroupinfo = new FavoriteGroupInfo();
		// The default group uses the signed-in user's id as its group id; its name comes from the
		// preferences, falling back to a string resource.
		defaultGroupinfo.setId(GlobalUtil.getUserInfo(context).getId());
		defaultGroupinfo.setGroupName(this.getSharedPreferences(getPackageName(), 0).getString(NaviByNameActivity.class.getName()+GROUP_NAME_KEY, getResources().getString(R.string.favorite_group_defaultname)));
		addGroupButton(defaultGroupinfo, false);
		
		//构造自定义分组
		for(int i=0; i<groupList.size(); i++)
		{
			// The custom groups come from getGroupList, in the order the DAO returns them.
			addGroupButton(groupList.get(i), false);
		}
		
		// Toggles the group panel and swaps the button between its pressed and normal backgrounds
		// to match.
		groupButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v)
			{
				if(groupsRelativeLayout.getVisibility() == View.VISIBLE)
				{
					groupsRelativeLayout.setVisibility(View.GONE);
					groupButton.setBackgroundDrawable(getNormalDrawable());
				}else
				{
					groupsRelativeLayout.setVisibility(View.VISIBLE);
					groupButton.setBackgroundDrawable(getPressedDrawable());
				}
			}
		});
		
		Button button = (Button)findViewById(R.id.button_new_group);
		button.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v)
			{
				// Offers creating a group and adding members; members are added to currentGroupId,
				// so the all group gets only the create option.
				String[] items = new String[]{
						getResources().getString(R.string.message_group_create),
						getResources().getString(R.string.message_group_add_user)
				};
				//如果是全部分组，只能新建分组，无法添加成员
				if(GROUP_ALL_ID.equals(currentGroupId)){
					items =  new String[]{
							getResources().getString(R.string.message_group_create)
					};
				}
				Dialog outD = new AlertDialog.Builder(NaviByNameActivity.this).setTitle(getResources().getString(R.string.detail_message_select_operation)).setItems(
						items, new DialogInterface
				.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								switch (which)
								{
									// Creating a group builds the record locally, sends it through
									// FavoriteGroupInfoInterface.addGroup, and appends an
									// unselected row for it.
									case 0:
										final EditText editText = new EditText(NaviByNameActivity.this);
										AlertDialog.Builder builder = new AlertDialog.Builder(NaviByNameActivity.this);
										Dialog innerD = builder.setTitle(getResources().getString(R.string.message_group_add_tip)).setIcon(android.R.drawable.ic_dialog_info).setView(editText).setPositiveButton(getResources().getString(R.string.common_confirm), new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int which)
											{
												// An empty name does nothing; any other text,
												// including spaces, is accepted.
												if(!"".equals(editText.getText().toString()))
												{
													// The suffix is a random number from 100 to 999
													// (Math.random()*900 is below 900, plus 100); it is
													// appended to the current time to make the new
													// group's id.
													int i = (int)(Math.random()*900)+100;
													String id = DateFormatUtil.now() + i;
													FavoriteGroupInfo fInfo = new FavoriteGroupInfo();
													// Sync tag 0, the same value the rename path uses
													// before sending to the server.
													fInfo.setSyncTag(0);
													
													fInfo.setUserId(GlobalUtil.getUserInfo(context).getId());
													
													fInfo.setEnterpriseId(GlobalUtil.getUserInfo(context).getEnterpriseId());
													
													fInfo.setId(id);
													fInfo.setTimeStamp(DateFormatUtil.now());
													fInfo.setGroupName(editText.getText().toString());
													FavoriteGroupInfoInterface.getInstance(context).addGroup(fInfo);
													// The row goes at the end of the sidebar, and
													// groupList is reloaded so it includes the new
													// group.
													addGroupButton(fInfo, false);
													getGroupList();
												}
												
											}
										}).setNegativeButton(getResources().getString(R.string.common_cancel), null).create();
										innerD.show();
										TypeFaceUtil.changeDialogFont(context,innerD);
										
										break;
									// The picker's selection comes back to onActivityResult under
									// GROUP_ADDUSER_REQUEST_CODE.
									case 1:
										Intent intent = new Intent(context, MultiUserSelectActivity.class);
										startActivityForResult(intent, GROUP_ADDUSER_REQUEST_CODE);	
									
										break;
								}
							}
						}).setNegativeButton(getResources().getString(R.string.common_cancel), null).create();
				outD.show();
				TypeFaceUtil.changeDialogFont(context, outD);
			}
			
		});
		
	}
	
	/**
	 * commit writes synchronously, so the next setGroupButtons already reads the new name; the log
	 * line reads the value back.
	 */
	private void updateDefaultGroupName(String name){
		this.getSharedPreferences(getPackageName(), 0).edit().putString(NaviByNameActivity.class.getName()+GROUP_NAME_KEY, name).commit();
		Log.i(LOGTAG, "key:"+NaviByNameActivity.class.getName()+GROUP_NAME_KEY+" value :"+this.getSharedPreferences(getPackageName(), 0).getString(NaviByNameActivity.class.getName()+GROUP_NAME_KEY, "无值"));
	}
	
	/**
	 * Only RESULT_OK results are handled; every path still passes the result on to super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.i("onActivityResult: ", "requestCode: "+requestCode+" resultCode: "+resultCode +(-1));
		switch (resultCode)
		{
			case RESULT_OK:
				switch (requestCode)
				{
					case GROUP_ADDUSER_REQUEST_CODE:
						{
							// An empty selection does nothing; more than 500 ids shows a toast and
							// adds no one; otherwise message 119 shows progress and the add runs
							// in the background.
							String[] selectedIds = data.getStringArrayExtra("selectedAllUserIds");
							// The 500 limit counts raw ids, so a chosen department counts as one
							// even though it expands to all of its users.
							if(selectedIds.length>0){
								if(selectedIds.length>500){
									ToastUtil.makeText(context, "您选择导入人数大于500人，请重新选择", Toast.LENGTH_LONG).show();
								}else{
									myMessageHander.sendEmptyMessage(119);
									addGroupUsers(selectedIds);
								}
							}
							super.onActivityResult(requestCode, resultCode, data);
							return;
					}
					case VOICE_RECOGNITION_REQUEST_CODE:
						{
							// The top recognition result is turned into its pinyin initials and
							// placed in the search field; setText already triggers the watcher,
							// and the filter is then run again.
							ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

							searchEditText.setText(PinYinUtil.getPinYinHeadChar(results.get(0)));

							adapter.getFilter().filter(searchEditText.getText());
							super.onActivityResult(requestCode, resultCode, data);
							return;
						}
					default:
						super.onActivityResult(requestCode, resultCode, data);
						return;
				}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Expands the chosen ids into favorite-user records for currentGroupId and sends them in one
	 * batch, all on a new thread.
	 */
	private void addGroupUsers(final String[] favoriteUserIDs)
	{
		new Thread(){
			@Override
			public void run()
			{
				List<FavoriteUserInfo> favoriteUserInfos = new ArrayList<FavoriteUserInfo>();
				// A chosen department comes back as "d"+its id: it stands for all users under it.
				List<String> userIds = new ArrayList<String>();
				for(int i=0;i<favoriteUserIDs.length; i++)
				{
					// An id starting with "d" is looked up as a department; if there is no prefix
					// or no department is found, the id is kept as a user id just as it is. For
					// example, "d12" with no department 12 is stored as user "d12".
					DepartmentInfo department = favoriteUserIDs[i].startsWith("d") ? DepartmentInfoDao.getInstance(context).getRecordById(favoriteUserIDs[i].substring(1)) : null;
					if(department == null)
					{
						userIds.add(favoriteUserIDs[i]);
						continue;
					}
					// Department members are read from the DAO by the department's enterprise id
					// and index.
					for(UserInfo u : UserInfoDao.getInstance(context).getRecordByParentDepartmentIdx(department.getEnterpriseId(), department.getIdx(), true))
					{
						// Only department members are checked against the list; a plain id is
						// appended without a check.
						if(!userIds.contains(u.getId())) userIds.add(u.getId());
					}
				}
				for(int i=0;i<userIds.size(); i++)
				{
					FavoriteUserInfo favoriteUserInfo = new FavoriteUserInfo();
					// currentGroupId is read when the thread runs, so the users go to the group
					// selected at that moment.
					favoriteUserInfo.setGroupId(currentGroupId);
					favoriteUserInfo.setFavoriteUserId(userIds.get(i));
					favoriteUserInfo.setTimeStamp(DateFormatUtil.now());
					favoriteUserInfo.setSyncTag(0);
					favoriteUserInfos.add(favoriteUserInfo);
				}
				// All records go out in one call to FavoriteUserInfoInterface.
				FavoriteUserInfoInterface.getInstance(NaviByNameActivity.this).addGroupUsers(favoriteUserInfos);
				super.run();
			}
		}.start();
	}
	
	/**
	 * Loads the custom groups for the signed-in user and enterprise; called again after every
	 * create, rename and delete so groupList stays current.
	 */
	private void getGroupList()
	{
		groupList =  favoriteGroupInfoDao.getRecordListByUserIdAndEId(GlobalUtil.getUserInfo(context).getId(), GlobalUtil.getUserInfo(context).getEnterpriseId());
	}
	
	/**
	 * Loaded on first use and cached; getPressedDrawable works the same way.
	 */
	private Drawable getNormalDrawable()
	{
		
		if(groupNormalDrawable==null)
		{
			groupNormalDrawable = getResources().getDrawable(R.drawable.label_group_icon_normal);
		}
		return groupNormalDrawable;
	}
	
	private Drawable getPressedDrawable()
	{
		
		if(groupPressedDrawable==null)
		{
			groupPressedDrawable = getResources().getDrawable(R.drawable.label_group_icon_press);
		}
		return groupPressedDrawable;
	}
	
	
	/**
	 * Each row is tagged with its FavoriteGroupInfo, so the click and long-click listeners read
	 * the group's id and name from the view and need no index.
	 */
	private void addGroupButton(FavoriteGroupInfo info, boolean isChosen)
	{
		RelativeLayout layout = (RelativeLayout)inFlater.inflate(R.layout.favorite_group_button, null);
		TextView text = (TextView) layout.findViewById(R.id.textview_favorite_group);
		
		layout.setTag(info);
		// Every row is 100 px high and fills the sidebar's width.
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 100));
		text.setText(info.getGroupName());
		TypeFaceUtil.changeViewFont(context, text);
		if(info.getGroupName().length()>3)
		{
			text.setText(info.getGroupName());
		}
		
		// Only the two built-in groups get their own text colors.
		if(GROUP_USEFUL_NUMBER_ID.equals(info.getId()))
		{
			text.setTextColor(getResources().getColor(R.color.m_usefulnumber_font));	
		}
		
		if(GROUP_SHENGHUO_ID.equals(info.getId()))
		{
			text.setTextColor(getResources().getColor(R.color.m_58_font));
		}
		
		
		// Only the first build marks the all group as selected; later selections go through the
		// click listener.
		if(isChosen)
		{
			layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.group_sidebar_choose_item2));
		}else
		{
			layout.setBackgroundDrawable(null);
		}
		layout.setOnClickListener(groupButtonClickListener);
		layout.setOnLongClickListener(groupButtonLongClickListener);
		linearLayoutGroup.addView(layout);
	}
	
	/**
	 * Opens the operations menu for a group: built-in groups get none, the default group can send
	 * SMS or be renamed, and custom groups can also be deleted.
	 */
	private View.OnLongClickListener groupButtonLongClickListener = new OnLongClickListener(){

		@Override
		public boolean onLongClick(final View v)
		{
			final String groupName = ((FavoriteGroupInfo)((FavoriteGroupInfo)v.getTag())).getGroupName();
			final String groupId = ((FavoriteGroupInfo)((FavoriteGroupInfo)v.getTag())).getId();
			String[] items = new String[]{
					getResources().getString(R.string.common_mutisendsms),
					getResources().getString(R.string.common_rename),
					getResources().getString(R.string.common_delete)
			};
			//除掉自定义分组外，其他无法进行操作
			if(groupId.equals(GROUP_ALL_ID)||groupId.equals(GROUP_USEFUL_NUMBER_ID)||groupId.equals(GROUP_SHENGHUO_ID))
			{
				// Returns before any dialog is built, so built-in groups show no menu.
				return false;
			}else if(groupId.equals(GlobalUtil.getUserInfo(context).getId())){//默认分组
				// The default group cannot be deleted, so its menu has two items and indexes 0 and
				// 1 keep the same meaning.
				items = new String[]{
						getResources().getString(R.string.common_mutisendsms),
						getResources().getString(R.string.common_rename)
				};
			}
			TextListAdapter tAdapter = new TextListAdapter(items,context);
			Dialog outerD = new AlertDialog.Builder(NaviByNameActivity.this).setTitle(getResources().getString(R.string.detail_message_select_operation)).setAdapter(tAdapter, 
					new DialogInterface.OnClickListener()
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					switch (which)
					{
						// Sends a mass SMS to the users of that group through SmsUtil.
						case 0:
							SmsUtil.mutiSendMsgToGroupUsers(context, groupId);
							break;
						// Renaming prefills the current name; an empty name does nothing.
						case 1:
							final EditText editText = new EditText(NaviByNameActivity.this);
							editText.setText(groupName);
							AlertDialog.Builder builder = new AlertDialog.Builder(NaviByNameActivity.this);
							Dialog d = builder.setTitle(getResources().getString(R.string.message_group_add_tip)).setIcon(android.R.drawable.ic_dialog_info).setView(editText).setPositiveButton(getResources().getString(R.string.common_confirm), new DialogInterface.OnClickListener()
							{
								
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									
									if(!"".equals(editText.getText().toString()))
									{
										
										FavoriteGroupInfo fInfo = new FavoriteGroupInfo();
										// The default group's name lives only in the preferences;
										// a custom group is loaded from the DAO and updated
										// through the server interface.
										if(groupId.equals(GlobalUtil.getUserInfo(context).getId()))
										{
											fInfo.setId(groupId);
											NaviByNameActivity.this.updateDefaultGroupName(editText.getText().toString());
										}else
										{
											fInfo = favoriteGroupInfoDao.getRecordById(groupId);
											fInfo.setGroupName(editText.getText().toString());
											// Stored unsynced until the server accepts the new name.
											fInfo.setSyncTag(0);
											fInfo.setTimeStamp(DateFormatUtil.now());
											FavoriteGroupInfoInterface.getInstance(context).updateGroup(fInfo);
										}
										 
										// These steps update the copy held in the row's tag, and
										// the row's label text is updated to match.
										fInfo.setSyncTag(0);
										
										fInfo.setGroupName(editText.getText().toString());
										fInfo.setTimeStamp(DateFormatUtil.now());
										((TextView) v.findViewById(R.id.textview_favorite_group)).setText(editText.getText().toString());
										// The tag is replaced, so later clicks and menus on this
										// row use the new name.
										v.setTag(fInfo);
										getGroupList();	
									}
								}
							}).setNegativeButton(getResources().getString(R.string.common_cancel), null).create();
							d.show();
							TypeFaceUtil.changeDialogFont(context, d);
							
							break;
						// Deleting marks the record, sends it through
						// FavoriteGroupInfoInterface.deleteGroup, removes this row and switches
						// the screen back to the all group.
						case 2:
							AlertDialog.Builder builder1 = new AlertDialog.Builder(NaviByNameActivity.this);
							builder1.setMessage(getResources().getString(R.string.common_delete_tip));
							builder1.setTitle(getResources().getString(R.string.common_tip_title));
							builder1.setPositiveButton(getResources().getString(R.string.common_confirm), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
									// The stored record is reloaded so the delete request carries
									// all its fields.
									FavoriteGroupInfo fInfo = favoriteGroupInfoDao.getRecordById(groupId);
									Log.d("NaviByNameActivity", "删除分组"+groupName+"groupId"+groupId);
									fInfo.setGroupName(groupName);
									fInfo.setTimeStamp(DateFormatUtil.now());
									fInfo.setSyncTag(0);
									// Delete tag 1 together with sync tag 0 marks the record as
									// deleted locally.
									fInfo.setDeleteTag(1);
									FavoriteGroupInfoInterface.getInstance(context).deleteGroup(fInfo);
									// Removes the favorite-user records stored under this group's
									// id through the user DAO.
									favoriteUserInfoDao.deleteRecordById(groupId);
									//初始化“全部”分组按钮
									linearLayoutGroup.removeView(v);
									// reSetGroupInfo clears every row's background, so the all
									// group's row (child 0) is highlighted afterwards.
									reSetGroupInfo(getResources().getString(R.string.label_group_all), GROUP_ALL_ID);
									linearLayoutGroup.getChildAt(0).setBackgroundDrawable(getResources().getDrawable(R.drawable.group_sidebar_choose_item));
									getGroupList();
								}
							});
							
							builder1.setNegativeButton(getResources().getString(R.string.common_cancel), null);
							
							
							Dialog d2 = builder1.create(); 
							d2.show();
							TypeFaceUtil.changeDialogFont(context, d2);
							break;
					}
					
				}
			}).setNegativeButton(getResources().getString(R.string.common_cancel), null).create();
			outerD.show();
			TypeFaceUtil.changeDialogFont(context, outerD);
			return false;
		}
	};
	private ScrollView scrolViewGroup;
	
	/**
	 * reSetGroupInfo clears every row's background first, so the clicked row ends up as the only
	 * highlighted one.
	 */
	private View.OnClickListener groupButtonClickListener = new OnClickListener(){
		@Override
		public void onClick(View v)
		{
			reSetGroupInfo(((FavoriteGroupInfo)((FavoriteGroupInfo)v.getTag())).getGroupName(), ((FavoriteGroupInfo)((FavoriteGroupInfo)v.getTag())).getId());
			v.setBackgroundDrawable(getResources().getDrawable(R.drawable.group_sidebar_choose_item2));
		}
	};
	
	/**
	 * Reloads the members of the current group from the DAOs; used by onResume and message 120
	 * after members may have changed.
	 */
	private void updateGroupView()
	{
		// The useful-numbers group is read through UserInfoDao with a fixed enterprise id, unlike
		// the favorite groups.
		if(currentGroupId.equals(GROUP_USEFUL_NUMBER_ID))
		{
			Log.d("groupInfo", "usefulgroup"+adapter.getFullUserInfoList().size());
			userInfoList.clear();
			userInfoList.addAll(UserInfoDao.getInstance(context).getRecordList("20131219094233689", 0, 0, true));
			groupInfo.setText(currentGroupName+"("+userInfoList.size()+")");
		}else
		{
			// Other groups are read through favoriteUserInfoDao by group id; the shared list is
			// refilled in place and the adapter is told it changed.
			userInfoList.clear();
			userInfoList.addAll(favoriteUserInfoDao.getUserInfoListByGroupId(currentGroupId));
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Makes a group current: it clears the shared list, resets visibilities, loads members for
	 * that kind of group, refreshes the adapter and clears all sidebar highlights, leaving the
	 * caller to highlight the chosen row.
	 */
	private void reSetGroupInfo(String currentGroupName, String currentGroupId)
	{
		this.currentGroupName = currentGroupName;
		this.currentGroupId = currentGroupId;
		userInfoList.clear();
		noGroupUserHint.setVisibility(View.GONE);
		groupInfo.setVisibility(View.VISIBLE);
		userInfoListView.setVisibility(View.VISIBLE);
		LinearLayout shenghuoLinearLayout = (LinearLayout)findViewById(R.id.shenghuo_linearlayout);
		shenghuoLinearLayout.setVisibility(View.GONE);
		// The all group is restored from the adapter's full list without touching the database;
		// its label shows totalUserCount.
		if(currentGroupId.equals(GROUP_ALL_ID))
		{
			Log.d("groupInfo", "allusersgroup"+adapter.getFullUserInfoList().size());
			// If intalData has not run yet, the full list is empty and so is this group.
			userInfoList.addAll(adapter.getFullUserInfoList());
			groupInfo.setText(getResources().getString(R.string.label_group_all)+"("+totalUserCount+")");
		}else if(currentGroupId.equals(GROUP_USEFUL_NUMBER_ID))
		{
			Log.d("groupInfo", "usefulgroup"+adapter.getFullUserInfoList().size());
			userInfoList.addAll(UserInfoDao.getInstance(context).getRecordList("20131219094233689", 0, 0, true));
			groupInfo.setText(currentGroupName+"("+userInfoList.size()+")");
		
		} else if(currentGroupId.equals(GROUP_SHENGHUO_ID))
		{
			// The life-services group leaves the list empty and hidden and shows only the link
			// buttons.
			shenghuoLinearLayout.setVisibility(View.VISIBLE);
			noGroupUserHint.setVisibility(View.GONE);
			groupInfo.setVisibility(View.GONE);
			userInfoListView.setVisibility(View.GONE);
		}
		else
		{	
			// The default and custom groups load their members from favoriteUserInfoDao.
			userInfoList.addAll(favoriteUserInfoDao.getUserInfoListByGroupId(currentGroupId));
			groupInfo.setText(currentGroupName+"("+userInfoList.size()+")");
			// An empty group hides the list and its label and shows the no-members hint.
			if(userInfoList.size()==0)
			{
				noGroupUserHint.setVisibility(View.VISIBLE);
				userInfoListView.setVisibility(View.GONE);
				groupInfo.setVisibility(View.GONE);
				noGroupUserHint.setText(getResources().getString(R.string.favorite_group_nouserhint));
				
			}
		}
		// One notify covers every branch, including the list left empty for life services.
		adapter.notifyDataSetChanged();
		reSetGroupButtonBackGround();
	}
	
	/**
	 * Clears every row, then highlights the row at pos with the same drawable the delete handler
	 * uses.
	 */
	private void reSetGroupButtonBackGround(int pos)
	{
		reSetGroupButtonBackGround();
		linearLayoutGroup.getChildAt(pos).setBackgroundDrawable(getResources().getDrawable(R.drawable.group_sidebar_choose_item));
	}
	
	/**
	 * Sets every row's background to none.
	 */
	private void reSetGroupButtonBackGround()
	{
		for(int i=0; i<linearLayoutGroup.getChildCount();i++)
		{
			
				linearLayoutGroup.getChildAt(i).setBackgroundDrawable(null);
			
		}
	}
	

	/**
	 * The overlay window is removed and nulled here, so onResume adds a new one instead of reusing
	 * a view no longer attached.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		try
		{
			// Both must be set, which holds only after an onResume that added the overlay.
			if (firstCharDialog != null && mWindowManager != null)
			{
				mWindowManager.removeView(firstCharDialog);
				firstCharDialog = null;
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		Log.d("NaviByNameActivity", "onResume");
		// The chat list's picker is another instance sharing the statics; this screen takes them back.
		naviByNameActivity = this;
		adapter = ownAdapter;
		userInfoListView = ownListView;
		adapter.notifyDataSetChanged();
		// Only a group other than the all group is reloaded, since its members may have been
		// changed elsewhere.
		if (!GROUP_ALL_ID.equals(currentGroupId))
		{
			updateGroupView();
			
		}

		try
		{
			
			
			// The overlay is added only when none is attached, that is, on the first resume and
			// after each onStop.
			if (firstCharDialog == null)
			{
				inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				
				firstCharDialog = (TextView) inflate.inflate(R.layout.navibyname_textview_firstchar, null);
				firstCharDialog.setVisibility(View.INVISIBLE);
				// The window wraps its content, cannot take focus or touches, so it never blocks
				// the list or the strip, and is translucent.
				lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
				
				mWindowManager.addView(firstCharDialog, lp);
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		
		super.onResume();
		MobclickAgent.onResume(this);
		setCommonTitle();
	}
	
	/**
	 * In picker mode it hides the group panel and resets the group button, looking both up if they
	 * are not yet bound; otherwise it sets the parent's title through TitleUtil.
	 */
	private void setCommonTitle()
	{
		
		// Same picker-mode test as itemClick: a non-null, non-empty comeFrom.
		if(comeFrom!=null&&!"".equals(comeFrom))
		{
			if(groupsRelativeLayout==null)
			{
				groupsRelativeLayout = (RelativeLayout) findViewById(R.id.groups_relativeLayout);
			}
			if(groupButton==null)
			{
				groupButton = (Button)findViewById(R.id.buttonGroup);
			}
			groupsRelativeLayout.setVisibility(View.GONE);
			groupButton.setBackgroundDrawable(getNormalDrawable());
		}else
		{
			// Here getParent may be null when there is no parent.
			t.initalTitle(getParent(), getResources().getString(R.string.app_name), false, false);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();

		MobclickAgent.onPause(this);
	}
	
	/**
	 * Opens one of three links in WebViewActivity, with the stored latitude and longitude added as
	 * query parameters.
	 */
	private OnClickListener shenghuoButtonClickListener = new OnClickListener(){

		@Override
		public void onClick(View v)
		{
			double latitude = SystemPreference.getLatitude(context);
			double longitude = SystemPreference.getLongitude(context);
			Log.v("tag", "latitude "+latitude+"  longitude:"+longitude);
			// The view's tag names the link, compared ignoring case; any other tag leaves url
			// null, and null is what the bundle then receives.
			final String tag = v.getTag().toString();
			String url = null;
			if("gongzuo".equalsIgnoreCase(tag)){
				url = "http://i.58.com/1dnK?lat="+latitude+"&lon="+longitude;
			}else if("fangchan".equalsIgnoreCase(tag)){
				url = "http://i.58.com/1do1?lat="+latitude+"&lon="+longitude;
			}else if("jiazheng".equalsIgnoreCase(tag)){

				url = "http://i.58.com/1do8?lat="+latitude+"&lon="+longitude;
			}
			// The link is passed under the key "url".
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			Intent intent = new Intent(context, WebViewActivity.class);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
		
	};
}
