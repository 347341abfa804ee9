/*
 * Shows one stored notice in full. Opening reads the notice from NoticeInfoDao using the id and
 * box passed in the intent, marks it and its replies read locally and on the server, then builds
 * the title, sender line, body, image attachments, reply list and bottom buttons. The body is
 * drawn in one of three ways: as horizontal HTML text, as vertical text in a separate layout, or
 * in a WebView loaded from the notice URL when noticeFlag is 1. Network work (read status,
 * thumbnails, reply sending, downloads before relaying) runs on plain threads, which hand results
 * back through the single Handler field by message code. The receiver names and id arrays that
 * setReadStatus fills are what the more menu and the receivers dialog read later, so they stay
 * empty until that request answers.
 */
package com.evlevio.enterprisecontact.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevio.enterprisecontact.EnterpriseContactActivity;
import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.adapter.TextListAdapter;
import com.evlevio.enterprisecontact.model.AnnouncementInfo;
import com.evlevio.enterprisecontact.model.AnnouncementReadInfo;
import com.evlevio.enterprisecontact.model.AppendixInfo;
import com.evlevio.enterprisecontact.model.HttpResponseInfo;
import com.evlevio.enterprisecontact.model.ReplyInfo;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.preference.PreferenceUtil;
import com.evlevio.enterprisecontact.preference.SystemPreference;
import com.evlevio.enterprisecontact.util.DateFormatUtil;
import com.evlevio.enterprisecontact.util.DensityUtil;
import com.evlevio.enterprisecontact.util.FileUtil;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.OpenFile;
import com.evlevio.enterprisecontact.util.StringTypeUtil;
import com.evlevio.enterprisecontact.util.TitleUtil;
import com.evlevio.enterprisecontact.util.ToastUtil;
import com.evlevio.enterprisecontact.util.TypeFaceUtil;
import com.evlevio.enterprisecontact.util.db.AppendixInfoDao;
import com.evlevio.enterprisecontact.util.db.DepartmentInfoDao;
import com.evlevio.enterprisecontact.util.db.NoticeInfoDao;
import com.evlevio.enterprisecontact.util.db.ReplyInfoDao;
import com.evlevio.enterprisecontact.util.db.UserInfoDao;
import com.evlevio.enterprisecontact.util.serverinterface.AnnouncementInterface;
import com.evlevio.enterprisecontact.util.serverinterface.AppendixInterface;
import com.evlevio.enterprisecontact.util.serverinterface.ReplyInterface;
import com.evlevio.enterprisecontact.view.TextViewVertical;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity that displays one notice; it also implements OnTouchListener, whose onTouch below only
 * logs. Most fields are either views found in initialViews or data filled by the DAOs and worker
 * threads before the handler reads them.
 */
@SuppressLint("DefaultLocale")
public class AnnouncementDetailActivity extends Activity implements View.OnTouchListener{
	//UI
	private TextView textViewPublisherMessage ,textViewPublisherMessageBottom;
	private TextView marqueeTextTitle ;
	private TextView textViewContent ;
	private TextViewVertical textViewContentM ;
	private WebView webviewContent ;
	private TextViewVertical marqueeTextTitleM;
	private TextViewVertical textViewPublisherMessageM,textViewPublisherMessageBottomM,textViewReplyInfoM;
	private ImageView imageViewPublisher ;
	private Context context ;
	/**
	 * progressDialog serves attachment downloads and is driven by the handler's
	 * DOWNLOAD_APPENDIX_* branches; the relay and reply dialogs are created fresh in relayNotice
	 * and send, and dismissed by the RELAY_ANNOUNCEMENT and REPLY_SEND_OK branches.
	 */
	private ProgressDialog progressDialog,progressDialogRelay,progressDialogReply ;
	private LinearLayout linearLayoutImages;
	private RelativeLayout relativeLayoutReply;
	private EditText editTextReply ,editTextReplyLong;
	private Button buttonReply;
	private CheckBox isSecret;
	private LayoutInflater inflater ;
	private LinearLayout linearLayoutReplyList,linearLayoutAppendix ;
	private RelativeLayout reativeLayoutTitle ;
	private TextView textViewReplyInfo;
	private Button buttonControlRevert,buttonControlReply,buttonControlDelete,buttonControlCopy,buttonControlMore;
	//DATA 
	private AnnouncementInfo aInfo ;
	private UserInfo userInfo ;
	private ProgressBar porgressBar;
	/**
	 * Id of the notice shown, taken from tipId or noticeId in the intent extras; the reply list,
	 * the reply editor and relaying all use this field.
	 */
	private String noticeId ;
	private AppendixInfoDao appendixInfoDao;
	/**
	 * Attachments of the notice from the local AppendixInfoDao, filled in setAppendixes; the
	 * images among them become thumbnails, and all of them are listed, counted and downloaded
	 * before relaying.
	 */
	private List<AppendixInfo> appendixList = new ArrayList<AppendixInfo>();
	/**
	 * Per-receiver read records from the server response; written on the setReadStatus worker
	 * thread.
	 */
	private List<AnnouncementReadInfo> announcementReadList = new ArrayList<AnnouncementReadInfo>();
	private AnnouncementInterface announcementInterface;
	private HttpResponseInfo httpresponseInfo ;
	private List<ReplyInfo> replyList = new ArrayList<ReplyInfo>();
	/**
	 * Image holders in the order they were added; each thumbnail worker's message carries its
	 * holder's index in this list.
	 */
	private List<RelativeLayout> imageList = new ArrayList<RelativeLayout>();
	private int i = 0 ;
	private ListView listView;
	/**
	 * Adapter for the more-menu popup, backed by moreListStrings, so label changes show after
	 * notifyDataSetChanged.
	 */
	private ArrayAdapter<String> adapter;
	
