/*
 * Shows a settings screen that is either a login form or, once a tenant id is stored, a profile
 * page with four actions: back up contacts, restore contacts, back up SMS and restore SMS.
 * onCreateView picks the layout from SystemPreference.getProUserIDSpliter. Login, logout and every
 * background worker report back by posting integer codes to the shared handler. The handler
 * dismisses dialogs and shows toasts, and on codes 0 and -1 it rebuilds the screen by calling
 * onCreateView again into the saved container. Turning the scroll view rotates the avatar, and the
 * rotation's progress callback reloads the avatar image.
 */
package com.evlevio.personalcontacts.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.model.UpdateContactsInfo;
import com.evlevio.enterprisecontact.model.UpdateRegisterInfo;
import com.evlevio.enterprisecontact.preference.SystemPreference;
import com.evlevio.enterprisecontact.util.FileUtil;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.serverinterface.AppendixInterface;
import com.evlevio.enterprisecontact.util.serverinterface.ContactsInterface;
import com.evlevio.enterprisecontact.util.serverinterface.ProregisterInterface;
import com.evlevio.personalcontacts.contacts.ContactHandler;
import com.evlevio.personalcontacts.csv.ExportVCardActivity;
import com.evlevio.personalcontacts.csv.ImportProVCardActivity;
import com.evlevio.personalcontacts.sms.ExportSmsXml;
import com.evlevio.personalcontacts.sms.ImportSms;
import com.evlevio.personalcontacts.utils.RotateAnimation;
import com.evlevio.personalcontacts.view.MyScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements onTurnListener so MyScrollView can call onTurn. Implements InterpolatedTimeListener
 * so the avatar rotation started there reports its progress back to interpolatedTime.
 */
public class SettingsFragment extends Fragment implements MyScrollView.onTurnListener, RotateAnimation.InterpolatedTimeListener {

    /**
     * Also used as the tag of the wake lock created in onCreate.
     */
    private static final String LOG_TAG = "SettingsFragment";

    private Activity mActivity;
    /**
     * The application object, cast in onCreate. It holds handler registrations: setHandler3
     * receives this fragment's handler, and getHandler is the target of the back button.
     */
    private GlobalUtil mAPP = null;
    /**
     * Built once in onCreate and passed to every avatar load, both in onCreateView and in
     * interpolatedTime.
     */
    private DisplayImageOptions options;
    /**
     * Cycled by onTurn through 0 to drawable_id.length - 1. With the single entry in drawable_id,
     * 0 < 0 is false, so it resets to 0 on each turn.
     */
    private int current_id;
    private ImageView imageicon;
    /**
     * Parallel to gridView_name_array: index i pairs an icon with a label, so the two arrays must
     * stay the same length for getAdapter.
     */
    private int[] gridView_image_array = new int[]{R.drawable.contact_backup, R.drawable.contact_restore, R.drawable.msg_backup, R.drawable.msg_restore};
    private String[] gridView_name_array = new String[]{"联系人备份", "恢复联系人", "信息备份", "信息恢复"};
    private int[] drawable_id = new int[]{R.drawable.icon_user};
    private Button right_btn;
    /**
     * Shared by the login check, SMS backup and SMS restore. Each of them replaces or reuses it,
     * and the handler dismisses it for codes 0, -1, 1, 2, 3, 4, 8 and 10.
     */
    private ProgressDialog progressDialog;
    /**
     * Saved with minflater so the handler can clear this container and re-inflate the screen after
     * login or logout.
     */
    private ViewGroup mcontainer;
    private LayoutInflater minflater;
    private MyScrollView myScrollView;
    private ImageView imageView;
    private ImageButton btn_back;
    /**
     * A dim-screen wake lock acquired only by the worker thread of the pre-API-15 contact restore
     * and released in that worker's finally block.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * Kept apart from progressDialog because code 9 dismisses this dialog specifically.
     */
    private ProgressDialog mProgressDialogForReadVCard;
    private AlertDialog dialogm;

    /*************************************************************************
     * 设置界面
     **************************************************************************/
    private RelativeLayout relativeLayout_Item_1;
    private RelativeLayout relativeLayout_Item_2;
    private RelativeLayout relativeLayout_Item_3;
    private RelativeLayout relativeLayout_Item_4;
    private View line;

