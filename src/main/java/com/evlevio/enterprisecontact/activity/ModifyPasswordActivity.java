/*
 * Lets a signed-in user change their password against a server endpoint. onCreate builds the
 * views, loads the stored user info and picks the account number from the launching intent or that
 * user info. The commit button validates the three fields on the UI thread, then a worker thread
 * posts the old and new passwords and reacts to the result. Every user-facing message, from
 * validation or from the worker, goes through sendMsg to the handler, which shows it on the main
 * thread.
 */
package com.evlevio.enterprisecontact.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.model.UpdatePasswordInfo;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.TitleUtil;
import com.evlevio.enterprisecontact.util.ToastUtil;
import com.evlevio.enterprisecontact.util.TypeFaceUtil;
import com.evlevio.enterprisecontact.util.json.JsonUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ModifyPasswordActivity extends Activity {
	private static final String TAG = ModifyPasswordActivity.class.getName();
	private EditText textPasswordOld;
	private EditText textPasswordNew;
	private EditText textPasswordRe;
	private Button buttonCommit;
	private Context context;
	private ProgressDialog progressDialog;
	private String userName;
	private UserInfo ui;
	private TextView noteTextView;
 
	/**
	 * Created as a field initializer on the UI thread, so messages posted from the worker thread
	 * are handled on the main thread, where dialogs, text fields and toasts may be touched.
	 */
	Handler myMessageHander = new Handler() {
		public void handleMessage(Message msg) {
			// Code 101 is the only code sendMsg produces. A validation message also passes through
			// here; at that point the dialog is null or left over from an earlier commit.
			if (msg.what == 101) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// Fields are cleared only when the text exactly matches the success message the
				// worker sends, so any other message leaves the user's input in place.
				if ("密码修改成功。".equals(msg.getData().getString("msgText"))) {
					textPasswordOld.setText("");
					textPasswordNew.setText("");
					textPasswordRe.setText("");
				}
				ToastUtil.makeText(ModifyPasswordActivity.this,
						msg.getData().getString("msgText"), Toast.LENGTH_LONG)
						.show();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.modify_password);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.common_title);
		// initialViews must run before setViews, which writes to the fields and button it looks
		// up.
		context = this;
		NotificationManager nm = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		nm.cancel(GlobalUtil.UNI_NF_ID);
		initialViews();
		setViews();
		// The intent extra wins. The fallback reads ui, which setViews has just filled, so this
		// must stay after setViews.
		if (getIntent().getStringExtra("userName") != null) {
			userName = getIntent().getStringExtra("userName");
		} else if (ui != null) {
			userName = ui.getCellPhone();
		}

		LinearLayout ll = (LinearLayout) findViewById(R.id.modify_password_outter);
		TypeFaceUtil.changeViewFont(context, ll);
	}

	private void initialViews() {
		TitleUtil t = new TitleUtil();
		t.initalTitle(this, context.getString(R.string.modifypassword_title),
				true, true);
		textPasswordOld = (EditText) this
				.findViewById(R.id.modifyPassword_old);
		textPasswordNew = (EditText) this
				.findViewById(R.id.modifyPassword_new);
		textPasswordRe = (EditText) this
				.findViewById(R.id.modifyPassword_re);
		noteTextView = (TextView) findViewById(R.id.modifyPasswordNote);
		TextView tv = (TextView) this.findViewById(R.id.textTitleContent);
		tv.setText(R.string.modifypassword_title);

		// The title bar's refresh button is reused as the commit button, with a different
		// background.
		buttonCommit = (Button) this.findViewById(R.id.buttonTitleRefresh);
		buttonCommit
				.setBackgroundResource(R.drawable.button_notice_commit_selecter);
		buttonCommit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String oldPassordStr = textPasswordOld.getText().toString();
				String newPassordStr = textPasswordNew.getText().toString();
				String rePassordStr = textPasswordRe.getText().toString();
				// The checks run in order, and only the first failing one reports and takes focus.
				// For example, with old empty and new mismatched, only the empty-old message is
				// shown.
				if ("".equals(oldPassordStr)) {
					sendMsg("原密码不能为空");
					textPasswordOld.setFocusableInTouchMode(true);
					textPasswordOld.setFocusable(true);
					textPasswordOld.requestFocus();
				} else if ("".equals(newPassordStr)) {
					sendMsg("新密码不能为空");
					textPasswordNew.setFocusableInTouchMode(true);
					textPasswordNew.setFocusable(true);
					textPasswordNew.requestFocus();
				} else if ("".equals(rePassordStr)) {
					sendMsg("确认密码不能为空");
					textPasswordRe.setFocusableInTouchMode(true);
					textPasswordRe.setFocusable(true);
					textPasswordRe.requestFocus();
				} else if (!newPassordStr.equals(rePassordStr)) {
					sendMsg("两次输入的密码不一致");
					// On a mismatch, both new-password fields are cleared so the user must retype
					// both.
					textPasswordNew.setText("");
					textPasswordRe.setText("");
					textPasswordNew.setFocusableInTouchMode(true);
					textPasswordNew.setFocusable(true);
					textPasswordNew.requestFocus();
				} else {
					progressDialog = new ProgressDialog(
							ModifyPasswordActivity.this);
					progressDialog.setMessage("正在保存信息,请稍候...");
					progressDialog.setIndeterminate(true);
					progressDialog.setCancelable(true);
					progressDialog.show();
					// The network call runs off the UI thread. Its outcome reaches the screen only
					// through sendMsg.
					new Thread(new Runnable() {
						public void run() {
							String oldPasswordStr = textPasswordOld.getText().toString();
							String newPasswordStr = textPasswordNew.getText()
									.toString();
							Resources r = getResources();
							String requestUrl = r.getString(R.string.server_home)
									+ r.getString(R.string.update_password_url);
							List<NameValuePair> list =new ArrayList<NameValuePair>();
							// userName can still be null here if neither the intent nor the user
							// info supplied it.
							list.add(new BasicNameValuePair("mobileNumber",userName));
							list.add(new BasicNameValuePair("oldpassword",oldPasswordStr));
							list.add(new BasicNameValuePair("newpassword",newPasswordStr));
							UpdatePasswordInfo u=JsonUtil.getInstance().updatePassword(requestUrl, list, ModifyPasswordActivity.this);
							// A null reply, a result other than the strings true or false, and an
							// explicit false each send a failure message. Only false can append
							// the server's text.
							if (u == null) {
								sendMsg("密码修改失败,未知错误");
							} else if ("true".equals(u.getResult())) {
								sendMsg("密码修改成功。");
								SharedPreferences spLoginInfo = context
										.getSharedPreferences(
												"userLoginInfo",
												Context.MODE_PRIVATE);
								// The new password replaces the stored login password, so later
								// reads of userLoginInfo see the changed value.
								spLoginInfo
										.edit()
										.putString(
												"password",
												textPasswordNew.getText()
														.toString()).commit();

								finish();
							} else if ("false".equals(u.getResult())) {
								// The server message is appended only when it is non-blank. For
								// example, "  " falls through to the plain failure text.
								if(u.getMessage()!=null&&u.getMessage().trim().length()>0){
									sendMsg("密码修改失败,"+u.getMessage());
								}else{
									sendMsg("密码修改失败");
								}
							} else {
								sendMsg("密码修改失败");
							}
						}
					}).start();
				}

			}
		});
	}

	/**
	 * Each call builds a fresh Message carrying the text under the key msgText, which the handler
	 * reads back.
	 */
	public void sendMsg(String msgText) {
		Message msg = new Message();
		msg.what = 101;
		Bundle b = new Bundle();
		b.putString("msgText", msgText);
		msg.setData(b);
		myMessageHander.sendMessage(msg);
	}

	private void setViews() {
		if (GlobalUtil.getUserInfo(this) != null) {
			ui = GlobalUtil.getUserInfo(this);
			textPasswordNew.setText("");
			textPasswordRe.setText("");
			textPasswordOld.setText("");
			noteTextView.setText(noteTextView.getText().toString()+
					"管理员联系电话："+ui.getAdmincellPhone());
		}
		// Without user info or with a blank id, the commit button stays disabled, so the worker
		// path never runs for an unknown user.
		if (ui == null || ui.getId() == null
				|| ui.getId().trim().length() == 0) {
			buttonCommit.setEnabled(false);
		}
	}

	@SuppressWarnings("unused")
	private void showToast(String msg) {
		ToastUtil.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * onResume and onPause pair the MobclickAgent calls with the activity's visible lifetime.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
