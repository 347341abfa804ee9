/*
 * Lets the user pick colleagues from the enterprise's department tree. It then either hands their
 * cell phone numbers to the system SMS composer or, when started in add-user mode, returns their
 * ids as a group-session result. The tree is read from local database tables on a worker thread
 * and grows one level each time a department is tapped. myMessageHander carries every worker
 * result back to the UI thread, keyed by msg.what. Checked nodes are resolved into
 * sendToUsersList, which showSendSMSTip or finishSelectSessionUser then reads. In SMS mode a
 * bottom bar also records voice clips, takes or picks pictures and videos, or takes handwriting;
 * it uploads the file through ShareInterface and appends the returned text to the message body.
 */
package com.evlevio.enterprisecontact.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.adapter.TreeAdapter;
import com.evlevio.enterprisecontact.chatting.SoundMeter;
import com.evlevio.enterprisecontact.model.DepartmentInfo;
import com.evlevio.enterprisecontact.model.HttpResponseInfo;
import com.evlevio.enterprisecontact.model.Node;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.preference.SystemPreference;
import com.evlevio.enterprisecontact.util.FileUtil;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.TitleUtil;
import com.evlevio.enterprisecontact.util.ToastUtil;
import com.evlevio.enterprisecontact.util.TypeFaceUtil;
import com.evlevio.enterprisecontact.util.db.DepartmentInfoDao;
import com.evlevio.enterprisecontact.util.db.UserInfoDao;
import com.evlevio.enterprisecontact.util.http.CustomMultipartEntity;
import com.evlevio.enterprisecontact.util.serverinterface.ShareInterface;
import com.evlevio.nm.handwritinglib.HandWriteActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener for the send and media buttons and as the item listener of the
 * department list. Worker threads never touch the adapter or dialogs directly at the end of their
 * work; they post a message code that the handler applies on the UI thread.
 */
