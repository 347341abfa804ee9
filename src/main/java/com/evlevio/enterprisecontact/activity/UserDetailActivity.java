/*
 * Shows one colleague's contact card, loaded from the local user table by the id passed in the
 * intent, and turns each non-empty field into a row that calls, texts, emails or shares that
 * value. onCreate loads the user and department path, then initialViews fills the rows, wires the
 * listeners, hides empty rows through filter and sets up the favourites button. The favourites
 * dialog edits groupCheckStatus, and updateFavoriteUser pushes every group's state through the
 * server interface. "Send message" creates a chat session on a worker thread, and the result comes
 * back to the main thread through the handler's message 109.
 */
package com.evlevio.enterprisecontact.activity;

import a_vcard.android.text.TextUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.adapter.TextListAdapter;
import com.evlevio.enterprisecontact.model.FavoriteGroupInfo;
import com.evlevio.enterprisecontact.model.FavoriteUserInfo;
import com.evlevio.enterprisecontact.model.HttpResponseInfo;
import com.evlevio.enterprisecontact.model.MessageSessionInfo;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.preference.SystemPreference;
import com.evlevio.enterprisecontact.util.DateFormatUtil;
import com.evlevio.enterprisecontact.util.FileUtil;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.TitleUtil;
import com.evlevio.enterprisecontact.util.ToastUtil;
import com.evlevio.enterprisecontact.util.TypeFaceUtil;
import com.evlevio.enterprisecontact.util.db.DepartmentInfoDao;
import com.evlevio.enterprisecontact.util.db.FavoriteGroupInfoDao;
import com.evlevio.enterprisecontact.util.db.FavoriteUserInfoDao;
import com.evlevio.enterprisecontact.util.db.UserInfoDao;
import com.evlevio.enterprisecontact.util.serverinterface.FavoriteUserInfoInterface;
import com.evlevio.enterprisecontact.util.serverinterface.SessionInfoInterface;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own gesture and touch listener, so one detector serves both the email row
 * and the cell-phone row, and onTouch records which row is being touched.
 */
public class UserDetailActivity extends Activity implements OnGestureListener, OnTouchListener{
    public static final String EXTRA_KEY_USERID = "userId";

    private static final String TAG = "UserDetailActivity";
    
    /**
     * Swipe thresholds used by onFling: the finger must travel more than 100 pixels along x, at
     * more than 200 pixels per second horizontally.
     */
    private int FLING_MIN_DISTANCE = 100, FLING_MIN_VELOCITY = 200;

    private TextView tv_userName;
    private TextView tv_cellPhone;
    private TextView tv_shortNumber1;
    private TextView tv_shortNumber2;
    private TextView tv_shortNumber3;
    private Button detail_cellphone_sms_button;
    private ImageView iv_deviderCellPhone2;
    
    private TextView tv_telePhone;
    private TextView tv_telePhone1;
    private TextView tv_shortNumber;
    private TextView tv_code;
    private TextView tv_email;
    private Button detail_homephone_sms_button;
    private ImageView iv_user_sex;
    
    private TextView tv_duty;
    private TextView tv_address;
    private TextView tv_department;
    private TextView tv_userSign;
    private TextView tv_homePhone;
    private TextView tv_isUse;
    private RelativeLayout relativeLayoutCellPhone;
    private RelativeLayout relativeLayoutCellPhone2;
    private LinearLayout linearLayoutCellPhone1;
    private LinearLayout linearLayoutCellPhone2;
    
	private LinearLayout linearLayoutEmail;
    private LinearLayout linearLayoutIsUse;
    private LinearLayout linearLayoutShortNumber;
    private LinearLayout linearLayoutShortNumber1;
    private LinearLayout linearLayoutShortNumber2;
    private LinearLayout linearLayoutShortNumber3;
    private LinearLayout linearLayoutTell;
    private LinearLayout linearLayoutTell1;
    private LinearLayout linearLayoutDepart;
    private LinearLayout linearLayoutDuty;
    private LinearLayout linearLayoutAddress;
    private LinearLayout linearLayoutCode;
    
    private ImageView iv_userIcon;
    
    private LinearLayout linearLayoutOffice;
    private TextView tv_office;
    private LinearLayout linearLayoutCarnumber;
    private TextView tv_carnumber;
    private LinearLayout linearLayoutJobnumber;
    private TextView tv_jobnumber;
    
    /**
     * Id of the row that last received a touch; onFling switches on it because the detector's
     * callbacks do not carry the view.
     */
    private int currentViewId;
    
    private UserInfo userInfo;
    
    private String userId;
    private String departmentName;
    private Button buttonSendMessage;
    
    /**
     * Written by the session thread in startNewSession and read by the handler after message 109
     * arrives, so it holds the latest server reply.
     */
    private HttpResponseInfo hrInfo;
    
    private Button detail_favorite_add_button;
    
    private List<FavoriteGroupInfo> groupInfoList;
    
    /**
     * Parallel to groupInfoList: index i says whether this user is in group i. The dialog edits it
     * in place, and updateFavoriteUser reads it.
     */
    private boolean []groupCheckStatus;
    