    /*************************************************************************
     * 企业登录部分
     **************************************************************************/
    private EditText login_user_edit;
    private EditText login_passwd_edit;
    private Button login_login_btn;
    private Button register_user;
    /**
     * Trimmed copies of the form fields, written by login_pro before the worker thread starts and
     * read by that thread.
     */
    private String login_user_edit_str;
    private String login_passwd_edit_str;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new GlobalUtil.AnimateFirstDisplayListener();
    /**
     * Loaded only when the login layout is shown and given fixed bounds there, so setError can
     * draw it. Case 1 of the handler relies on it being set.
     */
    private Drawable errorIcon = null;

    private boolean isreload = false;

    /**
     * Runs before onCreateView. It caches the application and activity and prepares the wake lock
     * and the rounded avatar options that later callbacks use.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAPP = (GlobalUtil) getActivity().getApplication();
        mActivity = getActivity();
        PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        // SCREEN_DIM_WAKE_LOCK keeps the screen on but dimmed while held. ON_AFTER_RELEASE resets
        // the user-activity timer when the lock is released, so the screen stays on a little
        // longer afterwards.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, LOG_TAG);

        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.icon_user) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.icon_user)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.icon_user) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .displayer(new RoundedBitmapDisplayer(200))// 设置成圆形图片
                .build();
    }

    /**
     * Built in the logged-in branch of onCreateView and reused by interpolatedTime to reload the
     * same avatar.
     */
    private String requestUrl;

