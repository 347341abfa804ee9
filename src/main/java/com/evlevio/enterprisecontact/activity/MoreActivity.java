package com.evlevio.enterprisecontact.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.evlevio.enterprisecontact.EnterpriseContactActivity;
import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.model.VersionInfo;
import com.evlevio.enterprisecontact.preference.SystemPreference;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.LoginUtil;
import com.evlevio.enterprisecontact.util.SmsUtil;
import com.evlevio.enterprisecontact.util.TitleUtil;
import com.evlevio.enterprisecontact.util.TypeFaceUtil;
import com.evlevio.enterprisecontact.util.db.MessageInfoDao;
import com.evlevio.enterprisecontact.util.db.NoticeInfoDao;
import com.evlevio.enterprisecontact.util.db.ReplyInfoDao;
import com.evlevio.enterprisecontact.util.json.JsonUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.UMFeedbackService;
import com.umeng.fb.util.FeedBackListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 更多界面的Activity
 */
public class MoreActivity extends Activity {
    private Context context;
    
    private Button messageBtn;
    TitleUtil t = new TitleUtil();
    /** 发送短信按钮*/
    private Button mutiSendMessageBtn;
    /**修改密码*/
    private Button modifyPasswordBtn;
    /**编辑通讯录列表按钮*/
    private Button updateContactBtn;
    private Button switchAccountBtn;
    /**编辑用户信息按钮*/
    private Button updateUserInfoBtn;
    /**通知按钮*/
    private Button notice;
    /**分享按钮*/
    private Button shareBtn;
    /**关于按钮*/
    private Button aboutBtn;
    /**设置按钮*/
    private Button systemSettingBtn;
    /**点击铃声设置（新功能）*/
    private Button ringDialogBtn;
    /**新功能图标*/
    private Button newFunction;
    private Button newSettingButton;
    private Button newMessageButton;
    private Button switchEnterpriseBtn;
    
    /**退出按钮*/
    private Button signOutBtn;
    private ListView listView;
    private ProgressDialog progressDialog;
    private VersionInfo versionInfo;//从服务器获取的信息封装
    /**
     * Ids passed to showDialog and matched in onCreateDialog. They must stay distinct.
     */
    private final static int DIALOG_ID_CONTECTFAIL = 1;
    private final static int DIALOG_ID_ALREADY_NEWEST = 2;
    
