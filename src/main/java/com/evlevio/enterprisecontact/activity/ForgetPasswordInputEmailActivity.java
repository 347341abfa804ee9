/*
 * Lets a user who forgot a password ask the server, by mobile number, to reset it, then mails the
 * new password to the address the server returns. The number, typed or passed in from the login
 * screen, is checked against an eleven-digit pattern. The button is then disabled and an
 * asynchronous GET is sent, whose JSON reply disposeUserExistsResponse handles. The handled
 * outcomes post a message to myMessageHander, which re-enables the button on the main thread and,
 * for code 0, also shows the shared message field in a dialog. A separate link opens the SMS-code
 * screen instead, carrying the typed number.
 */
package com.evlevio.enterprisecontact.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.util.EmailUtil;
import com.evlevio.enterprisecontact.util.http.HttpClientUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordInputEmailActivity extends SherlockActivity{
	private Context context;
	private EditText cellphoneEditText;
	private TextView errormessageTextView;
	private Button checkButton;
	/**
	 * newPassword, toEmail and adminPhone are filled from a successful reset reply and then read
	 * by the mailing thread; adminPhone also feeds the failure dialog text.
	 */
	private String newPassword = "";
    private String toEmail = "";
    private String adminPhone = "";
	/**
	 * Text shared by the reply handler, the mailing thread and the handler's case 0 dialog; it is
	 * always assigned before the message that displays it is sent.
	 */
	String message = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password_input_email);
		context = this;
		initViews();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	/**
	 * 初始化界面
	 */
	private void initViews() {
		cellphoneEditText = (EditText) findViewById(R.id.forgetpasswordinputemail_email_edittext);
		// 登录界面传入的手机号码
		if (getIntent().getStringExtra("cellphone") != null) {
			cellphoneEditText.setText(getIntent().getStringExtra("cellphone"));
		}
		// 通过短信验证码找回密码
		findViewById(R.id.forgetpasswordinputemail_rand_textView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ForgetPasswordInputRandActivity.class);
				// The number is trimmed but not validated here, so the SMS screen may receive an
				// empty string.
				intent.putExtra("cellphone", cellphoneEditText.getText().toString().trim());
				startActivity(intent);
			}
		});
		errormessageTextView = (TextView) findViewById(R.id.forgetpasswordinputemail_errormessage_textView);
		checkButton = (Button) findViewById(R.id.forgetpasswordinputemail_getrand_button);
		checkButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkUser();
				
			}
		});
	}
	
	/**
	 * 通过手机号码找回密码
	 */
	private void checkUser() {
		String cellphone = cellphoneEditText.getText().toString();
		if(cellphone == null || cellphone.trim().length()==0){
			cellphoneEditText.setError("请输入手机号码");
		}else{
			cellphone = cellphone.trim();
			// Accepts exactly eleven digits starting with 1: 13800000000 passes, while the
			// ten-digit 1380000000 or 23800000000 gets the format error.
			if(!cellphone.matches("1[\\d]{10}")){
				cellphoneEditText.setError("请输入正确的手机号码格式");
			}else{
				// The button stays disabled until a handler message restores it, so repeated taps
				// cannot start a second request while one is pending.
				checkButton.setText("正在发送邮件......");
				checkButton.setEnabled(false);
				Resources res = context.getResources();
				// The number is appended without encoding; the pattern above has already limited
				// it to digits.
				String url = res.getString(R.string.server_home) + res.getString(R.string.emailpassword_url) + "?mobileNumber="+ cellphone;
                HttpClientUtil.get(url, null, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                    	disposeUserExistsResponse(response);
                    }
                    
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						errormessageTextView.setText("连接服务器失败");
						// What 1 only restores the button, so the connection error text set above
						// remains visible.
						Message msg = new Message();
						msg.what = 1;
						if(myMessageHander!=null){
							myMessageHander.sendMessage(msg);
						}
					}
                    
                });  
			}
		}
	}
	/**
	 * 处理找回密码请求的响应
	 * @param response
	 */
	private void disposeUserExistsResponse(String response) {
		try{
			JSONObject jsonObject = new JSONObject(response);
            // The result field picks the branch: none, false or true; any other value matches no
            // branch and posts no message.
            if("none".equals(jsonObject.getString("result"))){ // 参数错误
            	message = "参数错误";
            	Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            	Message msg = new Message();
    			msg.what = 1;
    			if(myMessageHander!=null){
    				myMessageHander.sendMessage(msg);
    			}
            }else if("false".equals(jsonObject.getString("result"))){// 密码找回失败
            	if(jsonObject.has("info")){
            		message = jsonObject.getString("info");
            	}else{
            		message = "找回密码失败";
            	}
            	// The server's info text, or a default, gets the administrator number appended
            	// only when adminMobile is present and non-empty.
            	if(jsonObject.has("adminMobile") && !jsonObject.getString("adminMobile").equals("") && jsonObject.getString("adminMobile")!=null){
            		adminPhone = jsonObject.getString("adminMobile");
            		message = message + ",管理员联系方式："+adminPhone+".";
            	}
            	AlertDialog.Builder builder=new AlertDialog.Builder(context);
        		builder.setMessage(message);
        		builder.setTitle("提示");
        		builder.setPositiveButton("确认", null);
        		builder.create().show();
        		Message msg = new Message();
    			msg.what = 1;
    			if(myMessageHander!=null){
    				myMessageHander.sendMessage(msg);
    			}
            }else if("true".equals(jsonObject.getString("result"))){ // 密码已重置
            	String cellphone = cellphoneEditText.getText().toString();
            	// A reset is treated as done only when both newpwd and email are present;
            	// otherwise the else branch below reports failure.
            	if(jsonObject.has("newpwd") && jsonObject.has("email")){
            		newPassword = jsonObject.getString("newpwd");
            		toEmail = jsonObject.getString("email");
            		if(jsonObject.has("adminMobile") && !jsonObject.getString("adminMobile").equals("")){
            			adminPhone = jsonObject.getString("adminMobile");
            		}else{
            			// Falls back to a literal so the mail text and result dialog always carry
            			// a contact field.
            			adminPhone = "无";
            		}
            		// Mailing runs on its own thread because the send call blocks; it reports back
            		// with what 0 so the dialog is built on the main thread.
            		new Thread(new Runnable(){

						@Override
						public void run() {
							
							try{
								EmailUtil emailUtil = new EmailUtil(); 
				            	emailUtil.setAddress("service@mailer.example", toEmail, "云翼通讯录找回密码");//设置发件人、收件人和主题
				            	String content = "您的云翼通讯录密码已重置为" + newPassword + "。如有问题请联系管理员："+adminPhone;	
				            	// send returns a success flag, which chooses between the two texts
				            	// the case 0 dialog will show.
				            	boolean isSuccess = emailUtil.send("smtp.exmail.qq.com", "service@mailer.example","<SMTP_PASSWORD>", content);
				            	if(isSuccess){
				            		message = "邮件发送成功，请登录"+toEmail+"邮箱查看。如有问题请联系管理员："+adminPhone;
				            	}else{
				            		message = "邮件发送失败，请稍后重试。管理员联系方式："+adminPhone;
				            	}
				            	Message msg = new Message();
				    			msg.what = 0;
				    			if(myMessageHander!=null){
				    				myMessageHander.sendMessage(msg);
				    			}
							}catch(Exception e){
								e.printStackTrace();
							}
						}
            			
            		}).start();
            	}else{
            		Toast.makeText(this, "密码找回失败。", Toast.LENGTH_LONG).show();
            		Message msg = new Message();
        			msg.what = 1;
        			if(myMessageHander!=null){
        				myMessageHander.sendMessage(msg);
        			}
            	}
            }
		}catch(JSONException e){
			e.printStackTrace();
			myMessageHander.sendEmptyMessage(1);
		} catch (Exception e) {
			e.printStackTrace();
			myMessageHander.sendEmptyMessage(1);
		}
		
	}
	
	/**
	 * Created while the activity object is constructed on the main thread, so handleMessage runs
	 * there and may touch views even when the mailing thread sends the message.
	 */
	private Handler myMessageHander = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			try
			{
				Log.d("MSG.WHAT", ""+msg.what);
				switch (msg.what) {
				case 0:// 恢复按钮并显示邮件发送结果
					checkButton.setText("找回密码");
					checkButton.setEnabled(true); 
					AlertDialog.Builder builder=new AlertDialog.Builder(context);
	        		builder.setMessage(message);
	        		builder.setTitle("提示");
	        		builder.setPositiveButton("确认", null);
	        		builder.create().show();
					break;
				case 1:// 恢复按钮
					checkButton.setText("找回密码");
					checkButton.setEnabled(true);
					break;
				default:
					break;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		};
	};
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up arrow enabled in onCreate closes this screen and returns to the previous one.
		switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;

        default:
            return super.onOptionsItemSelected(item);
        }
	}
}
