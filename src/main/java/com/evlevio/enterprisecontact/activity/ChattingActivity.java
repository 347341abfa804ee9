/*
 * Runs one chat session screen: it finds the session from the id passed in the intent, pages that
 * session's stored messages into a list shown through ChatMsgViewAdapter, and sends text, voice,
 * picture, handwriting and video messages. Each send builds a ChatMsgEntity and calls
 * MessageInterface.sendMsg on a new background thread, and the result comes back through handler
 * on the thread that created the activity. Media sends put their entity in the list before the
 * upload, and on success the last list entry gets send status 2. Text sends add their entity only
 * after the server reports success. initView must run first, because onCreate closes the screen
 * when it leaves mAdapter null, and a content observer that shares handler is registered only
 * after that check.
 */
package com.evlevio.enterprisecontact.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevio.enterprisecontact.EnterpriseContactActivity;
import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.adapter.ChatMsgViewAdapter;
import com.evlevio.enterprisecontact.chatting.ChatMsgEntity;
import com.evlevio.enterprisecontact.chatting.SoundMeter;
import com.evlevio.enterprisecontact.model.HttpResponseInfo;
import com.evlevio.enterprisecontact.model.MessageSessionInfo;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.observer.MessageContentObserver;
import com.evlevio.enterprisecontact.preference.SystemPreference;
import com.evlevio.enterprisecontact.util.DateFormatUtil;
import com.evlevio.enterprisecontact.util.DemoUtil;
import com.evlevio.enterprisecontact.util.FileUtil;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.ToastUtil;
import com.evlevio.enterprisecontact.util.TypeFaceUtil;
import com.evlevio.enterprisecontact.util.db.MessageInfoDao;
import com.evlevio.enterprisecontact.util.db.MessageSessionInfoDao;
import com.evlevio.enterprisecontact.util.http.CustomMultipartEntity.ProgressListener;
import com.evlevio.enterprisecontact.util.serverinterface.MessageInterface;
import com.evlevio.enterprisecontact.view.PullToRefreshView;
import com.evlevio.enterprisecontact.view.PullToRefreshView.OnFooterRefreshListener;
import com.evlevio.enterprisecontact.view.PullToRefreshView.OnHeaderRefreshListener;
import com.evlevio.nm.handwritinglib.HandWriteActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles its own button clicks. It also listens to the pull-to-refresh view: a pull on the header
 * loads the next page of history, and a pull on the footer only closes its spinner.
 */
