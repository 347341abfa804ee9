/*
 * Builds a bulk SMS: it loads candidate recipients for the group IDs passed in the intent and lets
 * the user tick them. It then hands their phone numbers and the typed text to the system SMS app
 * through an smsto intent. The message text is saved as a draft in SystemPreference on every
 * change. Voice recordings, photos, videos and handwriting images can also be attached: they are
 * uploaded through ShareInterface, and the server's returned content is appended to the text. Slow
 * work runs on plain threads that report back through myMessageHander. Code 103 opens the send
 * dialog, 902 updates the upload progress and 901 finishes the upload. Upload state is shared
 * through the static fields m_pDialog and rsInfo.
 */
package com.evlevio.enterprisecontact.activity;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.adapter.SmsUserListAdapter;
import com.evlevio.enterprisecontact.adapter.SmsUserListAdapter.ViewHolder;
import com.evlevio.enterprisecontact.chatting.SoundMeter;
import com.evlevio.enterprisecontact.model.HttpResponseInfo;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.preference.SystemPreference;
import com.evlevio.enterprisecontact.util.FileUtil;
import com.evlevio.enterprisecontact.util.TitleUtil;
import com.evlevio.enterprisecontact.util.ToastUtil;
import com.evlevio.enterprisecontact.util.TypeFaceUtil;
import com.evlevio.enterprisecontact.util.db.FavoriteUserInfoDao;
import com.evlevio.enterprisecontact.util.http.CustomMultipartEntity.ProgressListener;
import com.evlevio.enterprisecontact.util.serverinterface.ShareInterface;
import com.evlevio.nm.handwritinglib.HandWriteActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener so that one onClick switch, keyed by view id, serves the send button,
 * the attachment panel icons and the six popup buttons.
 */
public class SendSmsActivity extends Activity implements OnClickListener
{
    private Context context;

    /**
     * Log tag for the attachment paths; Class.toString() yields "class " followed by the fully
     * qualified name of MutiSendMessageActivity.
     */
    private static final String LOG_TAG = MutiSendMessageActivity.class.toString();

    /**
     * Rows shown in the recipient list; the same list instance is given to SmsUserListAdapter, so
     * it must be set before initalViews runs.
     */
    private List<UserInfo> userList;
    private ListView userLv;
    private SmsUserListAdapter adapter;

    private EditText mEditTextContent;

    private static final int BY_GROUP = 1;
    private static final int BY_USERS = 2;
    private int type = BY_GROUP;

    private Map<String, UserInfo> sendToUsersFailList = new HashMap<String, UserInfo>();
    /**
     * Selected recipients keyed by user id, so two selected entries with the same id count once.
     * It stays null until the send() worker fills it, which is why showSendSMSTip must only run
     * after message 103.
     */
    private Map<String, UserInfo> sendToUsersList = null;