    private FavoriteUserInfoDao favoriteUserInfoDao;
    
    private Context context;
    
    /**
     * Created during construction on the main thread, so handleMessage runs there and may start
     * activities and show toasts for results posted from worker threads.
     */
    private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
				case 109:
					// The server reply is a string result; only the exact text "true" counts as
					// success, and then the content is cast to the created session.
					if(hrInfo!=null && "true".equals(hrInfo.getResultInfo().getResult()))
					{
						MessageSessionInfo sessionInfo = (MessageSessionInfo)hrInfo.getContent();
						Intent intent = new Intent(context,ChattingActivity.class);
						// Chat screen gets the other user's id and the new session id; this detail
						// screen then closes, so Back returns past it.
						intent.putExtra("USERID",userId);
						intent.putExtra("SESSIONID",sessionInfo.getId());						
						context.startActivity(intent);
						finish();
					}else
					{
						ToastUtil.makeText(context, ""+hrInfo.getResultInfo().getMessage(), Toast.LENGTH_LONG).show();
					}
					break;
			}
		}		
	};
	
    /**
     * Callers must put EXTRA_KEY_USERID in the intent extras, because getExtras() is read without
     * a check.
     */
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
		context=this;
		MobclickAgent.onError(this);
        // The custom title feature must be requested before setContentView, and its layout set
        // after it; Android rejects the feature request once content exists.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.user_detail);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_title);
        userId = getIntent().getExtras().getString(EXTRA_KEY_USERID);
        userInfo = UserInfoDao.getInstance(this).getRecordById(userId);
        favoriteUserInfoDao=FavoriteUserInfoDao.getInstance(this);
        if(userInfo!=null)
        {
			// Without a department id, departmentName stays null, and filter later hides the
			// department row and its divider.
			if(userInfo.getDepartmentId()!=null)
			{
				boolean withEnterpriseName=SystemPreference.getWithEnterpriseName(context);
				departmentName = DepartmentInfoDao.getInstance(this).getParentDepartmentNames(userInfo.getDepartmentId(),withEnterpriseName);
			}
			initialViews();
		}else
        {
        	// With no matching user, initialViews never runs, so no row gets data or listeners and
        	// only this toast reports the problem.
        	ToastUtil.makeText(this, "未知用户", Toast.LENGTH_LONG).show();
        }
    }

	/**
	 * Asks the app-ops service, through reflection, for checkOp(int, int, String) with op code 24,
	 * the caller's uid and this package name. It returns true only when the call gives mode 0, and
	 * false when the service or method is missing or anything throws.
	 */
	public boolean checkAlertWindowsPermission(final Context context) {
 	   try {
 	       Object object = context.getSystemService(Context.APP_OPS_SERVICE);
 	       if (object == null) return false;
 	       Class localClass = object.getClass();
 	       Class[] arrayOfClass = new Class[3];
 	       arrayOfClass[0] = Integer.TYPE;
 	       arrayOfClass[1] = Integer.TYPE;
 	       arrayOfClass[2] = String.class;
 	       Method method = localClass.getMethod("checkOp", arrayOfClass);
 	       if (method == null) return false;
 	       Object[] arrayOfObject1 = new Object[3];
 	       arrayOfObject1[0] = Integer.valueOf(24);
 	       arrayOfObject1[1] = Integer.valueOf(Binder.getCallingUid());
 	       arrayOfObject1[2] = context.getPackageName();
 	       int m = ((Integer)method.invoke(object, arrayOfObject1)).intValue();
 	       return m == 0;
 	   } catch (Exception e) {
 	   }
 	   return false;
    }
  
    /**
     * Fills every row from userInfo and attaches its actions. Rows must all be looked up before
     * filter() runs, because filter hides them through these fields.
     */
    private void initialViews()
    {
    	TitleUtil t = new TitleUtil();
    	t.initalTitle(this, getResources().getString(R.string.title_detail), true, false);    	
    	
    	tv_userName = (TextView)findViewById(R.id.detail_user_name_textView);
        tv_userName.setText(userInfo.getUserName());
        
        iv_user_sex = (ImageView)findViewById(R.id.detail_user_sex_imageview);
        
        // Sex code 1 shows the man icon and 0 the woman icon; any other value hides the icon
        // entirely.
        if(userInfo.getSex()==1) {
        	iv_user_sex.setVisibility(View.VISIBLE);
        	iv_user_sex.setImageResource(R.drawable.man);
          }
          else if(userInfo.getSex()==0) {
        	  iv_user_sex.setVisibility(View.VISIBLE);
        	  iv_user_sex.setImageResource(R.drawable.woman);
          }
          else {
        	  iv_user_sex.setVisibility(View.GONE);
          }
        
        
        TypeFaceUtil.setDefaultTypeFace(this, tv_userName);
        
        tv_userSign = (TextView)findViewById(R.id.detail_user_sign_textView);
        tv_userSign.setText(userInfo.getSignature());
        TypeFaceUtil.setDefaultTypeFace(this, tv_userSign);
        
        detail_cellphone_sms_button=(Button)findViewById(R.id.detail_cellphone_sms_button);
        
        detail_cellphone_sms_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendMessage(userInfo.getCellPhone());
			}
		});
        
        // The row displays the hidden form of the number, while every action on it uses the full
        // number from getCellPhone().
        tv_cellPhone = (TextView)findViewById(R.id.detail_cellphone_icon_textView);
        tv_cellPhone.setText(userInfo.getCellPhoneHidden());
        
        tv_telePhone = (TextView)findViewById(R.id.detail_telephone_textView);
        tv_telePhone.setText(userInfo.getTelePhone());     
        
        detail_homephone_sms_button=(Button)findViewById(R.id.detail_homephone_sms_button);
        
        tv_homePhone = (TextView)findViewById(R.id.detail_homephone_textView);
        tv_homePhone.setText(userInfo.getCellPhone2());
        
        relativeLayoutCellPhone2 =(RelativeLayout) findViewById(R.id.relativeLayoutcellphone2);
        linearLayoutCellPhone2 = (LinearLayout)findViewById(R.id.linearlayoutcellphone2);
        // The second cell phone's SMS button and click handler are only set up when a number
        // exists; otherwise the row and its divider are hidden.
        if(!TextUtils.isEmpty(userInfo.getCellPhone2())) {
        	detail_homephone_sms_button.setVisibility(View.VISIBLE);
            detail_homephone_sms_button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				sendMessage(userInfo.getCellPhone2());	
				}
			});
        	
        	relativeLayoutCellPhone2.setVisibility(View.VISIBLE);
        } else {
        	relativeLayoutCellPhone2.setVisibility(View.GONE);
        	findViewById(R.id.view_cellphone2).setVisibility(View.GONE);
        }

        tv_email = (TextView) findViewById(R.id.detail_email_textView);
        tv_email.setText(userInfo.getEmail());
        
        tv_department = (TextView)findViewById(R.id.detail_department_textView);
        tv_department.setText(departmentName);
        TypeFaceUtil.setDefaultTypeFace(this, tv_department);
        
        tv_duty = (TextView)findViewById(R.id.detail_duty_textView);
        tv_duty.setText(userInfo.getDuty());
        TypeFaceUtil.setDefaultTypeFace(this, tv_duty);
        
        tv_address = (TextView)findViewById(R.id.detail_address_textView);
        tv_address.setText(userInfo.getMailingAddress());        
        TypeFaceUtil.setDefaultTypeFace(this, tv_address);
        
        tv_shortNumber = (TextView)findViewById(R.id.detail_shotnumber_textView);
        tv_shortNumber.setText(userInfo.getShortPhone());
        
        tv_telePhone1 =(TextView)findViewById(R.id.detail_telephone_textView1);
        tv_telePhone1.setText(userInfo.getTelePhone1());
        
        tv_shortNumber1 = (TextView)findViewById(R.id.detail_shotnumber_textView1);
        tv_shortNumber1.setText(userInfo.getShortPhone1());
        
        tv_shortNumber2 = (TextView)findViewById(R.id.detail_shotnumber_textView2);
        tv_shortNumber2.setText(userInfo.getShortPhone2());
        
        tv_shortNumber3 = (TextView)findViewById(R.id.detail_shotnumber_textView3);
        tv_shortNumber3.setText(userInfo.getShortPhone3());
        
        tv_code = (TextView)findViewById(R.id.detail_code_textView);
        tv_code.setText(userInfo.getPostCode());
        
        tv_isUse = (TextView)findViewById(R.id.detail_isuse_textView);
        // Shows whether the colleague has installed the app; the row becomes an invite action
        // further down only when they have not.
        tv_isUse.setText(userInfo.isUsed()?getResources().getString(R.string.detail_message_installed):getResources().getString(R.string.detail_message_neverinstall));

        // A tap calls the main cell phone through call(), which follows the saved call-method
        // preference.
        linearLayoutCellPhone1 = (LinearLayout)findViewById(R.id.linearlayoutcellphone);
        linearLayoutCellPhone1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				call(userInfo.getCellPhone());
			}
        });
        linearLayoutCellPhone1.setOnLongClickListener(new OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				Builder builder = new AlertDialog.Builder(UserDetailActivity.this);
				builder.setTitle(getResources().getString(R.string.detail_message_select_operation));
				// The list order sets the meaning of 'which' below: 0 calls, 1 opens SMS to the
				// number, and 2 opens SMS with the contact's details as the body.
				final String[] numbers = new String[]{getResources().getString(R.string.detail_message_select_operation_call),getResources().getString(R.string.detail_message_select_operation_sms),getResources().getString(R.string.detail_message_select_operation_send)};
	            builder.setAdapter(new TextListAdapter(numbers,context), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch(which)
						{
						case 0:
							call(userInfo.getCellPhone());
							break;
						case 1:
							sendMessage(userInfo.getCellPhone());
							break;
						case 2:
							// Shared text is department, space, name, newline, number, for example
							// "<department> <name>\n<cell phone>"; the department text reads
							// "null" when none was found.
							sendContect(departmentName+" "+userInfo.getUserName()+"\n"+userInfo.getCellPhone());
							break;
						}
					}
				});
	            AlertDialog ad = builder.create();
	            ad.show();
	            TypeFaceUtil.changeDialogFont(context, ad);
				// Consumed, so the row's click listener (call) does not also run when the finger lifts.
				return true;
			}
        });
        linearLayoutEmail = (LinearLayout)findViewById(R.id.linearLayout_email);
        linearLayoutEmail.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				sendEmail(userInfo.getEmail());
			}
        });
        
        linearLayoutCellPhone2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				call(userInfo.getCellPhone2());
			}
        });
        
        // Same three-choice menu as the first cell phone, but every action uses the second number.
        linearLayoutCellPhone2.setOnLongClickListener(new OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				Builder builder = new AlertDialog.Builder(UserDetailActivity.this);
				builder.setTitle(getResources().getString(R.string.detail_message_select_operation));
				final String[] numbers = new String[]{getResources().getString(R.string.detail_message_select_operation_call),getResources().getString(R.string.detail_message_select_operation_sms),getResources().getString(R.string.detail_message_select_operation_send)};
	            builder.setAdapter(new TextListAdapter(numbers,context), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch(which)
						{
						case 0:
							call(userInfo.getCellPhone2());
							break;
						case 1:
							sendMessage(userInfo.getCellPhone2());
							break;
						case 2:
							sendContect(departmentName+" "+userInfo.getUserName()+"\n"+userInfo.getCellPhone2());
							break;
						}
					}
				});
	            AlertDialog ad = builder.create();
	            ad.show();
				return true;
			}
        });
        
        linearLayoutTell=(LinearLayout)findViewById(R.id.linearLayout_tellphone);
        linearLayoutTell.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				call(userInfo.getTelePhone());
			}	
        });
        
        
        linearLayoutTell1=(LinearLayout)findViewById(R.id.linearLayout_tellphone1);
        linearLayoutTell1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				call(userInfo.getTelePhone1());
			}	
        });
            
        iv_userIcon = (ImageView)findViewById(R.id.detail_user_icon_imageView);
		FileUtil.setUserImage(context, iv_userIcon, userId, userInfo.getPicture(), true);
        iv_userIcon.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// A blank or whitespace-only picture path means there is no picture to enlarge, so
				// the tap is ignored.
				if(userInfo.getPicture()!=null && userInfo.getPicture().trim().length()>0)
				{
					Intent intent= new Intent(context, ChattingImageActivity.class);
					intent.putExtra("userId",userInfo.getId());
					context.startActivity(intent);
				}
			}	
        });
        
        linearLayoutShortNumber = (LinearLayout)findViewById(R.id.linearLayout_shotnumber);
        linearLayoutShortNumber.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				call(userInfo.getShortPhone());
			}	
        });
        
        linearLayoutShortNumber1=(LinearLayout)findViewById(R.id.linearLayout_shotnumber1);
        linearLayoutShortNumber1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				call(userInfo.getShortPhone1());
			}	
        });
        
        linearLayoutShortNumber2=(LinearLayout)findViewById(R.id.linearLayout_shotnumber2);
        linearLayoutShortNumber2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				call(userInfo.getShortPhone2());
			}	
        });
        
        linearLayoutShortNumber3=(LinearLayout)findViewById(R.id.linearLayout_shotnumber3);
        linearLayoutShortNumber3.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				call(userInfo.getShortPhone3());
			}	
        });
            
        linearLayoutIsUse = (LinearLayout)findViewById(R.id.linearLayout_isuse);
        
        // For someone who has not installed the app, tapping the status row opens an SMS to their
        // cell phone with the shared invitation text as the body.
        if(!userInfo.isUsed()) {
            linearLayoutIsUse.setOnClickListener(new OnClickListener(){
    			@Override
    			public void onClick(View v) {
    				 // create the send intent   
    				Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+userInfo.getCellPhone()));  
    				sendIntent.putExtra("sms_body", GlobalUtil.getShareMessage(context));    				
    				// start the messaging app  
    				startActivity(sendIntent); 
    			}	
            });
        }
        
        linearLayoutCode = (LinearLayout)findViewById(R.id.linearLayout_code);
        linearLayoutAddress = (LinearLayout)findViewById(R.id.linearLayout_address);
        linearLayoutDepart = (LinearLayout)findViewById(R.id.linearLayout_department);
        linearLayoutDuty = (LinearLayout)findViewById(R.id.linearLayout_duty);
        
        // Both rows get the touch listener so swipes reach the gesture detector. Because onDown
        // returns false, onTouch returns false on the first touch, the view's own click handling
        // still runs, and the tap listeners keep working.
        linearLayoutEmail.setFocusable(true);
        linearLayoutEmail.setOnTouchListener(this);
        linearLayoutEmail.setLongClickable(true);
        linearLayoutEmail.setClickable(true);
        
        relativeLayoutCellPhone = (RelativeLayout)findViewById(R.id.relativeLayoutcellphone);
        relativeLayoutCellPhone.setFocusable(true);
        relativeLayoutCellPhone.setOnTouchListener(this);
        relativeLayoutCellPhone.setLongClickable(true);
        relativeLayoutCellPhone.setClickable(true);
        
        // mGestureDetector is a field initialiser, so it already exists here even though it is
        // declared lower in the class.
        mGestureDetector.setIsLongpressEnabled(true);
        
        linearLayoutOffice = (LinearLayout)findViewById(R.id.linearLayout_office);
        linearLayoutCarnumber = (LinearLayout)findViewById(R.id.linearLayout_carnumber);
        linearLayoutJobnumber = (LinearLayout)findViewById(R.id.linearLayout_jobnumber);
        
        tv_office = (TextView)findViewById(R.id.detail_office_textView);
        tv_carnumber = (TextView)findViewById(R.id.detail_carnumber_textView);
        tv_jobnumber = (TextView)findViewById(R.id.detail_jobnumber_textView);
        
        View view_jobnumber=(View)findViewById(R.id.view_jobnumber);
        View view_carnumber=(View)findViewById(R.id.view_carnumber);
        View view_office=(View)findViewById(R.id.view_office);
        
        // Office, car number and job number rows, each with its divider, only appear when the
        // value is non-empty, and their text is only set in that case.
        if(TextUtils.isEmpty(userInfo.getOfficeLocation()))
        {
        	linearLayoutOffice.setVisibility(View.GONE);
        	view_office.setVisibility(View.GONE);
        }else
        {
        	linearLayoutOffice.setVisibility(View.VISIBLE);
        	view_office.setVisibility(View.VISIBLE);
            tv_office.setText(userInfo.getOfficeLocation());
        }
        
        if(TextUtils.isEmpty(userInfo.getCarNumber()))
        {
        	linearLayoutCarnumber.setVisibility(View.GONE);
        	view_carnumber.setVisibility(View.GONE);
        }else
        {
        	linearLayoutCarnumber.setVisibility(View.VISIBLE);
        	view_carnumber.setVisibility(View.VISIBLE);
            tv_carnumber.setText(userInfo.getCarNumber());
        }
        
        if(TextUtils.isEmpty(userInfo.getJobNumber()))
        {
        	linearLayoutJobnumber.setVisibility(View.GONE);
        	view_jobnumber.setVisibility(View.GONE);
        }else
        {
        	linearLayoutJobnumber.setVisibility(View.VISIBLE);
        	view_jobnumber.setVisibility(View.VISIBLE);
            tv_jobnumber.setText(userInfo.getJobNumber());
        }
        
        buttonSendMessage=(Button)findViewById(R.id.button_sendMessage);
        buttonSendMessage.setOnClickListener(new OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				startNewSession();
			}
		});
        
        // Runs after every row field is assigned; earlier it would dereference null layouts.
        filter();
        
        // A failure while loading favourite groups is only logged, so the rest of the card, and
        // the font change below, still apply.
        try
		{
	        favoriteButtonSetting();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
        RelativeLayout outContainer = (RelativeLayout)findViewById(R.id.user_detail_container);
        
        TypeFaceUtil.changeViewFont(context, outContainer);
    }
    
    /**
     * Builds a two-member session named "<their name>-<my name>", with the current user as
     * creator. The server call runs off the main thread, and the handler continues on the main
     * thread with the reply.
     */
    private void startNewSession()
    {
    	final MessageSessionInfo sessionInfo=new MessageSessionInfo();
    	sessionInfo.setCreateUserId(GlobalUtil.getUserInfo(context).getId());
    	sessionInfo.setName(userInfo.getUserName()+"-"+GlobalUtil.getUserInfo(context).getUserName());
    	List<UserInfo> userList = new ArrayList<UserInfo>();
    	userList.add(userInfo);
    	userList.add(GlobalUtil.getUserInfo(context));
    	sessionInfo.setUserInfoList(userList);
    	Thread t = new Thread(new Runnable() 
    	{			
			@Override
			public void run() 
			{
				// The reply is stored in the shared hrInfo field before the message is sent, so
				// the handler reads this call's result.
				hrInfo=SessionInfoInterface.getInstance(context).createSessionSingle(sessionInfo,null);
				Message msg = new Message();
				msg.what=109;
				handler.sendMessage(msg);
			}
		});
    	t.start();
    	
    }
    
	/**
	 * Loads the current user's favourite groups, appends a default group and marks the button when
	 * this contact is in any group. The button opens a multi-choice dialog whose OK applies the
	 * choices.
	 */
	private void favoriteButtonSetting() 
	{
		detail_favorite_add_button=(Button)findViewById(R.id.button_add_favorite);
		groupInfoList=FavoriteGroupInfoDao.getInstance(context).getRecordListByUserIdAndEId(GlobalUtil.getUserInfo(context).getId(),GlobalUtil.getUserInfo(context).getEnterpriseId());
		FavoriteGroupInfo defaultGroup=new FavoriteGroupInfo();
		// The default group reuses the current user's id as its group id, so its membership
		// records are keyed by that id.
		defaultGroup.setId(GlobalUtil.getUserInfo(context).getId());
		// The name the default group was given in the name tab's group panel, as stored there.
		defaultGroup.setGroupName(getSharedPreferences(getPackageName(), 0).getString(NaviByNameActivity.class.getName()+".groupDefaultName."+defaultGroup.getId(), getResources().getString(R.string.favorite_group_defaultname)));
		defaultGroup.setEnterpriseId(userInfo.getEnterpriseId());
        // Appended last, so group names, check states and groupInfoList share the same indexes;
        // with two stored groups, the default group is index 2.
        groupInfoList.add(defaultGroup);
		final String []groupNames=getGroupNames();
		// Gets one flag per group in groupInfoList for whether userId is already a member there;
		// these seed the dialog's checkboxes.
		groupCheckStatus=favoriteUserInfoDao.getGroupUserStatus(groupInfoList, userId);
		if(getGroupCheckedStatus())
		{
			detail_favorite_add_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_adduser_selecter2));
		}
		detail_favorite_add_button.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
			  new AlertDialog.Builder(UserDetailActivity.this)   
			  .setTitle("勾选要将联系人保留至的分组")   
			  .setMultiChoiceItems(groupNames, groupCheckStatus, new DialogInterface.OnMultiChoiceClickListener() 
			  {   
			    @Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) 
			    {   
			    	// Each checkbox change is written straight into the shared array that
			    	// updateFavoriteUser reads when OK is pressed.
			    	groupCheckStatus[which]=isChecked;
			    }   
			   }
			  ).setPositiveButton("确定", new
				   DialogInterface.OnClickListener() { 
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					    	updateFavoriteUser();
			    }   
			   }
			   ).setNegativeButton("取消", null).create().show();
			}
		});
	}
	
	/**
	 * Sends one record per group, changed or not, then refreshes the button. For example, states
	 * [true, false, true] add the contact to groups 0 and 2 and delete them from group 1.
	 */
	private void updateFavoriteUser()
	{
		for(int i=0;i<groupCheckStatus.length;i++)
		{
			FavoriteUserInfo favoriteUserInfo=new FavoriteUserInfo();
			favoriteUserInfo.setGroupId(groupInfoList.get(i).getId());
			favoriteUserInfo.setFavoriteUserId(userId);
			favoriteUserInfo.setTimeStamp(DateFormatUtil.now());
			favoriteUserInfo.setSyncTag(0);
			// Checked groups get an add with delete tag 0; unchecked groups get a delete with
			// delete tag 1. Both carry sync tag 0 and the current timestamp.
			if(groupCheckStatus[i])
			{
				favoriteUserInfo.setDeleteTag(0);
				FavoriteUserInfoInterface.getInstance(this).addGroupUser(favoriteUserInfo);
			}else
			{
				favoriteUserInfo.setDeleteTag(1);
				FavoriteUserInfoInterface.getInstance(this).deleteGroupUser(favoriteUserInfo);
			}
		}
		updateView();
	}
	
	/**
	 * Picks the "in a group" background when any group is checked and the plain one otherwise, so
	 * the button follows the last saved choice.
	 */
	private void updateView()
	{
		if(getGroupCheckedStatus())
		{
			detail_favorite_add_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_adduser_selecter2));
		}else
		{
			detail_favorite_add_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_adduser_selecter1));
		}
	}
	
	/**
	 * Names come out in groupInfoList order, so the dialog's item index matches the group and
	 * check-status index.
	 */
	private String[] getGroupNames()
	{
		String[] groupNames= new String[groupInfoList.size()];
		for(int i=0;i<groupInfoList.size();i++)
		{
			groupNames[i]=groupInfoList.get(i).getGroupName();
		}
		return groupNames;
	}
	
	/**
	 * Stops at the first true flag; if no flag is true, including for an empty array, it returns
	 * false.
	 */
	private boolean getGroupCheckedStatus()
	{
		boolean checked=false;
		for(int i=0;i<groupCheckStatus.length;i++)
		{
			if(groupCheckStatus[i])
			{
				checked=true;
				break;
			}
		}
		return checked;
	}
    
    /**
     * Lists all of the user's numbers; the tapped index picks from the same array, so the dialog
     * row and the dialled number match.
     */
    public void showNumberDialog()
    {
    	Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.detail_message_select_call_number));
		final String []numbers=userInfo.getUserNumbers();
        builder.setAdapter(new TextListAdapter(numbers,context), new DialogInterface.OnClickListener()
        {
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				call(numbers[which]);
			}
        });
        AlertDialog ad = builder.create();
        ad.show();
    	
    }
    
    /**
     * Like showNumberDialog, but lists only the cell numbers and opens an SMS to the chosen one.
     */
    public void showCellNumberDialog()
    {
    	Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.detail_message_select_sms_number));
		final String []numbers=userInfo.getUserCellNumbers();
        builder.setAdapter(new TextListAdapter(numbers,context), new DialogInterface.OnClickListener()
        {
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				sendMessage(numbers[which]);
			}
        });
        AlertDialog ad = builder.create();
        ad.show();
    	
    }
    
	/**
	 * Records the touched row before passing the event on, so a later onFling knows which action
	 * to run. Returning the detector's result lets the view's own click handling continue when
	 * nothing was consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		currentViewId=v.getId();
		return mGestureDetector.onTouchEvent(event);
	}
	/**
	 * Returning false here makes onTouch report the down event as unhandled, which leaves the
	 * row's own click and long-click behaviour in place.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	
	/**
	 * On the email row, any fling in any direction opens the mail composer. On the cell-phone row,
	 * only a long, fast horizontal swipe counts.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
        switch(currentViewId)
        {
        case R.id.linearLayout_email:
        	sendEmail(userInfo.getEmail());
			ToastUtil.makeText(this, getResources().getString(R.string.detail_message_select_operation_mail), Toast.LENGTH_SHORT).show();
        	break;
        case R.id.relativeLayoutcellphone:
		      // A right-to-left swipe texts and a left-to-right swipe calls. For example, starting
		      // at x=400 and ending at x=250 gives 150 > 100, and at velocityX -800 the speed is
		      // past 200, so an SMS opens.
		      if(e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY)
		      {
		    	  sendMessage(userInfo.getCellPhone());
		    	  ToastUtil.makeText(this, getResources().getString(R.string.detail_message_select_operation_sms), Toast.LENGTH_SHORT).show();
		      }else if(e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY)
		      {
		    	  call(userInfo.getCellPhone());
		    	  ToastUtil.makeText(this, getResources().getString(R.string.detail_message_select_operation_call), Toast.LENGTH_SHORT).show();
		      }
        	break;
        }
		// The fling is never reported as consumed, so the event stays with the view's normal touch
		// handling.
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {

	}	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * The detector calls back into this activity's OnGestureListener methods.
	 */
	private GestureDetector mGestureDetector = new GestureDetector(this);
	
	/**
	 * Preference 0 asks each time, 1 places the call at once, and 2 opens the dialer with the
	 * number filled in. Any other value does nothing.
	 */
	private void call(String phone)
	{
		int callMethod = SystemPreference.getCallMethod(context);
		switch(callMethod)
		{
			case 0:
				callChoose(phone);
				break;
			case 1:
				callDirect(phone);
				break;
			case 2:
				callDail(phone);
				break;
		}
	}

	/**
	 * Once the user chooses here, callDirect or callDail saves that choice as the call method, so
	 * later calls through call() skip this dialog.
	 */
	private void callChoose(final String phone)
	{
		String[] items = new String[]{getResources().getString(R.string.detail_message_select_operation_tocall),getResources().getString(R.string.detail_message_select_operation_todail)};
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(getResources().getString(R.string.detail_message_select_operation)).setAdapter(new TextListAdapter(items,context), new
				DialogInterface.OnClickListener() 
				{  
				    @Override
					public void onClick(DialogInterface dialog, int which) 
					{	  
		                switch(which)
		                {
		                	case 0:
					            callDirect(phone);
								break;
		                	case 1:
					            callDail(phone);
					            break;
		                }
				    }  
		    }).create();
		dialog.show();	
	}
	
	/**
	 * Saves "direct" as the call method, then starts ACTION_CALL; a failure, such as a missing
	 * call permission or no handler, is only logged.
	 */
	private void callDirect(String phone)
	{
        SystemPreference.setCallMethod(context, 1); 
        try{
			Intent dialIntent = new Intent(Intent.ACTION_CALL,  Uri.fromParts("tel", phone, null));
			startActivity(dialIntent);
        }catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Saves "dial" as the call method, then opens the dialer through ACTION_DIAL, which shows the
	 * number without placing the call.
	 */
	private void callDail(String phone)
	{
        SystemPreference.setCallMethod(context, 2);
        try{
		    Intent dialIntent = new Intent(Intent.ACTION_DIAL,  Uri.fromParts("tel", phone, null));
		    startActivity(dialIntent);
        }catch(Exception ex){
			ex.printStackTrace();
		}
	}	
	
	/**
	 * Addresses the SMS through the smsto: URI and also passes the number as an extra; failures to
	 * start the messaging app are only logged.
	 */
	private void sendMessage(String cellPhone)
	{
		try{
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+cellPhone));  
			sendIntent.putExtra(Intent.EXTRA_PHONE_NUMBER, new String[]{cellPhone});  
			startActivity(sendIntent); 
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}	
	
	/**
	 * Opens a composer for the mailto: address, with the address repeated in EXTRA_EMAIL; a
	 * missing mail app only logs the exception.
	 */
	private void sendEmail(String email)
	{
		try{
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+email));  
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });  
			startActivity(emailIntent);  
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Opens an SMS with no recipient and the given text as the body, so the user picks who
	 * receives the shared contact.
	 */
	private void sendContect(String contect)
	{
		try
		{
			Intent sendContectIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			sendContectIntent.putExtra("sms_body", contect);
			startActivity(sendContectIntent);
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Hides each optional row and its divider when its value is null or empty. The second cell
	 * phone's divider was already hidden in initialViews, so here only its layout is hidden.
	 */
	private void filter()
	{
		if(userInfo.getCellPhone2()==null || "".equals(userInfo.getCellPhone2()))
		{
			linearLayoutCellPhone2.setVisibility(View.GONE);
		}		
		if(userInfo.getTelePhone()==null || "".equals(userInfo.getTelePhone()))
		{
			linearLayoutTell.setVisibility(View.GONE);
			findViewById(R.id.view_tellphone).setVisibility(View.GONE);
		}
		if(userInfo.getShortPhone()==null || "".equals(userInfo.getShortPhone()))
		{
			linearLayoutShortNumber.setVisibility(View.GONE);
			findViewById(R.id.view_shotnumber).setVisibility(View.GONE);
		}
		if(userInfo.getEmail()==null || "".equals(userInfo.getEmail()))
		{
			linearLayoutEmail.setVisibility(View.GONE);
			findViewById(R.id.view_email).setVisibility(View.GONE);
		}
		if(userInfo.getMailingAddress()==null || "".equals(userInfo.getMailingAddress()))
		{
			linearLayoutAddress.setVisibility(View.GONE);
			findViewById(R.id.view_address).setVisibility(View.GONE);
		}
		if(userInfo.getPostCode()==null || "".equals(userInfo.getPostCode()))
		{
			linearLayoutCode.setVisibility(View.GONE);	
			findViewById(R.id.view_code).setVisibility(View.GONE);
		}
		// The department is tested only for null, since departmentName is null when the user has
		// no department id.
		if(departmentName==null)
		{
			linearLayoutDepart.setVisibility(View.GONE);
			findViewById(R.id.view_department).setVisibility(View.GONE);
		}
		if(userInfo.getDuty()==null || "".equals(userInfo.getDuty()))
		{
			linearLayoutDuty.setVisibility(View.GONE);
			findViewById(R.id.view_duty).setVisibility(View.GONE);
		}
		if(userInfo.getTelePhone1()==null || "".equals(userInfo.getTelePhone1())) 
		{
			linearLayoutTell1.setVisibility(View.GONE);
			findViewById(R.id.view_tellphone1).setVisibility(View.GONE);
		}
		if(userInfo.getShortPhone1()==null || "".equals(userInfo.getShortPhone1())) 
		{
			linearLayoutShortNumber1.setVisibility(View.GONE);
			findViewById(R.id.view_shotnumber1).setVisibility(View.GONE);
		}
		if(userInfo.getShortPhone2()==null || "".equals(userInfo.getShortPhone2())) 
		{
			linearLayoutShortNumber2.setVisibility(View.GONE);
			findViewById(R.id.view_shotnumber2).setVisibility(View.GONE);
		}
		if(userInfo.getShortPhone3()==null || "".equals(userInfo.getShortPhone3())) 
		{
			linearLayoutShortNumber3.setVisibility(View.GONE);
			findViewById(R.id.view_shotnumber3).setVisibility(View.GONE);
	    }
	}
	
	/**
	 * Writes this user into the device contacts as one raw contact carrying a name, a mobile
	 * number and a work email, each as a separate data row linked by the returned raw contact id.
	 */
	private void addContact()
	{
		ContentValues values = new ContentValues();
		 
		//首先向RawContacts.CONTENT_URI执行一个空值插入
		//目的是获取系统返回的rawContactId
		Uri rawContactUri = getContentResolver().insert(RawContacts.CONTENT_URI, values);
		long rawContactId = ContentUris.parseId(rawContactUri);
		values.clear();
		 
		values.put(RawContacts.Data.RAW_CONTACT_ID, rawContactId);
		//内容类型
		values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		//联系人名字
		values.put(StructuredName.GIVEN_NAME, userInfo.getUserName());
		//向联系人URI添加联系人名字
		getContentResolver().insert(Data.CONTENT_URI, values);
			values.clear();
			
		values.put(Data.RAW_CONTACT_ID, rawContactId);
		values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		//联系人的电话号码
		values.put(Phone.NUMBER, userInfo.getCellPhone());
		//电话类型
		values.put(Phone.TYPE, Phone.TYPE_MOBILE);
		//向联系人电话号码URI添加电话号码
		getContentResolver().insert(Data.CONTENT_URI, values);   
		values.clear();
		
		values.put(Data.RAW_CONTACT_ID, rawContactId);
		//内容类型
		values.put(Data.MIMETYPE,  Email.CONTENT_ITEM_TYPE);
		//联系人邮箱
		values.put(Email.DATA, userInfo.getEmail());
		//邮箱类型
		values.put(Email.TYPE, CommonDataKinds.Email.TYPE_WORK);
		//向联系人URI添加Email
		getContentResolver().insert(Data.CONTENT_URI, values);
	}
	
	/**
	 * Reports the page to the analytics agent; any exception is swallowed so analytics cannot
	 * break resuming the screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG,"onResume");
		try {
			   MobclickAgent.onResume(this );
			} catch (Exception e) {

			}

	}

	/**
	 * Closes the analytics page session, paired with onResume; exceptions are swallowed for the
	 * same reason.
	 */
	@Override
	public void onPause() {
		super.onPause();
		try {
			   MobclickAgent.onPause(this);
			} catch (Exception e) {

			}

	}

}