	/**
	 * Receiver names, each followed by ';', e.g. 'A;B;'. allNames holds every receiver,
	 * readedNames those with a non-empty read time and unreadedNames the rest; the setReadStatus
	 * worker appends them once, and the dialogs split them on ';'.
	 */
	private StringBuffer allNames =  new StringBuffer("");
	private StringBuffer readedNames = new StringBuffer("");
	private StringBuffer unreadedNames = new StringBuffer("");
	private PopupWindow mPopupWindow;
	private ClipboardManager clipboardmanager;
	private View.OnLongClickListener onLongClickLister = null;
	private int inOrSent;//0：收件箱，1：发件箱
	/**
	 * Labels of the three more-menu items in order: receivers, attachments, font size. The
	 * GET_READ_INFO branch rewrites the first two with counts.
	 */
	private String[] moreListStrings=new String[3];
	/**
	 * Receiver ids parallel to the name buffers, each array sized to the full receiver count. The
	 * readed and unreaded arrays fill only their first j or k slots and leave the rest null, which
	 * the click handlers in showReceivers test for.
	 */
	private String[] receiveAllIds;
	private String[] receiveReadedIds;
	private String[] receiveUnReadedIds;
	/**
	 * True only when opened from a notice tip (hasData extra); it allows the fallback lookup in
	 * the sent box.
	 */
	private boolean onlineFlag = false ;
	/**
	 * Publisher's parent department names. This stays empty when the publisher or its department
	 * is unknown, so the sender line is then the name followed by a space.
	 */
	private String departmentName = "";
	/**
	 * Loads the notice before any layout is set, because the choice of layout depends on its flag
	 * and text. requestWindowFeature must come before setContentView, and setFeatureInt after it,
	 * for the custom title to take effect. After the layout, the notice and its replies are marked
	 * read, the sender is resolved, and initialViews builds the rest.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this ;
		clipboardmanager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		Bundle bunde = this.getIntent().getExtras();
		// A tip-launched intent carries tipId and always looks in the inbox first (inOrSent 0);
		// other callers pass noticeId and the box directly.
		if(bunde.getBoolean("hasData", false)){
			Log.d("来源", "通知");
			noticeId = bunde.getString("tipId");
			inOrSent = 0;
			onlineFlag = true ;
		}else{
			Log.d("来源", "新开窗口");
			noticeId = bunde.getString("noticeId");
			inOrSent = bunde.getInt("inOrSent");
		}

		// The record is looked up by id and box together, so the same id is searched per box.
		aInfo = NoticeInfoDao.getInstance(context).getRecordByIdAndInOrOut(noticeId, inOrSent);
		// A reply tip may be about a notice this user sent, which is stored in the sent box.
		if(aInfo == null && onlineFlag){
			inOrSent = 1;
			aInfo = NoticeInfoDao.getInstance(context).getRecordByIdAndInOrOut(noticeId, inOrSent);
		}
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		if(isShowAsMengwen()){
			setContentView(R.layout.announcement_detail_mw);	
		}else {
			setContentView(R.layout.announcement_detail);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_title);
		//将评论回复 阅读情况更新为已读
		ReplyInfoDao.getInstance(context).setReplayReadedByNoticeId(noticeId);
		
		// Read state 1 is stored locally right away; the server is told on a separate thread
		// below, keeping that network call off the main thread.
		aInfo.setReadStat(1);
		NoticeInfoDao.getInstance(context).updateRecordByIdAndInOrOut(aInfo);
		
		final String userId = GlobalUtil.getUserInfo(context).getId();
		final String noticeId = aInfo.getId();

		// The thread uses the final locals captured just above, as an anonymous Runnable can only
		// read final local variables.
		Thread t = new Thread(new Runnable(){
			@Override
			public void run() {
				AnnouncementInterface.getInstance(context).setNoticeReaded(userId, noticeId);
			}
		});
		t.start();
		//根据userId取得发送人信息
		userInfo = (UserInfo) UserInfoDao.getInstance(context).getRecordById(aInfo.getPublisherId());
		// Department names are looked up only for a publisher with a non-empty department id;
		// withEnterpriseName from SystemPreference is passed straight through to
		// getParentDepartmentNames.
		if(userInfo != null && userInfo.getDepartmentId() != null && !"".equals(userInfo.getDepartmentId())){
			boolean withEnterpriseName = SystemPreference.getWithEnterpriseName(context);
			departmentName = DepartmentInfoDao.getInstance(AnnouncementDetailActivity.this).getParentDepartmentNames(userInfo.getDepartmentId(),withEnterpriseName);
		}
		// inflater must exist before initialViews, which inflates image holders and reply rows
		// with it.
		inflater = this.getLayoutInflater();
		initialViews();
		RelativeLayout layout = (RelativeLayout)this.findViewById(R.id.announcement_outter);
		// 去掉公告引用
		EnterpriseContactActivity.removeNoticeTip(AnnouncementDetailActivity.this, noticeId);
	}

	/**
	 * True only for noticeFlag 2 whose content plus title passes
	 * StringTypeUtil.isNotHasHanziAndHasMengwen. It is re-evaluated on each call and picks both
	 * the layout in onCreate and the vertical branches in initialViews, so aInfo must not change
	 * in between.
	 */
	private boolean isShowAsMengwen(){
		return aInfo.getNoticeFlag() == 2
				&& StringTypeUtil.isNotHasHanziAndHasMengwen(aInfo.getContent()+aInfo.getTitle());
	}
	 