public class MutiSendMessageActivity  extends Activity implements Runnable,OnItemClickListener,
	OnClickListener{
	
	/**
	 * Result extra holding the chosen user ids, joined by SESSION_USER_ID_SP as built in getIds.
	 */
	public static final String EXTRA_KEY_USERIDS ="USERIDS";
	public static final String EXTRA_KEY_COMEFROM ="COMEFROM";//表示此请求是否来自创建非固定会话
	/**
	 * When the COMEFROM extra equals this value, setBottom switches to member selection: the send
	 * bar is hidden and the title button returns ids instead of composing an SMS.
	 */
	public static final String COMEFROM_ADDUSER ="ADDUSER";//表示此请求是否来自创建非固定会话
	
	
	
	/**
	 * Last created activity, returned by getInstance; onDestroy clears it only while it still
	 * points at the activity being destroyed, so a newer instance stays reachable.
	 */
	private static MutiSendMessageActivity instance=null;
	private final static String                           LOG_TAG =MutiSendMessageActivity.class.toString();
	/**
	 * Separator placed between user ids in the EXTRA_KEY_USERIDS result; it is public and not
	 * final, so getIds uses whatever value it holds when it runs.
	 */
	public static  String SESSION_USER_ID_SP = ",";	
	/**
	 * The upload dialog and upload result are static and shared by the upload worker, which sets
	 * rsInfo, and the 901 and 902 handler branches, which read both.
	 */
	private static ProgressDialog m_pDialog = null;
	private static HttpResponseInfo rsInfo = null;
	
	private ListView departmentListView=null;
	private String enterpriseId=null;
	/**
	 * Tree root given to TreeAdapter; setPreson may replace it from the loading thread, after
	 * which message 102 passes the new root to the adapter.
	 */
	private	Node root=null;
	
	private boolean mToggleIndeterminate = false;
	private  MutiSendMessageActivity context =this;
	private TreeAdapter treeAdapter =null;
	/**
	 * Recipients keyed by user id and rebuilt by each caculateSelectedUsers run; keying by id
	 * keeps one entry for a user picked directly and again through a department.
	 */
	private Map<String, UserInfo> sendToUsersList=null;
	private Map<String, UserInfo> sendToUsersFailList=new HashMap<String,UserInfo>();
	private Button mBtnSend=null;
	boolean isMinFileds=true;
	private ProgressDialog progressDialog;
	private EditText mEditTextContent=null;
	private ProgressDialog mprogressDialog =null; 
	private RadioGroup radioGroup = null;
	private RadioButton rb = null, rb2 = null;
	
	private String comeFrom;// 是否由创建会话界面添加成员而来
	private TextView mBtnRcd;
	private RelativeLayout                                 mBottom;
	private ImageView                                      chatting_mode_btn;
	private View                                           rcChat_popup;
	private LinearLayout                                   del_re;
	private ImageView                                      volume;
	private ImageView                                      sc_img1;
	private ImageView                                      img1;
	private LinearLayout                                   voice_rcd_hint_rcding;
	private LinearLayout                                   voice_rcd_hint_loading;
	private LinearLayout                                   voice_rcd_hint_tooshort;
	/**
	 * Set while the too-short hint shows, so the delayed switch from the loading hint to the
	 * recording hint does not cover it.
	 */
	private boolean                                        isShosrt                = false;
	private SoundMeter                                     mSensor;
	private long                                           startVoiceT, endVoiceT;
	private String                                         voiceName;
	/**
	 * True while the record button is shown in place of the text bar; onTouchEvent handles
	 * recording gestures only while it is true.
	 */
	private boolean                                        btn_vocie               = false;
	/**
	 * Recording state: 1 idle, 2 recording. A press starts only from 1, and a release or cancel
	 * acts only from 2, so an extra release without a press does nothing.
	 */
	private int                                            flag                    = 1;
	private Handler                                        mHandler                = new Handler();
	/**
	 * Milliseconds between amplitude polls made by mPollTask.
	 */
	private static final int                               POLL_INTERVAL           = 300;
	private LayoutInflater                                 mLayoutInflater;
	private LinearLayout                                   linearLayoutPicPopupWindow;
	private LinearLayout                                   linearLayoutVideoPopupWindow;
	private LinearLayout                                   linearLayoutSend;
	private LinearLayout                                   linearLayoutSep;
	// 选择图片的弹出框
	private PopupWindow                                    picturePopupWindow;
	// 选择视频的弹出框
	private PopupWindow                                    videoPopupWindow;
	// 图片按钮
	private Button                                         buttonPicCap;
	// 图片选择
	private Button                                         buttonPicSelect;
	// 取消图片选择
	private Button                                         buttonPicCancel;
	// 录像按钮
	private Button                                         buttonVideoCap;
	// 视频选择按钮
	private Button                                         buttonVideoSelect;
	// 取消视频选择
	private Button                                         buttonVideoCancel;
	// 底部展开扩展的面板按钮
	private ImageView                                      imageViewPanelControl;
	// 图片按钮
	private ImageView                                      imageViewImage;
	// 视频按钮
	private ImageView                                      imageViewVideo;
	// 手写按钮
	private ImageView                                      imageViewHandingWriting;
	
	private Button                                         buttonTitleSessionAdd;
	// 可滚动的面板
	private LinearLayout                                   linearlayoutAppPanel;
	private UserInfo                                       userInfo;
	private File                                           originalPictureFile;
	private Uri                                            originalPictureUri;
	private File                                           originalVideoFile;
	private Uri                                            originalVideoUri;
	private TextView                                       textViewChatTitle;
	/**
	 * Display name rebuilt by getIds from up to four member names and returned as the SESSIONNAME
	 * extra.
	 */
	private StringBuffer sessionGroupName=new StringBuffer();
	private TitleUtil t=new TitleUtil();
	
    
    
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		// 使用自定义标题栏
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // 得到列表界面
		setContentView(R.layout.mutisendmessage);
		// A custom title has to be requested before setContentView and its layout set after it,
		// which is why the two window calls surround it.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.notice_list_title);
		
		instance=this;
		// The logged-in user's enterprise id keys every department query below. Root starts as a
		// type 1 enterprise node, so the adapter has something to show before loading ends.
		userInfo = GlobalUtil.getUserInfo(this);
		this.enterpriseId =userInfo.getEnterpriseId();
		
		root=new Node(userInfo.getEnterpriseName(), this.enterpriseId,1);
		root.setIcon(R.drawable.icon_person_vip);
		// initViews must run before refreshData, because refreshData and its loading thread use
		// treeAdapter, which initViews builds on root.
		initViews();
		setBottom();
		refreshData();

		RelativeLayout main = (RelativeLayout) this
				.findViewById(R.id.mutisendmessage_main);
		// Runs last so the font change reaches every view under the main layout, including those
		// set up above.
		TypeFaceUtil.changeViewFont(context, main);
    }

	private void setBottom() {
		// 获取是否有由创建会话添加成员而来
		comeFrom = this.getIntent().getStringExtra(EXTRA_KEY_COMEFROM);
		// In add-user mode initBottomViews is never called, so the voice and media fields stay
		// null; in SMS mode it wires them.
		if (comeFrom != null && COMEFROM_ADDUSER.equals(comeFrom)) {// 如果是添加成员
			linearLayoutSep = (LinearLayout) findViewById(R.id.mutisendmessage_lout1);
			linearLayoutSend = (LinearLayout) findViewById(R.id.ll_bottom);
			linearLayoutSend.setVisibility(View.GONE);
			linearLayoutSep.setVisibility(View.GONE);

			t.initalTitle(this, "添加会话人员", true, true);
			buttonTitleSessionAdd = (Button) findViewById(R.id.buttonTitleRefresh);
			buttonTitleSessionAdd.setText("确定");
			buttonTitleSessionAdd.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The dialog has to exist before the worker starts, because message 103
					// dismisses mprogressDialog once recipients are resolved.
					showCaculateSelectedUserDialog();
                    caculateSelectedUsers();                
				}
		 });
		} else {
			t.initalTitle(this, "短信群发", true, false);
			// 设置底部按钮功能
			initBottomViews();
		}
	}

	  /**
     * 初始化底部button
     */
    private void initBottomViews() {
        mLayoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        mBtnSend = (Button)this.findViewById(R.id.btn_send);
        mBtnRcd = (TextView) findViewById(R.id.btn_rcd);
        mBtnSend.setOnClickListener(this);
 
        
        
        
        mBottom = (RelativeLayout) findViewById(R.id.btn_bottom);
        chatting_mode_btn = (ImageView) findViewById(R.id.ivPopUp);
        volume = (ImageView) findViewById(R.id.volume);
        rcChat_popup = findViewById(R.id.rcChat_popup);
        img1 = (ImageView) findViewById(R.id.img1);
        sc_img1 = (ImageView) findViewById(R.id.sc_img1);
        del_re = (LinearLayout) findViewById(R.id.del_re);
        voice_rcd_hint_rcding = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
        voice_rcd_hint_loading = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
        voice_rcd_hint_tooshort = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
        // Recorder wrapper that start and stop drive and that mPollTask reads for amplitude.
        mSensor = new SoundMeter();
        mEditTextContent = (EditText) this.findViewById(R.id.et_sendmessage);
       
        // 图片视频手写功能
        imageViewImage = (ImageView) findViewById(R.id.imageView_panel_image);
        imageViewVideo = (ImageView) findViewById(R.id.imageView_panel_video);
        imageViewHandingWriting = (ImageView) findViewById(R.id.imageView_panel_handWriting);
        
        linearlayoutAppPanel = (LinearLayout) findViewById(R.id.linearlayout_appanel);
        imageViewPanelControl = (ImageView) findViewById(R.id.imageView_panel_control);
        textViewChatTitle = (TextView) findViewById(R.id.textview_chat_title);

        // The two popup layouts are inflated once here with no parent; the PopupWindows wrapping
        // them are made on first show and reused.
        linearLayoutPicPopupWindow = (LinearLayout) mLayoutInflater.inflate(R.layout.chat_pic_popup_window, null);
        linearLayoutVideoPopupWindow = (LinearLayout) mLayoutInflater.inflate(R.layout.chat_video_popup_window, null);
        buttonPicCap = (Button) linearLayoutPicPopupWindow.findViewById(R.id.button_pic_capture);
        buttonPicSelect = (Button) linearLayoutPicPopupWindow.findViewById(R.id.button_pic_local);
        buttonPicCancel = (Button) linearLayoutPicPopupWindow.findViewById(R.id.button_pic_cancel);
        buttonVideoCap = (Button) linearLayoutVideoPopupWindow.findViewById(R.id.button_video_capture);
        buttonVideoSelect = (Button) linearLayoutVideoPopupWindow.findViewById(R.id.button_video_local);
        buttonVideoCancel = (Button) linearLayoutVideoPopupWindow.findViewById(R.id.button_video_cancel);


        // 设置点击时间的事件回调
        buttonPicCap.setOnClickListener(this);
        buttonPicSelect.setOnClickListener(this);
        buttonPicCancel.setOnClickListener(this);
        buttonVideoCap.setOnClickListener(this);
        buttonVideoSelect.setOnClickListener(this);
        buttonVideoCancel.setOnClickListener(this);
        imageViewImage.setOnClickListener(this);
        imageViewVideo.setOnClickListener(this);
        imageViewHandingWriting.setOnClickListener(this);


        chatting_mode_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	switchVoiceAndText();
            }
        });
        // Returning false leaves the touch unconsumed; the recording itself is driven by the
        // activity's onTouchEvent.
        mBtnRcd.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        imageViewPanelControl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the panel that holds the image, video and handwriting buttons.
                if (linearlayoutAppPanel.isShown()) {
                    linearlayoutAppPanel.setVisibility(View.GONE);
                } else {
                    linearlayoutAppPanel.setVisibility(View.VISIBLE);

                }
            }
        });
    }

    
    
	private void initViews() {

		radioGroup = (RadioGroup) this.findViewById(R.id.mutisendmessage_RadioGroup);
		// Each change stores the checked radio id as the phone separator choice; showSendSMSTip
		// reads the checked button again at send time.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
        	
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            	SystemPreference.setMutiSendMsgCellphoneSpliter(context, checkedId);
            }
        });
       
		// Restoring the saved choice after the listener is attached makes setChecked write the
		// same id back to preferences.
		rb = (RadioButton) findViewById(R.id.mutisendmessage_RadioButton1);
		if (SystemPreference.getMutiSendMsgCellphoneSpliter(context) == rb.getId()) {
			rb.setChecked(true);
		}
		rb2 = (RadioButton) findViewById(R.id.mutisendmessage_RadioButton2);
		if (SystemPreference.getMutiSendMsgCellphoneSpliter(context) == rb2.getId()) {
			rb2.setChecked(true);
		}

		mBtnSend = (Button) this.findViewById(R.id.btn_send);
		
		// 获取短信草稿
		mEditTextContent = (EditText) this.findViewById(R.id.et_sendmessage);
		// Restoring the draft before the watcher is attached keeps the restore itself from being
		// saved; afterwards every edit, including text added by upload results, overwrites the
		// draft.
		udpateContentEditText(SystemPreference.getSmsDraft(context));
		
		// 监听短信输入变化，变化就记下草稿内容
		mEditTextContent.addTextChangedListener(new TextWatcher(){

			public void afterTextChanged(Editable s) {}
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {}
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				SystemPreference.setSmsDraft(context, s.toString());
			}

			
		});
		
		
		departmentListView=(ListView)this.findViewById(R.id.code_list);
		departmentListView.setOnItemClickListener(this);
		

		treeAdapter =new TreeAdapter(context,root);
		// Checkboxes let nodes be marked; caculateSelectedUsers later reads the marked nodes
		// through getSeletedNodes.
		treeAdapter.setCheckBox(true);
		treeAdapter.setExpandedCollapsedIcon(R.drawable.tree_down, R.drawable.tree_right);
		treeAdapter.setExpandLevel(1);
		departmentListView.setAdapter(treeAdapter);
		
    }
	public static MutiSendMessageActivity getInstance() {
		// Null before any onCreate and after the current instance is destroyed.
		return instance;
	}
	 //点击节点反应事件
     public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	 // Employee rows (type 2) open the detail screen with the node value as userId; every
    	 // other row toggles expansion.
    	 Node n=(Node)treeAdapter.getItem(position);
    	 Log.d("点击ITem", "位置"+position);
    	if(n.getType()==2){//员工执行弹出框
    		 Log.d("详情", ""+n.getText());
    		 Intent intent1=new Intent(this,UserDetailActivity.class);
 			 Bundle bundle = new Bundle();
 	         bundle.putString("userId", n.getValue());
 	         intent1.putExtras(bundle);
	       	 startActivity(intent1);	
    		
    	}else{
    		// A department with no children yet gets one level loaded now, so deep trees are read
    		// from the database only as far as the user opens them; a department with no members
    		// is queried again on every tap.
    		if(n.getType()==1&&
    				n.getChildren().size()==0){//如果部门没有子节点，就添加
    			  Log.d("增加子节点", ""+n.getText());
    			  creatDepartmentTree(n,1);
    			  treeAdapter.notifyDataSetChangedByAddNode(n,position);
    		  }
    	
        ((TreeAdapter)(parent.getAdapter())).ExpandOrCollapse(position);
    	// Only rows past the fifth, position 6 onward, are scrolled into view; tapping position 3
    	// leaves the list where it is.
    	if(position-5>0){
        	
        	departmentListView.setSelection(position);}
    	}
     }
     public void refreshData(){
    	// Shows the loading dialog, or reshows an existing one; any exception while doing so is
    	// swallowed, so loading still starts.
    	try {
  		   Log.d("數量", ""+treeAdapter.getCount()+instance.hasWindowFocus());
	       if(progressDialog==null){
	    	   progressDialog = new ProgressDialog(context);
	    	   progressDialog.setMessage("正在加载数据...");
	           progressDialog.setIndeterminate(true);
	           progressDialog.setCancelable(true);
	           progressDialog.show();
	    	   
	       }else{
	    	   if(!progressDialog.isShowing()){
	    		   progressDialog.show();
	    	   }
	          
	       }
	 	}catch(Exception e){
	 		
	 	}
	    // setPreson queries the database, so it runs on a worker; code 102 is posted only after it
	    // returns, following the code 1 that setPreson posts itself.
	    Thread t=new Thread(new Runnable() {
		  public void run() {				  
			  setPreson();
			  Message msg = new Message();
	          msg.what = 102;
	          myMessageHander.sendMessage(msg);
	          
			}
	    });
	    t.start();
     
		 // Read right after the worker starts, so it counts the tree as it was before this load.
		 Log.d("數量", ""+treeAdapter.getCount());
     }
     
     
     private void setPreson(){
    	 	// Runs on the refreshData worker thread; the adapter refresh is left to messages 1 and
    	 	// 102.
    	 	DepartmentInfoDao departmentInfoDao = DepartmentInfoDao.getInstance(this);
    	 	 List<DepartmentInfo> list=departmentInfoDao.getRootRecordListByEnterPriseId(this.enterpriseId);
    	 	 Log.d("一级部门数量", ""+list.size());
    	     // A single top-level department becomes root. Several hang under a new enterprise
    	     // node of type 0, which is no department, so the selection skips it; that node is
    	     // built in full before it becomes root. With an empty list, the enterprise node built
    	     // in onCreate stays root.
    	     Node top=new Node(userInfo.getEnterpriseName(), this.enterpriseId,0);
    	     top.setIcon(R.drawable.icon_person_vip);
    	     for(int i=0;i<list.size();i++){
    		  DepartmentInfo d1 = list.get(i);	
    		  Node n=new Node(d1.getDepartmentName(), d1.getId(),1);
    		  n.setIcon(R.drawable.icon_person_vip);
    		  if(list.size()==1){
    			  root=n;
    		  }else{
    			  n.setExpanded(false);
    			  top.add(n);
    			  // Each top department under the enterprise node gets its users and
    			  // sub-departments loaded now; deeper levels wait for a tap in onItemClick.
    			  this.creatDepartmentTree(n,1);
    		  }
   	 	 } 
    	 this.mToggleIndeterminate = true;
    	 this.setProgressBarIndeterminateVisibility(mToggleIndeterminate);
    	 
    	 if(list.size()>1){
    		 root=top;
    	 }else{
    		 // Loads one level under the single department, or under the enterprise id itself when
    		 // there are no top departments.
    		 this.creatDepartmentTree(root,1);
    	 }
    	 // Code 1 refreshes the adapter with the root it already holds; the later 102 hands over
    	 // the replaced root.
    	 myMessageHander.sendEmptyMessage(1);
    	 
     }
     /**
      * Loads users and sub-departments of parent, levelCount levels deep. With 1 it adds both
      * kinds of children and calls itself with 0, which returns at once, so new sub-departments
      * stay empty until tapped. With -1 the count goes -2, -3 and never reaches 0, so it descends
      * until no department has sub-departments.
      */
     private void creatDepartmentTree(Node parent,int levelCount){
    	 if(levelCount==0){
    		return;  
    	 }
    	 boolean isFiledsMin =true;
    	 DepartmentInfoDao departmentInfoDao = DepartmentInfoDao.getInstance(this);
    	 List<DepartmentInfo> list=departmentInfoDao.getRecordListByParentId(parent.getValue(), isFiledsMin);
         
	   	 UserInfoDao userInfoDao = UserInfoDao.getInstance(this);
         List<UserInfo> u1List = userInfoDao.getRecordByDepartmentId(parent.getValue(), isFiledsMin);
         
		 // Clearing first lets a department be reloaded without duplicate children; users are
		 // added before sub-departments, which fixes their display order.
		 parent.clear();
		 Iterator<UserInfo> it=u1List.iterator();
		 while(it.hasNext()){
			 UserInfo u=it.next();
			 Log.d("添加人员", ""+u.getUserName());
			 Node n2=new Node(u.getUserName(),u.getId(),2);//叶子
			 n2.setParent(parent);
			 n2.setIcon(R.drawable.icon_person1);
			 n2.setExpanded(false);
			 // New children copy the parent's checked state, so a department checked before it was
			 // opened shows its loaded members checked.
			 n2.setChecked(parent.isChecked());
			 parent.add(n2);
        }
    
         for(int i=0;i<list.size();i++){
        	final DepartmentInfo d= list.get(i);
        	Log.d("添加部门", ""+d.getDepartmentName());
        	Node n1=new Node(d.getDepartmentName(),d.getId(),1);
			n1.setParent(parent);
			n1.setIcon(R.drawable.icon_person2);
			n1.setExpanded(false);
			n1.setChecked(parent.isChecked());
			parent.add(n1);
			creatDepartmentTree(n1, levelCount-1); 
         }
     } 
    //message事件触发，由于操作database属于异步操作，因此
   //通过消息控制更新
   Handler myMessageHander = new Handler() {
          @Override
         public void handleMessage(Message msg) {
            if (msg.what == 1) {
                    Log.d("加载中", "更新数据");
                    // Code 1: redraw the tree with the adapter's current root.
                    treeAdapter.notifyDataSetChanged();
             }else if(msg.what==2){
            	    Log.d("加载完毕", "停止显示进度条");
            	    // Code 2: turn off the title bar spinner that setPreson turned on; run sends
            	    // this after a full-depth load.
            	    mToggleIndeterminate = false;
           		 	MutiSendMessageActivity.this.setProgressBarIndeterminateVisibility(mToggleIndeterminate);			 
           	 }else if(msg.what==102){
           		    Log.d("加载完毕", "停止显示进度条");
          	        Log.d("notfychange", ""+root.getText());
              	    // Code 102: loading is done, so the possibly replaced root goes to the adapter
              	    // and the dialog from refreshData closes.
              	    treeAdapter.notifyDataSetChanged(root);
               	    progressDialog.dismiss();
           	 }else if(msg.what==103){
           		 	Log.d("加载完毕", "发短信人员加载完毕");
           		 	// Code 103: recipients are resolved; the mode decides whether they become a
           		 	// session result or SMS numbers.
           		 	mprogressDialog.dismiss();
           			if(comeFrom!=null&&comeFrom.equals(COMEFROM_ADDUSER)){
           				finishSelectSessionUser();
           			}else{
           				showSendSMSTip();           			
           			}
      	 
           	 }else if(msg.what==104){
        		    Log.d("加载完毕", "短信发送请求已经提交");
        		    mprogressDialog.dismiss();
        		    showSendResultSMSTip();

        	 }
            else if (msg.what == 901) {
                    m_pDialog.dismiss();
                    // Code 901 follows an upload. On success the returned content is appended to
                    // the current text after one space and followed by two, e.g. text hi and
                    // content X give hi X plus two spaces, and input switches back to text.
                    if ("true".equals(rsInfo.getResultInfo().getResult())) {
                            Log.d("shared", (String) rsInfo.getContent());
                            String content = mEditTextContent.getText() + " "+ (String) rsInfo.getContent() + "  ";
                            udpateContentEditText(content);
                            //模式切换到发短信模式
                            btn_vocie=true;
                            switchVoiceAndText();
                    }
                    else {
                            // A failed upload leaves no message; it is reported like a refused one.
                            String message = rsInfo.getResultInfo().getMessage() == null ? "文件上传失败"
                                    : rsInfo.getResultInfo().getMessage();
                            ToastUtil.makeText(MutiSendMessageActivity.this, message, 0).show();
                            Log.d("shareFail", message);
                    }
            }
            else if (msg.what == 902) {
                    // Code 902 carries the upload percent, 0 to 100, computed by the progress
                    // listener in shareFileToServer.
                    int pensent = msg.getData().getInt("pensent");
                    m_pDialog.setProgress(pensent);
            }
         }
     };
 
    private void showCaculateSelectedUserDialog(){
    	// A fresh dialog is made on each call; it must be assigned before caculateSelectedUsers
    	// starts, since code 103 dismisses mprogressDialog.
    	mprogressDialog =new ProgressDialog(context);
    	mprogressDialog.setMessage("正在加载人员信息...");
    	mprogressDialog.setIndeterminate(true);
    	mprogressDialog.setCancelable(true);
    	mprogressDialog.show();
    }
	/**
	 * Resolves the checked nodes to users on a worker thread and posts code 103 once
	 * sendToUsersList is complete.
	 */
	private void caculateSelectedUsers() {
		
		  Thread t = new Thread(new Runnable() {		public void run() {
				//把选过的节点找到对应的人
				List<Node> list=treeAdapter.getSeletedNodes();
				
				Log.d("选的数量", ""+list.size());
				sendToUsersList = new HashMap<String, UserInfo>();
				for(Node node:list){
					
				    if(node.getType()==2){//员工
				      // An employee node's value is the user id, so it is looked up directly.
				      UserInfo u = UserInfoDao.getInstance(context).getRecordById(node.getValue());
				      sendToUsersList.put(u.getId(), u);
				    }else if(node.getType()==1){//部门
					
					 // A department contributes the users returned for its enterprise id and idx;
					 // put by id keeps each user once even when several checked departments
					 // overlap.
					 DepartmentInfo d1 = DepartmentInfoDao.getInstance(context).getRecordById(node.getValue());
					 List<UserInfo> uList=UserInfoDao.getInstance(context).getRecordByParentDepartmentIdx(d1.getEnterpriseId(),d1.getIdx(),false);
					 for(UserInfo u:uList){//把收件人放到mapsendToUsers对象里
						 sendToUsersList.put(u.getId(),u);
					 }
				  }
				}
				Message msg = new Message();
                msg.what = 103;
                myMessageHander.sendMessage(msg);
				
				}
		    });
			t.start();
			
	  }
	  /**
	   * Loads every child of root to full depth, since -1 never counts down to 0, refreshing the
	   * adapter after each child, then posts code 2 to stop the spinner; it runs on whichever
	   * thread calls it.
	   */
	  public void run() {				  		
			for(Node n:this.root.getChildren()){
					creatDepartmentTree(n,-1);
					myMessageHander.sendEmptyMessage(1);
			}
			for(Node n:this.root.getChildren()){
				Log.d("树", n.getText()+n.getChildren().size());	
			}
			myMessageHander.sendEmptyMessage(2);
	}
	public void showSendResultSMSTip() {
		String message="短信发送请求已经提交";
		// Opens the messaging app by its MIME type so the user can check what was sent.
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton("查看发送明细",new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,int which) {
                          
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.setType("vnd.android-dir/mms-sms");
						
						MutiSendMessageActivity.this.startActivity(intent);
						
						dialog.cancel();
					}

				}).setNeutralButton("返回", new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}

				}).setTitle("温馨提示").show();
	
	}
    private void finishSelectSessionUser() {	
      
    	// Adding the current user by id means picking oneself in the tree does not count twice;
    	// ids and group name are built before the size checks.
    	this.sendToUsersList.put(GlobalUtil.getUserInfo(this).getId(),(GlobalUtil.getUserInfo(this)));//加入自己
        Intent intent = new Intent();
        intent.putExtra(EXTRA_KEY_USERIDS, getIds());
        intent.putExtra("SESSIONNAME", sessionGroupName.toString());
        // Only the current user means nothing was picked, so the result is cancelled. More than
        // 100 keeps the activity open with a warning, e.g. 100 colleagues plus self make 101 and
        // are refused; otherwise the ids are returned with RESULT_OK.
        if(sendToUsersList.size()==1){//只有自己
        	setResult(Activity.RESULT_CANCELED, intent);
        	finish();
        }else if(sendToUsersList.size()>100){//达到限制数量
        	new AlertDialog.Builder(context).setTitle("温馨提示")
			.setMessage("单次创建群聊限制人数100人，您当前已经选择"+this.sendToUsersList.size()+"人，请重新选择。")
			.setPositiveButton("确定", null)
			.create()
			.show();
        	
        }else{
        setResult(Activity.RESULT_OK, intent);
        finish();
        startNewGroupSessionActivity();
        }
	}
	private void startNewGroupSessionActivity() {
		
		
		
		
	}
	/**
	 * Joins the ids of users with a non-blank id by SESSION_USER_ID_SP and also rebuilds
	 * sessionGroupName from the first four such names. Example: users A to E give ids a,b,c,d,e
	 * and name A,B,C,D. The order follows the HashMap, not the order of selection.
	 */
	public String getIds() {
		StringBuffer sb = new StringBuffer();
		// 每次重新生成群聊组名
		sessionGroupName.setLength(0);
		int i=0;//群聊组名人数控制
		Iterator<UserInfo> it=this.sendToUsersList.values().iterator();
		while(it.hasNext()){
			UserInfo u=it.next();
			String userId = u.getId();
            if (userId != null && userId.trim().length() > 0) {
            	if(i<4){//群聊组名人数控制
            		if(i!=0){
            		sessionGroupName.append(",");
            		}
            		sessionGroupName.append(u.getUserName());
            		i++;
            	}
                    sb.append(userId);
                    if(it.hasNext()){
                            sb.append(SESSION_USER_ID_SP);
                    }
            }
		}
		return sb.toString();
	}
	public void showSendSMSTip( ) {
		 // More than 200 recipients shows a warning and sends nothing; exactly 200 still goes
		 // through.
		 if(sendToUsersList.size()>200){
			 new AlertDialog.Builder(context).setTitle("温馨提示")
				.setMessage("单次群发短信超过200条会被视为垃圾短信，您当前已经选择"+sendToUsersList.size()+"人，请重新选择。")
				.setPositiveButton("确定", null)
				.create()
				.show();
			 
		 }else{
			    StringBuilder sb=new StringBuilder();
		        Iterator<UserInfo> it=this.sendToUsersList.values().iterator();
		        int id=radioGroup.getCheckedRadioButtonId();
		        // Semicolon by default, comma when the second radio button is checked.
		        String sp=";";		        			        
		        if(id==R.id.mutisendmessage_RadioButton2)
		    	{
		    		sp=",";
		    	}
				while(it.hasNext()){		
					UserInfo u=it.next();
					String cellPhone=u.getCellPhone();
		            // Users without a cell phone are skipped; each number is followed by the
		            // separator, so two numbers give n1;n2; with a trailing one.
		            if(cellPhone!=null&&cellPhone.trim().length()>0){
		            	sb.append(u.getCellPhone());
				        sb.append(sp);							
		            }
				}
				String content = mEditTextContent.getText().toString();
				
				// An smsto Uri holding all numbers opens the system composer addressed to them,
				// and sms_body fills in the typed text.
				Uri uri = Uri.parse("smsto:"+sb.toString());
				Intent ii = new Intent(Intent.ACTION_SENDTO,uri);
				ii.putExtra("sms_body", ""+content);                     
				startActivity(ii);
				
		 }
				
   }
  
    
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
	@Override
	public void onClick(View v) {
		// Dispatches on view id for every view registered with this activity as its listener; ids
		// not listed do nothing.
		switch (v.getId()) {
        case R.id.button_pic_capture:
                captureImage();
                break;
        case R.id.button_pic_local:
                localImage();
                break;
        case R.id.button_pic_cancel:
                picturePopupWindow.dismiss();
                break;
        case R.id.button_video_capture:
                captureVideo();
                break;
        case R.id.button_video_local:
                localVideo();
                break;
        case R.id.button_video_cancel:
                videoPopupWindow.dismiss();
                break;
		case R.id.btn_send:
				send();
				break;
        case R.id.imageView_panel_image:
                showPicPopupWindow();
                break;
        case R.id.imageView_panel_video:
                showVideoPopupWindow();
                break;
        case R.id.imageView_panel_handWriting:
            startHandWritingActivity();
            break;
		default:
			break;
		}
	}
    /**
     * 启动手写输入界面
     */
    private void startHandWritingActivity() {
        Intent intent = new Intent(this, HandWriteActivity.class);
        // Line height and app name go to the handwriting screen as extras; its result comes back
        // under request code 107 with a filepath extra.
        int lineHeight = 180;
        intent.putExtra("lineHeight", lineHeight);

        String appName = getResources().getString(R.string.app_name);
        intent.putExtra("appName", appName);
        startActivityForResult(intent, 107);
    }

	private void send() {
			Log.d("sendSms", "btnOnclick");
			// Blank or whitespace-only text is refused with a toast before any recipient lookup.
			if(mEditTextContent.getText().toString().trim().length()==0){
				ToastUtil.makeText(context, "短信内容不能为空", 0).show();
			}else{
		               //显示等待对话框
			             try {
			                // Exceptions while showing the dialog are ignored, so the recipient
			                // lookup still starts.
			                showCaculateSelectedUserDialog();		           
			             } catch (Exception e) {
					
						
			             }
			             caculateSelectedUsers();		                
			}		
	}
	
    /**
     * 录制语音
     * @param time
     */
    private void sendVoiceRecod(int time) {
		    // Uploads the clip that start recorded under voiceName in the chatting file directory
		    // and hides the recording popup.
		    String s=FileUtil.getChattingFileSaveDir()+voiceName;
		    
    		File file=new File(FileUtil.getChattingFileSaveDir()+voiceName);
    	    rcChat_popup.setVisibility(View.GONE);
    	shareFileToServer(file.getAbsolutePath());      
}
    
        private void sendHandWriting(String filePath) {
            // Uploads the image file whose path the handwriting screen returned.
            File localImage = new File( filePath);
            Log.i(LOG_TAG, "发送手写输入图片 " + localImage.getAbsolutePath());
            if (picturePopupWindow != null) {
                picturePopupWindow.dismiss();
            }
            shareFileToServer(localImage.getAbsolutePath());           
        }
    /**
     * 发送本地视频文件 <功能描述>
     */
    private void sendLocalVideo(Uri localVideoUri) {

        // The content Uri from the picker is converted to a local file before upload.
        File localVideo = FileUtil.uriToFile2(localVideoUri, this);
        Log.i(LOG_TAG, "选择本地视频: " + localVideo.getAbsolutePath());
        if (videoPopupWindow != null) {
            videoPopupWindow.dismiss();
        }
        shareFileToServer(localVideo.getAbsolutePath());           
    }

    /**
     * 发送本地图片文件 <功能描述>
     */
    private void sendLocalImage(Uri localUri) {
    	
        File localImage = FileUtil.uriToFile2(localUri, this);
        Log.i(LOG_TAG, "选择本地图片 " + localImage.getAbsolutePath());
        shareFileToServer(localImage.getAbsolutePath());
        
       
    }
   /**
     * 发送拍摄的视频文件
     */
    private void sendCaptureVideo(Uri capTureUri) {

        File captureVideo = FileUtil.uriToFile2(capTureUri, this);
        Log.i("视频保存至: ", captureVideo.getAbsolutePath());
        if (videoPopupWindow != null) {
            videoPopupWindow.dismiss();
        }
        shareFileToServer(captureVideo.getAbsolutePath());
    }
    private void sendCaptureImage() {
        // The path is rebuilt from the name captureImage stored in preferences, not taken from the
        // result intent.
        originalPictureFile = new File(FileUtil.getChattingFileSaveDir(),SystemPreference.getCapturename(this));
        
        Log.i("图片拍摄成功，保存在: ", originalPictureFile.getAbsolutePath());
        if (picturePopupWindow != null) {
            picturePopupWindow.dismiss();
        }
        shareFileToServer(originalPictureFile.getAbsolutePath());
    }

	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Handles press-to-record gestures while btn_vocie is true: pressing on the record button
		// starts recording, moving above it reveals the cancel area, and releasing either cancels
		// or uploads the clip. Without external storage every touch is refused with a toast.
		if (!Environment.getExternalStorageDirectory().exists()) {
            ToastUtil.makeText(this, "No SDCard", 1).show();
            return false;
	    }
		if(btn_vocie){
				int[] location = new int[2];
				// Window coordinates of the record button and of the cancel area are compared with
				// the event position below.
				mBtnRcd.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
				int btn_rc_Y = location[1];
				int btn_rc_X = location[0];
				int[] del_location = new int[2];
				del_re.getLocationInWindow(del_location);
				int del_Y = del_location[1];
				int del_x = del_location[0];
				
				if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
					if (!Environment.getExternalStorageDirectory().exists()) {
						ToastUtil.makeText(this, "No SDCard", 1).show();
						return false;
	                }
					// Only the button's top and left edges are checked, so any press below and to
					// the right of its corner starts recording.
					if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {//判断手势按下的位置是否是语音录制按钮的范围内
					mBtnRcd.setBackgroundResource(R.drawable.voice_rcd_btn_pressed);
		            rcChat_popup.setVisibility(View.VISIBLE);
		            voice_rcd_hint_loading.setVisibility(View.VISIBLE);
		            voice_rcd_hint_rcding.setVisibility(View.GONE);
		            voice_rcd_hint_tooshort.setVisibility(View.GONE);
		            // After 300 ms the loading hint gives way to the recording hint, unless a
		            // too-short release happened in between.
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
		            // The start time in milliseconds names the clip, e.g. a press at 5000 ms gives
		            // 5000.amr.
		            voiceName = startVoiceT + ".amr";
		            start(voiceName);
		            flag = 2;
					}
				}else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2) {
					mBtnRcd.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
		            // Releasing inside the cancel area stops the recorder and deletes the clip.
		            if (event.getY() >= del_Y &&
		                            event.getY() <= del_Y + del_re.getHeight() && 
		                            event.getX() >= del_x && 
		                            event.getX() <= del_x +del_re.getWidth()) {//判断手势按下的位置是否是取消按钮的范围内
		                    rcChat_popup.setVisibility(View.GONE);
		                    img1.setVisibility(View.VISIBLE);
		                    del_re.setVisibility(View.GONE);
		                    stop();
		                    flag = 1;
		                    File file = new File(FileUtil.getChattingFileSaveDir() + voiceName);
		                    if (file.exists()) {
		                            file.delete();
		                    }
		                }else{
				        voice_rcd_hint_rcding.setVisibility(View.GONE);
			            stop();
			            endVoiceT = System.currentTimeMillis();
			            flag = 1;
			            // Duration in whole seconds, truncated: 999 ms gives 0 and counts as too
			            // short, 1800 ms gives 1 and is uploaded.
			            int time = (int) ((endVoiceT - startVoiceT) / 1000);
			            if (time < 1) {
			                    isShosrt = true;
			                    voice_rcd_hint_loading.setVisibility(View.GONE);
			                    voice_rcd_hint_rcding.setVisibility(View.GONE);
			                    voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
			                    // The too-short hint stays 500 ms, then the popup closes and
			                    // isShosrt is cleared.
			                    mHandler.postDelayed(new Runnable() {
			                            public void run() {
			                                    voice_rcd_hint_tooshort.setVisibility(View.GONE);
			                                    rcChat_popup.setVisibility(View.GONE);
			                                    isShosrt = false;
			                            }
			                    }, 500);
			            return false;
			            }
			            sendVoiceRecod(time);
			            rcChat_popup.setVisibility(View.GONE);
		            }
	            }else if (event.getAction() == MotionEvent.ACTION_CANCEL && flag == 2) {
					mBtnRcd.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
					rcChat_popup.setVisibility(View.GONE);
					stop();
					flag = 1;
					File file = new File(FileUtil.getChattingFileSaveDir() + voiceName);
					if (file.exists()) {
						file.delete();
					}
	            }
				
				// Runs for every action, moves included: above the button the cancel area appears
				// and is highlighted while the finger is inside it; back over the button it hides
				// again.
				if (event.getY() < btn_rc_Y) {// 手势按下的位置不在语音录制按钮的范围内
		            Animation mLitteAnimation = AnimationUtils.loadAnimation(this, R.anim.cancel_rc);
		            Animation mBigAnimation = AnimationUtils.loadAnimation(this, R.anim.cancel_rc2);
		            img1.setVisibility(View.GONE);
		            del_re.setVisibility(View.VISIBLE);
		            del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);
		            if (event.getY() >= del_Y &&
		                            event.getY() <= del_Y + del_re.getHeight() && 
		                            event.getX() >= del_x && 
		                            event.getX() <= del_x + del_re.getWidth()) {//判断手势按下的位置是否是取消按钮的范围内
		            del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg_focused);
		            sc_img1.startAnimation(mLitteAnimation);
		            sc_img1.startAnimation(mBigAnimation);
		            }
		           
		        }else {// 若手势没有按下语音录制按钮，并且滑动到非指定取消区域
		            img1.setVisibility(View.VISIBLE);
		            del_re.setVisibility(View.GONE);
		            del_re.setBackgroundResource(0);
		        }
	        }
		
		return super.onTouchEvent(event);

	}

	private void start(String name) {
            // Starts recording to the given name and schedules the first amplitude poll.
            mSensor.start(name);
            mHandler.postDelayed(mPollTask, POLL_INTERVAL);
    }
    private void stop() {
            // Pending sleep and poll tasks are removed before the recorder stops, so no poll runs
            // after it; the volume image is reset to the lowest level.
            mHandler.removeCallbacks(mSleepTask);
            mHandler.removeCallbacks(mPollTask);
            mSensor.stop();
            volume.setImageResource(R.drawable.amp1);
    }
    private Runnable mSleepTask = new Runnable() {
            public void run() {
                    stop();
            }
    };
    private Runnable mPollTask = new Runnable() {
            public void run() {
                    // Reads the amplitude, updates the image and reposts itself every
                    // POLL_INTERVAL ms until stop removes it.
                    double amp = mSensor.getAmplitude();
                    updateDisplay(amp);
                    mHandler.postDelayed(mPollTask, POLL_INTERVAL);

            }
    };
    private void updateDisplay(double signalEMA) {
            // Truncates the amplitude to an int and maps each pair of values to a level image, 0
            // or 1 to amp1 up to 10 or 11 to amp6, anything else to amp7. Example: 5.7 becomes 5
            // and shows amp3.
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
     * 选择图片 <功能描述>
     */
    private void showPicPopupWindow() {
        // Created on first use and reused on later calls; shown at the bottom of rl_bottom.
        if (picturePopupWindow == null) {
            picturePopupWindow = new PopupWindow(linearLayoutPicPopupWindow, LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT);
            picturePopupWindow.setFocusable(true);
            picturePopupWindow.setAnimationStyle(R.style.popwindow_anim_chatting);
            picturePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        picturePopupWindow.showAtLocation((View) findViewById(R.id.rl_bottom), Gravity.BOTTOM, 0, 0);
    }
    /**
     * 选择视频 <功能描述>
     */
    private void showVideoPopupWindow() {
        if (videoPopupWindow == null) {
            videoPopupWindow = new PopupWindow(linearLayoutVideoPopupWindow, LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT);
            videoPopupWindow.setFocusable(true);
            videoPopupWindow.setAnimationStyle(R.style.popwindow_anim_chatting);
            videoPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        videoPopupWindow.showAtLocation((View) findViewById(R.id.rl_bottom), Gravity.BOTTOM, 0, 0);
    }
   /**
     * 拍照功能，调用系统拍照功能，并将图片保存至指定文件夹 <功能描述>
     */
    private void captureImage() {
        // 验证sd卡是否可用
        if (FileUtil.InSdcard()) {
            Intent intent = new Intent();
            // 指定开启系统相机的Action
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            // 根据文件地址创建文件
            SystemPreference.setCaptureName(this, "jpg");
            originalPictureFile = new File(FileUtil.getChattingFileSaveDir(),SystemPreference.getCapturename(this));
            originalPictureUri = Uri.fromFile(originalPictureFile);
            // 设置系统相机拍摄照片完成后图片文件的存放地址
            intent.putExtra(MediaStore.EXTRA_OUTPUT, originalPictureUri);
            // Request codes tie each launched screen to its branch in onActivityResult: 102 local
            // image, 103 camera photo, 104 local video, 105 recorded video, 107 handwriting.
            startActivityForResult(intent, 103);
        } else {
            ToastUtil.makeText(this, "您的sd卡已卸载，无法拍照", 1).show();
        }
    }

    /**
     * 从本地相册选择图片进行发送 <功能描述>
     */
    private void localImage() {

        if (FileUtil.InSdcard()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);

            // 查看系统中所有的图片
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "选择图片"), 102);
        } else {
            ToastUtil.makeText(this, "您的sd卡已卸载，无法选择", 1).show();
        }
    }

    /**
     * 拍摄视频 <功能描述>
     */
    private void captureVideo() {
        if (FileUtil.InSdcard()) {
            SystemPreference.setCaptureName(this, "mp4");
            originalVideoFile = new File(FileUtil.getChattingFileSaveDir(),SystemPreference.getCapturename(this));
            originalVideoUri = Uri.fromFile(originalVideoFile);
            // The recorded video is found through the Uri returned in onActivityResult; quality 0
            // asks the recorder for low quality.
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, 0);
            startActivityForResult(intent, 105);
        } else {
            ToastUtil.makeText(this, "您的sd卡已卸载，无法拍摄", 1).show();
        }
    }

    /**
     * 从本地相册中获取视频进行发送 <功能描述>
     */
    private void localVideo() {
        if (FileUtil.InSdcard()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("video/*");
            startActivityForResult(Intent.createChooser(intent, "选择视频"), 104);
        } else {
            ToastUtil.makeText(this, "您的sd卡已卸载，无法拍照", 1).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are only logged or ignored. Pickers and the video recorder
        // supply a Uri in data, handwriting a filepath extra, and the photo path comes from
        // preferences.
        switch (requestCode) {
            case 102:
                if (resultCode == RESULT_OK) {
                    Uri localUri = data.getData();
                    sendLocalImage(localUri);
                }
                break;
            case 103:
                if (resultCode == RESULT_OK) {
                    // 拍摄图片成功
                    sendCaptureImage();
                } else {
                    Log.i(LOG_TAG, "图片保存失败 ");
                }
                break;
            case 105:
                if (resultCode == RESULT_OK) {
                    // 视频录制成功
                    Uri capTureUri = data.getData();
                    sendCaptureVideo(capTureUri);
                } else {
                    Log.i(LOG_TAG, "视频拍摄失败 ");
                }
                break;
            case 104:
                if (resultCode == RESULT_OK) {
                    Uri localVideoUri = data.getData();
                    sendLocalVideo(localVideoUri);
                }
                break;
            case 107:
                if (resultCode == RESULT_OK) {
                    String filePath = data.getStringExtra("filepath");                   
                    sendHandWriting(filePath);
                    Log.i(LOG_TAG, "手写输入图片保存在:" + filePath);
                } else {
                    Log.i(LOG_TAG, "手写输入图片获取失败");
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * 将文件上传到服务器进行分享
     */
    private void shareFileToServer(final String absolutePath) {

            File file = new File(absolutePath);
            // Only an existing regular file is uploaded; otherwise the path is just logged and no
            // dialog appears.
            if (file.exists() && file.isFile()) {
                    m_pDialog = new ProgressDialog(this);
                    m_pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    m_pDialog.setTitle("温馨提示");
                    m_pDialog.setMessage("正在上传文件...");
                    m_pDialog.setIndeterminate(false);
                    m_pDialog.setCancelable(true);
                    m_pDialog.show();

                    // The size read before the upload is the scale for the percent reports.
                    final Long totalLength = file.length();

                    Thread t = new Thread(new Runnable() {
                            public void run() {
                                    // The upload blocks this worker; its result goes to static
                                    // rsInfo, which code 901 reads after it returns.
                                    rsInfo = ShareInterface.getInstance(context).share(absolutePath, totalLength, new CustomMultipartEntity.ProgressListener() {
                                            public void transferred(long num) {
                                                    // Progress is posted only when the transferred count
                                                    // is a multiple of 3; the percent is count over
                                                    // total times 100, capped at 100, e.g. 300 of 1000
                                                    // gives 30.
                                                    if(num%3==0){
                                                            Log.d("shareing", "_" + num);
                                                            Message msg = new Message();
                                                            msg.what = 902;
                                                            Bundle b = new Bundle();
                                                            float total = totalLength;
                                                            float cur = num;
                                                            int pos = (int) ((cur / total) * 100);
                                                            if(pos>100){
                                                                    pos = 100;
                                                            }
                                                            b.putInt("pensent", pos);
                                                            msg.setData(b);
                                                            myMessageHander.sendMessage(msg);
                                                    }
                                            }
                                    });
                                    Log.d("shared", "total_" + String.valueOf(totalLength));
                                    myMessageHander.sendEmptyMessage(901);
                            }
                    });
                    t.start();
            }
            else {
                    Log.e("ShareFile", "path is null");
            }

    }

    /**
     * 根据内容更新短信输入框
     * @param content
     */   
    private void udpateContentEditText(String content) {
    	mEditTextContent = (EditText) this.findViewById(R.id.et_sendmessage);
        // Sets the text and places the cursor after its last character; the watcher from initViews
        // saves it as the draft.
        mEditTextContent.setText(content);
        CharSequence text = mEditTextContent.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
		
	}
    /**
     * 切换短信编辑与语音输入
     */   
	private void switchVoiceAndText(){
		// btn_vocie true means the record button is showing; each call flips to the other input
		// mode and swaps the mode icon.
		if (btn_vocie) {
	        mBtnRcd.setVisibility(View.GONE);
	        mBottom.setVisibility(View.VISIBLE);
            btn_vocie = false;
            chatting_mode_btn.setImageResource(R.drawable.chatting_setmode_msg_btn);
        } else {
            mBtnRcd.setVisibility(View.VISIBLE);
            mBottom.setVisibility(View.GONE);
            chatting_mode_btn.setImageResource(R.drawable.chatting_setmode_voice_btn);
            btn_vocie = true;
        }
		
	}
}
