/*
 * Screen where the signed-in user edits their own profile fields and avatar and sends them to the
 * server. onCreate finds the views, fills them from the user object held by GlobalUtil, and wires
 * the title back button, the commit button and the avatar row. The avatar flow goes camera or
 * gallery, then a square crop, then a JPEG written to the picture directory as <id>.jpg, which
 * commitUserInfo later attaches if that file exists. commitUserInfo checks the email on the UI
 * thread, then copies the form into the global UserInfo on a worker thread, calls
 * UserInfoInterface, and posts the outcome to myMessageHander. That handler toasts the outcome and
 * starts a background re-login, while isPictureChanged decides whether leaving asks to save first.
 */
package com.evlevio.enterprisecontact.activity;

import a_vcard.android.text.TextUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.adapter.TextListAdapter;
import com.evlevio.enterprisecontact.model.UpdateUserInfo;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.preference.SystemPreference;
import com.evlevio.enterprisecontact.util.Common;
import com.evlevio.enterprisecontact.util.FileUtil;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.InputLowerToUpper;
import com.evlevio.enterprisecontact.util.TitleUtil;
import com.evlevio.enterprisecontact.util.ToastUtil;
import com.evlevio.enterprisecontact.util.TypeFaceUtil;
import com.evlevio.enterprisecontact.util.serverinterface.LoginInterface;
import com.evlevio.enterprisecontact.util.serverinterface.UserInfoInterface;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class UpdateUserInfoActivity extends Activity {

	private static final String TAG = UpdateUserInfoActivity.class.getName();
	private RadioGroup radioGroupSex; 
	private EditText textNickName;
	private EditText textCellphone;
	private EditText textCellphone2;
	private EditText textQQ;
	private EditText textTel;
	private EditText textEmail;
	private EditText textDuty;
	private EditText textShortNumber;	
	private EditText textSignature;
	private EditText textMaillingAddress;
	private EditText textPostCode;
	private EditText textFax;
	private EditText textTel1;
	private EditText textShortNumber1;
	private EditText textShortNumber2;
	private EditText textShortNumber3;
	private EditText textOffice;//办公区域
	private EditText textCarnumber;//车牌号码
	private EditText textJobnumber;//工号
	/**
	 * Shown only on the first visit after SystemPreference's car tip flag is set, because setViews
	 * clears that flag right after reading it.
	 */
	private Button newCarnumberBtn;//新功能Tip
	private Button newOfficeBtn;
	
	
	private Context context;
	
	private Button buttonCommit;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Path of a downloaded avatar read by the 190 branch of myMessageHander; a null value there
	 * produces the download-failure toast.
	 */
	String savePath;
	
	/**
	 * Birth date parts turned into text by getBirthDayStr; the literal 01 is an int equal to 1.
	 */
	private int mYear=1980;
	private int mMonth=01;
	private int mDay=1;
	
	private TextView noteTextView;
	private Spinner spinnerStuatus;
	private LinearLayout tableRowUserImage;//头像布局
	private ImageView imageViewUserImage;
	
	/**
	 * Taken from GlobalUtil in onCreate and read again in setViews; initialViews uses its id and
	 * picture name to show the current avatar.
	 */
	private UserInfo ui;
	
    private File newPictureFile;//新头像
    private File originalPictureFile;//原来头像
    private Uri originalPictureUri;//原来头像的URI
    /**
     * Set only after a cropped avatar is written in onActivityResult and cleared after a
     * successful commit; confirmBack reads it to decide whether to ask before finishing.
     */
    private boolean isPictureChanged = false;//头像是否被修改
	
    /**
     * Tell onActivityResult which started activity is returning; REQUEST_CODE_NONE has no case
     * there and falls through to default.
     */
    public static final int REQUEST_CODE_NONE = 0;   
    public static final int REQUEST_CODE_PHOTO_CAPTURE = 1;//照相上传   
    public static final int REQUEST_CODE_PHOTO_ALBUM = 2;//相册上传   
    public static final int REQUEST_CODE_PHOTO_CUT = 3;//切图裁剪   
    public static final String IMAGE_UNSPECIFIED = "image/*";  

    /**
     * Sent to the crop intent together with a 1:1 aspect ratio, so a finished crop returns a 200
     * by 200 bitmap.
     */
    private static final int outputX = 200;  //裁剪输出图片的宽度
    private static final int outputY = 200;  //裁剪输出图片的高度
    /**
     * JPEG quality passed to Bitmap.compress in saveIamge; 100 is the top of its 0 to 100 range.
     */
    private static final int compressRate = 100;
    
	/**
	 * Built when the activity is constructed on the main thread, so handleMessage runs there and
	 * may touch views. The commit worker reaches the UI only through this handler. A what of 101
	 * carries a text under the key msgText, and a what of 190 reports an avatar download.
	 */
	Handler myMessageHander = new Handler() {  //保存用户信息并提示的消息
		public void handleMessage(Message msg) {
			if (msg.what == 101) {
				if (progressDialog != null){
					progressDialog.dismiss();
				}
				ToastUtil.makeText(UpdateUserInfoActivity.this, msg.getData().getString("msgText"), Toast.LENGTH_LONG).show();
	            // Runs for each 101 message, because sendMsg stamps every text it sends with that
	            // code; the login call is kept off the main thread.
	            Thread tLogin = new Thread(new Runnable() {//后台重新登录以刷新用户信息
					public void run() {		        	
						LoginInterface.loginBackground(UpdateUserInfoActivity.this, GlobalUtil.getUserInfo(context).getId());						
					}
				});
	            tLogin.start();
			}else if(msg.what == 190){
				// savePath is the only input of this branch: null means failure, otherwise the
				// file it names becomes the displayed avatar.
				if (savePath == null) {
					ToastUtil.makeText(context, "头像下载失败", Toast.LENGTH_LONG).show();
				}else{
					File downedFile = new File(savePath);
					// Same directory and <id>.jpg name that saveIamge writes and commitUserInfo
					// checks, so a downloaded avatar is attached on the next commit.
					File newPos = new File(FileUtil.getUserPictureFileSaveDir()+GlobalUtil.getUserInfo(context).getId()+".jpg");  
					downedFile.renameTo(newPos);
					downedFile = newPos;  
			        Bitmap photo = BitmapFactory.decodeFile(downedFile.getAbsolutePath());
			        imageViewUserImage.setImageBitmap(photo);
				}
			}
			
			super.handleMessage(msg);
		
		}
	};
	

	@Override
	/** Called when the activity is first created. */
	protected void onCreate(Bundle savedInstanceState) {	
		// The theme is set before super.onCreate so it applies to the window being created.
		setTheme(R.style.commonTitleStyle);
		super.onCreate(savedInstanceState);
		context = this;
		MobclickAgent.onError(this);
		ui = GlobalUtil.getUserInfo(this);
		// The platform requires requestWindowFeature before setContentView, while setFeatureInt
		// can only install the custom title layout after the content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		setContentView(R.layout.user_setting);	
		 	
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_title);
    
		// initialViews must run first because setViews writes into the widget fields it looks up.
		initialViews();        
    	setViews();	
    	LinearLayout outer = (LinearLayout) findViewById(R.id.outer_relative_layout);
    	TypeFaceUtil.changeViewFont(context, outer);
	}
	
	/**
	 * Sets up the custom title with a back button and a commit button, looks up every form widget,
	 * and hooks the avatar row and image to their dialogs.
	 */
	private void initialViews() {
		TitleUtil t = new TitleUtil();		
		boolean showBack = true;
		t.initalTitle(this, getResources().getString(R.string.title_user_setting),showBack,true);
		t.getBtnRefersh().setBackgroundDrawable(null);
		Button btnBack = (Button) findViewById(R.id.buttonTitleBack);
		if(showBack){
			btnBack.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					confirmBack();
				}
			});
		}
		
		
		textNickName = (EditText) findViewById(R.id.userNickName);
		radioGroupSex = (RadioGroup) findViewById(R.id.userRadioGroup_sex);
		textCellphone = (EditText) findViewById(R.id.userCellphone);
		textCellphone2 = (EditText) findViewById(R.id.userCellphone2);
		textShortNumber = (EditText) findViewById(R.id.userShortNumber);
		textSignature = (EditText) findViewById(R.id.userSignature);
		textMaillingAddress = (EditText) findViewById(R.id.userMaillingAddress);
		textPostCode = (EditText) findViewById(R.id.userPostCode);
		textFax = (EditText) findViewById(R.id.userFax);
		textQQ = (EditText) findViewById(R.id.userQQ);
		textTel = (EditText) findViewById(R.id.userTel);
		textEmail = (EditText) findViewById(R.id.userEmail);
		textDuty = (EditText) findViewById(R.id.userDuty);
		noteTextView = (TextView) findViewById(R.id.userSettingNote);
		
		// The title bar's refresh slot is reused as the commit button by giving it the commit
		// drawable and a click handler.
		buttonCommit = (Button) findViewById(R.id.buttonTitleRefresh);
		buttonCommit.setBackgroundResource(R.drawable.button_notice_commit_selecter);
    	buttonCommit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {			
					commitUserInfo();
			}
		});
    	tableRowUserImage = (LinearLayout) findViewById(R.id.tablerow_userimage);
    	tableRowUserImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				createSelectDialog();
			}
		});
    	imageViewUserImage = (ImageView) findViewById(R.id.imageview_userimage);
    	// The avatar is loaded only when the user has a non-empty picture name, so a user without
    	// one keeps the layout's default image.
    	if(!TextUtils.isEmpty(GlobalUtil.getUserInfo(context).getPicture())){
    		FileUtil.setUserImage(context, imageViewUserImage, ui.getId(), ui.getPicture(),false);//显示头像
    	}
    	imageViewUserImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showUserImage();
			}
		});
		textTel1 = (EditText) findViewById(R.id.userTel1);
		textShortNumber1 = (EditText) findViewById(R.id.userShortNumber1);		
		textShortNumber2 = (EditText) findViewById(R.id.userShortNumber2);
		textShortNumber3 = (EditText) findViewById(R.id.userShortNumber3);
		textOffice = (EditText) findViewById(R.id.user_office_et);		
		textCarnumber = (EditText) findViewById(R.id.user_carnumber_et);	
		textJobnumber = (EditText) findViewById(R.id.user_jobnumber_et);	
		newOfficeBtn = (Button) findViewById(R.id.button_new_office);
		newCarnumberBtn = (Button) findViewById(R.id.button_new_carnumber);
    	
	}	
	
	/**
	 * 创建对话框窗口 
	 */
	private void createSelectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.detail_message_select_operation));
		String[] items = { getResources().getString(R.string.detail_message_select_operation_tocamera), 
				getResources().getString(R.string.detail_message_select_operation_tolocalmedia) };	
		ListAdapter adapter = new TextListAdapter(items,context);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// Item indexes follow the order of the items array: 0 opens the camera and 1 opens
				// the gallery.
				switch (item) {
				case 0:
					startCapture(); //启动照相应用程序   
					break;
				case 1:
					startSelect(); //启动相册应用程序
					break;
				default:
					break;
				}
			}
		});
		builder.create().show();
	}
	
	private void showUserImage() {
		// Shows the avatar enlarged by giving a new ImageView the drawable currently in
		// imageViewUserImage; no file is read.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		ImageView imageView = new ImageView(this, null);
		imageView.setImageDrawable(imageViewUserImage.getDrawable());
		builder.setView(imageView);		
		builder.create().show();
	}
	
	/**
	 * Wraps text in a 101 message so it can be sent from any thread and still be shown on the main
	 * thread.
	 */
	public void sendMsg(String msgText){
		Message msg = new Message(); 
		msg.what = 101;
		Bundle b = new Bundle();
		b.putString("msgText", msgText);
		msg.setData(b);
		myMessageHander.sendMessage(msg);
	}
	/**
	 * The email is required: after trimming, empty input gets the "email null" message and
	 * non-empty input that fails Common.isEmail gets the format message. In both cases focus moves
	 * to the email field. For example, three spaces trim to "" and hit the second message. Only
	 * valid input shows the progress dialog and starts the worker.
	 */
	private void commitUserInfo(){				
		String emailStr = textEmail.getText().toString();
		emailStr = emailStr.trim();
		if (!"".equals(emailStr) && !Common.isEmail(emailStr)) {
			sendMsg(getResources().getString(R.string.message_error_email_format));
			textEmail.setFocusableInTouchMode(true);
			textEmail.setFocusable(true);
			textEmail.requestFocus();
		} else {
			if ("".equals(emailStr) || emailStr == null) {
				sendMsg(getResources().getString(R.string.message_error_email_null));
				textEmail.setFocusableInTouchMode(true);
				textEmail.setFocusable(true);
				textEmail.requestFocus();
			} else {
	    		// Cancelable, so the user can dismiss it; otherwise it is dismissed by the 101
	    		// branch of myMessageHander once the worker reports back.
	    		progressDialog = new ProgressDialog(this);
	    		progressDialog.setMessage(getResources().getString(R.string.message_saving_data));
	    		progressDialog.setIndeterminate(true);
	    		progressDialog.setCancelable(true);
	    		progressDialog.show();
	    			
				new Thread(new Runnable() {
					public void run() {		        
						int sex = 0;
						// Sex is 1 only when the man button is checked; any other state, including
						// none checked, sends 0.
						if(radioGroupSex.getCheckedRadioButtonId() == R.id.userRadioMan){
							sex = 1;
						}
						String nickNameStr = textNickName.getText().toString();
						// Only the second cellphone field is read here; textCellphone is filled in
						// setViews but never copied back.
						String cellPhoneStr = textCellphone2.getText().toString();
						String qqStr = textQQ.getText().toString();
						String telStr = textTel.getText().toString();
						// This local shadows the trimmed email above, so the untrimmed field text
						// is what gets stored and sent.
						String emailStr = textEmail.getText().toString();
						String duty = textDuty.getText().toString();
						String shortNumber = textShortNumber.getText().toString();
						String signature = textSignature.getText().toString();
						String maillingAddress = textMaillingAddress.getText().toString();
						String postCode = textPostCode.getText().toString();
						String fax = textFax.getText().toString();		
						// The global UserInfo object is changed in place, so its fields hold the
						// edited values even if the server call fails.
						UserInfo userInfo = GlobalUtil.getUserInfo(context);
						userInfo.setUserName(nickNameStr);
						userInfo.setSex(sex);
						userInfo.setCellPhone2(cellPhoneStr);
						userInfo.setQq(qqStr);
						userInfo.setTelePhone(telStr);
						userInfo.setEmail(emailStr);	
						userInfo.setDuty(duty);
						userInfo.setShortPhone(shortNumber);
						userInfo.setSignature(signature);
						userInfo.setMailingAddress(maillingAddress);
						userInfo.setPostCode(postCode);
						userInfo.setFax(fax);
						String telStr1=textTel1.getText().toString().trim();
						String shortNumber1=textShortNumber1.getText().toString().trim();
						String shortNumber2=textShortNumber2.getText().toString().trim();
						String shortNumber3=textShortNumber3.getText().toString().trim();
						userInfo.setTelePhone1(telStr1);
						userInfo.setShortPhone1(shortNumber1);
						userInfo.setShortPhone2(shortNumber2);
						userInfo.setShortPhone3(shortNumber3);
						String office = textOffice.getText().toString().trim();
						String carNumber = textCarnumber.getText().toString().trim();
						String jobNumber = textJobnumber.getText().toString().trim();
						userInfo.setOfficeLocation(office);
						userInfo.setCarNumber(carNumber);
						userInfo.setJobNumber(jobNumber);
						//头像
				        File f = new File(FileUtil.getUserPictureFileSaveDir()+GlobalUtil.getUserInfo(context).getId()+".jpg");  
				        if(f!=null&&f.exists()){
				        	userInfo.setPicutreChanged(true);
				        	userInfo.setPictureFile(f);
				        }
				        
						Log.d(TAG, "nickNameStr:" + nickNameStr);
						Log.d(TAG, "sex:" + sex);
						Log.d(TAG, "cellPhoneStr:" + cellPhoneStr);
						Log.d(TAG, "qqStr:" + qqStr);
						Log.d(TAG, "telStr:" + telStr);
						Log.d(TAG, "emailStr:" + emailStr);
						Log.d(TAG, "shortNumber:" + shortNumber);
						Log.d(TAG, "signature:" + signature);
						Log.d(TAG, "maillingAddress:" + maillingAddress);
						Log.d(TAG, "postCode:" + postCode);
						Log.d(TAG, "telStr1:" + telStr1);
						Log.d(TAG, "shortNumber1:" + shortNumber1);
						Log.d(TAG, "shortNumber2:" + shortNumber2);
						Log.d(TAG, "shortNumber3:" + shortNumber3);
						Log.d(TAG, "plateNum:" + carNumber);
						Log.d(TAG, "officeLocal:" + office);
						Log.d(TAG, "jobNum:" + jobNumber);

						// The second argument is passed as null, and the call runs on this worker
						// thread, so it may block without freezing the UI.
						UpdateUserInfo u = UserInfoInterface.getInstance(context).updateUserInfo(userInfo, null);
						String resultStr = null;
						
						// A result text of "true" or "0" counts as success; a null response or any
						// other result reports failure. Only on success is the global user
						// replaced by the server's copy.
						if (u != null && ("true".equals(u.getResult()) || "0".equals(u.getResult()))) {
							GlobalUtil.setUserInfo(u.getUi());
							// Clearing the flag means a later back press finishes without asking
							// to save again.
							isPictureChanged = false;
							resultStr = getResources().getString(R.string.message_modify_success);							
						} else {
							resultStr = getResources().getString(R.string.message_modify_fail);
						}					
						sendMsg(resultStr);	
					}
				}).start();
			}
			
		}
	}

	/**
	 * Copies each stored profile value into its widget. If no user is available the form stays
	 * empty, and the commit button is disabled only when the second lookup returns null.
	 */
	private void setViews() {
		if (GlobalUtil.getUserInfo(this) != null) {
			ui = GlobalUtil.getUserInfo(this);
			if ( ui== null) {
				buttonCommit.setEnabled(false);
			} else {
				textNickName.setText(ui.getUserName());
				// Only 0 checks the woman button; any other value leaves the layout's default
				// selection.
				if(ui.getSex() == 0){
					radioGroupSex.check(R.id.userRadioWoman);
				}
				textCellphone.setText(ui.getCellPhone());
				textCellphone2.setText(ui.getCellPhone2());
				textQQ.setText(ui.getQq());
				textTel.setText(ui.getTelePhone());
				textEmail.setText(ui.getEmail());
				// The admin cellphone is appended to the note's existing text, so the note reads
				// as its layout text followed by the label, a colon and the number.
				noteTextView.setText(noteTextView.getText().toString()+getResources().getString(R.string.contact_admin_cellphone)+":"+ui.getAdmincellPhone());
				
				textDuty.setText(ui.getDuty());
				textShortNumber.setText(ui.getShortPhone());
				textSignature.setText(ui.getSignature());
				textMaillingAddress.setText(ui.getMailingAddress());
				textPostCode.setText(ui.getPostCode());
				textFax.setText(ui.getFax());
				textTel1.setText(ui.getTelePhone1());
				textShortNumber1.setText(ui.getShortPhone1());
				textShortNumber2.setText(ui.getShortPhone2());
				textShortNumber3.setText(ui.getShortPhone3());
				textOffice.setText(ui.getOfficeLocation());
				textCarnumber.setText(ui.getCarNumber());
				// Uses InputLowerToUpper to change how the car number is displayed; the value sent
				// in commitUserInfo is still read from getText.
				textCarnumber.setTransformationMethod(new InputLowerToUpper());
				textJobnumber.setText(ui.getJobNumber());
				// The tip buttons are shown for one visit only: the flag is read and then set to
				// false just below.
				if(SystemPreference.isShowInputCarTip(context)){
					newOfficeBtn.setVisibility(View.VISIBLE);
					newCarnumberBtn.setVisibility(View.VISIBLE);
				}else{
					newOfficeBtn.setVisibility(View.GONE);
					newCarnumberBtn.setVisibility(View.GONE);
				}
				SystemPreference.setShowInputCarTip(context,false);
			}			
		}	
	}
	
	private void showToast(String msg){		
		ToastUtil.makeText(this,msg,Toast.LENGTH_LONG).show();
	}
	

	/**
	 * Pads month and day to two digits: the defaults 1980, 1, 1 give "1980-01-01", and 1980, 12,
	 * 25 gives "1980-12-25".
	 */
	private String getBirthDayStr() {
		String bs = mYear + "-";
		if (mMonth < 10) {
			bs += "0" + mMonth + "-";
		} else {
			bs += mMonth + "-";
		}
		if (mDay < 10) {
			bs += "0" + mDay;
		} else {
			bs += mDay;
		}
		return bs;
	}	
	
	
	/**
	 * keyCode 4 is KeyEvent.KEYCODE_BACK; returning true consumes it, so the default finish never
	 * runs and confirmBack decides instead.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (4 == keyCode) {  //点击了退出键

			confirmBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Shared by the hardware back key and the title back button. Choosing confirm starts a commit
	 * and stays on the screen, while cancel finishes without saving.
	 */
	private void confirmBack(){
		if(isPictureChanged){  //图片有修改则提示是否保存已修改的内容
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			Dialog d = builder.setTitle(getResources().getString(R.string.common_tip_title))
					.setMessage(getResources().getString(R.string.update_message_is_save_picture))
					.setPositiveButton(getResources().getString(R.string.common_confirm),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							commitUserInfo();
						}
					})
					.setNegativeButton(getResources().getString(R.string.common_cancel),  //取消则直接退出
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).create();
			d.show();
			TypeFaceUtil.changeDialogFont(context, d);
		}else{  //图片无修改则直接退出
			finish();
		}
	}
	
	
	
	
	public void ShowMessage(String str) {
		Toast toast = ToastUtil.makeText(this,str,Toast.LENGTH_SHORT);
		toast.show();
	}


    /**
     * Builds a year/month/day path with no zero padding and a trailing separator. With MONTH 2 and
     * DATE 5, the +1 gives a result ending in "3/5/" when the separator is "/".
     */
    private String getFileName(){   
        Calendar ca = Calendar.getInstance();   
        int year = ca.get(Calendar.YEAR);           //获取年份   
        int month = ca.get(Calendar.MONTH);         //获取月份   
        int day = ca.get(Calendar.DATE);            //获取日   
        String fileName = year+File.separator+(month+1)+File.separator+day+File.separator;   //加1是因为Calendar的月数是从0-11   
        return fileName;   
    } 
    
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
        // Cancelled or failed results skip every case, so no fields change.
        if (resultCode == RESULT_OK) {   
            switch (requestCode) {   
            case REQUEST_CODE_PHOTO_CAPTURE: //照相的返回     
        		// Rebuilds the same orig_<id>.jpg path that startCapture passed as EXTRA_OUTPUT,
        		// so the cropper opens the file the camera wrote.
        		originalPictureFile = new File(FileUtil.getUserPictureFileSaveDir(),"orig_"+GlobalUtil.getUserInfo(context).getId()+".jpg"); //原来头像的临时文件
        		originalPictureUri = Uri.fromFile(originalPictureFile);    
                startPhotoZoom(originalPictureUri);//进行裁剪
                break;   
            case REQUEST_CODE_PHOTO_ALBUM: //相册的返回
                // The gallery returns a content URI in the intent data, which goes straight to the
                // cropper.
                Uri uri = data.getData();//获取Uri值   
                startPhotoZoom(uri); //进行裁剪
                break;   
            case REQUEST_CODE_PHOTO_CUT: //裁剪后的返回
                Bundle extras = data.getExtras();  //获取Bundle值
                if (extras != null) {   
                    // With return-data set, the crop result carries the bitmap in the "data"
                    // extra; a null extras bundle leaves the avatar and flags unchanged.
                    Bitmap photo = extras.getParcelable("data");//从Bundle中取得Bitmap
                    imageViewUserImage.setImageBitmap(photo);
                    //保存新头像
                    newPictureFile= saveIamge(new File(FileUtil.getUserPictureFileSaveDir()),
        					GlobalUtil.getUserInfo(context).getId()+".jpg",photo);
                    // saveIamge returns null when writing failed, and existence is also checked
                    // before marking the picture changed.
                    if(newPictureFile!=null && newPictureFile.exists()){
                    	isPictureChanged = true;
                    	// The new file is also put on the global user, so the next commit sends it
                    	// even if the screen is left and reopened.
                    	GlobalUtil.getUserInfo(context).setPictureFile(newPictureFile);
                    	GlobalUtil.getUserInfo(context).setPicutreChanged(true);
                    	
        			}else{
        				ToastUtil.makeText(context,"保存失败",Toast.LENGTH_LONG).show();
        			}   
                 }
                break;   
            default:   

                break;   
            }   
        }   
        // Called for every request and result code, after any handling above.
        super.onActivityResult(requestCode, resultCode, data);   
    } 
    private void startCapture() { //启动照相应用程序
    	// Needs external storage mounted; otherwise a toast says the SD card is unavailable and
    	// nothing launches.
    	if(FileUtil.InSdcard()){
    		Intent intent = new Intent();
    		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);//"android.media.action.IMAGE_CAPTURE"
    		originalPictureFile = new File(FileUtil.getUserPictureFileSaveDir(),"orig_"+GlobalUtil.getUserInfo(context).getId()+".jpg"); //原来头像的临时文件  
            originalPictureUri = Uri.fromFile(originalPictureFile);       
            // EXTRA_OUTPUT makes the camera write its full image to orig_<id>.jpg instead of
            // returning only a small thumbnail.
            intent.putExtra(MediaStore.EXTRA_OUTPUT,originalPictureUri);   
            startActivityForResult(intent, REQUEST_CODE_PHOTO_CAPTURE);
    	}else{
    		ToastUtil.makeText(this,"您的SD卡已卸载，无法拍照",Toast.LENGTH_LONG).show();
    	}
    }
    
    private void startSelect() {    //启动相册应用程序
    	// Shows the same SD card toast as startCapture when storage is not mounted. It uses
    	// ACTION_GET_CONTENT with an image type, wrapped in a chooser.
    	if(FileUtil.InSdcard()){
    		Intent intent = new Intent();
    		/* 開啟Pictures画面Type设定为image */
        	intent.setAction(Intent.ACTION_GET_CONTENT);
        	/* 取得相片后返回本画面 */
        	intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_CODE_PHOTO_ALBUM);
    	}else{
    		ToastUtil.makeText(this,"您的SD卡已卸载，无法拍照",Toast.LENGTH_LONG).show();
    	}
    }
    
    /**
     * Starts the system crop activity with a fixed 1:1 box and the output size above. The cropped
     * bitmap comes back as REQUEST_CODE_PHOTO_CUT and is handled in onActivityResult.
     */
    public void startPhotoZoom(Uri uri) {  
        Intent intent = new Intent("com.android.camera.action.CROP");   
        intent.setDataAndType(uri, "image/*");   
        /* 设置裁剪 */   
        intent.putExtra("crop", "true");   
        /* 裁剪框比例 */  
        intent.putExtra("aspectX", 1);   
        intent.putExtra("aspectY", 1);   
        /* 裁剪后输出图片的尺寸大小 */
        intent.putExtra("outputX", outputX);   
        intent.putExtra("outputY", outputY);
        // Asks for the bitmap inside the result intent rather than a written file, which
        // onActivityResult reads from the "data" extra.
        intent.putExtra("return-data", true);   
        startActivityForResult(intent, REQUEST_CODE_PHOTO_CUT);		
    }
    
	/**
	 * Writes img as JPEG into fileName under filePath and returns the file, or null if writing
	 * failed. saved becomes true only after the stream is flushed and closed.
	 */
	private File saveIamge(File filePath,String fileName,Bitmap img) { 
		File myCaptureFile = null; 
		BufferedOutputStream bos = null;
		boolean saved = false;
		try {  
			myCaptureFile = new File(filePath,fileName);
			if(!myCaptureFile.exists()){
				myCaptureFile.createNewFile();
	        }
			// FileOutputStream truncates an existing file, so an older avatar with the same name
			// is fully replaced.
			bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));  
			img.compress(Bitmap.CompressFormat.JPEG, compressRate, bos);  
			bos.flush();  
			bos.close();  
			// Nulling the stream after a normal close stops the finally block from closing it a
			// second time.
			bos = null;
			saved = true;
		} catch (FileNotFoundException e) {  
			// On an IO error the stack trace is printed, the incomplete file is deleted and null
			// is returned.
			e.printStackTrace();
		} catch (IOException e) { 
			e.printStackTrace();
		} finally {
			// Reached only when an exception left the stream open; closing it here releases the
			// file before the failed file is deleted below.
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (!saved && myCaptureFile != null) {
			myCaptureFile.delete();
			myCaptureFile = null;
		}
		return myCaptureFile;
	} 
    @Override
	public void onResume() {
		super.onResume();
		// Pairs with the MobclickAgent.onPause call in onPause to mark when this screen is in the
		// foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
    
}