	/**
	 * 初始化UI
	 */
	private void initialViews() {
		// Wires the title bar with a back button that finishes the activity, then the header,
		// body, image strip, read status, replies and bottom buttons.
		TitleUtil t = new TitleUtil();
		t.initalTitle(this, getResources().getString(R.string.announcement_detail), true, false);
		Button btnBack = t.getBtnBack();
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		announcementInterface = AnnouncementInterface.getInstance(context);
		// In the vertical layout, findViewById with these ids returns the same view objects that
		// the TextView fields below also reference.
		if(isShowAsMengwen()){
			marqueeTextTitleM = (TextViewVertical) this.findViewById(R.id.marqueetextview_announcementdetail_title);
			textViewContentM = (TextViewVertical)this.findViewById(R.id.textview_announcementdetail_content);
			textViewPublisherMessageBottomM = (TextViewVertical)this.findViewById(R.id.textview_publishermessage_bottom);
			textViewPublisherMessageM = (TextViewVertical)this.findViewById(R.id.textview_publishermessage);
			textViewReplyInfoM = (TextViewVertical)this.findViewById(R.id.textview_reply_info);
		}
		marqueeTextTitle = (TextView) this.findViewById(R.id.marqueetextview_announcementdetail_title);
		textViewContent = (TextView)this.findViewById(R.id.textview_announcementdetail_content);
		textViewPublisherMessageBottom = (TextView)this.findViewById(R.id.textview_publishermessage_bottom);
		textViewPublisherMessage = (TextView)this.findViewById(R.id.textview_publishermessage);
		textViewReplyInfo = (TextView)this.findViewById(R.id.textview_reply_info);		
		imageViewPublisher = (ImageView)this.findViewById(R.id.imageview_sender_icon);
		if(isShowAsMengwen()){
			// The vertical view gets plain text, so each '<br />' in the stored content becomes a
			// newline; for example 'a<br />b' shows as two lines. The horizontal branch renders
			// the HTML with Html.fromHtml instead.
			textViewContentM.setText(aInfo.getContent().replaceAll("<br />", "\n"));
			textViewContentM.setTypeface(TypeFaceUtil.getDefaultTypeFace(context));
			marqueeTextTitleM.setText(this.aInfo.getTitle());
			marqueeTextTitleM.setTypeface(TypeFaceUtil.getDefaultTypeFace(context));
			textViewPublisherMessageBottomM.setText(DateFormatUtil.toRead(aInfo.getDate()));
			textViewPublisherMessageBottomM.setTypeface(TypeFaceUtil.getDefaultTypeFace(context));
			textViewPublisherMessageM.setText(aInfo.getPublisherName() + " " + departmentName);
			textViewPublisherMessageM.setTypeface(TypeFaceUtil.getDefaultTypeFace(context));
		}else {
			textViewPublisherMessageBottom.setText(DateFormatUtil.toRead(aInfo.getDate()));
			textViewPublisherMessage.setText(aInfo.getPublisherName() + " " + departmentName);
			marqueeTextTitle.setText(this.aInfo.getTitle());
			textViewContent.setText(Html.fromHtml(aInfo.getContent()));
		}
				
		// Tapping the title opens a dialog containing the whole title text.
		if(!isShowAsMengwen()){
			marqueeTextTitle.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage(marqueeTextTitle.getText()).create().show();
				}
			});
		}
		porgressBar = (ProgressBar)this.findViewById(R.id.webview_announcementdetail_progressBar);
		// The plain body is hidden and the progress bar shown until the WebView reports 100. An
		// exception while setting up the WebView is printed, and the screen stays as it is.
		if(aInfo.getNoticeFlag() == 1){//当noticeFlag为1时，才加载html内容
			try {
				porgressBar.setVisibility(View.VISIBLE);
				textViewContent.setVisibility(View.GONE);
				initialViewsWeb(aInfo.getId());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// For every other flag, a long press on the body offers two copy actions: index 0
			// copies the whole text, and index 1 opens an editable copy for selecting part of it.
			onLongClickLister =new View.OnLongClickListener() {
				public boolean onLongClick(View v) { 
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					AlertDialog d1 = builder.setTitle(getResources().getString(R.string.common_tip_title))
					.setAdapter(new TextListAdapter(new String[]{getResources().getString(R.string.common_copy_all),getResources().getString(R.string.common_copy_userdefine)},context), 
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
									case 0:
										copyAllContent();
										break;
									case 1:
										copyFreeContent();
										break;
									default:
										break;
									}
								}
					}).create();
					d1.show();
					TypeFaceUtil.changeDialogFont(context, d1);
					return false; 
					// true:表示我处理玩了该事件，false:表示我没有处理该事件。 
				} 
			}; 
			textViewContent.setOnLongClickListener(onLongClickLister);	
		}
		
		//取得发送人头像照片
		if(userInfo != null)
			FileUtil.setUserImage(context,imageViewPublisher, aInfo.getPublisherId(), userInfo.getPicture(), true);
		
		// Any non-zero noticeFlag replaces the sender photo set just above with the system notice
		// icon, so this must come after the photo call.
		if(aInfo.getNoticeFlag() != 0){
			imageViewPublisher.setImageResource(R.drawable.icon_systemnotice);
		}
		
		// Tapping the sender line opens UserDetailActivity for the publisher id, even when that
		// user is not in the local database.
		textViewPublisherMessage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AnnouncementDetailActivity.this,UserDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("userId",aInfo.getPublisherId());
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		linearLayoutImages = (LinearLayout)this.findViewById(R.id.linearlayout_imageviews);
		progressDialog = new ProgressDialog(context);
		reativeLayoutTitle = (RelativeLayout)this.findViewById(R.id.relativelayout_title);
		// Order matters: setAppendixes fills appendixList before setReadStatus starts the request
		// whose answer prints the attachment count, and setReadStatus creates the adapter that
		// showMoreMenu needs.
		setAppendixes();
		setReadStatus();
		setReplys();
		setBottomControlButtons();
		
		// The stored font position is applied last, once textViewContent has its text.
		setFontSizes(getCurrentFrontSizePos());
	}

	
	/**
	 * 加载webview组件
	 * @param noticeId
	 */
	@SuppressLint({ "SetJavaScriptEnabled" })
	private void initialViewsWeb(String noticeId){
		// Shows the WebView and loads the notice page from the notice_url resource with the id
		// appended as a query, e.g. id 42 gives '<notice_url>?noticeId=42'. JavaScript, opening
		// windows and geolocation are enabled for that page, and the cache is cleared so the page
		// is fetched again.
		webviewContent = (WebView)this.findViewById(R.id.webview_announcementdetail_content);
		webviewContent.setVisibility(View.VISIBLE);
		webviewContent.getSettings().setSupportZoom(false);
		webviewContent.getSettings().setBuiltInZoomControls(false);
		webviewContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webviewContent.getSettings().setJavaScriptEnabled(true);
		webviewContent.getSettings().setGeolocationEnabled(true);
		webviewContent.getSettings().setNeedInitialFocus(true);
		webviewContent.getSettings().setSupportMultipleWindows(true);
		webviewContent.getSettings().setUseWideViewPort(false);
		webviewContent.setHorizontalScrollBarEnabled(true);
		webviewContent.setVerticalScrollBarEnabled(true);
		webviewContent.clearCache(true);
		
		// At progress 100 the bar is hidden, and WebViewContentHandler copies the stored content
		// as plain text into textViewContent, which copyAllContent later reads.
		webviewContent.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
	             //Make the bar disappear after URL is loaded
	             if (progress == 100) {
	                 porgressBar.setVisibility(View.GONE);	                 
	                 new WebViewContentHandler().show(null);
	             } 
	             super.onProgressChanged(view, progress);
	        }

		});

		Resources r = getResources();
		// loadurl posts the load to the view's queue, so it runs after this setup method returns
		// rather than inside it.
		loadurl(webviewContent,r.getString(R.string.notice_url) + "?noticeId=" + noticeId);
		// A long press calls selectAndCopyText on the page and returns true to consume the press.
		webviewContent.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				
				selectAndCopyText((WebView)v);
				return true;
			}
		}); 
	}
	
	/**
	 * Dispatches a synthetic left-shift ACTION_DOWN key event to the view; any exception is logged
	 * and ignored. Being static synchronized, calls lock on the class.
	 */
	public static synchronized void emulateShiftHeld(WebView view) {
        try {
            KeyEvent shiftPressEvent = new KeyEvent(0,0,
                    KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_SHIFT_LEFT,0,0);
            shiftPressEvent.dispatch(view);
        } catch (Exception e) {
            Log.e("emulateShiftHeld", "Exception in emulateShiftHeld()", e);
        }
    }
    /**
     * Looks up a public WebView method named emulateShiftHeld taking a boolean by reflection and
     * calls it with false. If the lookup or the call throws, for example because the platform has
     * no such method, it falls back to the key-event version above.
     */
    public static synchronized void selectAndCopyText(WebView v) {
        try {
            Method m = WebView.class.getMethod("emulateShiftHeld", boolean.class);
            m.invoke(v, false);
        } catch (Exception e) {
            emulateShiftHeld(v);
        }
    }
	/**
	 * Posts the load as a Runnable on the view, so loadUrl runs later from the UI thread's queue.
	 */
	public void  loadurl(final WebView view,final String url){
		view.post(new Runnable(){
			@Override
			public void run() {
				view.loadUrl(url); 
			}
		});
	}
	
	/**
	 * Copies the body text shown in textViewContent. For noticeFlag 2 the raw stored content is
	 * copied instead, since that body may be drawn in the vertical view. A long toast confirms the
	 * copy.
	 */
	private void  copyAllContent(){
		String m = textViewContent.getText().toString();
		if(aInfo!=null && aInfo.getNoticeFlag() == 2) m = aInfo.getContent(); 
		clipboardmanager.setText(m);
		String message = getResources().getString(R.string.common_copy_success);
		ToastUtil.makeText(context, message, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Shows the same text as copyAllContent in an editable field, so the user can select and copy
	 * any part with the system selection tools; the only button, labeled cancel, closes the
	 * dialog.
	 */
	private void  copyFreeContent(){
		// 定义长按后要显示的内容框体 
		AlertDialog.Builder builderEditText = new AlertDialog.Builder(context); 
		EditText	editText = new EditText(context);
		String m = textViewContent.getText().toString();
		if(aInfo!=null && aInfo.getNoticeFlag() == 2) m = aInfo.getContent(); 
		editText.setText(m); 
		AlertDialog dialog = builderEditText.setTitle("长按文本后选择文字").setView(editText).setPositiveButton(getResources().getString(R.string.common_cancel), null).create(); 
		dialog.show(); 
		TypeFaceUtil.changeDialogFont(context, dialog);
	}
	 
	/**
	 * One listener serves all five buttons and dispatches on the view id. Reply opens
	 * AnnouncementReplyEdit with the notice id and no reply to refer to.
	 */
	private void setBottomControlButtons(){
		View.OnClickListener onclickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.button_control_revert:
					relayNotice();
					break;
				case R.id.button_control_reply:
					Intent intent = new Intent(AnnouncementDetailActivity.this,AnnouncementReplyEdit.class);
					intent.putExtra("noticeId", noticeId);
					context.startActivity(intent);
					break;
				case R.id.button_control_delete:
					deleteNotice();
					break;
				case R.id.button_control_copy:
					copyAllContent();				
					break;
				case R.id.button_control_more:
					showMoreMenu();
					break;
				default:
					break;
				}
			}
		};
		buttonControlRevert = (Button)this.findViewById(R.id.button_control_revert);
		buttonControlReply = (Button)this.findViewById(R.id.button_control_reply);
		buttonControlCopy = (Button)this.findViewById(R.id.button_control_copy);
		buttonControlDelete = (Button)this.findViewById(R.id.button_control_delete);
		buttonControlMore = (Button)this.findViewById(R.id.button_control_more);
		buttonControlRevert.setOnClickListener(onclickListener);
		buttonControlReply.setOnClickListener(onclickListener);
		buttonControlCopy.setOnClickListener(onclickListener);
		buttonControlDelete.setOnClickListener(onclickListener);
		buttonControlMore.setOnClickListener(onclickListener);	
		// inOrSent is read from the intent again, defaulting to the box the notice was found in.
		// Delete is hidden only for the sent box (1).
		inOrSent = getIntent().getIntExtra("inOrSent", inOrSent);
		if(inOrSent == 1)
			buttonControlDelete.setVisibility(View.GONE);
		
		// Relay starts hidden and is shown only when the list activity instance exists and its
		// publishNoticeAuthority flag is set, the same rule onCreateOptionsMenu uses.
		buttonControlRevert.setVisibility(View.GONE);
		if(AnnouncementListActivity.getInstance() != null && AnnouncementListActivity.getInstance().publishNoticeAuthority ){
			buttonControlRevert.setVisibility(View.VISIBLE);
    	}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	/**
	 * 设置回复框 
	 */
	private void setReply1(){
		// Finds the inline reply box. Touching the short field swaps it for the long field area,
		// and the reply button sends the long field's text as a top-level reply (empty refer id).
		// REPLY_SEND_OK clears both fields and hides the area again.
		relativeLayoutReply = (RelativeLayout)this.findViewById(R.id.relativeLayout_reply);
		buttonReply = (Button)this.findViewById(R.id.button_reply);
		editTextReply = (EditText)this.findViewById(R.id.edittext_reply);
		editTextReplyLong = (EditText)this.findViewById(R.id.edittext_reply_long);
		editTextReplyLong.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.i("hasFocus", "" + hasFocus);
			}
		});
		isSecret = (CheckBox)this.findViewById(R.id.checkBox_isSecret);
		editTextReply.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				relativeLayoutReply.setVisibility(View.VISIBLE);
				editTextReply.setVisibility(View.GONE);
				return false;
			}
		});
		buttonReply.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				sendReply("",editTextReplyLong.getText().toString());
			}
		});		
	}
	/**
	 * 更新回复
	 */
	private void setReplys(){
		//回复
		replyList = ReplyInfoDao.getInstance(context).getRecordListByNoticeId(noticeId);
		// Rebuilds the reply rows from replyList, which was just read from ReplyInfoDao.
		// removeAllViews comes first because onResume calls this again to pick up replies written
		// in the editor. The header counts every reply, but a reply whose author is not in
		// UserInfoDao gets no row, so '回复:3' can show above two rows.
		linearLayoutReplyList = (LinearLayout)this.findViewById(R.id.linearlayout_reply);
		if(linearLayoutReplyList != null){
			textViewReplyInfo.setText("回复:" + replyList.size());
			linearLayoutReplyList.removeAllViews();
			for(ReplyInfo reply:replyList){
				RelativeLayout replyLayoutItem = (RelativeLayout)inflater.inflate(R.layout.announcement_reply_list_item, null);
				// Tapping a row opens the editor with this reply's id as referReplyId.
				final String referReplyId = reply.getId();
				replyLayoutItem.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(AnnouncementDetailActivity.this,AnnouncementReplyEdit.class);
						intent.putExtra("noticeId", noticeId);
						intent.putExtra("referReplyId", referReplyId);
						context.startActivity(intent);
					}
				});
				UserInfo userInfo = (UserInfo) UserInfoDao.getInstance(context).getRecordById(reply.getReplyUserId());
				if(userInfo != null){
					FileUtil.setUserImage(context,(ImageView)replyLayoutItem.findViewById(R.id.imageview_reply_icon), reply.getReplyUserId(), userInfo.getPicture(), true);
					((TextView)replyLayoutItem.findViewById(R.id.textview_reply_name)).setText(userInfo.getUserName());
					((TextView)replyLayoutItem.findViewById(R.id.textview_reply_content)).setText(reply.getReplyContent());
					((TextView)replyLayoutItem.findViewById(R.id.textview_reply_time)).setText(DateFormatUtil.toRead(reply.getReplyTime()));
					// Replies that this one refers to are nested in the row's inner list; an
					// unknown author there shows an empty name instead of skipping the entry.
					if(reply.getReferReplyList() != null && reply.getReferReplyList().size() != 0){
						for(ReplyInfo reply2:reply.getReferReplyList()){
							RelativeLayout replyLayoutItem2 = (RelativeLayout)inflater.inflate(R.layout.announcement_reply_list_item, null);
							UserInfo userInfo2 = UserInfoDao.getInstance(context).getRecordById(reply2.getReplyUserId());
							((TextView)replyLayoutItem2.findViewById(R.id.textview_reply_name)).setText(userInfo2 == null ? "" : userInfo2.getUserName());
							((TextView)replyLayoutItem2.findViewById(R.id.textview_reply_content)).setText(reply2.getReplyContent());
							((TextView)replyLayoutItem2.findViewById(R.id.textview_reply_time)).setText(DateFormatUtil.toRead(reply2.getReplyTime()));
							((LinearLayout)replyLayoutItem.findViewById(R.id.listview_replylist)).addView(replyLayoutItem2);
						}
					}
					linearLayoutReplyList.addView(replyLayoutItem);
				}
			}
		}
	}
	
	/**
	 * Refuses empty text with an alert; otherwise it asks for confirmation and only then calls
	 * send. Whitespace-only text is not empty and passes.
	 */
	private void sendReply(final String referReplyId,final String replyContent){
		if("".equals(replyContent)){
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			Dialog d =builder.setIcon(R.drawable.icon).setMessage(getResources().getString(R.string.message_need_reply_content)).setNegativeButton(getResources().getString(R.string.common_confirm), null).create();
			d.show();
			 TypeFaceUtil.changeDialogFont(context, d);
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setIcon(R.drawable.icon).setMessage("您确定回复吗?").setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					send(referReplyId,replyContent);
				}
			}).setNegativeButton(R.string.common_cancel, null).create().show();
		}

	}
	/**
	 * Builds the ReplyInfo from the current user and this notice, shows a progress dialog and
	 * sends on a worker thread. The server's result message comes back as REPLY_SEND_OK and is
	 * shown as a toast.
	 */
	private void send(final String referReplyId,String replyContent){
		progressDialogReply = new ProgressDialog(context);  
		progressDialogReply.setMessage("公告回复中，请稍候...");
		progressDialogReply.show();
		final ReplyInfo replyInfo = new ReplyInfo();
		replyInfo.setNoticeId(noticeId);
		replyInfo.setReplyUserId(GlobalUtil.getUserInfo(context).getId());
		replyInfo.setReplyContent(replyContent);
		replyInfo.setReferReplyId(referReplyId);
		// viewScope is 1 when the secret box is checked and 2 otherwise; isSecret is found in
		// setReply1, which has to have run before this.
		if(isSecret.isChecked()){
			replyInfo.setViewScope(1);
		}else{
			replyInfo.setViewScope(2);
		}
		new Thread(){
			public void run() {
				HttpResponseInfo response = ReplyInterface.getInstance(context).sendReply(replyInfo,null);
				Message message = new Message();
				message.what=AnnouncementDetailActivity.REPLY_SEND_OK;
				message.obj=response.getResultInfo().getMessage();
				handler.sendMessage(message);
			};
		}.start();
	}

	
	/**
	 * Creates the more-menu list and adapter, then fetches read records on a worker thread. On
	 * success it walks the records once, appending each name to allNames and to readedNames or
	 * unreadedNames by whether a read time is present, with ids at matching indexes. GET_READ_INFO
	 * is sent either way; on failure the buffers stay empty and the counts show 0.
	 */
	private void setReadStatus(){	 
		listView=new ListView(context);
		moreListStrings[0] = "显示收件人:";
		moreListStrings[1] = "显示附件:";
		moreListStrings[2] = "调整字体大小";
		adapter = new ArrayAdapter<String>(context,R.layout.account_list_item, moreListStrings);
		new Thread(){
			public void run() {
				httpresponseInfo = announcementInterface.getNoticeReadinfo(aInfo.getId());
				Message message = new Message();
				message.what = AnnouncementDetailActivity.GET_READ_INFO;
				//取得list
				Log.i("result:",""+httpresponseInfo.getResultInfo().getResult());
				if("true".equals(httpresponseInfo.getResultInfo().getResult())){
					announcementReadList = (List<AnnouncementReadInfo>) httpresponseInfo.getContent();
					receiveAllIds = new String[announcementReadList.size()];
					receiveReadedIds = new String[announcementReadList.size()];
					receiveUnReadedIds = new String[announcementReadList.size()];
					int l=0,j=0,k=0;
					// Example: records A (read), B (unread), C (read) give allNames 'A;B;C;',
					// readedNames 'A;C;', receiveReadedIds [A, C, null] and receiveUnReadedIds [B,
					// null, null], so item 1 of the read list maps to C.
					for(AnnouncementReadInfo ann:announcementReadList){
						allNames.append(ann.getReceiverName()).append(";");
						receiveAllIds[l] = ann.getReceiverId();
						if(ann.getReadTime()!=null && !"".equals(ann.getReadTime())) {
							readedNames.append(ann.getReceiverName()).append(";");
							receiveReadedIds[j] = ann.getReceiverId();
							j++;
						}else {
							unreadedNames.append(ann.getReceiverName()).append(";");
							receiveUnReadedIds[k] = ann.getReceiverId();
							k++;
						}
						l++;
					}
					message.arg1 = 1;
					handler.sendMessage(message);
				}else{
					message.arg1 = 0;
					handler.sendMessage(message);
				}
			};
		}.start();
	}
	
	/**
	 * 取得要显示的图片宽度
	 */
	public int getPicWidth(){
		// Read from the display itself: GlobalUtil.getPhoneInfo stops before the width when the
		// phone state cannot be read, which left it 0.
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	/**
	 * 设置附件列表
	 */
	private void setAppendixes(){
		// Loads the notice's attachments from the local database and starts thumbnails for the
		// images among them; it runs before setReadStatus so the attachment count is ready when
		// read status arrives.
		appendixInfoDao = AppendixInfoDao.getInstance(context);
		
		appendixList = appendixInfoDao.getRecordListByNoticeId(aInfo.getId());
		Log.i("附件个数：",""+appendixList.size());
		setImages();
	}
	/**
	 * 设置附件中的图片
	 */
	private void setImages(){
		// For each attachment whose name ends in .jpg, .png, .bmp or .gif, ignoring case, adds a
		// holder to the image strip and starts a worker that resolves its thumbnail file. For
		// example, 'Photo.JPG' passes and 'plan.pdf' is skipped.
		for(final AppendixInfo appendix : appendixList){
				if(appendix!=null && appendix.getFileName() != null){
					appendix.getFileName().toLowerCase();
					if(!appendix.getFileName().toLowerCase().endsWith(".jpg") && !appendix.getFileName().toLowerCase().endsWith(".png") && !appendix.getFileName().toLowerCase().endsWith(".bmp") && !appendix.getFileName().toLowerCase().endsWith(".gif"))
						continue;
					final RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.announcement_image_holder, null);
					relativeLayout.setTag(appendix);
					// The index is taken before adding, so it equals the holder's position in
					// imageList; the worker returns it in arg1.
					final int holderIndex = imageList.size();
					imageList.add(relativeLayout);
					linearLayoutImages.addView(relativeLayout);
					new Thread(){
						@Override
						public void run() {
							Message message = new Message();
							// 按屏幕宽度缓存缩略图
							String filePath = FileUtil.CreateFile("download") + "/t" + getPicWidth() + "_" + appendix.getSaveName();
							File file = new File(filePath);
							if(!file.exists()){
								// On a cache miss, the thumbnail is requested at the current width
								// and the returned file is renamed to the cache path. A null name
								// leaves file null, which the handler shows as a load failure.
								String fileName = AppendixInterface.getInstance(context).getAppendixInfo(appendix.getId(), "notice", true,getPicWidth(),null);
								if(fileName == null){
									file = null;
								}else{
									file = new File(fileName);
									if(file  != null && file.exists() && file.isFile()){
										File nFile = new File(filePath);
										if(nFile.exists())
											nFile.deleteOnExit();
										file.renameTo(nFile);
										file = nFile;
									}
								}
							}
							message.what = AnnouncementDetailActivity.DOWNLOAD_READED_OK_IMAGE;
							message.obj = file;
							message.arg1 = holderIndex;
							handler.sendMessage(message);
						};
					}.start();
					
				}
		}

	}
	/**
	 * Created during field initialization on the activity's thread, so handleMessage runs there;
	 * every worker thread in this class reports to it by message code. downLoadAppendix passes
	 * this handler to getAppendixInfo, and the DOWNLOAD_APPENDIX_* branches act on progressDialog
	 * only while it is showing.
	 */
	final Handler handler = new Handler(){
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			int persent;
			if(msg.what == DOWNLOAD_APPENDIX_START){
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.setMessage("正下载附件,请稍候...");
				}
			}else if(msg.what == DOWNLOAD_APPENDIX_UPDATE){
				if(progressDialog != null && progressDialog.isShowing()){
					persent = msg.getData().getInt("persent");
					Log.d("persent", "persent" + persent);
					progressDialog.setProgress(persent);
					progressDialog.setMessage("正下载附件,请稍候...");
				}
			}else if(msg.what == DOWNLOAD_APPENDIX_END){
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.setProgress(100);
					progressDialog.dismiss();
				}			
			}else if(msg.what == DOWNLOAD_APPENDIX_ERROR){
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				new AlertDialog.Builder(context).setIcon(R.drawable.icon).setTitle("温馨提示").setMessage("附件下载失败。").setPositiveButton("确定", null).show();
			}else if(msg.what == GET_READ_INFO){
				// 更新阅读情况
				moreListStrings[0] = "显示收件人:" + (allNames.length() == 0 ? 0 : allNames.toString().split(";").length);
				moreListStrings[1] = "显示附件:"+appendixList.size();
				adapter.notifyDataSetChanged();
			}else if(msg.what == DOWNLOAD_READED_OK_IMAGE){
				// Each result carries the index of its holder, which is tagged with its attachment.
				final File file = (File) msg.obj;
				// The holder's tag, set in setImages, gives its attachment, so results arriving in
				// any order reach the right image and description.
				RelativeLayout holder = imageList.get(msg.arg1);
				AppendixInfo holderAppendix = (AppendixInfo) holder.getTag();
				if(file == null){
					Log.i("des", "file is null");
					holder.findViewById(R.id.progressbar_announcement_progress).setVisibility(View.GONE);
					TextView descTv = (TextView)holder.findViewById(R.id.textview_announcement_des);
					descTv.setText("加载失败");
					descTv.setVisibility(View.VISIBLE);
				}else {
					ImageView pictureIV = (ImageView)holder.findViewById(R.id.imageView_announcement_picture);
					pictureIV.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,ChattingImageActivity.class);
							intent.putExtra("filePath", file.getAbsolutePath());
							context.startActivity(intent);
						}
						
					});
					FileUtil.setImage(context,pictureIV,file.getAbsolutePath(),1);
					holder.findViewById(R.id.progressbar_announcement_progress).setVisibility(View.GONE);
					TextView descTv = (TextView)holder.findViewById(R.id.textview_announcement_des);
					descTv.setText(holderAppendix.getFileDescrption());
					descTv.setVisibility(View.VISIBLE);
					descTv.getLayoutParams().width = ViewGroup.LayoutParams.FILL_PARENT;
					Log.i("des", holderAppendix.getFileDescrption());
				}
			}else if(msg.what == RELAY_ANNOUNCEMENT){
				// All attachments are now local; the editor opens in relay mode with the notice id
				// and box.
				progressDialogRelay.dismiss();
				Intent intent = new Intent(AnnouncementDetailActivity.this,AnnouncementEditActivity.class);
				intent.putExtra("IF_REALY",true);
				intent.putExtra("inOrSent", inOrSent);
				intent.putExtra("ANN_ID", noticeId);
				startActivity(intent);
			}else if(msg.what == REPLY_SEND_OK){
				progressDialogReply.dismiss();
				ToastUtil.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
				relativeLayoutReply.setVisibility(View.GONE);
				editTextReply.setVisibility(View.VISIBLE);
				editTextReply.setText("");
				editTextReplyLong.setText("");
			}
		}
	};

	/**
	 * Message codes: each worker sets one as Message.what, and the handler branches on them.
	 */
	private static final int DOWNLOAD_APPENDIX_START = 901;
	private static final int DOWNLOAD_APPENDIX_UPDATE = 902;
	private static final int DOWNLOAD_APPENDIX_END = 903;
	private static final int DOWNLOAD_APPENDIX_ERROR = 999;
	private static final int GET_READ_INFO = 103;
	private static final int DOWNLOAD_READED_OK_IMAGE = 104;
	private static final int RELAY_ANNOUNCEMENT = 105;
	private static final int REPLY_SEND_OK = 106;

	//菜单
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu){
    	// Menu item 1 relays and is added under the same authority check as the relay button; item
    	// 2 deletes and is added only for the inbox.
    	if(AnnouncementListActivity.getInstance() != null && AnnouncementListActivity.getInstance().publishNoticeAuthority){
    		menu.add(0, 1, 1, "转发").setIcon(android.R.drawable.ic_menu_revert);
    	}
    	if(inOrSent == 0){
    		menu.add(0, 2, 2, "删除").setIcon(android.R.drawable.ic_menu_delete);
    	}
    	return super.onCreateOptionsMenu(menu);
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			relayNotice();
			break;
		case 2:
			deleteNotice();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * 删除公告
	 */
	private void deleteNotice(){
		// After confirmation, marks the notice deleted (deleteTag 1), passes a one-element list to
		// deleteNotices and closes the screen. The call runs on the UI thread inside the click
		// handler.
		Dialog d = new AlertDialog.Builder(context)
		.setIcon(R.drawable.icon)
		.setTitle(R.string.common_delete_tip)
		.setPositiveButton(R.string.common_confirm,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				List<AnnouncementInfo> annList = new ArrayList<AnnouncementInfo>();
				aInfo.setDeleteTag(1);//标记为已删除
				annList.add(aInfo);
				AnnouncementInterface.getInstance(context).deleteNotices(annList);
				finish();
			}
		}).setNegativeButton(R.string.common_cancel, null).create();
		d.show();
		TypeFaceUtil.changeDialogFont(context, d);
	}
	
	

	/**
	 * 转发公告
	 */
	private void relayNotice(){

		// Before relaying, a worker downloads in turn every attachment that is missing or shorter
		// than its recorded size; for example, a 2048-byte attachment with a 1000-byte local file
		// is fetched again. RELAY_ANNOUNCEMENT is sent after the loop whatever each download
		// returned.
		progressDialogRelay = new ProgressDialog(context);  
		progressDialogRelay.setMessage("下载附件中，请稍候...");
		progressDialogRelay.show(); 
		TypeFaceUtil.changeDialogFont(context, progressDialogRelay);
		new Thread(){
			public void run() {
				for(AppendixInfo appendix : appendixList){
					String filePath = FileUtil.CreateFile("download") + "/" + appendix.getSaveName();
					File file = new File(filePath);
					if(!file.exists() || file.length() < appendix.getFileSize()) 
						AppendixInterface.getInstance(context).getAppendixInfo(appendix.getId(), null);
				}
				handler.sendEmptyMessage(RELAY_ANNOUNCEMENT);
			};
		}.start();
	}
	
	

	@Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		// Replies are rebuilt on every resume, so ones added in AnnouncementReplyEdit appear on
		// return.
		setReplys();
	}
	
	/**
	 * 下载显示附件
	 * @param appendix
	 */
	private void downLoadAppendix(final AppendixInfo appendix,boolean isOpen){

		// A local file counts as complete when it exists and is at least the recorded size; it is
		// then opened if isOpen is set. Otherwise the user is asked first; on confirmation a
		// horizontal, cancelable progress dialog is shown and the download runs on a worker with
		// this activity's handler attached.
		String filePath = FileUtil.CreateFile("download") + "/" + appendix.getSaveName();
		Log.i("filePath:",""+filePath);
		File file = new File(filePath);
		Log.i("file.exists():",""+file.exists());
		Log.i("file.length():",""+file.length());
		Log.i("appendix.getFileSize():",""+appendix.getFileSize());
		if(file.exists() && file.length() >= appendix.getFileSize()){
			if(isOpen)
				OpenFile.open(context, file);
			
		}else{
			new AlertDialog.Builder(context).setIcon(R.drawable.icon).setTitle("温馨提示").setMessage("附件未下载，开始下载附件？").setNegativeButton("取消", 
				null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						progressDialog = new ProgressDialog(context);  
						progressDialog.setMessage("正下载附件,请稍候...");
						//设置ProgressDialog 的进度条是否不明确  
						progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);   
						progressDialog.setIndeterminate(false);  
						//设置ProgressDialog 是否可以按退回按键取消  
						progressDialog.setCancelable(true);
						progressDialog.setProgress(0);
						progressDialog.show();
						Thread t = new Thread(new Runnable(){
							public void run() {
								String fileName = AppendixInterface.getInstance(context).getAppendixInfo(appendix.getId(), handler);
								Log.i("fileName: ",""+fileName);
							}
						});
						t.start();
					
					}
				}).create().show();
		}
	}
	
	
	/**
	 * 菜单
	 */
	public void showMoreMenu(){

		// Shows the bottom popup with the three more-menu entries. The item listener is set again
		// on each call, but the PopupWindow is created only once and then reused.
		listView.setAdapter(adapter);
		listView.setCacheColorHint(0x000);
		listView.setDividerHeight(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				switch(position){
					case 0://查看收件人和阅读情况
						showReceivers();
						mPopupWindow.dismiss();
						break;
					case 1://查看
						// With no attachments, only a toast appears and the popup stays open.
						if(appendixList.size()==0){
							ToastUtil.makeText(context,"没有附件",Toast.LENGTH_LONG).show();
							break;
						}
						showAppendixes();
						mPopupWindow.dismiss();
						break;
					case 2:
						//设置字体大小
						showFontSizeDialog();
						mPopupWindow.dismiss();
						break;
					case 3:
						mPopupWindow.dismiss();
						break;
					default:
						break;
					}
			}
		});
		if(mPopupWindow == null){
			mPopupWindow=new PopupWindow(listView, ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setAnimationStyle(R.style.popwindow_anim); // 设置动画 
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable()); 
		}
		mPopupWindow.showAtLocation((View) this.findViewById(R.id.linearlayout_bottom_control), Gravity.BOTTOM, 0, 0);
	}
		
	/**
	 * Shows three lines of receiver names from setReadStatus. Tapping a line lists its names, and
	 * the chosen position indexes the matching id array to open that user's details, skipping null
	 * or empty ids.
	 */
	private void showReceivers(){
		LinearLayout linearLayout_notice_receivers = (LinearLayout)inflater.inflate(R.layout.notice_receivers, null);
		TextView textViewAll = (TextView)linearLayout_notice_receivers.findViewById(R.id.textview_all_receiver);
		textViewAll.setText("发送:" + allNames);
		textViewAll.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				new AlertDialog.Builder(context).setIcon(R.drawable.icon).setTitle("发送人员")
				.setAdapter(new TextListAdapter(allNames.toString().split(";"),context), new DialogInterface.OnClickListener() {	
					public void onClick(DialogInterface dialog, int which) {
						if(receiveAllIds != null && receiveAllIds[which]!= null && !"".equals(receiveAllIds[which])){
							Intent intent = new Intent(AnnouncementDetailActivity.this, UserDetailActivity.class);
							intent.putExtra("userId", receiveAllIds[which]);
							startActivity(intent);
						}
					}
				}).setPositiveButton("关闭", null).create().show();
			}
		});
		TypeFaceUtil.changeViewFont(context, textViewAll);
		TextView textViewReaded = (TextView)linearLayout_notice_receivers.findViewById(R.id.textview_readed_receiver);
		textViewReaded.setText("已读:" + readedNames);
		textViewReaded.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Dialog d = new AlertDialog.Builder(context)
				.setTitle("已读人员").setAdapter(new TextListAdapter(readedNames.toString().split(";"),context),
						new DialogInterface.OnClickListener() {	
							public void onClick(DialogInterface dialog, int which) {
								if(receiveReadedIds != null && receiveReadedIds[which]!= null && !"".equals(receiveReadedIds[which])){
									Intent intent = new Intent(AnnouncementDetailActivity.this, UserDetailActivity.class);
									intent.putExtra("userId", receiveReadedIds[which]);
									startActivity(intent);
								}
							}
						}).setPositiveButton("关闭", null).create();
				d.show();
				TypeFaceUtil.changeDialogFont(context, d);
			}
		});
		TypeFaceUtil.changeViewFont(context, textViewReaded);
		TextView textViewUnReaded = (TextView)linearLayout_notice_receivers.findViewById(R.id.textview_unreaded_receiver);
		textViewUnReaded.setText("未读:" + unreadedNames);
		textViewUnReaded.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Dialog d = new AlertDialog.Builder(context).setIcon(R.drawable.icon).setTitle("未读人员")
				.setAdapter(new TextListAdapter(unreadedNames.toString().split(";"),context), 
						new DialogInterface.OnClickListener() {	
							public void onClick(DialogInterface dialog, int which) {
								if(receiveUnReadedIds != null && receiveUnReadedIds[which]!= null && !"".equals(receiveUnReadedIds[which])){
									Intent intent = new Intent(AnnouncementDetailActivity.this, UserDetailActivity.class);
									intent.putExtra("userId", receiveUnReadedIds[which]);
									startActivity(intent);
								}
							}
				}).setPositiveButton("关闭", null).create();
				d.show();
				TypeFaceUtil.changeDialogFont(context, d);
			}
		});	
		TypeFaceUtil.changeViewFont(context, textViewUnReaded);
		new AlertDialog.Builder(context).setIcon(R.drawable.icon).setTitle("收件人信息").setView(linearLayout_notice_receivers).setPositiveButton("关闭",null).create().show();
	}
	
	/**
	 * Offers the font-size items with the stored position checked. Each choice is applied and
	 * stored at once, and the dialog stays open until closed.
	 */
	private void showFontSizeDialog(){
		int itemsId = R.array.setting_fontsize_items;
		int checkItemId = getCurrentFrontSizePos();
		new AlertDialog.Builder(context)
		.setIcon(R.drawable.icon)
		.setTitle(R.string.common_tip_select)
		.setSingleChoiceItems(itemsId, checkItemId, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						setFontSizes(which);
					}
				}).setPositiveButton("关闭", null).create().show();
	}

	/**
	 * Reads the stored position as text. A missing key gives '1', and a non-number is caught, so
	 * the result falls back to 1.
	 */
	private int getCurrentFrontSizePos(){
		int checkItemId = 1;
		try{
			checkItemId =Integer.parseInt(PreferenceUtil.getString(context, "text_size_pos", "1")) ; 
		}catch(Exception e){
		}
		return checkItemId;
	}
	
	/**
	 * 设置字体大小
	 * @param position	字体大小位置
	 */
	private void setFontSizes(final int position){
		// Positions count from the end of GlobalUtil.font_sizes: with four entries, position 0
		// takes index 3 and position 3 takes index 0. The size applied is one third of that entry
		// in sp with integer division, e.g. an entry of 40 gives 13, converted to pixels; the
		// position is saved before it is applied.
		int size = GlobalUtil.font_sizes[GlobalUtil.font_sizes.length - position -1];
		PreferenceUtil.setString(context, "text_size_pos", "" + position);
		if(textViewContent instanceof TextViewVertical)
			textViewContent.setTextSize(DensityUtil.sp2px(context, size/3)); // the vertical view takes px
		else if(textViewContent != null)
			textViewContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.sp2px(context, size/3));
	}
	
	/**
	 * Lists every attachment with its name, the size text from getFileLength and its description,
	 * with the delete icon hidden. Tapping a row opens the file or offers to download it through
	 * downLoadAppendix.
	 */
	private void showAppendixes(){
		linearLayoutAppendix = new LinearLayout(context);
		linearLayoutAppendix.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		linearLayoutAppendix.setLayoutParams(params); 
		for(final AppendixInfo appendix :appendixList){				
			RelativeLayout relativelayout = (RelativeLayout)inflater.inflate(R.layout.appendix_item, null);
			TextView textViewName = (TextView)relativelayout.findViewById(R.id.textview_fileName);
			TextView textViewFilePath = (TextView)relativelayout.findViewById(R.id.textview_filePath);
			ImageView view1 =  (ImageView)relativelayout.findViewById(R.id.imageview_filetype);
			TextView textViewFileDes = (TextView)relativelayout.findViewById(R.id.textview_fileDes);
			ImageView imageViewDelete = (ImageView)relativelayout.findViewById(R.id.imagebutton_delete);
			
			textViewName.setText(appendix.getFileName());
			textViewFilePath.setText(FileUtil.getFileLength(appendix.getFileSize()));
			textViewFileDes.setText(appendix.getFileDescrption());
			imageViewDelete.setVisibility(View.GONE);
			
			relativelayout.setTag(appendix);
			relativelayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					downLoadAppendix(appendix,true);
				}
			});
			linearLayoutAppendix.addView(relativelayout);			
		}
		new AlertDialog.Builder(context).setIcon(R.drawable.icon).setTitle("附件:"+appendixList.size()).setView(linearLayoutAppendix).setPositiveButton("关闭", null).create().show();
	}

	/**
	 * Logs the event and returns false, so the touch is not consumed here.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.i("ontouch event",""+event);
		return false;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Called once the WebView finishes loading. It puts the plain text of the stored HTML content
	 * into textViewContent without markup, so the copy actions have text to work with.
	 */
	class WebViewContentHandler
	{
	  public void show(String data)
		{
			Spanned span = Html.fromHtml(aInfo.getContent());
			textViewContent.setText(span.toString());
		}
	}
	
	 
}