public class ChattingActivity extends Activity implements OnClickListener,
		OnHeaderRefreshListener, OnFooterRefreshListener {

	/**
	 * Largest width and height passed to FileUtil.genResizeImage when making the list thumbnail
	 * for a picture or a handwriting image. The full-size file is still what gets uploaded.
	 */
	public static final  int CUT_IMAGE_WIDTH = 280;
	public static final  int CUT_IMAGE_HEIGHT = 200;

	/**
	 * Passed to SystemPreference.setCaptureName before the camera starts. The name read back with
	 * getCapturename then decides which file in the chat save directory holds the capture.
	 */
	public static final String EXTENTION_IMAGE = "jpg";
	public static final String EXTENTION_VIDEO = "mp4";
	/**
	 * Class.toString adds a "class " prefix, so the tag is "class " followed by the full class
	 * name.
	 */
	private static final String LOG_TAG = ChattingActivity.class.toString();

	public static final String CHATTING_TYPE_SINGLE_STRING ="1";
	public static final String CHATTING_TYPE_MULT_STRING ="2";

	public static final int CHATTING_TYPE_SINGLE = 1;
	public static final int CHATTING_TYPE_MULT = 2;
	/**
	 * 从进入会话界面的时候，通过上个页面指定。1表示单聊，2表示群聊
	 */
	public static final String EXTRA_KEY_CHATTING_TYPE="CHATTINGTYPE";
	
	
	/**
	 * These ids share one switch in handler with HANDLER_MESSAGE_ID_NEW_MESSAGE, so all eleven
	 * values must stay distinct. Each media kind has a success id and a failure id.
	 */
	private static final int HANDLER_MESSAGE_ID_TEXT_SENDED = 0;
	private static final int HANDLER_MESSAGE_ID_TEXT_SENDEDFAILED = 1;
	private static final int HANDLER_MESSAGE_ID_AUDIO_SENDED = 2;
	private static final int HANDLER_MESSAGE_ID_AUDIO_SENDEDFAILED = 3;
	private static final int HANDLER_MESSAGE_ID_PIC_SENDED = 4;
	private static final int HANDLER_MESSAGE_ID_PIC_SENDEDFAILED = 5;
	private static final int HANDLER_MESSAGE_ID_VIDEO_SENDED = 6;
	private static final int HANDLER_MESSAGE_ID_VIDEO_SENDEDFAILED = 7;
	private static final int HANDLER_MESSAGE_ID_LOADHISTORY_COMPLETE = 8;
	private static final int HANDLER_MESSAGE_ID_LOADHISTORY_NOMOREMESSAGE = 9;
	
	/**
	 * onActivityResult switches on these codes, so each started activity needs its own value to
	 * get the right result branch.
	 */
	public static final int REQUEST_CODE_CAPTUREIMAGE = 103;
	public static final int REQUEST_CODE_LOCALIMAGE = 102;
	public static final int REQUEST_CODE_LOCALVIDEO = 104;
	public static final int REQUEST_CODE_CAPTUREVIDEO = 105;
	public static final int REQUEST_CODE_PHOTO_CUT=106;
	public static final int REQUEST_CODE_HANDWRITING=107;
	public static final int REQUEST_CODE_MANAGER_PEOPLE = 108;
	
	
	/**
	 * MIME filters given to the ACTION_GET_CONTENT pickers in localImage and localVideo.
	 */
	public static final String IMAGE_UNSPECIFIED = "image/*";
	public static final String VIDEO_UNSPECIFIED = "video/*";
	
	
	
	

	private Button mBtnSend;
	private TextView mBtnRcd;
	private Button mBtnBack;
	private ImageButton mBtnMore;
	private View rcChat_popup;
	private LinearLayout del_re;
	private ImageView img1, sc_img1;
	private ImageView chatting_mode_btn, volume;
	private RelativeLayout mBottom;
	/**
	 * True while the "too short" hint is showing. The 300 ms runnable posted on press reads it so
	 * that it does not swap in the recording hint over that message. It is cleared 500 ms after a
	 * short release.
	 */
	private boolean isShosrt = false;
	/**
	 * True in voice mode, where the record button is shown and the text input bar is hidden.
	 * onTouchEvent ignores recording gestures unless this is set.
	 */
	private boolean btn_vocie = false;
	/**
	 * Recording state for onTouchEvent: 1 means idle and 2 means recording. A press starts only
	 * from 1, and release or cancel act only from 2, so a second press during a recording does not
	 * start another one.
	 */
	private int flag = 1;
	/**
	 * Used only for the recording timers (volume polling and the hint delays), apart from handler,
	 * which carries send and load results.
	 */
	private Handler mHandler = new Handler();
	/**
	 * startVoiceT is taken on press and also names the audio file. The length is (endVoiceT -
	 * startVoiceT) / 1000 in whole seconds.
	 */
	private long startVoiceT, endVoiceT;
	private ChatMsgViewAdapter mAdapter;
	public ListView mListView;
	/**
	 * The list that mAdapter displays. Each change is followed by notifyDataSetChanged, either
	 * directly or through a handler message, and all changes happen on the UI thread.
	 */
	private List<ChatMsgEntity> chatMessageEntityList = new ArrayList<ChatMsgEntity>();
	private SoundMeter mSensor;
	/**
	 * File name only, "<startVoiceT>.amr". It is joined to FileUtil.getChattingFileSaveDir() both
	 * when the voice message is sent and when a cancelled recording is deleted.
	 */
	private String voiceName;
	private LinearLayout voice_rcd_hint_rcding, voice_rcd_hint_loading,
			voice_rcd_hint_tooshort;

	/**
	 * 文件拍照默认保存文件
	 */
	private File originalPictureFile;
	/**
	 * 文件拍照默认保存url
	 */
	private Uri originalPictureUri;
	/**
	 * 视频拍摄默认保存文件
	 */
	private File originalVideoFile;

	/**
	 * 视频拍摄默认保存url
	 */
	private Uri originalVideoUri;
	/**
	 * 表情图标
	 */
	private ImageView imageViewSmailFace;

	/**
	 * 图片图标
	 */
	private ImageView imageViewImage;
	/**
	 * 视频图标
	 */
	private ImageView imageViewVideo;
	/**
	 * 手写输入画笔
	 */
	private ImageView imageViewHandingWriting;

	/**
	 * 应用面板显示和隐藏控制图表
	 */
	private ImageView imageViewPanelControl;
	/**
	 * 编辑框
	 */
	private EditText mEditTextContent;

	/**
	 * 应用面板容器，由表情、图片、视频构成
	 */
	private LinearLayout linearlayoutAppPanel;

	/**
	 * Set to this at the start of initView. The DAOs, toasts and the content observer created in
	 * onCreate all use it, so none of them may run before initView.
	 */
	private Context context;
	/**
	 * 会话Id，从上级界面注入
	 */
	private String sessionId;
	/**
	 * 会话信息
	 */
	private MessageSessionInfo sessionInfo;
	/**
	 * 会话标题
	 */
	private TextView textViewChatTitle;
	/**
	 * 当前用户
	 */
	private UserInfo currentUser;
	private LayoutInflater mLayoutInflater;

	/**
	 * 表情面板
	 */
	private TableLayout tableLayoutSmailface;
	
	/**
	 * 图片选择面板
	 */
	private LinearLayout linearLayoutPicPopupWindow;

	/**
	 * 视频选择面板
	 */
	private LinearLayout linearLayoutVideoPopupWindow;
	/**
	 *面板按钮
	 */
	private Button buttonPicCap;
	private Button buttonPicSelect;
	private Button buttonPicCancel;
	
	
	private Button buttonVideoCap;
	private Button buttonVideoSelect;
	private Button buttonVideoCancel;
	

	private PopupWindow picturePopupWindow;
	private PopupWindow videoPopupWindow;
	
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Number of the next page reloadData will load, starting at 1. Each successful load adds one,
	 * and once it passes totalPage the header refresh reports that there is no more history.
	 */
	private int currentPage = 1;
	private int totalPage;

	boolean isFilted=false;

	

	/**
	 * Calls stop() when run. stop() also removes any pending post of this task.
	 */
	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};
	/**
	 * Reads the recorder amplitude, shows it as a volume image, and posts itself again. It keeps
	 * running every POLL_INTERVAL until stop() removes it.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mSensor.getAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}

	};
	/**
	 * Milliseconds used both for the first poll after start() and for each later repost of
	 * mPollTask.
	 */
	private static final int POLL_INTERVAL = 300;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread. Background send threads report through it so that the list and the views
	 * change only on that thread.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Puts back the label and the click ability that sendTextMessage removed before the
			// upload began.
			case HANDLER_MESSAGE_ID_TEXT_SENDED:
				mBtnSend.setText("发送");
				mBtnSend.setClickable(true);
				// A text message joins the list only after the server accepts it. The handler
				// adds the entity carried in the message.
				chatMessageEntityList.add((ChatMsgEntity) msg.obj);
				mAdapter.notifyDataSetChanged();
				// The input is cleared only on success, so a failed text stays in the box and can
				// be sent again.
				mEditTextContent.setText("");
				mListView.setSelection(mListView.getCount() - 1);
				break;
			// The sender puts the server's message into msg.obj, but the toast shows a fixed text
			// and does not read it.
			case HANDLER_MESSAGE_ID_TEXT_SENDEDFAILED:
				mBtnSend.setText("发送");
				mBtnSend.setClickable(true);
				ToastUtil.makeText(context, "发送失败", Toast.LENGTH_LONG).show();
				break;
			case HANDLER_MESSAGE_ID_AUDIO_SENDED:
				mListView.setSelection(mListView.getCount() - 1);
				// Sets send status 2 on whichever entity is last in the list. sendVoiceRecod
				// appended its entity there before starting the upload.
				chatMessageEntityList.get(chatMessageEntityList.size() - 1).setSendStatus(2);
				mAdapter.notifyDataSetChanged();
				break;
			case HANDLER_MESSAGE_ID_AUDIO_SENDEDFAILED:
				ToastUtil.makeText(context, "发送失败", Toast.LENGTH_LONG).show();
				break;
			case HANDLER_MESSAGE_ID_PIC_SENDED:
				// Shared by sendLocalImage, sendCaptureImage and sendHandWriting. All of them use
				// type 3 entities and report with the picture ids.
				chatMessageEntityList.get(chatMessageEntityList.size() - 1).setSendStatus(2);
				Log.i("size：", chatMessageEntityList.size()+"");
				Log.i("status", chatMessageEntityList.get(chatMessageEntityList.size() - 1).getSendStatus()+"");
				mAdapter.notifyDataSetChanged();
				break;
			case HANDLER_MESSAGE_ID_PIC_SENDEDFAILED:
				ToastUtil.makeText(context, "发送失败", Toast.LENGTH_LONG).show();
				break;
			case HANDLER_MESSAGE_ID_VIDEO_SENDED:
				mListView.setSelection(mListView.getCount() - 1);
				chatMessageEntityList.get(chatMessageEntityList.size() - 1).setSendStatus(2);
				mAdapter.notifyDataSetChanged();
				break;
			case HANDLER_MESSAGE_ID_VIDEO_SENDEDFAILED:
				ToastUtil.makeText(context, "发送失败", Toast.LENGTH_LONG).show();
				break;
			// After a page is loaded, unread text messages are marked read in the database and the
			// list is redrawn. A second later the header spinner closes, labelled with the send
			// date of the first list entry.
			case HANDLER_MESSAGE_ID_LOADHISTORY_COMPLETE:
				setTextMessageReadStatus();
				mAdapter.notifyDataSetChanged();
				mPullToRefreshView.postDelayed(new Runnable() {

					@Override
					public void run() {
						mPullToRefreshView.onHeaderRefreshComplete("最近更新:"
								+ chatMessageEntityList.get(0).getSendDate());
					}
				}, 1000);
				break;
			// Sent when currentPage is already past totalPage. The header closes with a "no
			// history" label and the list stays as it is.
			case HANDLER_MESSAGE_ID_LOADHISTORY_NOMOREMESSAGE:
				
				mPullToRefreshView.postDelayed(new Runnable() {

					@Override
					public void run() {
						mPullToRefreshView.onHeaderRefreshComplete("没有历史记录啦");
					}
				}, 1000);
				break;
			// Reloads from page 1. Any older pages the user had pulled in are dropped from the
			// list.
			case HANDLER_MESSAGE_ID_NEW_MESSAGE:
				reloadData(true);
				break;
			default:
				break;
			}

		};

	};
	
	
	/**
	 * A static constant, so the switch in handler can use it even though it is declared further
	 * down.
	 */
	protected static final int HANDLER_MESSAGE_ID_NEW_MESSAGE = 2013;



	/**
	 * setContentView must come before initView, because every findViewById there needs the
	 * inflated layout. When the session id or record cannot be found, initView shows a toast and
	 * leaves mAdapter null, and the screen closes before any data load or observer setup.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		// Keeps the soft keyboard hidden when the screen opens, even though the edit box is in the
		// layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initView();
		if (mAdapter == null) {
			finish();
			return;
		}
		reloadData(true);
		// The observer is given handler, whose new-message case reloads the list. The true flag
		// makes changes to URIs below MessageInfoDao.CONTENT_URI notify it as well.
		messageContentObserver = new MessageContentObserver(this.context, handler);
		getContentResolver().registerContentObserver(
				MessageInfoDao.CONTENT_URI, true,
				messageContentObserver);
		// Applies TypeFaceUtil's font to the whole view tree under chat_outer.
		RelativeLayout rr=(RelativeLayout) findViewById(R.id.chat_outer);
		TypeFaceUtil.changeViewFont(context,rr);
		EnterpriseContactActivity.removeNoticeTip(ChattingActivity.this, sessionId);
	}

	/**
	 * Finds the views, wires the listeners and loads the session. Views that don't need a session
	 * are set up first, while the adapter, the pull-to-refresh view, totalPage and the face table
	 * are set only when a session record is found. mAdapter stays null on either failure path.
	 */
	public void initView() {
		context = ChattingActivity.this;
		
		
		this.mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mListView = (ListView) findViewById(R.id.listview);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnRcd = (TextView) findViewById(R.id.btn_rcd);

		mBtnSend.setOnClickListener(this);

		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnMore = (ImageButton) findViewById(R.id.btn_more);
		mBottom = (RelativeLayout) findViewById(R.id.btn_bottom);

		mBtnBack.setOnClickListener(this);
		mBtnMore.setOnClickListener(this);

		chatting_mode_btn = (ImageView) this.findViewById(R.id.ivPopUp);

		volume = (ImageView) this.findViewById(R.id.volume);
		rcChat_popup = this.findViewById(R.id.rcChat_popup);
		img1 = (ImageView) this.findViewById(R.id.img1);
		sc_img1 = (ImageView) this.findViewById(R.id.sc_img1);
		del_re = (LinearLayout) this.findViewById(R.id.del_re);
		voice_rcd_hint_rcding = (LinearLayout) this
				.findViewById(R.id.voice_rcd_hint_rcding);
		voice_rcd_hint_loading = (LinearLayout) this
				.findViewById(R.id.voice_rcd_hint_loading);
		voice_rcd_hint_tooshort = (LinearLayout) this
				.findViewById(R.id.voice_rcd_hint_tooshort);
		// A single SoundMeter is reused for every recording. start() and stop() drive it.
		mSensor = new SoundMeter();

		this.mEditTextContent=(EditText) this.findViewById(R.id.et_sendmessage);
		this.imageViewImage=(ImageView) this.findViewById(R.id.imageView_panel_image);
		this.imageViewVideo=(ImageView) this.findViewById(R.id.imageView_panel_video);
		this.imageViewHandingWriting=(ImageView) this.findViewById(R.id.imageView_panel_handWriting);
		this.imageViewSmailFace=(ImageView) this.findViewById(R.id.imageView_panel_smailFace);
		this.linearlayoutAppPanel=(LinearLayout) this.findViewById(R.id.linearlayout_appanel);
		this.imageViewPanelControl=(ImageView) this.findViewById(R.id.imageView_panel_control);
		this.textViewChatTitle=(TextView) this.findViewById(R.id.textview_chat_title);
		
		// The popup contents are inflated now with no parent, so their buttons can get listeners
		// before the PopupWindows exist. The windows are created lazily on first show.
		this.linearLayoutPicPopupWindow=(LinearLayout) mLayoutInflater.inflate(R.layout.chat_pic_popup_window, null);
		this.linearLayoutVideoPopupWindow=(LinearLayout) mLayoutInflater.inflate(R.layout.chat_video_popup_window,null);


		this.buttonPicCap=(Button) this.linearLayoutPicPopupWindow.findViewById(R.id.button_pic_capture);
		this.buttonPicSelect=(Button) this.linearLayoutPicPopupWindow.findViewById(R.id.button_pic_local);
		this.buttonPicCancel=(Button) this.linearLayoutPicPopupWindow.findViewById(R.id.button_pic_cancel);
		
		this.buttonVideoCap=(Button)this.linearLayoutVideoPopupWindow.findViewById(R.id.button_video_capture);
		this.buttonVideoSelect=(Button) this.linearLayoutVideoPopupWindow.findViewById(R.id.button_video_local);
		this.buttonVideoCancel=(Button) this.linearLayoutVideoPopupWindow.findViewById(R.id.button_video_cancel);
		


		this.buttonPicCap.setOnClickListener(this);
		this.buttonPicSelect.setOnClickListener(this);
		this.buttonPicCancel.setOnClickListener(this);
		this.buttonVideoCap.setOnClickListener(this);
		this.buttonVideoSelect.setOnClickListener(this);
		this.buttonVideoCancel.setOnClickListener(this);
		this.imageViewImage.setOnClickListener(this);
		this.imageViewVideo.setOnClickListener(this);
		this.imageViewHandingWriting.setOnClickListener(this);
		this.imageViewSmailFace.setOnClickListener(this);

		
		// Switches between voice and text input. It flips btn_vocie, shows either the record
		// button or the text bar, and swaps the icon so it names the other mode.
		chatting_mode_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (btn_vocie) {
					mBtnRcd.setVisibility(View.GONE);
					mBottom.setVisibility(View.VISIBLE);
					btn_vocie = false;
					chatting_mode_btn
							.setImageResource(R.drawable.chatting_setmode_msg_btn);
				} else {
					mBtnRcd.setVisibility(View.VISIBLE);
					mBottom.setVisibility(View.GONE);
					chatting_mode_btn
							.setImageResource(R.drawable.chatting_setmode_voice_btn);
					btn_vocie = true;
				}
			}
		});
		// Returns false, so this listener does not consume the touch. Recording is driven from the
		// activity's onTouchEvent, which receives touches that no view consumes.
		mBtnRcd.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		
		// If either the app panel or the face table is visible, both are hidden. Otherwise only
		// the app panel is shown.
		this.imageViewPanelControl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (linearlayoutAppPanel.isShown() || tableLayoutSmailface.isShown() ) {
					linearlayoutAppPanel.setVisibility( View.GONE);
					tableLayoutSmailface.setVisibility(View.GONE);
				} else
					linearlayoutAppPanel.setVisibility( View.VISIBLE);
			}
		});
		

		// Both failure paths below only show a toast and leave mAdapter null, and onCreate turns
		// that into finish().
		sessionId = getIntent().getStringExtra("SESSIONID");
		if (sessionId == null) {
			Toast.makeText(context, "会话获取失败", Toast.LENGTH_LONG).show();
		} else {
			sessionInfo = MessageSessionInfoDao.getInstance(context)
					.getRecordById(sessionId);

			if (sessionInfo == null) {
				Toast.makeText(context, "会话获取失败", Toast.LENGTH_LONG).show();
			} else {
				
				// Type "2" sessions get the group-contact icon on the more button. refreshData
				// applies the same rule after a session change.
				if(sessionInfo.getType()!=null&&sessionInfo.getType().equals("2")){
					mBtnMore.setImageResource(R.drawable.mm_title_btn_groupcontact_normal);
				}
				
				textViewChatTitle.setText(sessionInfo.getName());

				// Every outgoing message is stamped with this user's name and id.
				currentUser = GlobalUtil.getUserInfo(this);

				mAdapter = new ChatMsgViewAdapter(this,chatMessageEntityList);
				mListView.setAdapter(mAdapter);

				mPullToRefreshView = (PullToRefreshView) findViewById(R.id.chat_pull_refresh_view);
				mPullToRefreshView.setOnFooterRefreshListener(this
						);
				mPullToRefreshView.setOnHeaderRefreshListener(this);

				// reloadData(true) in onCreate reads the page count again, so this first value is
				// replaced straight away.
				totalPage = MessageInfoDao.getInstance(context).getTotalPage(
						sessionId);

				// The face table is only looked up here, on the success path. The panel and face
				// handlers use it, so they rely on a session having loaded.
				this.tableLayoutSmailface=(TableLayout) this.findViewById(R.id.include_face);
			}
		}

	}
	
	
	/**
	 * With reset true the list is rebuilt from page 1; with false the next older page is added.
	 * With pos 0, each older page goes to the front. Example with totalPage 3: the first call
	 * loads page 1 and currentPage becomes 2, two header pulls load pages 2 and 3, and a third
	 * pull finds 4 > 3 and sends NOMOREMESSAGE. With totalPage 0, the first call goes straight to
	 * NOMOREMESSAGE and leaves an empty list.
	 */
	public void reloadData(boolean reset)
	{
		int pos=0;
		if(reset){
			currentPage=1;
			// A reset empties the list and goes back to page 1, so the next load starts from the
			// first page again. The page count is taken anew, since messages may have arrived.
			totalPage = MessageInfoDao.getInstance(context).getTotalPage(sessionId);
			chatMessageEntityList.clear();
		}
		// 演示会话：首页前插入演示消息
		if("10000000000000001".equals(sessionId))
		{
			if(currentPage==1)
			{
				chatMessageEntityList.add(DemoUtil.getDemoSessionMessageText(context));
				chatMessageEntityList.add(DemoUtil.getDemoSessionMessageAudio(context));
				chatMessageEntityList.add(DemoUtil.getDemoSessionMessagePic(context));
				chatMessageEntityList.add(DemoUtil.getDemoSessionMessageHandwrite(context));
				SystemPreference.setChattingDemoViewed(context, true);
			}
			// For the demo session, every page is inserted after the four samples. A list [D1..D4,
			// p1] becomes [D1..D4, p2, p1] after the second page, so the samples always stay
			// first.
			pos=4;
		}
		if (currentPage <= totalPage) {
			chatMessageEntityList.addAll(pos,MessageInfoDao.getInstance(context)
					.getRecordListBySessionId(sessionId, currentPage,
							totalPage));
			currentPage++;
			// The list changed here without a notify. The handler message redraws it and, on the
			// same UI thread, marks the text messages read.
			handler.sendEmptyMessage(HANDLER_MESSAGE_ID_LOADHISTORY_COMPLETE);
		}else {
			handler.sendEmptyMessage(HANDLER_MESSAGE_ID_LOADHISTORY_NOMOREMESSAGE);
		}
	}
	
	/* 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id. The popup buttons exist only inside their
		// PopupWindows, so the window is known to exist when they fire. Capture and pick actions
		// hide the app panel and dismiss the popup before leaving the screen.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.btn_more:
			showMore();
			break;
			
		case R.id.button_pic_capture:
			this.linearlayoutAppPanel.setVisibility(View.GONE);
			this.picturePopupWindow.dismiss();
			this.captureImage();
			break;
		case R.id.button_pic_local:
			this.linearlayoutAppPanel.setVisibility(View.GONE);
			this.picturePopupWindow.dismiss();
			this.localImage();
			break;
		case R.id.button_pic_cancel:
			this.picturePopupWindow.dismiss();
			break;
		case R.id.button_video_capture:
			this.linearlayoutAppPanel.setVisibility(View.GONE);
			this.videoPopupWindow.dismiss();
			this.captureVideo();
			break;
		case R.id.button_video_local:
			this.linearlayoutAppPanel.setVisibility(View.GONE);
			this.videoPopupWindow.dismiss();
			this.localVideo();
			break;

		case R.id.button_video_cancel:
			this.videoPopupWindow.dismiss();
			break;
		case R.id.btn_send:
			sendTextMessage();
			break;
		case R.id.imageView_panel_image:
			this.showPicPopupWindow();
			break;
		case R.id.imageView_panel_video:
			this.showVideoPopupWindow();
			break;
		case R.id.imageView_panel_handWriting:
			this.linearlayoutAppPanel.setVisibility(View.GONE);
			this.startHandWritingActivity();
			break;
		case R.id.imageView_panel_smailFace:
			this.linearlayoutAppPanel.setVisibility(View.GONE);
			this.showSmailFaceView();
			break;
		default:
			break;
		}
	}

	
	/**
	 * 显示表情面板
	 */
	private void showSmailFaceView() {
		// The face table is only hidden again by a face click or by the panel control toggle.
		this.tableLayoutSmailface.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * 表情图标响应事件
	 * @param view
	 */
	public void smailFaceItemClick(View view){
		// Hides the table, maps the face view ids 0 to 17 to their index, and inserts that face at
		// the cursor. An id not in the switch keeps index 0 and inserts the first face.
		this.tableLayoutSmailface.setVisibility(View.GONE);
		
		int index=0;
		
		
		switch(view.getId()){
		case R.id.imageView_face0:
			index=0;
			break;
		case R.id.imageView_face1:
			index=1;
			break;
		case R.id.imageView_face2:
			index=2;
			break;
		case R.id.imageView_face3:
			index=3;
			break;
		case R.id.imageView_face4:
			index=4;
			break;
		case R.id.imageView_face5:
			index=5;
			break;
		case R.id.imageView_face6:
			index=6;
			break;
		case R.id.imageView_face7:
			index=7;
			break;
		case R.id.imageView_face8:
			index=8;
			break;
		case R.id.imageView_face9:
			index=9;
			break;
		case R.id.imageView_face10:
			index=10;
			break;
		case R.id.imageView_face11:
			index=11;
			break;
		case R.id.imageView_face12:
			index=12;
			break;
		case R.id.imageView_face13:
			index=13;
			break;
		case R.id.imageView_face14:
			index=14;
			break;
		case R.id.imageView_face15:
			index=15;
			break;
		case R.id.imageView_face16:
			index=16;
			break;
		case R.id.imageView_face17:
			index=17;
			break;
		}
		
		this.insertSmailFace(index);
	}
	
	/**
	 * 显示菜单
	 */
	private void showMore() {
		// The more-screen gets the session id. Its result comes back under
		// REQUEST_CODE_MANAGER_PEOPLE, where it can close this screen or switch it to another
		// session.
		Intent intent = new Intent(ChattingActivity.this,
				ChattingMoreActivity.class);
		intent.putExtra("SESSIONID", sessionId);
		startActivityForResult(intent, ChattingActivity.REQUEST_CODE_MANAGER_PEOPLE);
	}

	/**
	 * 启动手写输入界面
	 */
	private void startHandWritingActivity(){
		// Sends the line height 180 and the app name as extras. On RESULT_OK the handwriting
		// screen must return the saved image path in the "filepath" extra.
		Intent intent = new Intent(this,HandWriteActivity.class);
		
		int height=180;
		intent.putExtra("lineHeight", height);
		
		String appName=context.getResources().getString(R.string.app_name);
		intent.putExtra("appName",appName);
		
    	this.startActivityForResult(intent, ChattingActivity.REQUEST_CODE_HANDWRITING);
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without external storage, every touch only shows the toast and returns false, before the
		// voice-mode handling and before the superclass sees the event.
		if(!Environment.getExternalStorageDirectory().exists()){
			ToastUtil.makeText(ChattingActivity.this, "No SDCard", Toast.LENGTH_LONG)
					.show();
			return false;
		}
		// Window positions of the record button and of the cancel area are read on every event,
		// and the event coordinates are compared with them directly.
		if (btn_vocie) {
			int[] location = new int[2];
			mBtnRcd.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
			int btn_rc_Y = location[1];
			int btn_rc_X = location[0];
			int[] del_location = new int[2];
			del_re.getLocationInWindow(del_location);
			int del_Y = del_location[1];
			int del_x = del_location[0];
			
			
			
			
			if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
				if(!Environment.getExternalStorageDirectory().exists()){
					
					ToastUtil.makeText(ChattingActivity.this, "No SDCard", Toast.LENGTH_LONG)
							.show();
					return false;
				}
				// A press counts only if it lands below and to the right of the button's top-left
				// corner. There is no right or bottom limit, so with the button top at y=1700, any
				// press with y > 1700 and x past its left edge starts recording.
				if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {//判断手势按下的位置是否是语音录制按钮的范围内
					mBtnRcd.setBackgroundResource(R.drawable.voice_rcd_btn_pressed);
					rcChat_popup.setVisibility(View.VISIBLE);
					voice_rcd_hint_loading.setVisibility(View.VISIBLE);
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					voice_rcd_hint_tooshort.setVisibility(View.GONE);
					// After 300 ms the loading hint becomes the recording hint, unless a too-short
					// hint has taken over in the meantime.
					mHandler.postDelayed(new Runnable() {
						public void run() {
							if (!isShosrt) {
								voice_rcd_hint_loading.setVisibility(View.GONE);
								voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
							}
						}
					}, 300);
					img1.setVisibility(View.VISIBLE);
					del_re.setVisibility(View.GONE);
					startVoiceT = System.currentTimeMillis();
					// The file is named after the start time, so a start time of 12345 ms writes
					// 12345.amr in the chat save directory.
					voiceName = startVoiceT + ".amr";
					start(voiceName);//开始录制
					flag = 2;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2) {
				mBtnRcd.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
				// Releasing inside the cancel area stops the recorder and deletes the file, and
				// nothing is sent.
				if (event.getY() >= del_Y
						&& event.getY() <= del_Y + del_re.getHeight()
						&& event.getX() >= del_x
						&& event.getX() <= del_x + del_re.getWidth()) {//判断取消录制的区域
					rcChat_popup.setVisibility(View.GONE);
					img1.setVisibility(View.VISIBLE);
					del_re.setVisibility(View.GONE);
					stop();//停止录制
					flag = 1;
					File file = new File(FileUtil.getChattingFileSaveDir() + voiceName);
					if (file.exists()) {
						file.delete();
					}
				} else {
				voice_rcd_hint_rcding.setVisibility(View.GONE);
				stop();
				endVoiceT = System.currentTimeMillis();
				flag = 1;
				// Integer division floors the length: 1999 ms gives 1 and is sent, while 999 ms
				// gives 0 and shows the too-short hint for 500 ms. The early return keeps the
				// superclass from seeing the event.
				int time = (int) ((endVoiceT - startVoiceT) / 1000);
				if (time < 1) {//判断语音录制是否达到1秒
					isShosrt = true;
					voice_rcd_hint_loading.setVisibility(View.GONE);
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
					mHandler.postDelayed(new Runnable() {
						public void run() {
							voice_rcd_hint_tooshort.setVisibility(View.GONE);
							rcChat_popup.setVisibility(View.GONE);
							isShosrt = false;
						}
					}, 500);
					return false;
				}
				// Sent with the floored whole-second length. The popup is hidden only after the
				// entity has been queued.
				sendVoiceRecod(time);
				rcChat_popup.setVisibility(View.GONE);
				}
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL && flag == 2) {
				mBtnRcd.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
				rcChat_popup.setVisibility(View.GONE);
				stop();
				flag = 1;
				File file = new File(FileUtil.getChattingFileSaveDir() + voiceName);
				if (file.exists()) {
					file.delete();
				}
			}
			// Runs for every event while in voice mode. A finger above the button top shows the
			// cancel area, which is highlighted and animated when the finger is inside it. Below
			// the top, the microphone image comes back.
			if (event.getY() < btn_rc_Y) {
				Animation mLitteAnimation = AnimationUtils.loadAnimation(this,
						R.anim.cancel_rc);
				Animation mBigAnimation = AnimationUtils.loadAnimation(this,
						R.anim.cancel_rc2);
				img1.setVisibility(View.GONE);
				del_re.setVisibility(View.VISIBLE);
				del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);
				if (event.getY() >= del_Y
						&& event.getY() <= del_Y + del_re.getHeight()
						&& event.getX() >= del_x
						&& event.getX() <= del_x + del_re.getWidth()) {
				 	del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg_focused);
		            sc_img1.startAnimation(mLitteAnimation);
		            sc_img1.startAnimation(mBigAnimation);
				}
			} else {
				img1.setVisibility(View.VISIBLE);
				del_re.setVisibility(View.GONE);
				del_re.setBackgroundResource(0);
			}
		}
		return super.onTouchEvent(event);
	}


	/**
	 * Recording starts into the named file and the first volume poll is scheduled. stop() must
	 * follow, because the poll keeps posting itself until then.
	 */
	private void start(String name) {
		mSensor.start(name);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	/**
	 * Removes both timers before stopping the meter, so no poll runs against a stopped recorder.
	 * onPause also calls this, so leaving the screen ends any recording.
	 */
	private void stop() {
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();
		volume.setImageResource(R.drawable.amp1);
	}

	/**
	 * The amplitude is cut to an int and mapped two values per image: 0–1 gives amp1, 2–3 amp2,
	 * and so on up to 10–11 amp6. For example, 5.8 becomes 5 and shows amp3. Anything 12 or above,
	 * and anything that casts below 0 such as -1.5, shows amp7.
	 */
	private void updateDisplay(double signalEMA) {

		switch ((int) signalEMA) {
		case 0:
		case 1:
			volume.setImageResource(R.drawable.amp1);
			break;
		case 2:
		case 3:
			volume.setImageResource(R.drawable.amp2);

			break;
		case 4:
		case 5:
			volume.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			volume.setImageResource(R.drawable.amp4);
			break;
		case 8:
		case 9:
			volume.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			volume.setImageResource(R.drawable.amp6);
			break;
		default:
			volume.setImageResource(R.drawable.amp7);
			break;
		}
	}

	/**
	 * 显示弹出的图片选择框
	 */
	private void showPicPopupWindow() {

		// The window is built once and reused after that. Setting it focusable with a background
		// drawable lets it take key and outside-touch events. showAtLocation only uses rl_bottom
		// to get the window, and the popup sits at the bottom of that window.
		if (picturePopupWindow == null) {
			picturePopupWindow = new PopupWindow(
					this.linearLayoutPicPopupWindow, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			picturePopupWindow.setFocusable(true);
			picturePopupWindow
					.setAnimationStyle(R.style.popwindow_anim_chatting);
			picturePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		picturePopupWindow.showAtLocation((View) findViewById(R.id.rl_bottom),
				Gravity.BOTTOM, 0, 0);
	}
	
	
	/**
	 * 显示弹出的选择框
	 * 
	 */
	private void showVideoPopupWindow() {

		if (this.videoPopupWindow == null) {
			this.videoPopupWindow = new PopupWindow(
					this.linearLayoutVideoPopupWindow, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			this.videoPopupWindow.setFocusable(true);
			this.videoPopupWindow
					.setAnimationStyle(R.style.popwindow_anim_chatting);
			this.videoPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		videoPopupWindow.showAtLocation((View) findViewById(R.id.rl_bottom),
				Gravity.BOTTOM, 0, 0);
	}

	
	/**
	 * 拍照
	 */
	private void captureImage() {

		// The capture name is stored as a preference and the file path is built from it.
		// sendCaptureImage rebuilds the path from the same preference rather than from
		// originalPictureFile.
		if (FileUtil.InSdcard()) {
			Intent intent = new Intent();
			// 指定开启系统相机的Action
			intent.setAction("android.media.action.IMAGE_CAPTURE");
			// 根据文件地址创建文件
			SystemPreference.setCaptureName(this,ChattingActivity.EXTENTION_IMAGE);
			
			originalPictureFile = new File(FileUtil.getChattingFileSaveDir(),
					SystemPreference.getCapturename(this));
			originalPictureUri = Uri.fromFile(originalPictureFile);
			// EXTRA_OUTPUT makes the camera write the full image to this file, which is why
			// sendCaptureImage reads the file instead of the returned intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, originalPictureUri);
			startActivityForResult(intent,
					REQUEST_CODE_CAPTUREIMAGE);
		} else {
			ToastUtil.makeText(ChattingActivity.this, "您的sd卡已卸载，无法拍照",Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * 选择本地图片
	 */

	private void localImage() {
		if (FileUtil.InSdcard()) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType(IMAGE_UNSPECIFIED);
			startActivityForResult(Intent.createChooser(intent, "选择图片"),
					REQUEST_CODE_LOCALIMAGE);
		} else {
			ToastUtil.makeText(ChattingActivity.this, "您的sd卡已卸载，无法选择",Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * 视频拍摄
	 */
	private void captureVideo() {
		if (FileUtil.InSdcard()) {
			
			SystemPreference.setCaptureName(this,ChattingActivity.EXTENTION_VIDEO);
			
			
			// originalVideoUri is not added to the intent, so the camera picks the location
			// itself. onActivityResult reads it from data.getData().
			originalVideoFile = new File(FileUtil.getChattingFileSaveDir(),SystemPreference.getCapturename(this));
			originalVideoUri = Uri.fromFile(originalVideoFile);
			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			// 画质0较低 1高清
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			// 横屏
			intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, 0);
			startActivityForResult(intent,
					REQUEST_CODE_CAPTUREVIDEO);
		} else {
			ToastUtil.makeText(ChattingActivity.this, "您的sd卡已卸载，无法拍摄",Toast.LENGTH_LONG)
					.show();
		}
	}

	
	/**
	 * 选择本地视频
	 */
	private void localVideo() {
		if (FileUtil.InSdcard()) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType(VIDEO_UNSPECIFIED);
			startActivityForResult(
					Intent.createChooser(intent, "选择视频"),
					REQUEST_CODE_LOCALVIDEO);
		} else {
			ToastUtil.makeText(ChattingActivity.this, "您的sd卡已卸载，无法拍照",Toast.LENGTH_LONG)
					.show();
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Each branch acts only on RESULT_OK. Exceptions from building or sending a message are
		// caught and printed, so a bad file or cursor does not end the activity.
		switch (requestCode) {
		case REQUEST_CODE_LOCALIMAGE:
			//本地图片
			if (resultCode == RESULT_OK) {
				Uri localUri = data.getData();
				try {
					sendLocalImage(localUri);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		
		case REQUEST_CODE_CAPTUREIMAGE:
			if (resultCode == RESULT_OK) {
				try {
					sendCaptureImage();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Log.i(LOG_TAG, "图片保存失败 ");
			}
			break;


		case REQUEST_CODE_LOCALVIDEO:
			if (resultCode == RESULT_OK) {
				Uri localVideoUri = data.getData();
				try {
					this.sendLocalVideo(localVideoUri);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			break;
		case REQUEST_CODE_CAPTUREVIDEO:
			if (resultCode == RESULT_OK) {
				Uri capTureUri = data.getData();
				try {
					sendCaptureVideo(capTureUri);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Log.i(LOG_TAG, "视频拍摄失败 ");
			}

			break;
		case REQUEST_CODE_HANDWRITING:
			if(resultCode== RESULT_OK){
				String filePath=data.getStringExtra("filepath");
				try{
					sendHandWriting(filePath);
				}catch(Exception e){
					e.printStackTrace();
				}
				
				Log.i(LOG_TAG, "手写输入图片保存在:"+filePath);
			}else{
				Log.i(LOG_TAG, "手写输入图片获取失败");
			}
			break;
		// An update type of "1" closes this screen. A type of "2" switches to the session id
		// returned in EXTRA_NEW_SESSION_ID and reloads the list for it.
		case ChattingActivity.REQUEST_CODE_MANAGER_PEOPLE:
			//人员管理页面需要刷新
			if(resultCode == RESULT_OK){
				String operationType=data.getStringExtra("EXTRA_SESSION_UPDATE_TYPE");
				String sessionName=data.getStringExtra("EXTRA_NEW_SESSION_NAME");
				if(operationType!=null&&!"".equals(operationType)&&operationType.equals("1")){
					finish();
				}else if(operationType!=null&&!"".equals(operationType)&&operationType.equals("2")){
						sessionId = data.getStringExtra("EXTRA_NEW_SESSION_ID");
						
						Log.i("sessionId", sessionId);
						refreshData(sessionName,sessionId);
						
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reads the session record for the sessionId field, which onActivityResult has already set to
	 * the new id, and takes the title from that record. Unlike reloadData, it sends no handler
	 * message, so setTextMessageReadStatus does not run and the header spinner is not touched.
	 */
	private void refreshData(String newSessionName,String newSessionId){
	
		

		sessionInfo = MessageSessionInfoDao.getInstance(context)
				.getRecordById(sessionId);
		if(sessionInfo.getType()!=null&&sessionInfo.getType().equals("2")){
			mBtnMore.setImageResource(R.drawable.mm_title_btn_groupcontact_normal);
		}
		textViewChatTitle.setText(sessionInfo.getName());

		

		currentUser = GlobalUtil.getUserInfo(this);

		

		currentPage = 1;
		totalPage = MessageInfoDao.getInstance(context).getTotalPage(
				sessionId);
		chatMessageEntityList.clear();
		// Only the first page is loaded directly here. currentPage then moves on to 2, and no demo
		// messages are added.
		chatMessageEntityList.addAll(MessageInfoDao.getInstance(context)
				.getRecordListBySessionId(sessionId, currentPage,
						totalPage));
		currentPage++;
		mAdapter.notifyDataSetChanged();
	
	}
	
	
	/**
	 * 发送文字消息
	 */
	private void sendTextMessage() {
		// The text is read on the UI thread before the thread starts, so edits made during the
		// upload do not change what is sent. Empty input does nothing.
		final String contString = mEditTextContent.getText().toString();

		if (contString.length() > 0) {
			// Disabling the button blocks a second send until handler re-enables it, which it does
			// on both success and failure.
			mBtnSend.setText("发送中..");
			mBtnSend.setClickable(false);
			new Thread() {
				public void run() {
					ChatMsgEntity sendingEntity = new ChatMsgEntity();
					sendingEntity.setSessionId(sessionId);
					sendingEntity.setSendDate(DateFormatUtil.getReadNow());
					sendingEntity.setName(currentUser.getUserName());
					sendingEntity.setUserId(currentUser.getId());
					sendingEntity.setCommingMessage(false);
					sendingEntity.setText(contString);
					sendingEntity.setMessageType(1);
					
					
					// Text uploads report no progress, so the listener does nothing.
					HttpResponseInfo httpResponseInfo = MessageInterface.getInstance(context).sendMsg(sendingEntity, new ProgressListener(){

						@Override
						public void transferred(long num) {
							
						}
						
					});
					
					Log.i(LOG_TAG, httpResponseInfo.getResultInfo().getResult()+httpResponseInfo.getResultInfo().getMessage());

					// Only the exact string "true" counts as success. Null or any other result
					// goes to the failure message.
					if ("true".equals(httpResponseInfo.getResultInfo().getResult())) {
						handler.sendMessage(handler.obtainMessage(HANDLER_MESSAGE_ID_TEXT_SENDED, sendingEntity));
					} else {
						android.os.Message message = new android.os.Message();
						message.what = HANDLER_MESSAGE_ID_TEXT_SENDEDFAILED;
						message.obj = httpResponseInfo.getResultInfo().getMessage();
						handler.sendMessage(message);
					}

				};
			}.start();
		}
	}

	/**
	 * 发送音频
	 * 
	 * @param time音频长度
	 */

	private void sendVoiceRecod(int time) {
		// The entity is stored in the shared currentSendingEntity field and added to the list
		// before the upload, so the bubble shows at once. Its text holds the file name and its
		// size comes from File.length, which is 0 for a missing file.
		currentSendingEntity = new ChatMsgEntity();
		currentSendingEntity.setSessionId(sessionId);
		currentSendingEntity.setSendDate(DateFormatUtil.getReadNow());
		currentSendingEntity.setName(currentUser.getUserName());
		currentSendingEntity.setUserId(currentUser.getId());
		currentSendingEntity.setCommingMessage(false);
		currentSendingEntity.setDuringTime(time);
		currentSendingEntity.setFilePath(FileUtil.getChattingFileSaveDir()+this.voiceName);
		File file=new File(FileUtil.getChattingFileSaveDir()+this.voiceName);
		currentSendingEntity.setFileTotalSize(file.length());
		currentSendingEntity.setText(this.voiceName);
		currentSendingEntity.setMessageType(2);
		
		
		
		
		chatMessageEntityList.add(currentSendingEntity);
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(chatMessageEntityList.size()-1);

		new Thread() {
			public void run() {
				
				// The thread reads currentSendingEntity when it runs, not when it was created.
				// Progress counts are cast to int and sent as message ids to mAdapter.handler, so
				// counts above Integer.MAX_VALUE wrap.
				HttpResponseInfo httpResponseInfo = MessageInterface.getInstance(context).sendMsg(currentSendingEntity, new ProgressListener(){

					@Override
					public void transferred(long num) {
						mAdapter.handler.sendEmptyMessage((int)num);
					}
					
				});
				
				Log.i(LOG_TAG, httpResponseInfo.getResultInfo().getResult()+httpResponseInfo.getResultInfo().getMessage());
				
				if ("true".equals(httpResponseInfo.getResultInfo().getResult())) {
					handler.sendEmptyMessage(HANDLER_MESSAGE_ID_AUDIO_SENDED);
				} else {
					android.os.Message message = new android.os.Message();
					message.what = HANDLER_MESSAGE_ID_AUDIO_SENDEDFAILED;
					message.obj = httpResponseInfo.getResultInfo().getMessage();
					handler.sendMessage(message);
				}

			};
		}.start();
	}

	
	/**
	 * 发送手写输入图片
	 * @param fp 图片地址
	 */
	private void sendHandWriting(String fp){
		// The handwriting image is handled as a picture (type 3). The thumbnail is made within 280
		// by 200, the full image is the uploaded file, and the thumbnail path is what the list
		// shows.
		final File localImage = new File(fp);
		Log.i(LOG_TAG, "发送手写输入图片 " + localImage.getAbsolutePath());
		final File reSizePictureFile = FileUtil.genResizeImage(localImage,
				ChattingActivity.CUT_IMAGE_WIDTH, ChattingActivity.CUT_IMAGE_HEIGHT);
		Log.i(LOG_TAG, "手写输入图片缩略图，保存在: "+reSizePictureFile.getAbsolutePath());
		if (this.picturePopupWindow != null) {
			picturePopupWindow.dismiss();
		}
		this.currentSendingEntity = new ChatMsgEntity();
		currentSendingEntity.setSessionId(sessionId);
		currentSendingEntity.setSendDate(DateFormatUtil.getReadNow());
		currentSendingEntity.setName(currentUser.getUserName());
		currentSendingEntity.setUserId(currentUser.getId());
		currentSendingEntity.setCommingMessage(false);
		currentSendingEntity.setDuringTime(0l);
		currentSendingEntity.setMessageType(3);
		
		
		
		//未压缩的图片
		currentSendingEntity.setFilePath(localImage.getAbsolutePath());
		File file=new File(localImage.getAbsolutePath());
		currentSendingEntity.setFileTotalSize(file.length());
		
		//此处图片路径放 缩略图
		currentSendingEntity.setShotCutFilePath(reSizePictureFile.getAbsolutePath());
		
		chatMessageEntityList.add(currentSendingEntity);
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(chatMessageEntityList.size()-1);

		new Thread() {

			@Override
			public void run() {
				
				HttpResponseInfo httpResponseInfo = MessageInterface.getInstance(context).sendMsg(currentSendingEntity, new ProgressListener(){

					@Override
					public void transferred(long num) {
						mAdapter.handler.sendEmptyMessage((int)num);
					}
					
				});
				
				Log.i(LOG_TAG, httpResponseInfo.getResultInfo().getResult()+httpResponseInfo.getResultInfo().getMessage());
				
				if ("true".equals(httpResponseInfo.getResultInfo().getResult())) {
					handler.sendEmptyMessage(HANDLER_MESSAGE_ID_PIC_SENDED);
				} else {
					android.os.Message message = new android.os.Message();
					message.what = HANDLER_MESSAGE_ID_PIC_SENDEDFAILED;
					message.obj = httpResponseInfo.getResultInfo().getMessage();
					handler.sendMessage(message);
				}
			
			}

		}.start();
	}
	
	/**
	 * 发送本地视频
	 * @param localVideoUri 本地视频地址
	 */
	private void sendLocalVideo(Uri localVideoUri) 	{

		// Duration and thumbnail come from the media store row for the URI. The cursor is closed
		// in finally, even when getColumnIndexOrThrow throws because there is no duration column,
		// and that exception is caught in onActivityResult.
		final File localVideo = FileUtil.uriToFile2(localVideoUri, this);
		Log.i(LOG_TAG, "选择本地视频: " + localVideo.getAbsolutePath());
		long duration = 0l;
		File cutFile = null;
		Cursor cursor = getContentResolver().query(localVideoUri, null, null,
				null, null);
		try {
		if ((cursor != null) && cursor.moveToNext()) {

			// Images.ImageColumns._ID is the same "_id" column name that the video rows use, so it
			// gives the video's store id for the thumbnail lookup.
			int id = cursor.getInt(cursor
					.getColumnIndex(MediaStore.Images.ImageColumns._ID));

			duration = cursor.getInt(cursor
					.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));

			Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(
					getContentResolver(), id, MediaStore.Video.Thumbnails.MINI_KIND, null);

			File SourceFile = new File(FileUtil.getChattingFileSaveDir());
			// The thumbnail is saved in the chat directory as "cut_" plus the name from
			// getFileNameWithoutExtend plus ".jpg".
			String destiFile = "cut_"
					+ FileUtil.getFileNameWithoutExtend(localVideo.getName())
					+ ".jpg";
			cutFile = FileUtil.saveIamgeAsFile(SourceFile, destiFile, bitmap);
			Log.i(LOG_TAG, "本地视频截图保存至: " + cutFile.getAbsolutePath());

		}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// With no media store row, the duration stays 0 and the thumbnail is taken from the file
		// at the resolved path.
		if (cutFile == null) {
			// 媒体库查不到该视频（如file://地址）时，从视频文件本身取缩略图
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(localVideo.getAbsolutePath(),
					MediaStore.Video.Thumbnails.MINI_KIND);
			cutFile = FileUtil.saveIamgeAsFile(new File(FileUtil.getChattingFileSaveDir()), "cut_"
					+ FileUtil.getFileNameWithoutExtend(localVideo.getName()) + ".jpg", bitmap);
		}
		if (this.videoPopupWindow != null) {
			videoPopupWindow.dismiss();
		}
		

		currentSendingEntity = new ChatMsgEntity();
		currentSendingEntity.setSessionId(sessionId);
		currentSendingEntity.setSendDate(DateFormatUtil.getReadNow());
		currentSendingEntity.setName(currentUser.getUserName());
		currentSendingEntity.setUserId(currentUser.getId());
		currentSendingEntity.setCommingMessage(false);
		// The media store gives milliseconds, and integer division keeps whole seconds, so 65432
		// ms is stored as 65.
		currentSendingEntity.setDuringTime(duration/1000);
		currentSendingEntity.setMessageType(4);
		
		
		
		
		currentSendingEntity.setFilePath(localVideo.getAbsolutePath());
		File file=new File(localVideo.getAbsolutePath());
		currentSendingEntity.setFileTotalSize(file.length());
		currentSendingEntity.setShotCutFilePath(cutFile.getAbsolutePath());
		chatMessageEntityList.add(currentSendingEntity);
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(chatMessageEntityList.size()-1);

		new Thread() {

			@Override
			public void run() {
				HttpResponseInfo httpResponseInfo = MessageInterface.getInstance(context).sendMsg(currentSendingEntity, new ProgressListener(){

					@Override
					public void transferred(long num) {
						mAdapter.handler.sendEmptyMessage((int)num);
					}
					
				});
				
				Log.i(LOG_TAG, httpResponseInfo.getResultInfo().getResult()+httpResponseInfo.getResultInfo().getMessage());
				
				if ("true".equals(httpResponseInfo.getResultInfo().getResult())) {
					handler.sendEmptyMessage(HANDLER_MESSAGE_ID_VIDEO_SENDED);
				} else {
					android.os.Message message = new android.os.Message();
					message.what = HANDLER_MESSAGE_ID_VIDEO_SENDEDFAILED;
					message.obj = httpResponseInfo.getResultInfo().getMessage();
					handler.sendMessage(message);
				}

			}

		}.start();
	}

	/**
	 * 发送本地图片
	 * @param localUri 图片地址
	 */

	private void sendLocalImage(Uri localUri) {
		// A picked picture follows the same path as a handwriting image: a bounded thumbnail for
		// the list, the full file for upload, and type 3 with the picture result ids.
		final File localImage = FileUtil.uriToFile2(localUri, this);
		Log.i(LOG_TAG, "选择本地图片 " + localImage.getAbsolutePath());
		final File reSizePictureFile = FileUtil.genResizeImage(localImage,
				ChattingActivity.CUT_IMAGE_WIDTH, ChattingActivity.CUT_IMAGE_HEIGHT);
		Log.i(LOG_TAG, "图片缩略图，保存在: "+reSizePictureFile.getAbsolutePath());
		if (this.picturePopupWindow != null) {
			picturePopupWindow.dismiss();
		}
		currentSendingEntity = new ChatMsgEntity();
		currentSendingEntity.setSessionId(sessionId);
		
		currentSendingEntity.setSendDate(DateFormatUtil.getReadNow());
		currentSendingEntity.setName(currentUser.getUserName());
		currentSendingEntity.setUserId(currentUser.getId());
		currentSendingEntity.setCommingMessage(false);
		currentSendingEntity.setDuringTime(0l);
		currentSendingEntity.setMessageType(3);
		currentSendingEntity.setFilePath(localImage.getAbsolutePath());
		File file=new File(localImage.getAbsolutePath());
		currentSendingEntity.setFileTotalSize(file.length());
		currentSendingEntity.setShotCutFilePath(reSizePictureFile.getAbsolutePath());
		chatMessageEntityList.add(currentSendingEntity);
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(chatMessageEntityList.size()-1);

		new Thread() {

			@Override
			public void run() {
				HttpResponseInfo httpResponseInfo = MessageInterface.getInstance(context).sendMsg(currentSendingEntity, new ProgressListener(){

					@Override
					public void transferred(long num) {
						mAdapter.handler.sendEmptyMessage((int)num);
					}
					
				});
				
				Log.i(LOG_TAG, httpResponseInfo.getResultInfo().getResult()+httpResponseInfo.getResultInfo().getMessage());
				
				if ("true".equals(httpResponseInfo.getResultInfo().getResult())) {
					handler.sendEmptyMessage(HANDLER_MESSAGE_ID_PIC_SENDED);
				} else {
					android.os.Message message = new android.os.Message();
					message.what = HANDLER_MESSAGE_ID_PIC_SENDEDFAILED;
					message.obj = httpResponseInfo.getResultInfo().getMessage();
					handler.sendMessage(message);
				}

			}

		}.start();
	}

	/**
	 * 拍摄图片的后续操作
	 */
	private void sendCaptureImage() {

		// The path is rebuilt from the stored capture name, the same one captureImage used for
		// EXTRA_OUTPUT, so it points at the file the camera wrote.
		this.originalPictureFile = new File(FileUtil.getChattingFileSaveDir(),SystemPreference.getCapturename(this));
		Log.i("图片拍摄成功，保存在: ", originalPictureFile.getAbsolutePath());
		final File reSizePictureFile = FileUtil.genResizeImage(
				originalPictureFile, ChattingActivity.CUT_IMAGE_WIDTH, ChattingActivity.CUT_IMAGE_HEIGHT);
		Log.i("图片缩略图，保存在: ", reSizePictureFile.getAbsolutePath());
		if (this.picturePopupWindow != null) {
			picturePopupWindow.dismiss();
		}
		this.currentSendingEntity = new ChatMsgEntity();
		currentSendingEntity.setSessionId(sessionId);
		currentSendingEntity.setSendDate(DateFormatUtil.getReadNow());
		currentSendingEntity.setName(currentUser.getUserName());
		currentSendingEntity.setUserId(currentUser.getId());
		currentSendingEntity.setCommingMessage(false);
		currentSendingEntity.setDuringTime(0l);
		currentSendingEntity.setMessageType(3);
		currentSendingEntity.setFilePath(originalPictureFile.getAbsolutePath());
		File file=new File(originalPictureFile.getAbsolutePath());
		currentSendingEntity.setFileTotalSize(file.length());
		currentSendingEntity.setShotCutFilePath(reSizePictureFile.getAbsolutePath());
		chatMessageEntityList.add(currentSendingEntity);
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(chatMessageEntityList.size());

		new Thread() {

			@Override
			public void run() {
				HttpResponseInfo httpResponseInfo = MessageInterface.getInstance(context).sendMsg(currentSendingEntity, new ProgressListener(){

					@Override
					public void transferred(long num) {
						mAdapter.handler.sendEmptyMessage((int)num);
					}
					
				});
				
				Log.i(LOG_TAG, httpResponseInfo.getResultInfo().getResult()+httpResponseInfo.getResultInfo().getMessage());
				
				if ("true".equals(httpResponseInfo.getResultInfo().getResult())) {
					handler.sendEmptyMessage(HANDLER_MESSAGE_ID_PIC_SENDED);
				} else {
					android.os.Message message = new android.os.Message();
					message.what = HANDLER_MESSAGE_ID_PIC_SENDEDFAILED;
					message.obj = httpResponseInfo.getResultInfo().getMessage();
					handler.sendMessage(message);
				}
				

			}

		}.start();
	}

	/**
	 * 发送拍摄视频
	 * @param capTureUri 视频拍摄Uri
	 */
	private void sendCaptureVideo(Uri capTureUri) {
		// A recorded video follows the same steps as sendLocalVideo: a media store lookup for the
		// duration and thumbnail, with the file's own thumbnail as the fallback.
		final File captureVideo = FileUtil.uriToFile2(capTureUri, this);
		Log.i("视频保存至: ", captureVideo.getAbsolutePath());
		Cursor cursor = getContentResolver().query(capTureUri, null, null,
				null, null);

		long duration = 0l;
		File cutFile = null;
		try {
		if ((cursor != null) && cursor.moveToNext()) {

			int id = cursor.getInt(cursor
					.getColumnIndex(MediaStore.Images.ImageColumns._ID));

			duration = cursor.getInt(cursor
					.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));

			Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(
					getContentResolver(), id, MediaStore.Video.Thumbnails.MINI_KIND, null);

			File SourceFile = new File(FileUtil.getChattingFileSaveDir());
			String destiFile = "cut_"
					+ FileUtil.getFileNameWithoutExtend(captureVideo.getName())
					+ ".jpg";
			cutFile = FileUtil.saveIamgeAsFile(SourceFile, destiFile, bitmap);
			Log.i("拍摄视频截图保存至: ", cutFile.getAbsolutePath());

		}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (cutFile == null) {
			// 媒体库查不到该视频（如file://地址）时，从视频文件本身取缩略图
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(captureVideo.getAbsolutePath(),
					MediaStore.Video.Thumbnails.MINI_KIND);
			cutFile = FileUtil.saveIamgeAsFile(new File(FileUtil.getChattingFileSaveDir()), "cut_"
					+ FileUtil.getFileNameWithoutExtend(captureVideo.getName()) + ".jpg", bitmap);
		}
		if (this.videoPopupWindow != null) {
			videoPopupWindow.dismiss();
		}
		

		this.currentSendingEntity = new ChatMsgEntity();
		currentSendingEntity.setSessionId(sessionId);
		currentSendingEntity.setSendDate(DateFormatUtil.getReadNow());
		currentSendingEntity.setName(currentUser.getUserName());
		currentSendingEntity.setUserId(currentUser.getId());
		currentSendingEntity.setCommingMessage(false);
		// Milliseconds to whole seconds, as for picked videos. A video with no media store row is
		// stored as 0.
		currentSendingEntity.setDuringTime(duration/1000);
		currentSendingEntity.setMessageType(4);
		currentSendingEntity.setFilePath(captureVideo.getAbsolutePath());
		File file=new File(captureVideo.getAbsolutePath());
		currentSendingEntity.setFileTotalSize(file.length());
		currentSendingEntity.setShotCutFilePath(cutFile.getAbsolutePath());
		chatMessageEntityList.add(currentSendingEntity);
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(chatMessageEntityList.size()-1);

		new Thread() {

			@Override
			public void run() {
				HttpResponseInfo httpResponseInfo = MessageInterface.getInstance(context).sendMsg(currentSendingEntity, new ProgressListener(){

					@Override
					public void transferred(long num) {
						mAdapter.handler.sendEmptyMessage((int)num);
					}
					
				});
				
				Log.i(LOG_TAG, httpResponseInfo.getResultInfo().getResult()+httpResponseInfo.getResultInfo().getMessage());
				
				if ("true".equals(httpResponseInfo.getResultInfo().getResult())) {
					handler.sendEmptyMessage(HANDLER_MESSAGE_ID_VIDEO_SENDED);
				} else {
					android.os.Message message = new android.os.Message();
					message.what = HANDLER_MESSAGE_ID_VIDEO_SENDEDFAILED;
					message.obj = httpResponseInfo.getResultInfo().getMessage();
					handler.sendMessage(message);
				}

			}

		}.start();
	}
	
	/**
	 * 在输入框中插入表情
	 * @param index 表情图标序号
	 */
	private void insertSmailFace(int index){
		Log.i("edittext","edittext"+mEditTextContent.getText().toString());
		
		// The stored text is a bracketed token with the index, so index 3 gives "[ecafeliams_3]".
		// index must be a valid position in GlobalUtil.smailFaceList.
		String smailTextBody="[ecafeliams_"+(index)+"]";
		
		SpannableStringBuilder  sBuilder = new SpannableStringBuilder(smailTextBody);
  		Log.i("sBuilder",sBuilder.toString());
		
		Drawable drawable=this.getResources().getDrawable(GlobalUtil.smailFaceList[index]);
		 drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());  
		  
		 int nowLocation=mEditTextContent.getSelectionStart();
		 Log.i("nowLocation",""+nowLocation);
		 
		 // The span covers the whole token, so the box shows the face image while its text still
		 // holds the token that gets sent.
		 ImageSpan imageSpan=new ImageSpan(drawable,ImageSpan.ALIGN_BASELINE);
		 sBuilder.setSpan(imageSpan, 0, sBuilder.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		 
		 
		 // min and max are used because the selection may run backwards. When start equals end,
		 // the token is inserted at the cursor; otherwise it replaces the selected text.
		 int start = mEditTextContent.getSelectionStart();
		 int end = mEditTextContent.getSelectionEnd();
		 mEditTextContent.getText().replace(Math.min(start, end), Math.max(start, end), sBuilder,  
	                0, sBuilder.length());
		 
		  Log.i("sBuilder",sBuilder.toString());
		 Log.i("edittext",mEditTextContent.getText().toString());
		 
	}
	
	/**
	 * The entity of the most recent media send. Each upload thread passes this field to sendMsg
	 * when the thread runs.
	 */
	private ChatMsgEntity currentSendingEntity;

	private MessageContentObserver messageContentObserver;

	/**
	 * Goes through the whole list after each page load. For every text message (type 1) with read
	 * status 0, it marks the message read in the database by id. The entity objects in memory keep
	 * their old status.
	 */
	private void setTextMessageReadStatus() {
		for (ChatMsgEntity entity : chatMessageEntityList) {
			if (entity.getReadStatus() == 0
					&& entity.getMessageType() == 1) {
				MessageInfoDao.getInstance(context).setMessageReadedByMessageId(
						entity.getId());
			}
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		Log.i("footer", "footer");
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		Log.i("header", "header");
		// reloadData changes the adapter's list, so it runs on the UI thread. The list is then
		// redrawn through the handler messages it sends.
		handler.post(new Runnable() {

			@Override
			public void run() {
				reloadData(false);
			}

		});

	}

	
	@Override
	protected void onDestroy() {
		// Null when onCreate closed the screen before registering, so the unregister runs only
		// when an observer was actually added.
		if (messageContentObserver != null) {
			getContentResolver().unregisterContentObserver(messageContentObserver);
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Stops any recording and any playback in the adapter. It also clears the published
		// session id, so no session counts as open while this screen is in the background.
		super.onPause();
		this.stop();
		mAdapter.stopPlay();
		GlobalUtil.currentSessionId = null;
		Log.d("currentSessionId", "null");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("currentSessionId", ""+sessionId);
		// Publishes the open session id in GlobalUtil for as long as the screen is in the
		// foreground. onPause clears it again.
		GlobalUtil.currentSessionId=sessionId;
	}	

}
