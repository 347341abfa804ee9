/*
 * Shows one SMS conversation and sends replies from it. onCreate finds the conversation from the
 * intent's number or list position. updateData then loads its messages on a background thread and
 * posts message 1 to the main-thread handler, which rebuilds the list adapter; message 2 scrolls
 * the list to the bottom. Sending goes through SmsManager with pending broadcasts that SmsReceiver
 * handles while the activity is resumed, and a successful send writes the text to the SMS store
 * through saveSms. An observer on the inbox reloads the conversation whenever that content
 * changes, and the content field carries the text from send through sendMessage to saveSms.
 */
package com.evlevio.personalcontacts.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.activity.UserDetailActivity;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.ToastUtil;
import com.evlevio.personalcontacts.adapter.SmsChatMsgViewAdapter;
import com.evlevio.personalcontacts.contacts.ContactDetailActivity;
import com.evlevio.personalcontacts.entity.SmsDetailDataBean;
import com.evlevio.personalcontacts.entity.SmsThreadDataBean;
import com.evlevio.personalcontacts.utils.SmsUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 聊天Activity
 *
 */
public class SmsChatMsgActivity extends Activity implements OnClickListener {
    private ListView mListView;
    private TextView username;
    private Button mBtnSend;
    private Button mBtnBack;// 标题栏取消按钮
    private EditText mEditTextContent;
    private ImageButton right_btn;
    private SmsChatMsgViewAdapter mAdapter;
    private SmsObserver observer;
    private IntentFilter filter;
    private SmsReceiver receiver;
    /**
     * These action strings tie the PendingIntents built in sendMessage to the IntentFilter built
     * in onCreate, so they must match in both places.
     */
    private static final String SEND_SMS_RECEIVE_ACTION = "com.personalcontacts.sms.SEND_RECEIVER";
    private static final String DELIVRED_SMS_RECEIVE_ACTION = "com.personalcontacts.sms.DELIVRED_RECEIVER";
    private SmsManager sms;
    /**
     * Replaced as a whole by updateData's background thread and read by the handler; send appends
     * its own outgoing message to it.
     */
    private List<SmsDetailDataBean> beans;

