/*
 * Login screen that restores the last saved username and password from the "userLoginInfo"
 * preferences, validates input when the login button is pressed, and runs the network login on a
 * background thread. That thread stores the server's LoginInfo in a field and posts message 101.
 * The main-thread handler then re-enables the button, passes the result to LoginUtil.changeView
 * together with the list view, and records an online login in SystemPreference. A "message" extra
 * in the starting intent is shown in a dialog, and a back press ends the whole process.
 */
package com.evlevio.enterprisecontact.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.model.ClientWelcomePictureInfo;
import com.evlevio.enterprisecontact.model.LoginInfo;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.preference.SystemPreference;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.LoginUtil;
import com.evlevio.enterprisecontact.util.NetWorkCheck;
import com.evlevio.enterprisecontact.util.TypeFaceUtil;
import com.evlevio.enterprisecontact.util.json.JsonUtil;
import com.evlevio.enterprisecontact.util.serverinterface.LoginInterface;
import com.evlevio.enterprisecontact.view.ActionSheetPopupWindow;
import com.evlevio.enterprisecontact.view.CleanableEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginActivity extends SherlockActivity implements View.OnClickListener {
    private static final String TAG = "系统登录";
    public static final String SAVE_LOGIN_INFO_TAG = "userLoginInfo";
    private RelativeLayout bg;
    private ListView listView;
    private Button loginBtn = null;
    private CleanableEditText usernameEdt = null;
    private CleanableEditText passwordEdt = null;

    private SharedPreferences spLoginInfo;
    private Context context;
    private LinearLayout linearlaout;
    private String lastUpdateContactTime = "";
    private LoginInfo loginInfo = new LoginInfo();
    private List<ClientWelcomePictureInfo> list = new ArrayList<ClientWelcomePictureInfo>();
    public JsonUtil jsonUtil;
    private Thread loginThread;
    /**
     * Static reference to the most recently created instance, overwritten in each onCreate.
     */
    public static LoginActivity loginActivity;
    private UserInfo u;
    String userName;
    String password;
    String versionNameTest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 开启crash信息捕获
        MobclickAgent.onError(this);

        setContentView(R.layout.login);

        loginActivity = this;
        context = this;
        bg = (RelativeLayout) this.findViewById(R.id.login_bg_rlayout);

        listView = (ListView) findViewById(R.id.listview);

        View view = getLayoutInflater().inflate(R.layout.listview_header, null);
        listView.addHeaderView(view);

        linearlaout = (LinearLayout) findViewById(R.id.linearlaout);
        intalViews();
        // 显示启动时传入的提示消息
        Bundle bunde = this.getIntent().getExtras();
        // Both checks are needed: a plain launch has no extras, and extras without "message" show
        // no dialog.
        if (null != bunde) {
            String message = bunde.getString("message");
            if (null != message) {
                showCommonDialog(message);
            }
        }
    }


    private void intalViews() {

        loginBtn = (Button) findViewById(R.id.button_login);
        usernameEdt = (CleanableEditText) findViewById(R.id.edittext_login_cellphone);
        passwordEdt = (CleanableEditText) findViewById(R.id.edittext_login_password);
        TextView findpasswordTextView = (TextView) findViewById(R.id.login_findpassword_textview);
        findpasswordTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the password-recovery flow, passing whatever is typed in the username
                // field as "cellphone", which may be empty.
                Intent intent = new Intent(context, ForgetPasswordInputEmailActivity.class);
                intent.putExtra("cellphone", usernameEdt.getText().toString());
                context.startActivity(intent);
            }
        });
        spLoginInfo = getSharedPreferences(SAVE_LOGIN_INFO_TAG, MODE_PRIVATE);
        SystemPreference.getEnableAutoLogin(this);
        // Missing entries default to "", so on first run both fields start empty.
        String savedUserName = spLoginInfo.getString("userName", "");
        String savedPassword = spLoginInfo.getString("password", "");

        Log.d("保存的用户名", savedUserName + "");
        usernameEdt.setText(savedUserName);
        passwordEdt.setText(savedPassword);

        loginBtn.setOnClickListener(this);
    }

    /**
     * Stores the current field contents under the same keys intalViews reads, so the next launch
     * pre-fills them. Each put is committed separately and synchronously.
     */
    public void updateData() {
        spLoginInfo = getSharedPreferences(SAVE_LOGIN_INFO_TAG, MODE_PRIVATE);
        spLoginInfo.edit().putString("password", passwordEdt.getText().toString()).commit();
        spLoginInfo.edit().putString("userName", usernameEdt.getText().toString()).commit();
    }

    public void onClick(View v) {
        userName = usernameEdt.getText().toString().trim();
        password = passwordEdt.getText().toString().trim();

        // The version name is only kept in versionNameTest. If the lookup fails, the error is
        // logged and the login goes on.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versionNameTest = pi.versionName;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }

        // Checks run in order and stop at the first problem, so an empty username gets the shake
        // and error even if the password is also empty.
        if ("".equals(userName)) {
            usernameEdt.setShakeAnimation();
            usernameEdt.setError(getResources().getString(R.string.message_login_need_username));
        } else if ("".equals(password)) {
            passwordEdt.setShakeAnimation();
            passwordEdt.setError(getResources().getString(R.string.message_login_need_password));
        } else {
            // Without a network, only a dialog is shown and the button stays enabled.
            if (!NetWorkCheck.checkNetWorkAvailable(context)) {
                showCommonDialog("手机未连接网络");
            } else {
                loginThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("登录", "正在登陆过");
                        jsonUtil = JsonUtil.getInstance();
                        Resources r = getResources();
                        String requestUrl = r.getString(R.string.server_home) + r.getString(R.string.loginwithnet_url);

                        // The request parameters are the device information from GlobalUtil plus
                        // the mobile number, password and client type. The call blocks this
                        // background thread, not the UI.
                        List<NameValuePair> list = GlobalUtil.getPhoneInfo(LoginActivity.this).toHttpParameters();
                        list.add(new BasicNameValuePair("mobileNumber", userName));
                        list.add(new BasicNameValuePair("password", password));
                        list.add(new BasicNameValuePair("clienttype", "Android"));
                        loginInfo = LoginInterface.getLoginInfo(requestUrl, list, LoginActivity.this);

                        // The result is written to loginInfo before the message is sent, so the
                        // handler reads the completed value on the main thread.
                        myMessageHander.sendEmptyMessage(101);
                    }
                });
                loginThread.start();
                // The button stays disabled and relabelled until the handler runs, so repeated
                // taps cannot start a second login thread.
                loginBtn.setText(getResources().getString(R.string.message_login_logining));
                TypeFaceUtil.setDefaultTypeFace(context, loginBtn);
                loginBtn.setClickable(false);
                loginBtn.setFocusable(false);
            }
        }
    }

    /**
     * This handler is created with the no-argument Handler constructor while the activity is being
     * constructed. Its messages are therefore handled on the main thread, where views can be
     * touched.
     */
    Handler myMessageHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                loginBtn.setText(getResources().getString(R.string.message_login_login));
                TypeFaceUtil.setDefaultTypeFace(context, loginBtn);
                loginBtn.setClickable(true);
                loginBtn.setFocusable(true);
                // If the server returned no users, a placeholder UserInfo carrying only the typed
                // cellphone is added, so changeView receives at least one entry. For example, an
                // empty list becomes one entry whose cellPhone is userName.
                if (loginInfo.getUserInfoList().size() == 0) {
                    UserInfo userInfo = new UserInfo();
                    userInfo.setCellPhone(userName);
                    loginInfo.getUserInfoList().add(userInfo);
                }
                // changeView runs for every completed request, whatever the server answered; only
                // the list contents differ.
                LoginUtil.getInstance(LoginActivity.this).changeView(LoginActivity.this, loginInfo, "net", listView);
                SystemPreference.setLoginSuccessType(context, 2);
                SystemPreference.setLoginTypeOnline(context,true);// 在线登录
            }
        }
    };


    /**
     * The analytics onResume and onPause calls are paired, so the analytics library sees when this
     * screen becomes visible and when it is hidden.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // The popup belongs to the LoginUtil singleton. Dismissing it and clearing the
            // reference on stop keeps it from staying attached to a screen that is no longer
            // shown. Any error here is only printed.
            ActionSheetPopupWindow menuWindow = LoginUtil.getInstance(this).menuWindow;
            if (menuWindow != null) {
                menuWindow.dismiss();
                LoginUtil.getInstance(this).menuWindow = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = true;
        // A single back press kills the entire app process instead of finishing the activity.
        // Repeated key events from a held key fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            android.os.Process.killProcess(android.os.Process.myPid());
            return b;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 调用系统默认的dialog
     *
     * @param message
     */
    public void showCommonDialog(String message) {
        try {
            // The dialog's font is changed after show(), once its views exist. Any failure while
            // building or showing the dialog is printed and otherwise ignored.
            Dialog d = new AlertDialog.Builder(context)
                    .setTitle(getResources().getString(R.string.common_tip_title))
                    .setMessage(message)
                    .setPositiveButton(getResources().getString(R.string.common_confirm),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }
                            }

                    )
                    .create();
            d.show();
            TypeFaceUtil.changeDialogFont(context, d);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
