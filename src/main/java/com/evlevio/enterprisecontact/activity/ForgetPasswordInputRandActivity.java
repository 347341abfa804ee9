/*
 * Second step of password recovery: asks for an SMS code sent to the number passed under the
 * "cellphone" extra, checks it and, on success, opens the reset screen with the number and code.
 * When GlobalUtil.isUseSMSSDK is true and GlobalUtil.isChinatelecomUser is false for the number,
 * sending only starts the resend countdown; otherwise the server is asked by GET to send the code
 * and later to verify it. Each server call shows a progress dialog and passes its JSON reply to a
 * dispose method that maps it with Jackson. A 60-second CountDownTimer locks the resend link after
 * a send and is cancelled in onDestroy.
 */
package com.evlevio.enterprisecontact.activity;

import a_vcard.android.util.Log;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.model.SmsRandSendResultInfo;
import com.evlevio.enterprisecontact.model.SmsRandVerifyResultInfo;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.http.HttpClientUtil;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;

import org.apache.http.Header;

/**
 * 找回密码重置密码前输入短信验证码页面
 */
public class ForgetPasswordInputRandActivity extends SherlockActivity {
    private static final String TAG = ForgetPasswordInputRandActivity.class.getName();
    private Context context = null;
    private String cellphone = null;
    private TextView cellphoneTextView = null;
    private TextView resendsmsTextView = null;
    private TextView errormessageTextView = null;
    private EditText randEditText = null;
    private Button nextButton;
    /**
     * Set from the identifier of a successful send reply.
     */
    private String smsIdentifier;
    /**
     * Holds the running resend countdown so onDestroy can cancel it; each countdown start replaces
     * it with a new timer.
     */
    private CountDownTimer timer = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_input_rand);
        context = this;
        // Expects non-null extras: this screen must be started with the number under the
        // "cellphone" extra, or getExtras() returns null here.
        cellphone = getIntent().getExtras().getString("cellphone");
        initViews();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The same two GlobalUtil checks choose between the SDK path and the server path in
        // sendRand and checkRand, so all three decide alike for one number.
        if(GlobalUtil.isUseSMSSDK() && !GlobalUtil.isChinatelecomUser(cellphone)){
            initSMSSDK();
        }
        // A code is requested as soon as the screen opens, so the user does not have to tap resend
        // first.
        sendRand();
    }

    private void initSMSSDK() {
    }

    private void initViews() {
        cellphoneTextView = (TextView) findViewById(R.id.forgetpasswordinputrand_cellphone_textView);
        cellphoneTextView.setText(cellphone);

        resendsmsTextView = (TextView) findViewById(R.id.forgetpasswordinputrand_resendsms_textView);
        resendsmsTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resend repeats the whole send; the countdown keeps this link disabled while it
                // runs.
                sendRand();
            }
        });

        errormessageTextView = (TextView) findViewById(R.id.forgetpasswordinputrand_errormessage_textView);
        randEditText = (EditText) findViewById(R.id.forgetpasswordinputrand_rand_edittext);
        nextButton = (Button) findViewById(R.id.forgetpasswordinputrand_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String rand = randEditText.getText().toString().trim();
                if(rand.length() == 0){
                    randEditText.setError("请输入验证码");
                }else if(rand.length() != 4 && rand.length() != 6){
                    randEditText.setError("验证码错误");
                }else{
                    checkRand();
                }

            }
        });
    }

    protected void checkRand() {
        if(GlobalUtil.isUseSMSSDK() && !GlobalUtil.isChinatelecomUser(cellphone)){
            //短信SDK验证
            String rand = randEditText.getText().toString().trim();
        }else{//后台验证
            final ProgressDialog mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setProgress(0);
            mProgressDialog.show();
            String rand = randEditText.getText().toString().trim();
            Resources res = context.getResources();
            // The number and the code are appended to the query without encoding.
            String url = res.getString(R.string.server_home) + res.getString(R.string.validnewrand_url) + "?cellphone="+ cellphone +"&rand="+rand;
            HttpClientUtil.get(url, null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    Log.d(TAG, response);
                    // The reply is handled before the dialog is dismissed; on success the handler
                    // has already started the reset screen and finished this activity by then.
                    disposeCheckSmsRandResponse(response);
                    mProgressDialog.dismiss();
                }
                @Override
                public void onFailure(int statusCode, Header[] headers,
                        byte[] responseBody, Throwable error) {
                    super.onFailure(statusCode, headers, responseBody, error);
                    mProgressDialog.dismiss();
                    // The code field keeps its contents so the user can retry after a connection
                    // failure.
                    errormessageTextView.setText("连接服务器失败");
                }

            });  
        }
    }

    protected void disposeCheckSmsRandResponse(String response) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            SmsRandVerifyResultInfo resultInfo = mapper.readValue(response, SmsRandVerifyResultInfo.class);
            System.out.println(resultInfo.getResult());
            // Result true moves on to the reset screen; none means the server found no record of a
            // sent code; any other value shows the server's description, or the fixed E01 text
            // when that is blank.
            if("true".equals(resultInfo.getResult())){
                String rand = randEditText.getText().toString();
                Intent intent = new Intent(context, ForgetPasswordResetPasswordActivity.class);
                intent.putExtra("cellphone", cellphone);
                intent.putExtra("rand", rand);
                context.startActivity(intent);
                // Finishing removes this screen from the back stack, so Back from the reset screen
                // does not return to code entry.
                this.finish();
            }else if("none".equalsIgnoreCase(resultInfo.getResult())){
                String message = "未找到短信发送记录";
                errormessageTextView.setText(message);
            }else{
                if(resultInfo.getDescription()!=null && resultInfo.getDescription().trim().length()>0){
                    errormessageTextView.setText(resultInfo.getDescription());
                }else{
                    errormessageTextView.setText("验证码错误,E01");
                }
            }
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendRand() {
        if(GlobalUtil.isUseSMSSDK() && !GlobalUtil.isChinatelecomUser(cellphone)){
            //短信SDK验证
            resendReadCountDown();
        }else{
            //后台发送短信验证码
            final ProgressDialog mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setProgress(0);
            mProgressDialog.show();
            Resources res = context.getResources();
            // The device id from GlobalUtil.getPhoneInfo is sent along with the number.
            String url = res.getString(R.string.server_home) + res.getString(R.string.getnewrand_url) + "?cellphone="+ cellphone+"&deviceId="+GlobalUtil.getPhoneInfo(this).getDeviceId();
            HttpClientUtil.get(url, null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    Log.d(TAG, response);
                    mProgressDialog.dismiss();
                    disposeSendSmsRandResponse(response);
                }
                @Override
                public void onFailure(int statusCode, Header[] headers,
                        byte[] responseBody, Throwable error) {
                    super.onFailure(statusCode, headers, responseBody, error);
                    mProgressDialog.dismiss();
                    errormessageTextView.setText("验证码发送失败");
                }

            });  
        }

    }

    private void resendReadCountDown() {
        // Runs 60000 ms with a tick every 1000 ms; each tick shows the whole seconds left, e.g.
        // 30500 ms remaining divided by 1000 gives 30 in the link text.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                resendsmsTextView.setText("重发验证码（" + millisUntilFinished / 1000 +"）");
                // Disabling on every tick keeps the link locked for the whole minute; onFinish is
                // the only place that enables it again.
                resendsmsTextView.setEnabled(false);
            }
            @Override
            public void onFinish() {
                resendsmsTextView.setText("重发验证码");
                resendsmsTextView.setEnabled(true);
            }
        };
        timer.start();
    }

    protected void disposeSendSmsRandResponse(String response) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            SmsRandSendResultInfo resultInfo = mapper.readValue(response, SmsRandSendResultInfo.class);
            System.out.println(resultInfo.getResult());
            // On a true result the identifier is kept and the countdown starts; any other result
            // shows the send failure text.
            if("true".equals(resultInfo.getResult())){
                smsIdentifier = resultInfo.getIdentifier();	
                resendReadCountDown();
            }else if(!"true".equals(resultInfo.getResult())){
                String message = "验证码发送失败";
                errormessageTextView.setText(message);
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
            // This is called when the Home (Up) button is pressed
            // in the Action Bar.
            finish();
            return true;

        default:
            return super.onOptionsItemSelected(item);
        }
    }



    @Override
    protected void onStart() {
        super.onStart();
    }




    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the number from the same intent extra each time the screen resumes, so it
        // matches what onCreate read.
        cellphone = getIntent().getExtras().getString("cellphone");

    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from updating views after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }


}