    private Bitmap selfhead;
    private String selfheadstr;
    private SmsThreadDataBean bean;
    private UserInfo ui;
    public String body;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_chat_msg);

        // A number in the intent takes priority over a position: the cached thread list is used
        // only when the number is absent. For example, position 3 with no number reads
        // GlobalUtil.smsThreadData.get(3).
        int position = getIntent().getIntExtra("position", -1);
        String number = getIntent().getStringExtra("number");
        if (position != -1 && number == null) {
            bean = GlobalUtil.smsThreadData.get(position);
        } else if (number != null) {
            bean = SmsUtil.getBeanByNumber(number);
        } else {
            ToastUtil.makeText(this, "读取失败!请重试", 3000).show();
            finish();
            return;
        }

        ui = GlobalUtil.getUserInfo(this);
        sms = SmsManager.getDefault();

        // 控制输入法
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initView();
        // The filter and receiver are only built here; they are registered in onResume and
        // unregistered in onPause.
        filter = new IntentFilter();
        filter.addAction(SEND_SMS_RECEIVE_ACTION);
        filter.addAction(DELIVRED_SMS_RECEIVE_ACTION);
        receiver = new SmsReceiver();
        observer = new SmsObserver(new Handler());

        // Passing true also reports changes to URIs below the inbox, so each new incoming message
        // triggers a reload.
        getContentResolver().registerContentObserver(Uri.parse("content://sms/inbox"), true, observer);


        if (bean != null) {
            updateData();
        }

    }


    /**
     * Looks up the views and wires their listeners. It reads bean, so onCreate must resolve the
     * conversation before calling it. It also builds the portrait URL of the signed-in user for
     * the adapter.
     */
    public void initView() {
        mListView = (ListView) findViewById(R.id.listview);
        mListView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The keyboard is hidden only when the user starts dragging the list, not during
                // flings or idle states.
                if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).
                            hideSoftInputFromWindow(SmsChatMsgActivity.this.getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // 查看联系人详情按钮
        right_btn = (ImageButton) findViewById(R.id.right_btn);
        // The details button is shown only for isyun values 1 and 2, the same two cases onClick
        // handles.
        if (bean.isyun == 1 || bean.isyun == 2) {
            right_btn.setVisibility(View.VISIBLE);
            right_btn.setOnClickListener(this);
        }
        mBtnSend = (Button) findViewById(R.id.btn_send);
        mBtnSend.setOnClickListener(this);
        mBtnBack = (Button) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);
        mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
        mEditTextContent.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 点击编辑框时，输入法弹起后将列表选到底部
                ((InputMethodManager) SmsChatMsgActivity.this
                        .getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(mEditTextContent, 0);
                // The 200 ms pause gives the keyboard time to open before scrolling. The scroll is
                // posted through handler because the ListView must be changed on the main thread.
                new Thread() {
                    public void run() {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        handler.sendEmptyMessage(2);
                    }
                }.start();
            }
        });
        mEditTextContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {// 文本变化的时候，将列表选到底部
                handler.sendEmptyMessage(2);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        username = (TextView) findViewById(R.id.username);
        // With no contact name, the title falls back to the raw address.
        if (bean.contactName == null || bean.contactName.equals("")) {
            username.setText(bean.address);
        } else {
            username.setText(bean.contactName);
        }
        Resources resources = getResources();
        String url = resources.getString(R.string.server_home) + resources
                .getString(R.string.get_notice_appendix_url);
        // For a user id of 42, the query part becomes
        // "?attid=42&type=portrait&resize=false&width=0".
        url = url + "?attid=" + GlobalUtil.getUserInfo(this).getId() + "&type=portrait&resize=false&width=0";
        selfheadstr = url;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because the receiver is live only between onResume and onPause, a send result that
        // arrives while the activity is paused is not seen here, and saveSms does not run for it.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The observer stays registered for the whole life of the activity, including while it is
        // paused.
        if (observer != null) {
            getContentResolver().unregisterContentObserver(observer);
        }
    }

    /**
     * The handler is created as a field while the activity is constructed on the main thread, so
     * handleMessage runs there and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    // Each reload builds a new adapter over the freshly loaded beans instead of
                    // updating the old one.
                    mAdapter = new SmsChatMsgViewAdapter(SmsChatMsgActivity.this, beans);
                    mAdapter.setBean(bean);
                    mAdapter.setSelfhead(selfhead);
                    mAdapter.setSelfheadStr(selfheadstr);
                    mListView.setAdapter(mAdapter);


                    System.out.println("收到消息");

                    break;
                case 2:// 将列表选到底部

                    // Selecting the last index keeps the newest message in view.
                    mListView.setSelection(mListView.getCount() - 1);

            }
        }
    };

    /**
     * Loads the messages for bean.threadId off the main thread, then signals the handler with what
     * = 1 to show them.
     */
    public void updateData() {
        new Thread() {
            public void run() {
                System.out.println("开始线程");
                beans = SmsUtil.getSmsDetailDataBeans(bean.threadId);
                Message msg = Message.obtain();
                msg.what = 1;
                handler.sendMessage(msg);
                System.out.println("消息已发送");
            }
        }.start();
    }


    /**
     * The body is read from the content field, which sendMessage sets, and the field is cleared
     * after it is read, so a text sent in several parts is saved once, whole.
     */
    public void saveSms() {
        if (content == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("date", System.currentTimeMillis());
        cv.put("read", 1);
        // In the SMS provider, type 2 marks a sent message, and read = 1 keeps it from showing as
        // unread.
        cv.put("type", 2);
        cv.put("address", bean.address);
        cv.put("body", content);
        content = null;
        getContentResolver().insert(SmsUtil.BASE_SMS_URI, cv);
        Log.e("sms", "短信已经保存");
    }


    /**
     * Keeps the text in the content field for saveSms. Both PendingIntents use request code 0 with
     * FLAG_UPDATE_CURRENT. A text longer than 70 characters, such as one of 100 characters, is
     * split by divideMessage. Every part gets the same sent intent and no delivery intent, so a
     * split text fires one sent broadcast per part but no delivery toast.
     */
    public void sendMessage(String content) {
        this.content = content;
        Intent sentIntent = new Intent(SEND_SMS_RECEIVE_ACTION);
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent delivredIntent = new Intent(DELIVRED_SMS_RECEIVE_ACTION);
        PendingIntent delivredPI = PendingIntent.getBroadcast(this, 0, delivredIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (content.length() > 70) {
            ArrayList<String> msgs = sms.divideMessage(content);
            for (String msg : msgs) {
                sms.sendTextMessage(bean.address, null, msg, sentPI, null);
            }
        } else {
            sms.sendTextMessage(bean.address, null, content, sentPI,
                    delivredPI);
        }
    }


    /**
     * Shared by send, sendMessage and saveSms. It holds the text waiting to be saved until the
     * first successful sent broadcast clears it.
     */
    private String content;

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // 标题栏取消按钮
            case R.id.btn_back:
                finish();
                break;
            case R.id.right_btn:
                // isyun 1 opens the user details by yunid; isyun 2 opens the contact details by
                // local id.
                if (bean.isyun == 1) {
                    intent = new Intent(this, UserDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", bean.yunid);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (bean.isyun == 2) {
                    intent = new Intent(this, ContactDetailActivity.class);
                    intent.putExtra("id", bean.id);
                    startActivity(intent);
                }
                break;
            // 发送消息
            case R.id.btn_send:
                send();
                break;
            default:
                break;
        }
    }

    public void head_xiaohei(View v) {

    }

    /**
     * Checks the raw length first and then the trimmed text. For example, "  " passes the length
     * check, trims to "", and sets the error instead of sending.
     */
    private void send() {
        String contString = mEditTextContent.getText().toString();
        if (contString.length() > 0) {
            content = mEditTextContent.getText().toString().trim();
            if (content == null || "".equals(content)) {
                mEditTextContent.setError("内容不能为空!");
            } else {
                // 发送并显示自己发送的消息
                sendMessage(content);
                SmsDetailDataBean entity = new SmsDetailDataBean();
                entity.dateFormat = getDate();
                entity.name = "";
                entity.type = 2;
                entity.body = content;
                // The outgoing message is shown at once only after the list has loaded, since
                // beans is created by updateData. A later reload replaces it with what the SMS
                // store returns.
                if (mAdapter != null) {
                    beans.add(entity);
                    mAdapter.notifyDataSetChanged();
                }
                mEditTextContent.setText("");
                mListView.setSelection(mListView.getCount() - 1);
            }

        }
    }

    /**
     * Builds a short timestamp without zero padding. One is added to the month because
     * Calendar.MONTH counts from 0, so January shows as 1. Hour 9, minute 5 give "9:5".
     */
    private String getDate() {
        Calendar c = Calendar.getInstance();

        String year = String.valueOf(c.get(Calendar.YEAR));
        String month = String.valueOf(c.get(Calendar.MONTH) + 1);
        String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
        String mins = String.valueOf(c.get(Calendar.MINUTE));

        StringBuffer sbBuffer = new StringBuffer();
        sbBuffer.append(year + "-" + month + "-" + day + " " + hour + ":" + mins);

        return sbBuffer.toString();
    }


    /**
     * Any result code other than RESULT_OK counts as a failure. Only the first successful part of
     * a text gets saved, because saveSms clears content.
     */
    private class SmsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (SEND_SMS_RECEIVE_ACTION.equals(action)) {
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        ToastUtil.makeText(SmsChatMsgActivity.this, "发送成功!", 3000).show();
                        saveSms();
                        break;
                    default:
                        ToastUtil.makeText(SmsChatMsgActivity.this, "发送失败!", 3000).show();
                        break;
                }
            } else if (DELIVRED_SMS_RECEIVE_ACTION.equals(action)) {
                ToastUtil.makeText(SmsChatMsgActivity.this, "对方接收成功", Toast.LENGTH_LONG).show();

            }

        }


    }

    /**
     * Calls arrive on the handler created in onCreate. Each change reloads the whole conversation
     * through updateData.
     */
    private final class SmsObserver extends ContentObserver {
        public SmsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateData();
        }
    }

    public static final int RESULT_BTN_SURE = 1;
}
