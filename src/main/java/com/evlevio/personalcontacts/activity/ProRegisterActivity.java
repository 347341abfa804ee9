/*
 * Registers a new account. register_yunyi checks the user name, the password and the confirmation,
 * in that order, and marks the first failing field with an error icon. It then shows a progress
 * dialog and calls ProregisterInterface on a worker thread. The worker posts message 0 on success,
 * after storing the returned message through SystemPreference, or message 1 with an error text. On
 * success handler3 is signalled and the activity closes; on failure the text appears on the user
 * name field.
 */
package com.evlevio.personalcontacts.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.model.UpdateRegisterInfo;
import com.evlevio.enterprisecontact.preference.SystemPreference;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.serverinterface.ProregisterInterface;

public class ProRegisterActivity extends Activity {
	private EditText login_user_edit;
	private EditText login_passwd_edit;
	private EditText login_confirm_passwd_edit;
	private String login_user_edit_str;
	private String login_passwd_edit_str;
	private ProgressDialog progressDialog;
	/**
	 * Error icon shared by all three fields; onCreate sets its bounds to 30x30, which setError
	 * needs before it can draw the icon.
	 */
	private Drawable d =null ;
	private GlobalUtil mAPP = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.proregister);
		login_user_edit = (EditText) findViewById(R.id.login_user_edit);
		login_passwd_edit = (EditText) findViewById(R.id.login_passwd_edit);
		login_confirm_passwd_edit = (EditText) findViewById(R.id.login_confirm_passwd_edit);
		d=getResources().getDrawable(R.drawable.login_error_icon);
		d.setBounds(0, 0, 30, 30);
		mAPP = (GlobalUtil) getApplication();
	}

	public void register_yunyi(View v) {
		// Values are trimmed before the checks, so a name made only of spaces is rejected as
		// empty.
		login_user_edit_str = login_user_edit.getText().toString().trim();
		login_passwd_edit_str = login_passwd_edit.getText().toString().trim();
		String login_confirm_passwd_edit_str = login_confirm_passwd_edit.getText().toString().trim();
		
		if (login_user_edit_str .equals("")) {
			login_user_edit.setError("用户名不能为空!",d);
			login_passwd_edit.setError(null);
			login_confirm_passwd_edit.setError(null);
			login_user_edit.setFocusable(true);
			login_user_edit.requestFocus();
		} else {
			login_user_edit.setError(null);
			if (login_passwd_edit_str.equals("")) {
				login_passwd_edit.setError("密码不能为空!",d);
				login_user_edit.setError(null);
				login_confirm_passwd_edit.setError(null);
				login_passwd_edit.setFocusable(true);
				login_passwd_edit.requestFocus();
			} else {
				login_passwd_edit.setError(null);
				// Compares trimmed strings, so passwords that differ only in outer spaces count as
				// equal, and the trimmed password is the one sent.
				if (!login_passwd_edit_str.equals(login_confirm_passwd_edit_str )) {
					login_confirm_passwd_edit.setError("两次密码输入不一致!",d);
					login_confirm_passwd_edit.setFocusable(true);
					login_user_edit.setError(null);
					login_passwd_edit.setError(null);
					login_confirm_passwd_edit.requestFocus();
				} else {
					login_confirm_passwd_edit.setError(null);
					try {
						// The dialog is created once and reused; a later attempt only shows it
						// again if it is hidden.
						if(progressDialog==null)
						{
						progressDialog =  new ProgressDialog(this);
						progressDialog.setMessage("验证中请稍候...");
						progressDialog.setIndeterminate(true);
						// Cancelable, so the user can dismiss it while the worker still runs;
						// handler still acts on the result when it arrives.
						progressDialog.setCancelable(true);
						progressDialog.show();}
						else if(!progressDialog.isShowing()){
							
							progressDialog.show();
						}

					} catch (Exception ex) {
						
					}
					// 调用注册云翼接口
					new Thread() {
						@Override
						public void run() {
							ProregisterInterface pri = ProregisterInterface.getInstance(ProRegisterActivity.this);                                                         
							// A blocking call, hence the worker thread; a null result is reported
							// with the fixed failure text.
							UpdateRegisterInfo info = pri.updateRegister(login_user_edit_str, login_passwd_edit_str, "reg");
							if (info != null ) {
								// Only the exact string "true" counts as success; any other result
								// shows the reply's message as the error.
								if(info.getResult().equals("true")){
									
									// Stored before message 0 is posted, so the value is saved
									// before handler3 is signalled.
									SystemPreference.setProUserIDSpliter(ProRegisterActivity.this, info.getMessage());
									
									handler.sendEmptyMessage(0);
								
								}else{
									Message msg = new Message();
									msg.what = 1;
									msg.obj = info.getMessage();
									handler.sendMessage(msg);
								}
							} else {
								Message msg = new Message();
								msg.what = 1;
								msg.obj = "验证失败!";
								handler.sendMessage(msg);
							}
						}
					}.start();
				}
			}
		}
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// progressDialog is non-null here because register_yunyi creates it before it
				// starts the worker.
				progressDialog.dismiss();
				//注册成功后加载通讯录
				mAPP.getHandler3().sendEmptyMessage(0);
				ProRegisterActivity.this.finish();
				break;
			case 1:
				progressDialog.dismiss();
				// The server or fallback text always goes on the user name field, whichever input
				// caused it.
				login_user_edit.setError(msg.obj.toString(),d);
				login_passwd_edit.setError(null);
				login_confirm_passwd_edit.setError(null);
				login_user_edit.setFocusable(true);
				login_user_edit.requestFocus();
				break;
			default:
				break;
			}
		}
	};
    public void reg_back(View v){
		
		finish();
	}

}
