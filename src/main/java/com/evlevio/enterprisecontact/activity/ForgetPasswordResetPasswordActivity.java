/*
 * Lets a user who arrived with a cellphone number and a verification code in the intent extras
 * choose a new password and send it to the server. onCreate reads those extras and wires up the
 * views. The finish button checks the password length before resetPassword posts the cellphone,
 * code and new password asynchronously. The response handler closes a progress dialog, then either
 * shows a confirmation whose button finishes the activity or writes an error into the message
 * view. disposeCheckSmsRandResponse separately parses a JSON verification result and shows its
 * description when the result is not "true".
 */
package com.evlevio.enterprisecontact.activity;

import a_vcard.android.util.Log;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.model.SmsRandVerifyResultInfo;
import com.evlevio.enterprisecontact.util.http.HttpClientUtil;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;

import org.apache.http.Header;

public class ForgetPasswordResetPasswordActivity extends SherlockActivity {
	private static final String TAG = ForgetPasswordResetPasswordActivity.class
			.getName();;
	private Context context = null;
	private String cellphone = null;
	private String rand = null;

	private TextView errormessageTextView = null;
	private EditText newpasswordEditText = null;
	private CheckBox showPasswordCheckBox = null;
	private Button finishButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password_reset_password);
		context = this;
		// The caller must start this activity with extras that include "cellphone" and "rand". If
		// getExtras() returned null, the next line would throw.
		Bundle bunde = this.getIntent().getExtras();
		cellphone = bunde.getString("cellphone");
		rand = bunde.getString("rand");
		initViews();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	}

	private void initViews() {
		showPasswordCheckBox = (CheckBox) findViewById(R.id.forgetpasswordresetpass_showpassword_checkbox);
		// The listener is registered before newpasswordEditText is looked up. That works because
		// the listener only runs on a later user toggle, by which time the field is set.
		showPasswordCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Unchecked masks the text with dots. Checked switches to
						// HideReturnsTransformationMethod, which shows the characters as plain
						// text.
						if (!isChecked) {
							newpasswordEditText
									.setTransformationMethod(PasswordTransformationMethod
											.getInstance());
						} else {
							newpasswordEditText
									.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());
						}
					}
				});
		errormessageTextView = (TextView) findViewById(R.id.forgetpasswordresetpass_errormessage_textView);
		newpasswordEditText = (EditText) findViewById(R.id.forgetpasswordresetpass_newpassword_edittext);
		finishButton = (Button) findViewById(R.id.forgetpasswordresetpass_finish_button);
		finishButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This local rand holds the trimmed new password, not the verification code kept
				// in the field of the same name. For example, "abc12" has length 5 and gets the
				// short-length error, while "abc123" goes on to resetPassword.
				String rand = newpasswordEditText.getText().toString().trim();
				if (rand.length() == 0) {
					newpasswordEditText.setError("请输入新密码");
				} else if (rand.length() < 6) {
					newpasswordEditText.setError("长度不足6位");
				} else {
					resetPassword();
				}
			}
		});

	}

	protected void resetPassword() {
		 // Both onSuccess and onFailure dismiss this dialog, so every completed request closes it.
		 final ProgressDialog mProgressDialog = new ProgressDialog(context);
	        mProgressDialog.setProgress(0);
	        mProgressDialog.show();
		// The field is read and trimmed again here, which gives the same text the click handler
		// has just validated.
		String newpassword = newpasswordEditText.getText().toString().trim();
		Resources res = context.getResources();
		String url = res.getString(R.string.server_home)
				+ res.getString(R.string.resetpassword_url);
		// the password goes in the request body, not in the address
		RequestParams params = new RequestParams();
		params.put("cellphone", cellphone);
		params.put("rand", rand);
		params.put("newpassword", newpassword);
		HttpClientUtil.post(url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						Log.d(TAG, response);
						mProgressDialog.dismiss();
						// Success is decided by a plain substring test without parsing the body,
						// so any response that contains "true" anywhere counts as success.
						if (response != null && response.contains("true")) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									context);
							builder.setMessage("您的密码已经重置，请使用新密码登陆");

							builder.setTitle("提示");

							builder.setPositiveButton("确认",
									new AlertDialog.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
											// Closing the confirmation also finishes this activity
											// and returns the user to the previous screen.
											finish();
										}
									});

							builder.create().show();
						} else {
							errormessageTextView.setText("密码重置失败");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody, error);
						mProgressDialog.dismiss();
						errormessageTextView.setText("连接服务器失败");
					}

				});

	}

	protected void disposeCheckSmsRandResponse(String response) {
		ObjectMapper mapper = new ObjectMapper();
		try {

			SmsRandVerifyResultInfo resultInfo = mapper.readValue(response,
					SmsRandVerifyResultInfo.class);

			System.out.println(resultInfo.getResult());
			// A "true" result does nothing. Any other value shows the server's description. A
			// parse or mapping failure only prints a stack trace and leaves the view unchanged.
			if ("true".equals(resultInfo.getResult())) {

			} else {
				errormessageTextView.setText(resultInfo.getDescription());
			}

		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Only cellphone is re-read on each resume; rand keeps the value set in onCreate.
		cellphone = getIntent().getExtras().getString("cellphone");

	}

}