    /**
     * Called by the framework and again by the handler on codes 0 and -1, so every call
     * re-registers the handler with the application and rebinds all views and listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mAPP.setHandler3(handler);
        mcontainer = container;
        minflater = inflater;
        View view;
        // 租户id分隔为空 显示登录代码
        String id = SystemPreference.getProUserIDSpliter(getActivity());
        // A null or "-999" id means logged out. Logout writes "-999", and a successful login
        // writes the id returned by the server.
        if (id == null || id.equals("-999")) {
            view = inflater.inflate(R.layout.prologin, container, false);
            errorIcon = getResources().getDrawable(R.drawable.login_error_icon);
            // Fixed 30×30 px bounds are needed because setError with a Drawable draws it at its
            // bounds.
            errorIcon.setBounds(0, 0, 30, 30);
            login_user_edit = (EditText) view.findViewById(R.id.login_user_edit);
            login_passwd_edit = (EditText) view.findViewById(R.id.login_passwd_edit);
            login_login_btn = (Button) view.findViewById(R.id.login_login_btn);
            login_login_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Validates the fields and starts the login worker, which reports back through
                    // handler codes 0 or 1.
                    login_pro();
                }
            });

            register_user = (Button) view.findViewById(R.id.register_user);
            register_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), ProRegisterActivity.class);
                    getActivity().startActivity(i);
                }
            });
            btn_back = (ImageButton) view.findViewById(R.id.btn_back);
            // Both layouts share keyBoardListener, which forwards code 6 to the application's
            // handler.
            btn_back.setOnClickListener(keyBoardListener);
        } else {
            view = inflater.inflate(R.layout.activity_center_1, container, false);
            btn_back = (ImageButton) view.findViewById(R.id.btn_back);
            btn_back.setOnClickListener(keyBoardListener);
            imageView = (ImageView) view.findViewById(R.id.image_top_bg);
            imageicon = (ImageView) view.findViewById(R.id.imageview1);

            // 获取头像数据
            Resources r = getResources();

            // Builds the URL as server_home + get_notice_appendix_url + "?attid=<current user
            // id>&type=portrait&resize=false&width=0".
            requestUrl = r.getString(R.string.server_home) + r.getString(R.string.get_notice_appendix_url);

            requestUrl += "?attid=" + GlobalUtil.getUserInfo(getActivity()).getId() + "&type=portrait&resize=false&width=0";
            // 加载图片
            imageLoader.displayImage(requestUrl, imageicon, options, animateFirstListener);

            myScrollView = (MyScrollView) view.findViewById(R.id.myScrollView);
            imageView.setBackgroundResource(R.drawable.default_cover);
            line = view.findViewById(R.id.line);
            myScrollView.setTurnListener(this);
            // The scroll view receives the cover image and divider line so it can act on them
            // while scrolling, and this fragment as its turn listener.
            myScrollView.setImageView(imageView);
            myScrollView.setLine(line);
            right_btn = (Button) view.findViewById(R.id.right_btn);

            right_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Logout order matters: the id is reset to "-999" first, so the rebuild
                    // triggered by code -1 sees it and inflates the login layout.
                    SystemPreference.setProUserIDSpliter(getActivity(), "-999");
                    handler.sendEmptyMessage(-1);
                }
            });
            relativeLayout_Item_1 = (RelativeLayout) view.findViewById(R.id.RelativeLayout_Item_1);
            relativeLayout_Item_1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Contact backup is handled entirely by ExportVCardActivity, with no result
                    // posted to this handler.
                    Intent intent = new Intent(getActivity(), ExportVCardActivity.class);
                    getActivity().startActivity(intent);
                }
            });
            relativeLayout_Item_2 = (RelativeLayout) view.findViewById(R.id.RelativeLayout_Item_2);
            relativeLayout_Item_2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Below API 15 the restore runs here on a worker thread. From API 15 up it is
                    // delegated to ImportProVCardActivity after the same confirmation.
                    if (Build.VERSION.SDK_INT < 15) {
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle("联系人恢复").setMessage("确定要将您的联系人列表恢复吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            // Suppresses the lint API-level check for the calls made inside this
                            // confirmation callback.
                            @SuppressLint("NewApi")
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String title = getString(R.string.reading_vcard_title);
                                String message = getString(R.string.reading_vcard_message);
                                mProgressDialogForReadVCard = new ProgressDialog(getActivity());
                                mProgressDialogForReadVCard.setTitle(title);
                                mProgressDialogForReadVCard.setMessage(message);
                                mProgressDialogForReadVCard.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                mProgressDialogForReadVCard.show();
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {

                                        // Held for the whole download and import, and released in
                                        // the finally block on every exit path, including the
                                        // early return.
                                        mWakeLock.acquire();
                                        mProgressDialogForReadVCard.setProgressNumberFormat("");
                                        mProgressDialogForReadVCard.setProgress(0);
                                        // The progress bar stays indeterminate during the download
                                        // because the number of contacts is unknown until the
                                        // archive is unpacked.
                                        mProgressDialogForReadVCard.setIndeterminate(true);

                                        AppendixInterface appendixInterface = AppendixInterface.getInstance(getActivity());
                                        boolean result;
                                        // 拼接下载文件路径
                                        String path = getString(R.string.config_export_dir) + File.separator;
                                        // 下载的服务器路径
                                        String homeUrl = getString(R.string.server_home);
                                        String mUristr = homeUrl + getString(R.string.prodata_download_url);

                                        // The stored tenant id selects whose archive the server
                                        // returns.
                                        String attid = SystemPreference.getProUserIDSpliter(getActivity());

                                        try {
                                            // Downloads
                                            // <prodata_download_url>?attid=<id>&type=contact into
                                            // the export directory as enterprisecontactd.zip.
                                            result = appendixInterface.down_file(mUristr + "?attid=" + attid + "&type=contact", path, "enterprisecontactd.zip");
                                            // On a failed download no handler code is posted; the
                                            // finally block still closes the dialog and releases
                                            // the lock.
                                            if (!result) {
                                                // 唤醒锁在finally中释放
                                                return;
                                            }

                                            // Unzip returns the path of the extracted file. A null
                                            // or empty result skips the import without posting a
                                            // code.
                                            String unzippedPath = FileUtil.Unzip(path + "enterprisecontactd.zip", path);
                                            if (unzippedPath != null && !unzippedPath.equals("")) {
                                                mProgressDialogForReadVCard.setProgressNumberFormat(getString(R.string.reading_vcard_contacts));
                                                mProgressDialogForReadVCard.setIndeterminate(false);
                                                ContactHandler ch = new ContactHandler(mProgressDialogForReadVCard, getString(R.string.reading_vcard_message), getActivity(), handler);

                                                // Setting the maximum to the contact count in the
                                                // file turns the bar into a determinate count as
                                                // ContactHandler reports progress.
                                                mProgressDialogForReadVCard.setMax(ch.getCount(unzippedPath));
                                                boolean b = ch.rebackupContact();
                                                // Code 8 shows the success toast and code 9 the
                                                // failure toast. Either way the finally block
                                                // dismisses the dialog.
                                                if (b)
                                                    handler.sendEmptyMessage(8);
                                                else
                                                    handler.sendEmptyMessage(9);
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            handler.sendEmptyMessage(9);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            handler.sendEmptyMessage(9);
                                        } finally {
                                            mWakeLock.release();
                                            mProgressDialogForReadVCard.dismiss();
                                        }

                                    }
                                }).start();

                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            // Does nothing; AlertDialog dismisses itself after any button click.
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).create();
                        alertDialog.show();
                    } else {
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle("联系人恢复").setMessage("确定要将您的联系人列表恢复吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent intent = new Intent(getActivity(), ImportProVCardActivity.class);
                                getActivity().startActivity(intent);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).create();
                        alertDialog.show();
                    }
                }
            });
            relativeLayout_Item_3 = (RelativeLayout) view.findViewById(R.id.RelativeLayout_Item_3);
            relativeLayout_Item_3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle("备份短信").setMessage("确定要将您的信息列表导出吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // Replaces the shared progressDialog field, so the handler's later
                            // dismiss targets this backup dialog.
                            progressDialog = new ProgressDialog(getActivity());
                            progressDialog.setMessage("信息备份中请稍候...");
                            progressDialog.setIndeterminate(true);
                            // Cancelable, so the user can close the dialog if no result code ever
                            // arrives.
                            progressDialog.setCancelable(true);
                            progressDialog.show();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ExportSmsXml exportSmsXml = new ExportSmsXml(getActivity());
                                    try {
                                        // When createXml returns false nothing is posted, and the
                                        // dialog remains until the user cancels it.
                                        if (exportSmsXml.createXml()) {
                                            String path = getString(R.string.config_export_dir);
                                            // Gives "<export dir>/enterprisesms.zip". message.xml
                                            // from the same directory is zipped into it under the
                                            // entry name "message.xml".
                                            String fileto = String.format("%s/%s.%s", path, "enterprisesms", "zip");// 压缩完文件名
                                            FileUtil.zipFile(path + File.separator + "message.xml", fileto, "message.xml");
                                            File mfile = new File(fileto);
                                            ContactsInterface contactsInterface = ContactsInterface.getInstance(getActivity());
                                            // Uploads the archive as type "sms" under the stored
                                            // tenant id. The server answers with a result string.
                                            UpdateContactsInfo uploadResult = contactsInterface.updateLocalContacts(mfile, "sms", SystemPreference.getProUserIDSpliter(getActivity()));
                                            // Only the exact string "true" counts as success (code
                                            // 2). Any other result gives code 3, and an exception
                                            // gives code 4.
                                            if (uploadResult.getResult().equals("true")) {
                                                // 备份成功
                                                handler.sendEmptyMessage(2);
                                            } else {
                                                handler.sendEmptyMessage(3);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        handler.sendEmptyMessage(4);
                                    }
                                }
                            }).start();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).create();
                    alertDialog.show();
                }
            });
            relativeLayout_Item_4 = (RelativeLayout) view.findViewById(R.id.RelativeLayout_Item_4);
            relativeLayout_Item_4.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle("短信恢复").setMessage("确定要将您的信息列表恢复吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // Replaces the shared progressDialog field, so codes 4, 8 and 10
                            // dismiss this restore dialog.
                            progressDialog = new ProgressDialog(getActivity());
                            progressDialog.setMessage("信息恢复中请稍候...");
                            progressDialog.setIndeterminate(true);
                            progressDialog.setCancelable(true);
                            progressDialog.show();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // 基础路径
                                    String homeUrl = getString(R.string.server_home);
                                    // 下载地址
                                    String mUristr = homeUrl + getString(R.string.prodata_download_url);
                                    AppendixInterface appendixInterface = AppendixInterface.getInstance(getActivity());
                                    // 保存路径
                                    String path = getString(R.string.config_export_dir) + File.separator;
                                    String attid = SystemPreference.getProUserIDSpliter(getActivity());
                                    boolean result;
                                    try {
                                        // Downloads the tenant's SMS archive as
                                        // enterprisesmsd.zip. A false result is reported as code
                                        // 10, a network failure toast.
                                        result = appendixInterface.down_file(mUristr + "?attid=" + attid + "&type=sms", path, "enterprisesmsd.zip");
                                        if (!result) {
                                            // 下载失败
                                            handler.sendEmptyMessage(10);
                                        } else {
                                            String unzippedPath = FileUtil.Unzip(path + "enterprisesmsd.zip", path);
                                            if (unzippedPath != null && !unzippedPath.equals("")) {
                                                ImportSms imp = new ImportSms(getActivity());
                                                // ImportSms reads the extracted file from this path
                                                // and inserts its messages.
                                                imp.setAbsolutePath(unzippedPath);
                                                imp.InsertSMS();
                                                handler.sendEmptyMessage(8);
                                            } else {
                                                handler.sendEmptyMessage(4);
                                            }
                                            // Code 8 is posted only when a file was imported;
                                            // code 4 reports an unzip that produced no file.
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        handler.sendEmptyMessage(4);
                                    }
                                }
                            }).start();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).create();
                    alertDialog.show();
                }
            });
        }
        return view;
    }

    /**
     * Validates the user name first, then the password, so only one field shows an error at a
     * time. Both values are trimmed, so input of "  " becomes "" and is rejected as empty.
     */
    private void login_pro() {
        login_user_edit_str = login_user_edit.getText().toString();
        login_user_edit_str = login_user_edit_str.trim();
        login_passwd_edit_str = login_passwd_edit.getText().toString();
        login_passwd_edit_str = login_passwd_edit_str.trim();

        if (login_user_edit_str.equals("")) {
            login_user_edit.setError("用户名不能为空!", errorIcon);
            login_passwd_edit.setError(null);
            login_user_edit.setFocusable(true);
            login_user_edit.requestFocus();
        } else {
            login_user_edit.setError(null);
            if (login_passwd_edit_str.equals("")) {
                login_passwd_edit.setError("密码不能为空!", errorIcon);
                login_user_edit.setError(null);
                login_passwd_edit.setFocusable(true);
                login_passwd_edit.requestFocus();
            } else {
                login_passwd_edit.setError(null);

                try {
                    // Reuses an existing dialog, which may be left from an SMS action, and only
                    // re-shows it if hidden, so repeated taps do not stack dialogs.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setMessage("验证中请稍候...");
                        progressDialog.setIndeterminate(true);
                        progressDialog.setCancelable(true);
                        progressDialog.show();
                    } else {

                        if (!progressDialog.isShowing())
                            progressDialog.show();
                    }
                } catch (Exception e) {
                    // 进度框显示失败时仍继续登录
                }
                // Runs the network login off the UI thread and hands the outcome to the handler:
                // code 0 on success, code 1 with a message otherwise.
                new Thread() {
                    @Override
                    public void run() {
                        ProregisterInterface pri = ProregisterInterface.getInstance(getActivity());
                        // The "login1" argument selects the login action of the register
                        // interface. A null result means no usable response.
                        UpdateRegisterInfo info = pri.updateRegister(login_user_edit_str, login_passwd_edit_str, "login1");
                        if (info != null) {
                            if (info.getResult().equals("true")) {
                                // On success the message carries the tenant id. Storing it before
                                // posting code 0 makes the rebuild inflate the logged-in layout.
                                SystemPreference.setProUserIDSpliter(getActivity(), info.getMessage());
                                handler.sendEmptyMessage(0);
                            } else {
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = info.getMessage();
                                handler.sendMessage(msg);
                            }
                        } else {
                            Message msg = new Message();
                            msg.what = 1;
                            // With no response, a fixed "verification failed" text takes the place
                            // of the server message.
                            msg.obj = "验证失败!";
                            handler.sendMessage(msg);
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. It is the single place where
     * worker threads' results touch dialogs, toasts and the view tree.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String obj;
            switch (msg.what) {
                // After login, the container is cleared and onCreateView is run again, so the
                // layout is re-chosen from the stored id.
                case 0:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    mcontainer.removeAllViews();
                    mcontainer.addView(onCreateView(minflater, mcontainer, null));
                    break;
                // Same rebuild as code 0, here after logout has reset the id to "-999".
                case -1:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    mcontainer.removeAllViews();
                    mcontainer.addView(onCreateView(minflater, mcontainer, null));
                    break;
                case 1:
                    // Code 1 is posted only by the login worker and always carries a message in
                    // obj. It is shown as an error on the user name field.
                    obj = msg.obj.toString();
                    progressDialog.dismiss();
                    login_user_edit.setError(obj, errorIcon);
                    login_user_edit.setFocusable(true);
                    login_passwd_edit.setError(null);
                    login_user_edit.requestFocus();
                    break;
                case 2:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), "备份成功!", Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), "备份失败!", Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), "出现错误!", Toast.LENGTH_LONG).show();
                    break;
                // Codes 5 to 7 only show a toast and leave any dialog untouched.
                case 5:

                    Toast.makeText(getActivity(), "备份成功!", Toast.LENGTH_LONG).show();
                    break;
                case 6:
                    Toast.makeText(getActivity(), "备份失败!", Toast.LENGTH_LONG).show();
                    break;
                case 7:
                    Toast.makeText(getActivity(), "出现错误!", Toast.LENGTH_LONG).show();
                    break;
                // Posted by both restores. The contact restore also dismisses its own dialog in
                // its finally block; this case closes the SMS restore dialog.
                case 8:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), "恢复成功!", Toast.LENGTH_LONG).show();
                    break;
                case 9:
                    // Checks the contact-restore dialog rather than progressDialog, because only
                    // the pre-API-15 contact restore posts code 9.
                    if (mProgressDialogForReadVCard != null && mProgressDialogForReadVCard.isShowing()) {
                        mProgressDialogForReadVCard.dismiss();
                    }
                    Toast.makeText(getActivity(), "恢复失败!", Toast.LENGTH_LONG).show();
                    break;
                case 10:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), "获取网络数据失败!", Toast.LENGTH_LONG).show();
                    break;

            }
        }
    };

    /**
     * 返回按钮点击监听
     */
    private View.OnClickListener keyBoardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only btn_back is handled. It posts code 6 to the application's handler, and other
            // view ids are ignored.
            switch (v.getId()) {
                case R.id.btn_back:
                    mAPP.getHandler().sendEmptyMessage(6);
                    break;
            }
        }
    };

    /**
     * Builds one map per menu entry under the keys "itemImage" and "itemText", which SimpleAdapter
     * binds to item_image and item_text in item_menu1. imageResourceArray must be at least as long
     * as menuNameArray.
     */
    private SimpleAdapter getAdapter(String[] menuNameArray, int[] imageResourceArray) {
        ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < menuNameArray.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("itemImage", imageResourceArray[i]);
            map.put("itemText", menuNameArray[i]);
            data.add(map);
        }
        SimpleAdapter simperAdapter = new SimpleAdapter(getActivity(), data, R.layout.item_menu1, new String[]{"itemImage", "itemText"}, new int[]{R.id.item_image, R.id.item_text});
        return simperAdapter;
    }

    /**
     * Called repeatedly as the rotation advances. Past the midpoint, for example at 0.6 but not at
     * 0.4, the avatar is reloaded while it is turned away. Later calls load it again through the
     * cached options.
     */
    @Override
    public void interpolatedTime(float interpolatedTime) {
        if (interpolatedTime > 0.5f) {
            imageLoader.displayImage(requestUrl, imageicon, options, animateFirstListener);
        }
    }

    /**
     * Triggered by MyScrollView. It starts a fresh rotation on the avatar that keeps its end state
     * and reports progress to interpolatedTime, then advances current_id cyclically.
     */
    @Override
    public void onTurn() {
        RotateAnimation animation = new RotateAnimation();
        animation.setFillAfter(true);
        animation.setInterpolatedTimeListener(this);
        imageicon.startAnimation(animation);
        current_id = current_id < drawable_id.length - 1 ? current_id + 1 : 0;
    }
}