    private int unreadMessagecount;
    private int unreadNoticeCount;
    /**未读公告表*/
    private NoticeInfoDao noticeInfoDao;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        MobclickAgent.onError(this);
        setContentView(R.layout.moreactivity);
        initalViews();
        LinearLayout ll=(LinearLayout)findViewById(R.id.linearlayout_more);
        // Runs after setContentView, because the font is applied to views already inflated under
        // linearlayout_more.
        TypeFaceUtil.changeViewFont(context,ll);
    }
    
    private void initalViews(){
    	// Passes getParent(), so the title belongs to the activity this screen is embedded in, not
    	// to this activity.
    	t.initalTitle(getParent() , getResources().getString(R.string.app_name),false,false);
    	noticeInfoDao = NoticeInfoDao.getInstance(context);
        notice = (Button) findViewById(R.id.to_notice);
        notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MoreActivity.this, AnnouncementListActivity.class);
                startActivity(intent);
            }
        });
        // Must be bound before setUnReadMessageVisibil below, which sets this button's visibility.
        newMessageButton = (Button) findViewById(R.id.imagebutton_unread_count);
        // Counts are read here and read again in onResume, so they are current each time the
        // screen is shown.
        setUnReadNoticeCount();
        setUnReadMessageVisibil();
        mutiSendMessageBtn = (Button) findViewById(R.id.to_mutiSendMessageBtn);
        mutiSendMessageBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SmsUtil.choiceSendMothed(context);
			}
        });
        modifyPasswordBtn = (Button) findViewById(R.id.to_modifyPasswordBtn);
        modifyPasswordBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent sendContectIntent = new Intent(MoreActivity.this, ModifyPasswordActivity.class);
			    startActivity(sendContectIntent); 
			}
        });
        updateUserInfoBtn =  (Button) findViewById(R.id.to_updateUserInfoBtn);
        updateUserInfoBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent sendContectIntent = new Intent(MoreActivity.this, UpdateUserInfoActivity.class);
			    startActivity(sendContectIntent); 
			}
        });
        //系统设置
        systemSettingBtn = (Button) findViewById(R.id.to_systemSettingBtn);
        systemSettingBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent sendContectIntent = new Intent(MoreActivity.this, SystemPreference.class);
			    startActivity(sendContectIntent); 
			}
        });

        switchEnterpriseBtn = (Button) findViewById(R.id.to_switchEnterpriseBtn);
        switchEnterpriseBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				Intent sendContectIntent = new Intent(MoreActivity.this, EnterpriseContactActivity.class);
			    startActivity(sendContectIntent); 
			    // Finishing here keeps this screen off the back stack after the switch.
			    finish();
			}
        });
        
        
        //切换用户
        switchAccountBtn = (Button) findViewById(R.id.to_switchAccountBtn);
        switchAccountBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Clears the last logged-in users with an empty string before LoginActivity opens.
				// finish() then removes this screen, so Back cannot return to the previous
				// account's menu.
				SystemPreference.setLastLoginedUsers(context,"");
				Intent sendContectIntent = new Intent(MoreActivity.this, LoginActivity.class);
				startActivity(sendContectIntent); 
				finish();
			}
        });
        //分享软件按钮 点击跳转到共享列表
        shareBtn = (Button) findViewById(R.id.to_shareSoftBtn);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                intent.putExtra(Intent.EXTRA_TEXT, GlobalUtil.getShareMessage(context));
                // The chooser takes this activity's title. The shared text comes from
                // GlobalUtil.getShareMessage.
                startActivity(Intent.createChooser(intent, getTitle()));
            }
        });
        //关于按钮 点击跳转到关于界面
        aboutBtn = (Button) findViewById(R.id.to_aboutBtn);
        aboutBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent sendContectIntent = new Intent(MoreActivity.this, AboutActivity.class);
				startActivity(sendContectIntent); 
			}
        });
        //新铃声设置按钮
        ringDialogBtn = (Button) findViewById(R.id.to_ringDialog);
        ringDialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置已经点击过了
                boolean isClickNewFunction = SystemPreference.getNewFunctionCheckStatus(context);
                // The flag is written only the first time. Once set, setNewFunction hides the
                // "new" marker on later resumes.
                if(!isClickNewFunction){
                    SystemPreference.setNewFunctionCheckStatus(context, true);//点击了新功能 设置状态
                }
                // EnterpriseContactMain.context is a static reference. It is null when that screen
                // does not exist, hence the check. When it is set, it must hold an
                // EnterpriseContactMain or the cast fails.
                EnterpriseContactMain instance = (EnterpriseContactMain) EnterpriseContactMain.context;
                if(instance != null){
                    instance.setUnReadNoticeVisibil();
                }
                Intent ringDialogIntent = new Intent(MoreActivity.this, RingThemeSetActivity.class);
                startActivity(ringDialogIntent); 
            }
        });
        newFunction = (Button) findViewById(R.id.button_new);
        newSettingButton = (Button) findViewById(R.id.button_new_setting);
        messageBtn = (Button)findViewById(R.id.to_message);
        messageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent chatIntent = new Intent(MoreActivity.this, ChattingSessionListActivity.class);
                startActivity(chatIntent);
            }
        });
        //退出按钮，点击后，退出该企业的通讯录，跳转到通讯录登录界面
        signOutBtn = (Button)findViewById(R.id.to_signOutBtn);
        signOutBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//提示用户，确认要退出吗
				AlertDialog dialog = 
					new AlertDialog.Builder(MoreActivity.this)  
				    .setTitle("提示")  
				    .setMessage("是否确定要退出该企业通讯录？注意：退出后该企业通讯录将不存在您的信息。")  
				    .setPositiveButton("确定", new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							//调用处理服务器退出
							new Thread(new signOutThread()).start();
						}
				    	
				    })  
				    .setNegativeButton("取消", new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
				    	
				    })  
				    .create();  
				dialog.show();
			}
        });
        // Registers the listener once, in onCreate. User name and phone are read only when
        // feedback is submitted, so they reflect the user logged in at that moment.
        UMFeedbackService.setFeedBackListener(listener);
    }
    
    /**
     * 创建对话框
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog d = null;
        switch(id){
            case DIALOG_ID_CONTECTFAIL:{
                d = new AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("连接服务器失败，请重试")
                .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        
                    }
                }).create();
                break;
            }
            case DIALOG_ID_ALREADY_NEWEST:{
                d = new AlertDialog.Builder(context)
                .setTitle("温馨提示")
                .setMessage("您当前安装的版本已经是最新版")
                .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        
                    }
                }).create();
                break;
            }
        }
        return d;
    }
      
    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause. Both halves are needed for session
        // statistics.
        MobclickAgent.onResume(this );
        // Rebuilt on every resume so the shared title is reset to this screen each time it comes
        // back to the front.
        t = new TitleUtil();
    	t.initalTitle(getParent() , getResources().getString(R.string.app_name),false,false);
        setNewFunction();
        setUnReadNoticeCount();
        setUnReadMessageVisibil();
        updateUnReadCountInMore();
        setNewSettingTip();
    }
    
    private void setNewSettingTip(){
    	// 是否显示新功能箭头
		if(!SystemPreference.isShowInputCarTip(context)){
			// The arrow follows the input-car tip preference. It is re-checked on every resume.
			newSettingButton.setVisibility(View.GONE);
		}else{
			newSettingButton.setVisibility(View.VISIBLE);
		}
    }
    
    
    /**
     * 显示新功能或者隐藏
     */
    private void setNewFunction(){
        if(SystemPreference.getNewFunctionCheckStatus(context)){
            newFunction.setVisibility(View.GONE);
        }else{
            newFunction.setVisibility(View.VISIBLE);
        }
    }
    
    private void setUnReadNoticeCount(){
        String userId = GlobalUtil.getUserInfo(context).getId();
        unreadNoticeCount = noticeInfoDao.getUnreadCount(userId);
        // The reply count is queried only when there are no unread notices.
        if(unreadNoticeCount <= 0){
            unreadNoticeCount = ReplyInfoDao.getInstance(context).getUnreadReplyCountByReceiverId(userId);
        }
    }
    
    /**设置是否显示未读消息前的new图标*/
    public void setUnReadMessageVisibil(){
        String userId = GlobalUtil.getUserInfo(context).getId();
        unreadMessagecount = MessageInfoDao.getInstance(context).getUnreadMessageCountByUserId(userId);
        // The badge is hidden only when there are no unread messages and the chatting demo has
        // been viewed. Until both hold, it stays visible as a prompt.
        if(unreadMessagecount <= 0 && SystemPreference.isChattingDemoViewed(context)){
            newMessageButton.setVisibility(View.GONE);
        } else{
            newMessageButton.setVisibility(View.VISIBLE);
        }
    }
    
    private void updateUnReadCountInMore(){
        EnterpriseContactMain instance = (EnterpriseContactMain) EnterpriseContactMain.context;
        if(instance != null){
            instance.setUnReadMessageVisibil();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    

    /**
     * Created as a field, so it is bound to the main thread's looper. signOutThread posts its
     * result here to touch the UI. Codes: 101 signed out, 201 forced update, 202 optional update,
     * 209 start the APK download, 203 already newest, 999 connection failed. Other codes are
     * ignored.
     */
    private Handler myMessageHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                Log.d("MSG.WHAT",""+ msg.what);
                // Every message, whatever its code, first closes the progress dialog if one is
                // showing.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                
            
                switch (msg.what) {
                case 101:
                	Toast.makeText(MoreActivity.this, "您已退出", Toast.LENGTH_LONG).show();
                	Intent intent = new Intent(MoreActivity.this,LoginActivity.class);
                	startActivity(intent);
                	finish();
                	break;
                case 202:
                    LoginUtil.getInstance(MoreActivity.this).showUnForceUpdateDialog(MoreActivity.this, versionInfo, myMessageHander);
                    break;
                case 209:
                    LoginUtil.getInstance(MoreActivity.this).startDownLoadApk(MoreActivity.this, versionInfo);
                    break;
                case 999:
                    showDialog(DIALOG_ID_CONTECTFAIL);
                    break;
                //已经是最新版本号的提示信息
                case 203:
                    showDialog(DIALOG_ID_ALREADY_NEWEST);
                    break;
                //更新存在时，强制更新的服务器处理：强制用户更新到新版本
                case 201:
                    LoginUtil.getInstance(MoreActivity.this).showForceUpdateDialog(MoreActivity.this, versionInfo, myMessageHander);
                    break;
                default:
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    
    /**
     * Runs the sign-out request off the main thread. Only an exact "true" reply posts 101; any
     * other reply posts nothing, so the user gets no message.
     */
    private class signOutThread implements Runnable {
		public void run() {
			
			JsonUtil.getInstance();
			Resources r = getResources();
			// The request URL is the server home string and the sign-out path joined with no
			// separator added.
			String requestUrl = r.getString(R.string.server_home) + r.getString(R.string.signout_url);
			UserInfo ui = GlobalUtil.getUserInfo(MoreActivity.this);
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			
			// The server receives both the mobile number and the user id of the current user.
			list.add(new BasicNameValuePair("mobileNumber", ui.getCellPhone()));
			list.add(new BasicNameValuePair("userId", ui.getId()));
		
			String result = JsonUtil.getInstance().signOut(requestUrl, list, MoreActivity.this);
			if(result.equals("true")){
				myMessageHander.sendEmptyMessage(101);
			}
			
		}
	}
    
    /**
     * 点击反馈后，回调把联系人信息和remark信息通过该函数设置给友盟反馈平台
     */
    FeedBackListener listener = new FeedBackListener() {   
        @Override   
        public void onSubmitFB(Activity activity){
            Map<String, String> contactMap = new HashMap<String, String>();
            contactMap.put("userName", GlobalUtil.getUserInfo(activity).getUserName());
            contactMap.put("cellPhone", GlobalUtil.getUserInfo(activity).getCellPhone());
            UMFeedbackService.setContactMap(contactMap);
            Map<String,String> remarkMap = new HashMap<String, String>();
            remarkMap.put("userName", GlobalUtil.getUserInfo(activity).getUserName());
            remarkMap.put("cellPhone", GlobalUtil.getUserInfo(activity).getCellPhone());
            UMFeedbackService.setRemarkMap(remarkMap);
        }

        @Override
        public void onResetFB(Activity activity, Map<String, String> contactMap,
                Map<String, String> remarkMap) {
        }
        
    };
}