    /**
     * The checked button chooses the separator placed between phone numbers in showSendSMSTip.
     */
    private RadioGroup radioGroup = null;
    private RadioButton rb = null;
    private RadioButton rb2 = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;
        MobclickAgent.onError(this);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.sendsms);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_title);
        TitleUtil title = new TitleUtil();
        title.initalTitle(this, "短信群发", true, false);

        // With no groupIds extra, the list starts empty rather than null, so the adapter and list
        // view still work with zero rows.
        if (getIntent().getStringExtra("groupIds") != null)
        {
            type = BY_GROUP;
            String groupId = getIntent().getStringExtra("groupIds");

            // The groupIds string is passed to the DAO exactly as received from the intent.
            userList = FavoriteUserInfoDao
                    .getInstance(context).getUserInfoListByGroupIds(
                            groupId);

            Log.d("userListsms", userList.size() + "");
        }
        else
        {
            userList = new ArrayList<UserInfo>();
        }

        // initalViews creates the adapter from userList, so userList has to be assigned first.
        // initBottomViews then wires the input bar that shares mEditTextContent.
        initalViews();
        initBottomViews();

        RelativeLayout main = (RelativeLayout) findViewById(R.id.sendsms_main);
        // The font is applied last so that it reaches every view already under the sendsms_main
        // layout.
        TypeFaceUtil.changeViewFont(context , main);
    }

    private void initalViews()
    {

        radioGroup = (RadioGroup) findViewById(R.id.mutisendmessage_RadioGroup);
        // The listener is attached before the saved choice is restored below. Restoring it
        // therefore writes the same id back to preferences, which changes nothing.
        radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // 将选中的选项Id放到preference
                SystemPreference.setMutiSendMsgCellphoneSpliter(context,
                        checkedId);
            }
        });

        rb = (RadioButton) findViewById(R.id.mutisendmessage_RadioButton1);
        // The preference holds a view id, not an index. If it matches neither radio button, for
        // example when nothing has been saved yet, the group keeps its layout default.
        if (SystemPreference.getMutiSendMsgCellphoneSpliter(context) == rb
                .getId())
        {
            rb.setChecked(true);
        }
        rb2 = (RadioButton) findViewById(R.id.mutisendmessage_RadioButton2);
        if (SystemPreference.getMutiSendMsgCellphoneSpliter(context) == rb2
                .getId())
        {
            rb2.setChecked(true);
        }

        userLv = (ListView) findViewById(R.id.sendsms_user_list);

        mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
        // The draft is restored before the TextWatcher is added, so loading it does not trigger
        // another save.
        udpateContentEditText(SystemPreference.getSmsDraft(context));

        // 内容变化时保存为草稿
        mEditTextContent.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count)
            {
                // The whole current text is written as the draft on each change. This includes the
                // text that udpateContentEditText sets after an upload.
                SystemPreference.setSmsDraft(context, s.toString());
            }
        });

        adapter = new SmsUserListAdapter(this, userList);
        userLv.setAdapter(adapter);

        userLv.setOnItemClickListener(new OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                    int position, long arg3)
            {
                // A row click flips the checkbox kept in the row's ViewHolder. It then mirrors the
                // state into the adapter's static isChecked array at that row position, so the
                // choice is stored outside the recycled row view.
                ViewHolder holder = (ViewHolder) view.getTag();
                holder.itemCheckBox.toggle();
                SmsUserListAdapter.isChecked[position] = holder.itemCheckBox
                        .isChecked();
            }

        });
    }

    /**
     * Looks up the voice, text and attachment controls. It inflates both attachment popups without
     * a parent, so they can later become PopupWindow content.
     */
    private void initBottomViews()
    {

        mLayoutInflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mBtnSend = (Button) findViewById(R.id.btn_send);
        mBtnRcd = (TextView) findViewById(R.id.btn_rcd);
        mBtnSend.setOnClickListener(this);
        mBottom = (RelativeLayout) findViewById(R.id.btn_bottom);

        chatting_mode_btn = (ImageView) findViewById(R.id.ivPopUp);
        volume = (ImageView) findViewById(R.id.volume);
        rcChat_popup = findViewById(R.id.rcChat_popup);
        img1 = (ImageView) findViewById(R.id.img1);
        sc_img1 = (ImageView) findViewById(R.id.sc_img1);
        del_re = (LinearLayout) findViewById(R.id.del_re);
        voice_rcd_hint_rcding = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
        voice_rcd_hint_loading = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
        voice_rcd_hint_tooshort = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);

        mSensor = new SoundMeter();
        mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
        imageViewImage = (ImageView) findViewById(R.id.imageView_panel_image);
        imageViewVideo = (ImageView) findViewById(R.id.imageView_panel_video);
        imageViewHandingWriting = (ImageView) findViewById(R.id.imageView_panel_handWriting);
        linearlayoutAppPanel = (LinearLayout) findViewById(R.id.linearlayout_appanel);
        imageViewPanelControl = (ImageView) findViewById(R.id.imageView_panel_control);
        textViewChatTitle = (TextView) findViewById(R.id.textview_chat_title);

        // Only inflated here; the PopupWindow wrapping each layout is created lazily on first
        // show.
        linearLayoutPicPopupWindow = (LinearLayout) mLayoutInflater.inflate(
                R.layout.chat_pic_popup_window, null);

        linearLayoutVideoPopupWindow = (LinearLayout) mLayoutInflater.inflate(
                R.layout.chat_video_popup_window, null);

        buttonPicCap = (Button) linearLayoutPicPopupWindow
                .findViewById(R.id.button_pic_capture);
        buttonPicSelect = (Button) linearLayoutPicPopupWindow
                .findViewById(R.id.button_pic_local);
        buttonPicCancel = (Button) linearLayoutPicPopupWindow
                .findViewById(R.id.button_pic_cancel);

        buttonVideoCap = (Button) linearLayoutVideoPopupWindow
                .findViewById(R.id.button_video_capture);
        buttonVideoSelect = (Button) linearLayoutVideoPopupWindow
                .findViewById(R.id.button_video_local);
        buttonVideoCancel = (Button) linearLayoutVideoPopupWindow
                .findViewById(R.id.button_video_cancel);

        // Every popup button and panel icon is routed to this activity's onClick.
        buttonPicCap.setOnClickListener(this);
        buttonPicSelect.setOnClickListener(this);
        buttonPicCancel.setOnClickListener(this);

        buttonVideoCap.setOnClickListener(this);
        buttonVideoSelect.setOnClickListener(this);
        buttonVideoCancel.setOnClickListener(this);

        imageViewImage.setOnClickListener(this);
        imageViewVideo.setOnClickListener(this);
        imageViewHandingWriting.setOnClickListener(this);

        // 切换文字或者语音
        chatting_mode_btn.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                switchVoiceAndText();
            }
        });

        // 语音录制相关的触摸处理
        mBtnRcd.setOnTouchListener(new OnTouchListener()
        {

            // Returns false so this listener does not consume the touch; the hold-to-record
            // gesture is handled in the activity's onTouchEvent.
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {

                return false;
            }
        });

        // 控制面板按钮事件
        imageViewPanelControl.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Toggles the attachment panel on whether it is currently shown: a shown panel is
                // hidden, a hidden one is shown.
                if (linearlayoutAppPanel.isShown())
                {
                    linearlayoutAppPanel.setVisibility(View.GONE);
                }
                else
                {
                    linearlayoutAppPanel.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Runs on handler message 104. The positive button opens the system messaging screen with
     * ACTION_MAIN and the vnd.android-dir/mms-sms type; both buttons then cancel the dialog.
     */
    public void showSendResultSMSTip()
    {

        String message = "短信发送请求已经提交";

        new Builder(context)
                .setMessage(message)
                .setPositiveButton("查看发送明细",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog,
                                    int which)
                            {

                                Intent intent = new Intent();

                                intent.setAction(Intent.ACTION_MAIN);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setType("vnd.android-dir/mms-sms");

                                startActivity(intent);

                                dialog.cancel();
                            }
                        })
                .setNeutralButton("返回",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog,
                                    int which)
                            {
                                dialog.cancel();
                            }
                        }).setTitle("温馨提示").show();
    }

    /**
     * Hands the selected numbers to the SMS app, or refuses when too many users are selected. The
     * limit counts distinct selected users, not usable phone numbers, so users without a number
     * still count. For example, 201 selected users show the refusal dialog and send nothing, while
     * 200 go through.
     */
    public void showSendSMSTip()
    {

        if (sendToUsersList.size() > 200)
        {
            new Builder(context)
                    .setTitle("温馨提示")
                    .setMessage(
                            "单次群发短信超过200条会被视为垃圾短信，您当前已经选择"
                                    + sendToUsersList.size() + "人，请重新选择。")
                    .setPositiveButton("确定", null).create().show();
        }
        else
        {
            StringBuilder sb = new StringBuilder();
            Iterator<UserInfo> it = sendToUsersList.values().iterator();

            String sp = ";";
            // Reads the radio group's live selection rather than the stored preference.
            int id = radioGroup.getCheckedRadioButtonId();
            if (id == R.id.mutisendmessage_RadioButton2)
            {
                sp = ",";
            }

            // Users whose number is null or blank are skipped. Every kept number is followed by
            // the separator, so two numbers A and B give "A;B;" with a trailing separator.
            while (it.hasNext())
            {
                UserInfo u = it.next();
                String cellPhone = u.getCellPhone();
                if (cellPhone != null && cellPhone.trim().length() > 0)
                {
                    sb.append(u.getCellPhone());
                    sb.append(sp);
                }
            }

            String content = mEditTextContent.getText().toString();

            // If nobody has a usable number, the URI is just "smsto:" and the SMS app opens with
            // no recipient.
            Uri uri = Uri.parse("smsto:" + sb.toString());
            Intent ii = new Intent(Intent.ACTION_SENDTO, uri);

            // The body goes in the sms_body extra. The "" + prefix turns the text into a String,
            // which it already is here.
            ii.putExtra("sms_body", "" + content);

            this.startActivity(ii);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches on the clicked view's id; ids not listed fall through to the empty default.
        switch (v.getId())
        {
        case R.id.button_pic_capture:
            captureImage();
            break;

        case R.id.button_pic_local:
            localImage();
            break;

        case R.id.button_pic_cancel:
            // The popup field is only set once showPicPopupWindow has run, which is the only way
            // the popup's cancel button becomes visible.
            picturePopupWindow.dismiss();
            break;

        case R.id.button_video_capture:
            captureVideo();
            break;

        case R.id.button_video_local:
            localVideo();
            break;

        case R.id.button_video_cancel:
            videoPopupWindow.dismiss();
            break;

        case R.id.btn_send:

            send();

            break;
        case R.id.imageView_panel_image:
            showPicPopupWindow();
            break;

        case R.id.imageView_panel_video:
            showVideoPopupWindow();
            break;

        case R.id.imageView_panel_handWriting:
            startHandWritingActivity();
            break;

        default:
            break;
        }
    }

    /**
     * Refuses empty or whitespace-only text with a toast. Otherwise it shows an indeterminate
     * progress dialog and collects the selected users on a background thread. The thread posts
     * message 103, so the send dialog is shown back on the main thread.
     */
    private void send()
    {
        // 判断短信内容是否为空，不为空才能发送
        if (mEditTextContent.getText().toString().trim().length() == 0)
        {
            ToastUtil.makeText(context, "短信内容不能为空", Toast.LENGTH_SHORT)
                    .show();
        }
        else
        {
            // Any exception while creating or showing the progress dialog is caught and ignored,
            // and the worker thread still starts.
            try
            {
                mprogressDialog = new ProgressDialog(context);
                mprogressDialog.setMessage("正在加载人员信息...");
                mprogressDialog.setIndeterminate(true);
                mprogressDialog.setCancelable(true);
                mprogressDialog.show();
            }
            catch (Exception e)
            {
            }

            Thread t = new Thread(new Runnable()
            {
                public void run()
                {
                    // The selection is read from the adapter off the UI thread. A new map replaces
                    // sendToUsersList on every send, so earlier selections never carry over.
                    List<UserInfo> list = adapter
                            .getSeletedNodes(SendSmsActivity.this);
                    Log.d("选的数量", list.size() + "");
                    sendToUsersList = new HashMap<String, UserInfo>();
                    for (int i = 0, len = list.size(); i < len; i++)
                    {
                        UserInfo u = list.get(i);
                        sendToUsersList.put(u.getId(), u);
                    }
                    Log.d("选的数量", sendToUsersList.size() + "");

                    Message msg = new Message();
                    msg.what = 103;
                    myMessageHander.sendMessage(msg);
                }
            });

            t.start();
        }
    }

    /**
     * Created during field initialisation on the activity's thread, so handleMessage runs there.
     * Background threads use it to touch views and dialogs: 103 means recipients are loaded, 104
     * means the SMS request was submitted, 901 means an upload finished and 902 carries upload
     * progress.
     */
    Handler myMessageHander = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 103)
            {
                Log.d("加载完毕", "发短信人员加载完毕");
                // mprogressDialog is the dialog created in send(); dismissing it before
                // showSendSMSTip keeps it from covering the next screen.
                mprogressDialog.dismiss();
                showSendSMSTip();
            }
            else if (msg.what == 104)
            {
                Log.d("加载完毕", "短信发送请求已经提交");
                mprogressDialog.dismiss();
                showSendResultSMSTip();
            }
            else if (msg.what == 901)
            {
                // m_pDialog is the upload dialog from shareFileToServer. It is dismissed whether
                // the upload succeeded or failed.
                m_pDialog.dismiss();

                // The result is compared as the string "true". On success the server content is
                // appended to the message text with a space before it and two after. btn_vocie is
                // then forced true so that switchVoiceAndText always lands in text mode.
                // A failed upload leaves no result info; it is reported like a refused one.
                if (rsInfo.getResultInfo() != null && "true".equals(rsInfo.getResultInfo().getResult()))
                {
                    Log.d("shared", (String) rsInfo.getContent());

                    String content = mEditTextContent.getText() + " "
                            + (String) rsInfo.getContent() + "  ";
                    udpateContentEditText(content);
                    btn_vocie = true;
                    switchVoiceAndText();
                }
                else
                {
                    // The server's message is shown when one exists; otherwise the fixed
                    // upload-failed text is used.
                    String message = rsInfo.getResultInfo() == null || rsInfo.getResultInfo().getMessage() == null
                            ? "文件上传失败" : rsInfo.getResultInfo().getMessage();
                    ToastUtil.makeText(context,
                            message,
                            Toast.LENGTH_SHORT).show();
                    Log.d("shareFail", message);
                }
            }
            else if (msg.what == 902)
            {
                // The "pensent" value is the whole-number percent, already clamped to at most 100
                // by the upload listener.
                int pensent = msg.getData().getInt("pensent");
                m_pDialog.setProgress(pensent);
            }
        }

    };

    // 以下是语音相关
    // ---------------------------------------------------------------------------------------

    private ImageView chatting_mode_btn, volume;
    private LinearLayout del_re;
    private RelativeLayout mBottom;
    private TextView mBtnRcd;
    private Button mBtnSend;
    private View rcChat_popup;
    private LinearLayout voice_rcd_hint_rcding, voice_rcd_hint_loading,
            voice_rcd_hint_tooshort;
    private ImageView img1, sc_img1;
    private SoundMeter mSensor;
    /**
     * Set while the "too short" hint is visible. It stops the delayed 300 ms task from switching
     * the popup to the recording hint.
     */
    private boolean isShosrt = false;
    /**
     * True while the voice button is shown instead of the text bar; onTouchEvent reacts to
     * recording gestures only in this mode.
     */
    private boolean btn_vocie = false;
    /**
     * Recording state for onTouchEvent: 1 is idle and accepts a new press, 2 is recording and
     * accepts release or cancel.
     */
    private int flag = 1;
    private Handler mHandler = new Handler();
    /**
     * Millisecond timestamps taken at press and release. The start time also names the recording
     * file, as the timestamp followed by ".amr".
     */
    private long startVoiceT, endVoiceT;
    private String voiceName;
    private ProgressDialog mprogressDialog;
    private ProgressDialog progress;

    /**
     * Builds the path by plain concatenation of the chatting directory and voiceName. onTouchEvent
     * builds it the same way when it deletes a discarded recording, so both refer to the same
     * file.
     */
    private void sendVoiceRecod(int time)
    {
        String s = FileUtil.getChattingFileSaveDir() + voiceName;
        File file = new File(FileUtil.getChattingFileSaveDir() + voiceName);

        rcChat_popup.setVisibility(View.GONE);

        shareFileToServer(file.getAbsolutePath());
    }

    // 语音相关结束
    // --------------------------------------------------------------------------------------

    // 手写输入、图片和视频相关
    // --------------------------------------------------------------------------------------

    private LinearLayout linearlayoutAppPanel;

    private ImageView imageViewImage;

    private ImageView imageViewVideo;

    private ImageView imageViewHandingWriting;

    private ImageView imageViewPanelControl;

    private TextView textViewChatTitle;

    private LinearLayout linearLayoutPicPopupWindow;

    private LinearLayout linearLayoutVideoPopupWindow;

    private PopupWindow picturePopupWindow;

    private PopupWindow videoPopupWindow;

    private LayoutInflater mLayoutInflater;

    private Uri originalPictureUri;

    private Uri originalVideoUri;

    private File originalPictureFile;

    private File originalVideoFile;

    private Button buttonPicCap;

    private Button buttonPicSelect;

    private Button buttonPicCancel;

    private Button buttonVideoCap;

    private Button buttonVideoSelect;

    private Button buttonVideoCancel;

    /**
     * Receives the handwriting result path from onActivityResult. It closes the picture popup if
     * one was ever created and uploads the image.
     */
    private void sendHandWriting(String filePath)
    {
        File localImage = new File(filePath);
        Log.i(LOG_TAG, "发送手写输入图片 " + localImage.getAbsolutePath());

        if (picturePopupWindow != null)
        {
            picturePopupWindow.dismiss();
        }

        shareFileToServer(localImage.getAbsolutePath());
    }

    /**
     * Resolves the picked content URI to a file through FileUtil.uriToFile2, closes the video
     * popup if it exists and uploads the file.
     */
    private void sendLocalVideo(Uri localVideoUri)
    {
        File localVideo = FileUtil.uriToFile2(localVideoUri, this);
        Log.i(LOG_TAG, "选择本地视频: " + localVideo.getAbsolutePath());

        if (videoPopupWindow != null)
        {
            videoPopupWindow.dismiss();
        }
        shareFileToServer(localVideo.getAbsolutePath());
    }

    /**
     * Resolves the chosen image URI to a file and uploads it.
     */
    private void sendLocalImage(Uri localUri)
    {
        File localImage = FileUtil.uriToFile2(localUri, this);
        Log.i(LOG_TAG, "选择本地图片 " + localImage.getAbsolutePath());

        shareFileToServer(localImage.getAbsolutePath());
    }

    /**
     * Takes the URI the camera app returned, resolves it to a file, closes the video popup and
     * uploads the file.
     */
    private void sendCaptureVideo(Uri capTureUri)
    {
        File captureVideo = FileUtil.uriToFile2(capTureUri, this);
        Log.i("视频保存至: ", captureVideo.getAbsolutePath());

        if (videoPopupWindow != null)
        {
            videoPopupWindow.dismiss();
        }

        shareFileToServer(captureVideo.getAbsolutePath());
    }

    /**
     * Rebuilds the photo file from the capture name that captureImage stored in SystemPreference,
     * not from the returned intent. The camera wrote to that exact location through EXTRA_OUTPUT.
     */
    private void sendCaptureImage()
    {
        originalPictureFile = new File(FileUtil.getChattingFileSaveDir(),
                SystemPreference.getCapturename(this));
        Log.i("图片拍摄成功，保存在: ", originalPictureFile.getAbsolutePath());

        if (picturePopupWindow != null)
        {
            picturePopupWindow.dismiss();
        }

        shareFileToServer(originalPictureFile.getAbsolutePath());
    }

    // 开始手写输入的activity并等待结果
    private void startHandWritingActivity()
    {
        // The line height and app name are passed to HandWriteActivity. Request code 107 brings
        // the saved image path back in the "filepath" extra.
        Intent intent = new Intent(this, HandWriteActivity.class);
        int lineHeight = 180;
        intent.putExtra("lineHeight", lineHeight);
        String appName = getResources().getString(R.string.app_name);
        intent.putExtra("appName", appName);
        startActivityForResult(intent, 107);
    }

    /**
     * Drives hold-to-record. A press on or below and right of the record button starts recording.
     * Releasing over the delete area discards the recording; releasing elsewhere sends it if it
     * lasted at least one whole second. Moving above the button reveals the delete area. The
     * button and delete positions are taken in window coordinates and compared with the event's
     * coordinates.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Without external storage the gesture is refused before any state changes.
        if (!Environment.getExternalStorageDirectory().exists())
        {
            ToastUtil.makeText(this, "No SDCard", Toast.LENGTH_LONG).show();
            return false;
        }

        if (btn_vocie)
        {

            int[] location = new int[2];

            mBtnRcd.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标

            int btn_rc_Y = location[1];
            int btn_rc_X = location[0];
            int[] del_location = new int[2];

            del_re.getLocationInWindow(del_location);
            int del_Y = del_location[1];
            int del_x = del_location[0];

            // flag == 1 ignores a second press while a recording is already running.
            if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1)
            {

                if (!Environment.getExternalStorageDirectory().exists())
                {
                    ToastUtil.makeText(this, "No SDCard",
                            Toast.LENGTH_LONG).show();
                    return false;
                }

                // The check only tests that the press is below and right of the button's top-left
                // corner; the right and bottom edges are not checked.
                if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X)
                {// 判断手势按下的位置是否是语音录制按钮的范围内
                    mBtnRcd.setBackgroundResource(R.drawable.voice_rcd_btn_pressed);
                    rcChat_popup.setVisibility(View.VISIBLE);
                    voice_rcd_hint_loading.setVisibility(View.VISIBLE);
                    voice_rcd_hint_rcding.setVisibility(View.GONE);
                    voice_rcd_hint_tooshort.setVisibility(View.GONE);
                    // For 300 ms the popup shows the loading hint, then the recording hint, unless
                    // a too-short hint is currently shown.
                    mHandler.postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            if (!isShosrt)
                            {
                                voice_rcd_hint_loading.setVisibility(View.GONE);
                                voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 300);
                    img1.setVisibility(View.VISIBLE);
                    del_re.setVisibility(View.GONE);
                    startVoiceT = System.currentTimeMillis();
                    // Each recording gets a fresh name from its start time, so recordings never
                    // overwrite each other.
                    voiceName = startVoiceT + ".amr";
                    start(voiceName);
                    flag = 2;
                }
            }
            else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2)
            {// 松开手势时执行录制完成
                mBtnRcd.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
                // Releasing inside the delete area's rectangle stops the recorder and deletes the
                // file, so nothing is uploaded.
                if (event.getY() >= del_Y
                        && event.getY() <= del_Y + del_re.getHeight()
                        && event.getX() >= del_x
                        && event.getX() <= del_x + del_re.getWidth())
                {
                    rcChat_popup.setVisibility(View.GONE);
                    img1.setVisibility(View.VISIBLE);
                    del_re.setVisibility(View.GONE);

                    stop();
                    flag = 1;
                    File file = new File(FileUtil.getChattingFileSaveDir() + voiceName);
                    if (file.exists())
                        file.delete();
                }
                else
                {

                    voice_rcd_hint_rcding.setVisibility(View.GONE);
                    stop();
                    endVoiceT = System.currentTimeMillis();
                    flag = 1;
                    // Duration is whole seconds by integer division: 1999 ms gives 1 and is sent,
                    // while 999 ms gives 0 and shows the too-short hint for 500 ms.
                    int time = (int) ((endVoiceT - startVoiceT) / 1000);
                    if (time < 1)
                    {
                        isShosrt = true;
                        voice_rcd_hint_loading.setVisibility(View.GONE);
                        voice_rcd_hint_rcding.setVisibility(View.GONE);
                        voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
                        mHandler.postDelayed(new Runnable()
                        {
                            public void run()
                            {
                                voice_rcd_hint_tooshort.setVisibility(View.GONE);
                                rcChat_popup.setVisibility(View.GONE);
                                isShosrt = false;
                            }

                        }, 500);
                        // The too-short path returns before the superclass handler and leaves the
                        // recorded file in place.
                        return false;
                    }
                    sendVoiceRecod(time);
                    rcChat_popup.setVisibility(View.GONE);
                }

            }
            else if (event.getAction() == MotionEvent.ACTION_CANCEL && flag == 2)
            {
                mBtnRcd.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
                rcChat_popup.setVisibility(View.GONE);
                stop();
                flag = 1;
                File file = new File(FileUtil.getChattingFileSaveDir() + voiceName);
                if (file.exists())
                    file.delete();
            }
            // Runs for every event in voice mode, including moves. A finger above the record
            // button shows the delete area, and a finger inside that area highlights it and
            // animates its icon.
            if (event.getY() < btn_rc_Y)
            {// 手势按下的位置不在语音录制按钮的范围内

                Animation mLitteAnimation = AnimationUtils.loadAnimation(this,
                        R.anim.cancel_rc);
                Animation mBigAnimation = AnimationUtils.loadAnimation(this,
                        R.anim.cancel_rc2);

                img1.setVisibility(View.GONE);
                del_re.setVisibility(View.VISIBLE);
                del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);

                if (event.getY() >= del_Y
                        && event.getY() <= del_Y + del_re.getHeight()
                        && event.getX() >= del_x
                        && event.getX() <= del_x + del_re.getWidth())
                {
                    del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg_focused);
                    sc_img1.startAnimation(mLitteAnimation);
                    sc_img1.startAnimation(mBigAnimation);
                }

            }
            else
            {
                // At or below the button's top, the volume image returns and the delete area is
                // hidden with its background cleared.
                img1.setVisibility(View.VISIBLE);
                del_re.setVisibility(View.GONE);
                del_re.setBackgroundResource(0);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Milliseconds between amplitude reads while recording.
     */
    private static final int POLL_INTERVAL = 300;

    /**
     * Only ever removed in stop(); nothing in this class posts it.
     */
    private Runnable mSleepTask = new Runnable()
    {
        public void run()
        {
            stop();
        }
    };
    /**
     * Reads the current amplitude, updates the volume image and re-posts itself, so it runs every
     * 300 ms until stop() removes it.
     */
    private Runnable mPollTask = new Runnable()
    {
        public void run()
        {
            double amp = mSensor.getAmplitude();
            updateDisplay(amp);
            mHandler.postDelayed(mPollTask, POLL_INTERVAL);

        }
    };

    /**
     * The first amplitude poll runs 300 ms after the recorder starts.
     */
    private void start(String name)
    {
        mSensor.start(name);
        mHandler.postDelayed(mPollTask, POLL_INTERVAL);
    }

    /**
     * Removes the pending tasks before stopping the sensor, so no poll reads a stopped recorder.
     * It then resets the volume image to its lowest level.
     */
    private void stop()
    {

        mHandler.removeCallbacks(mSleepTask);
        mHandler.removeCallbacks(mPollTask);
        mSensor.stop();
        volume.setImageResource(R.drawable.amp1);
    }

    /**
     * Truncates the amplitude to an int and maps each pair of values to one image. For example,
     * 5.8 becomes 5 and shows amp3, and 10 or 11 show amp6; 12 and above, and any negative value,
     * fall to the default amp7.
     */
    private void updateDisplay(double signalEMA)
    {

        switch ((int) signalEMA)
        {
        case 0:
        case 1:
            volume.setImageResource(R.drawable.amp1);
            break;
        case 2:
        case 3:
            volume.setImageResource(R.drawable.amp2);

            break;
        case 4:
        case 5:
            volume.setImageResource(R.drawable.amp3);
            break;
        case 6:
        case 7:
            volume.setImageResource(R.drawable.amp4);
            break;
        case 8:
        case 9:
            volume.setImageResource(R.drawable.amp5);
            break;
        case 10:
        case 11:
            volume.setImageResource(R.drawable.amp6);
            break;
        default:
            volume.setImageResource(R.drawable.amp7);
            break;
        }
    }

    /**
     * The popup is created on first use and reused afterwards. It is focusable and shown full
     * width, anchored at the bottom of the rl_bottom view's window.
     */
    private void showPicPopupWindow()
    {
        if (picturePopupWindow == null)
        {
            picturePopupWindow = new PopupWindow(linearLayoutPicPopupWindow,
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            picturePopupWindow.setFocusable(true);
            picturePopupWindow.setAnimationStyle(R.style.popwindow_anim_chatting);
            picturePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        picturePopupWindow.showAtLocation((View) findViewById(R.id.rl_bottom),
                Gravity.BOTTOM, 0, 0);
    }

    /**
     * Same lazy creation and placement as the picture popup, using the video layout.
     */
    private void showVideoPopupWindow()
    {
        if (videoPopupWindow == null)
        {
            videoPopupWindow = new PopupWindow(linearLayoutVideoPopupWindow,
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            videoPopupWindow.setFocusable(true);
            videoPopupWindow.setAnimationStyle(R.style.popwindow_anim_chatting);
            videoPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        videoPopupWindow.showAtLocation((View) findViewById(R.id.rl_bottom),
                Gravity.BOTTOM, 0, 0);
    }

    /**
     * Asks SystemPreference for a new capture name with the jpg extension. The camera writes the
     * photo to that file through EXTRA_OUTPUT, and the result returns as request 103.
     */
    private void captureImage()
    {
        if (FileUtil.InSdcard())
        {
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            SystemPreference.setCaptureName(this, "jpg");
            originalPictureFile = new File(FileUtil.getChattingFileSaveDir(),
                    SystemPreference.getCapturename(this));
            originalPictureUri = Uri.fromFile(originalPictureFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, originalPictureUri);
            startActivityForResult(intent, 103);
        }
        else
        {
            ToastUtil.makeText(this, "您的sd卡已卸载，无法拍照",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens a chooser for any image; the picked URI comes back as request 102.
     */
    private void localImage()
    {
        if (FileUtil.InSdcard())
        {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "选择图片"), 102);
        }
        else
        {
            ToastUtil.makeText(this, "您的sd卡已卸载，无法选择",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Records a capture name with the mp4 extension. The intent carries video quality 0 and no
     * output location, so the saved video's URI is read from the result intent for request 105.
     */
    private void captureVideo()
    {
        if (FileUtil.InSdcard())
        {
            SystemPreference.setCaptureName(this, "mp4");
            originalVideoFile = new File(FileUtil.getChattingFileSaveDir(),
                    SystemPreference.getCapturename(this));
            originalVideoUri = Uri.fromFile(originalVideoFile);
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, 0);
            startActivityForResult(intent, 105);
        }
        else
        {
            ToastUtil.makeText(this, "您的sd卡已卸载，无法拍摄",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens a chooser for any video; the picked URI comes back as request 104.
     */
    private void localVideo()
    {
        if (FileUtil.InSdcard())
        {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("video/*");
            startActivityForResult(Intent.createChooser(intent, "选择视频"), 104);
        }
        else
        {
            ToastUtil.makeText(this, "您的sd卡已卸载，无法拍照",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Routes results by the request codes used above: 102 local image, 103 camera photo, 104 local
     * video, 105 recorded video and 107 handwriting. Non-OK results for 102 and 104 are ignored
     * without logging.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {

        case 102:
            if (resultCode == Activity.RESULT_OK)
            {

                Uri localUri = data.getData();
                sendLocalImage(localUri);
            }
            break;

        case 103:
            if (resultCode == Activity.RESULT_OK)
            {
                sendCaptureImage();
            }
            else
            {
                Log.i(LOG_TAG, "图片保存失败 ");
            }
            break;

        case 104:
            if (resultCode == Activity.RESULT_OK)
            {
                Uri localVideoUri = data.getData();
                sendLocalVideo(localVideoUri);
            }
            break;

        case 105:
            if (resultCode == Activity.RESULT_OK)
            {
                Uri capTureUri = data.getData();
                sendCaptureVideo(capTureUri);
            }
            else
            {
                Log.i(LOG_TAG, "视频拍摄失败 ");
            }
            break;

        case 107: // 手写输入
            if (resultCode == Activity.RESULT_OK)
            {
                String filePath;
                filePath = data.getStringExtra("filepath");
                sendHandWriting(filePath);
                Log.i(LOG_TAG, "手写输入图片保存在:" + filePath);
            }
            else
            {
                Log.i(LOG_TAG, "手写输入图片获取失败");
            }
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Static, so the upload progress dialog is shared by every instance of this activity. The 901
     * and 902 messages reach it through this field.
     */
    private static ProgressDialog m_pDialog = null;

    /**
     * Static result holder. The upload thread assigns it before posting 901, and the handler reads
     * it when that message arrives.
     */
    private static HttpResponseInfo rsInfo = null;

    /**
     * Uploads one existing regular file; anything else is only logged. A horizontal progress
     * dialog is shown while a worker thread calls ShareInterface.share. The progress listener
     * posts 902 messages, and 901 is posted once share returns.
     */
    private void shareFileToServer(final String absolutePath)
    {
        final File file = new File(absolutePath);

        if (file.exists() && file.isFile())
        {

            m_pDialog = new ProgressDialog(this);
            m_pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            m_pDialog.setTitle("温馨提示");
            m_pDialog.setMessage("正在上传文件...");
            m_pDialog.setIndeterminate(false);
            m_pDialog.setCancelable(true);
            m_pDialog.show();

            final Long totalLength = file.length();

            Thread t = new Thread(new Runnable()
            {
                public void run()
                {
                    rsInfo = ShareInterface.getInstance(context).share(
                            absolutePath, totalLength,
                            new ProgressListener()
                            {
                                @Override
                                public void transferred(long num)
                                {
                                    // Progress is sent only when the transferred count is
                                    // divisible by 3, which limits the number of messages. For a
                                    // 2000-byte file, 999 gives 49.95, truncated to 49, while 1000
                                    // is skipped.
                                    if (num % 3 == 0)
                                    {
                                        Log.d("shareing", "_" + num);
                                        Message msg = new Message();
                                        msg.what = 902;
                                        Bundle b = new Bundle();
                                        float total = totalLength.floatValue();
                                        float cur = (float) num;
                                        int pos = (int) (cur / total * 100f);
                                        // The clamp keeps the value at 100 or below. For an empty
                                        // file, total is 0: a nonzero count gives Infinity, which
                                        // the int cast turns into the largest int and the clamp
                                        // reduces to 100, while a zero count gives NaN, which
                                        // casts to 0.
                                        if (pos > 100)
                                        {
                                            pos = 100;
                                        }
                                        b.putInt("pensent", pos);
                                        msg.setData(b);
                                        myMessageHander.sendMessage(msg);
                                    }
                                }
                            });
                    Log.d("shared", "total_" + String.valueOf(totalLength));
                    myMessageHander.sendEmptyMessage(901);
                }
            });

            t.start();
        }
        else
        {
            Log.e("ShareFile", "path is null");
        }
    }

    /**
     * Sets the text and puts the cursor at its end, so new typing continues after restored or
     * appended content. The view is looked up again, so the method can run before or after the
     * field is assigned.
     */
    private void udpateContentEditText(String content)
    {
        mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
        mEditTextContent.setText(content);
        // 光标移到文本末尾
        CharSequence text = mEditTextContent.getText();

        if (text instanceof Spannable)
        {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    /**
     * Toggles between voice mode, where the record button is visible, and text mode, where the
     * input bar is visible. The chat-mode icon and btn_vocie are updated to match.
     */
    private void switchVoiceAndText()
    {
        if (btn_vocie)
        {
            mBtnRcd.setVisibility(View.GONE);
            mBottom.setVisibility(View.VISIBLE);
            btn_vocie = false;
            chatting_mode_btn.setImageResource(R.drawable.chatting_setmode_msg_btn);
        }
        else
        {
            mBtnRcd.setVisibility(View.VISIBLE);
            mBottom.setVisibility(View.GONE);
            chatting_mode_btn.setImageResource(R.drawable.chatting_setmode_voice_btn);
            btn_vocie = true;
        }
    }
}
