/*
 * Lets a user write an announcement, pick its receivers and attach files, then publish it to the
 * server or keep it as a per-user draft. The request codes tie each picker launched here (user
 * selector, gallery, camera, file browser, crop, audio) to a branch in onActivityResult, which
 * builds an AppendixInfo and passes it through addAppendix. Publishing runs sendnotice on a worker
 * thread and returns the outcome to the UI thread through handler, which decides whether the draft
 * is cleared or kept. The static needRestoreDraft flag, set on save or failed publish and cleared
 * after a restore or successful publish, makes the next onCreate reload the saved draft.
 */
package com.evlevio.enterprisecontact.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.model.AnnouncementInfo;
import com.evlevio.enterprisecontact.model.AppendixInfo;
import com.evlevio.enterprisecontact.model.HttpResponseInfo;
import com.evlevio.enterprisecontact.preference.SystemPreference;
import com.evlevio.enterprisecontact.util.FileUtil;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.OpenFile;
import com.evlevio.enterprisecontact.util.StringUtil;
import com.evlevio.enterprisecontact.util.TitleUtil;
import com.evlevio.enterprisecontact.util.ToastUtil;
import com.evlevio.enterprisecontact.util.TypeFaceUtil;
import com.evlevio.enterprisecontact.util.db.AppendixInfoDao;
import com.evlevio.enterprisecontact.util.db.NoticeInfoDao;
import com.evlevio.enterprisecontact.util.serverinterface.AnnouncementInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 编辑需要发送的公告信息
 * 
 */
public class AnnouncementEditActivity extends Activity {

	private Context context;

	public static final String ANN_ID = "ANN_ID";

	private EditText titleEditText;

	private EditText contentEditText;

	private Button buttonAddApp;

	private Button buttonPublish;

	private LinearLayout linearLayoutAppendix;

	private Button buttonAddReceiver;

	/**
	 * Receiver ids from the user selector, index-aligned with selectednames; null until a
	 * selection or draft restore happens.
	 */
	private String[] selectedIds;

	private String[] selectednames;

	/**
	 * Names joined with ";" after each one, rebuilt on every selection result.
	 */
	private StringBuffer names;

	private Uri originalPictureUri;

	private File originalPictureFile;

	private AlertDialog appendixAlertDialog = null;

	private ProgressDialog progressDialog;

	/**
	 * Order matters: appendix() maps the clicked index 0, 1, 2 to gallery, camera and file
	 * browser.
	 */
	private String[] items = { "手机图库", "手机拍照", "本地文件" };

	/**
	 * Each request code is distinct so onActivityResult can tell which picker answered.
	 */
	private static final int REQUEST_CODE_SELECTUSER = 0;

	private static final int REQUEST_CODE_LOCALFILE = 101; // 文件管理器

	private static final int REQUEST_CODE_LOCALIMAGE = 102; // 本地存储图片

	private static final int REQUEST_CODE_CAPTUREIMAGE = 103; // 拍照

	private static final int REQUEST_CODE_LOCALMUSIC = 104;

	private static final int REQUEST_CODE_CAPTUREVIDEO = 105;

	private static final int REQUEST_CODE_PHOTO_CUT = 106;

	private static final int REQUEST_CODE_RECODER = 107;

	/** 图片选择的类型 */
	private static final String IMAGE_UNSPECIFIED = "image/*";

	private static final String EXTENTION_IMAGE = "jpg";

	private LayoutInflater inflater;

	private SharedPreferences sharedPreferences;

	/**
	 * Static, so it outlives this instance and tells the next onCreate in the same process to
	 * reload the draft.
	 */
	private static boolean needRestoreDraft;

	private List<AppendixInfo> appendixList = new ArrayList<AppendixInfo>();

	public long sumSize = 0;

	/**
	 * 10 * 1024 * 1024 = 10485760 bytes; checkSumAppSize accepts totals strictly below it.
	 */
	private final long ALLOW_SUM_SIZE = 10 * 1024 * 1024;

	private final String sharePreferencesAppendixKey = "appendixkey";

	/**
	 * Width and height in pixels requested from the crop activity by startPhotoZoom.
	 */
	private static final int outputX = 200;

	private static final int outputY = 200;

	/**
	 * Message codes for handler; they share numbers with request codes, but the two are never
	 * compared with each other.
	 */
	private static final int MESSAGE_SELECTUSERS_DONE = 101;

	protected static final int MESSAGE_SENDNOTICE_DONE = 102;

	public static final int MESSAGE_UPDATE_PROGRESS = 103;

	public static final int MESSAGE_DONE_PROGRESS = 104;

	private boolean ifRealy;

	private String noticeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, and setFeatureInt only after
		// it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.announcement_edit);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.notice_list_title);
		// When the IF_REALY extra is true, initialViews fills the form from a stored announcement
		// through setValues.
		ifRealy = getIntent().getBooleanExtra(IF_REALY, false);
		context = this;
		initialViews();
	}

	public static final String IF_REALY = "IF_REALY";

	private void initialViews() {
		inflater = AnnouncementEditActivity.this.getLayoutInflater();
		sharedPreferences = this.getPreferences(Context.MODE_PRIVATE);
		sharedPreferences.edit().putString(sharePreferencesAppendixKey, "");

		TitleUtil t = new TitleUtil();
		t.initalTitle(this, getResources().getString(R.string.announcement_edit), true, true);

		buttonPublish = (Button) findViewById(R.id.buttonTitleRefresh);
		buttonPublish.setText("发布");
		titleEditText = (EditText) findViewById(R.id.edittext_announcementedit_title);
		contentEditText = (EditText) findViewById(R.id.edittext_announcementedit_content);
		// 消除默认焦点
		titleEditText.clearFocus();
		buttonPublish.setOnClickListener(publish);
		buttonAddAppOnclicklistener = new OnClickListener() {

			public void onClick(View v) {
				// With attachments already present the list dialog is shown first (it has its own
				// add button); otherwise the add dialog opens directly.
				if ((appendixList != null) && (appendixList.size() != 0)) {
					showAppendixes();
				} else {
					appendix(null);
				}
			}

		};

		buttonAddReceiverOnclicklistener = new OnClickListener() {

			public void onClick(View v) {
				// Same pattern for receivers: show the current selection when there is one, else
				// open the selector.
				if ((selectedIds != null) && (selectedIds.length != 0)) {
					showSelectUsers();
				} else {
					selectorUser(null);
				}
			}

		};
		buttonAddApp = (Button) findViewById(R.id.button_notice_addapp);
		buttonAddApp.setOnClickListener(buttonAddAppOnclicklistener);
		buttonAddReceiver = (Button) findViewById(R.id.button_notice_addreceiver);
		buttonAddReceiver.setOnClickListener(buttonAddReceiverOnclicklistener);

		// 恢复存储内容
		if (needRestoreDraft) {
			restoreSharedPreference();
		}

		if (ifRealy) {
			setValues();
		}
		//设置所有控件的字体
		RelativeLayout rl=(RelativeLayout) findViewById(R.id.announcement_edit_outter);
		TypeFaceUtil.changeViewFont(context, rl);
	}

	/**
	 * Loads the announcement named by the ANN_ID and inOrSent extras (inOrSent defaults to 0),
	 * prefixes its title with a marker and copies its content and attachments into the form.
	 */
	private void setValues() {
		noticeId = getIntent().getStringExtra(ANN_ID);
		int inOrSent = getIntent().getIntExtra("inOrSent", 0);
		AnnouncementInfo aInfo = NoticeInfoDao.getInstance(context).getRecordByIdAndInOrOut(noticeId, inOrSent);

		titleEditText.setText("[转发]" + aInfo.getTitle());
		contentEditText.setText(aInfo.getContent());

		// 附件
		appendixList.addAll(AppendixInfoDao.getInstance(context).getRecordListByNoticeId(aInfo.getId()));
		// The attachment button shows the count rather than a label.
		buttonAddApp.setText("" + appendixList.size());

	}

	OnClickListener buttonAddAppOnclicklistener;

	OnClickListener buttonAddReceiverOnclicklistener;

	// 选择人员
	public void selectorUser(View view) {
		Intent intent = new Intent(this, MultiUserSelectActivity.class);
		startActivityForResult(intent, REQUEST_CODE_SELECTUSER);
	}

	OnClickListener publish = new OnClickListener() {

		public void onClick(View v) {
			publish();
		};
	};

	/**
	 * Checks receivers, then the trimmed title, then the trimmed content, stopping at the first
	 * missing one with a toast; only then asks for confirmation before sending.
	 */
	public void publish() {
		if ((selectedIds == null) || (selectedIds.length == 0)) {
			ToastUtil.makeText(context, getResources().getString(R.string.notice_send_need_receiver), Toast.LENGTH_LONG).show();
			return;
		}
		// Keeps only digits, 'd' and commas, so the ids ["12", "34"] become "[12, 34]" and then
		// "12,34".
		final String receivers = Arrays.toString(selectedIds).replaceAll("[^0-9d,]", "");
		final String title = titleEditText.getText().toString().trim();
		if ((title == null) || (title.length() == 0)) {
			ToastUtil.makeText(context, getResources().getString(R.string.notice_send_need_title), Toast.LENGTH_LONG).show();
			return;
		}
		final String content = contentEditText.getText().toString().trim();
		if ((content == null) || (content.length() == 0)) {
			ToastUtil.makeText(context, getResources().getString(R.string.notice_send_need_content), Toast.LENGTH_LONG).show();
			return;
		}

		final String userId = GlobalUtil.getUserInfo(context).getId();

		Dialog da = new AlertDialog.Builder(context).setTitle(getResources().getString(R.string.common_tip_title))
				.setMessage(getResources().getString(R.string.message_notice_send_tip))
				.setNegativeButton(getResources().getString(R.string.common_cancel), null)
				.setPositiveButton(getResources().getString(R.string.common_confirm), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						// The progress dialog cannot be cancelled; it stays until handler receives
						// MESSAGE_SENDNOTICE_DONE.
						progressDialog = new ProgressDialog(context);
						progressDialog.setMessage(getResources().getString(R.string.common_commiting));
						progressDialog.setIndeterminate(true);
						progressDialog.setCancelable(false);
						progressDialog.show();

						// The request runs off the UI thread; handler is passed in too, and the
						// outcome travels back as "result" and "message" strings in the message
						// bundle.
						Thread statusThread = new Thread(new Runnable() {
							public void run() {
								HttpResponseInfo rsInfo = AnnouncementInterface.getInstance(context).sendnotice(userId, receivers,
										StringUtil.StringFilter(title), StringUtil.StringFilter(content), "", appendixList, handler);
								Message msg = new Message();
								msg.what = MESSAGE_SENDNOTICE_DONE;
								Bundle data = new Bundle();
								data.putString("result", rsInfo.getResultInfo().getResult());
								data.putString("message", rsInfo.getResultInfo().getMessage());
								msg.setData(data);
								handler.sendMessage(msg);
							}
						});
						statusThread.start();
					}
				}).create();
		da.show();
		TypeFaceUtil.changeDialogFont(context, da);
	}

	// 添加附件对话框
	public void appendix(View view) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon).setTitle(getResources().getString(R.string.common_add_appendix))
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// The index follows the order of items: 0 is the gallery, 1 is the camera, 2 the
						// file browser.
						switch (item) {
						case 0:
							localImage();
							break;
						case 1:
							captureImage();
							break;
						case 2:
							localFile();
							break;
						}
					}
				}).setPositiveButton(getResources().getString(R.string.common_cancel), null);
		Dialog da = builder.create();
		da.show();
		TypeFaceUtil.changeDialogFont(context, da);
	}

	/**
	 * Empty body.
	 */
	private void captureVideo() {
	}

	/**
	 * Asks any content picker for an "audio/amr" item; the answer arrives under
	 * REQUEST_CODE_RECODER.
	 */
	private void soundRecord() {
		// 录制声音
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("audio/amr");
		startActivityForResult(intent, REQUEST_CODE_RECODER);
	}

	/**
	 * Requires external storage; the chosen image comes back as a content Uri handled under
	 * REQUEST_CODE_LOCALIMAGE.
	 */
	private void localImage() {
		if (FileUtil.InSdcard()) {
			Intent intent = new Intent();
			// 利用系统调用选择图片
			// 设置图片选择的action
			intent.setAction(Intent.ACTION_GET_CONTENT);
			// 设置图片选择的类型
			intent.setType(IMAGE_UNSPECIFIED);
			Intent wrapperIntent = Intent.createChooser(intent, "选择图片");
			startActivityForResult(wrapperIntent, REQUEST_CODE_LOCALIMAGE);
		} else {
			ToastUtil.makeText(this, "您的sd卡已卸载，无法拍照", Toast.LENGTH_LONG).show();
		}

	}

	private void captureImage() {
		if (FileUtil.InSdcard()) {
			Intent intent = new Intent();
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			// 指定拍照
			SystemPreference.setCaptureName(context, EXTENTION_IMAGE);
			originalPictureFile = new File(FileUtil.getFileSaveDir(), SystemPreference.getCapturename(context));
			originalPictureUri = Uri.fromFile(originalPictureFile);
			// With EXTRA_OUTPUT set, the camera writes the photo to this file and the result
			// intent may carry no data.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, originalPictureUri);

			startActivityForResult(intent, REQUEST_CODE_CAPTUREIMAGE);
		} else {
			ToastUtil.makeText(this, "您的sd卡已卸载，无法拍照", Toast.LENGTH_LONG).show();
		}

	}

	private void localFile() {

		Log.d("localFile", "StartFileBrowser4File button pressed");
		// Explicit intent to FileBrowserActivity; the picked path comes back as a string extra
		// under the browser's filePathRet key.
		Intent fileExploreIntent = new Intent("ua.com.vassiliev.androidfilebrowser.SELECT_FILE_ACTION", null, this, FileBrowserActivity.class);
		startActivityForResult(fileExploreIntent, REQUEST_CODE_LOCALFILE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("i", "onActivityResult");
		// Cancelled or failed results are ignored, but super.onActivityResult is still called for
		// every result.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_LOCALFILE: {
				AppendixInfo appendix = new AppendixInfo();
				String newFile = data.getStringExtra("ua.com.vassiliev.androidfilebrowser.filePathRet");
				appendix.setUri(Uri.fromFile(new File(newFile)));
				appendix.setFile(new File(newFile));
				addAppendix(appendix);

				break;
			}
			case REQUEST_CODE_CAPTUREIMAGE:
				// 拍照获得了图片，如果拍摄了照片，则图片就保存在创建Uri所指向的地址中，
				// 并且data(Intent)结果应该为空
				originalPictureFile = new File(FileUtil.getFileSaveDir(), SystemPreference.getCapturename(context));
				originalPictureUri = Uri.fromFile(originalPictureFile);
				AppendixInfo appendix1 = new AppendixInfo();
				appendix1.setUri(originalPictureUri);
				appendix1.setFile(originalPictureFile);
				appendix1.setFileType(AppendixInfo.FILE_TYPE_IMAGE);
				addAppendix(appendix1);
				break;
			case REQUEST_CODE_LOCALIMAGE:
				// 存储到本地的图片应该从data.getData获取到
				Uri localUri = data.getData();

				AppendixInfo appendix2 = new AppendixInfo();
				appendix2.setUri(localUri);
				// FileUtil.uriToFile2 maps the content Uri to a File so its length and name can be
				// read later.
				appendix2.setFile(FileUtil.uriToFile2(localUri, this));
				appendix2.setFileType(AppendixInfo.FILE_TYPE_IMAGE);
				addAppendix(appendix2);

				break;
			case REQUEST_CODE_PHOTO_CUT: {
				// The crop activity returns the bitmap in the "data" extra (because startPhotoZoom
				// sets return-data); it is saved under a temporary name and attached as an image.
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");

					AppendixInfo appendix = new AppendixInfo();
					Uri cutUuri = FileUtil.saveIamge(new File(FileUtil.getFileSaveDir()), FileUtil.getFileNameTemp(EXTENTION_IMAGE), photo);
					appendix.setUri(cutUuri);
					appendix.setFile(new File(cutUuri.getPath()));
					appendix.setFileType(AppendixInfo.FILE_TYPE_IMAGE);
					addAppendix(appendix);
				}
				break;
			}
			case REQUEST_CODE_RECODER:
				// 录音文件应该从data.getData获取到
				Uri uriRecorder = data.getData();

				AppendixInfo appendixRecoder = new AppendixInfo();
				appendixRecoder.setUri(uriRecorder);
				// The first row's DATA column gives the file path; with no row the attachment is
				// added without a file.
				Cursor cursor = this.getContentResolver().query(uriRecorder, null, null, null, null);
				if (cursor.moveToNext()) {
					String strRecorderPath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
					File file1 = new File(strRecorderPath);
					appendixRecoder.setFile(file1);
				}
				addAppendix(appendixRecoder);

				break;
			case REQUEST_CODE_SELECTUSER:
				// Both arrays come from MultiUserSelectActivity and are expected to have matching
				// lengths.
				selectedIds = data.getStringArrayExtra("selectedAllUserIds");
				selectednames = data.getStringArrayExtra("selectedAllUserNames");
				names = new StringBuffer();
				for (String s : selectednames) {
					names.append(s + ";");
				}
				if (selectedIds.length > 0) {
					handler.sendEmptyMessage(MESSAGE_SELECTUSERS_DONE);
				}
				// The receiver button shows how many receivers are selected.
				buttonAddReceiver.setText("" + selectedIds.length);
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Accepts the attachment only if the new total stays under the limit, then updates the count,
	 * prompts for a description and saves the draft so the attachment list persists.
	 */
	private void addAppendix(AppendixInfo appendix) {
		if (this.checkSumAppSize(appendix)) {
			appendixList.add(appendix);
			buttonAddApp.setText("" + appendixList.size());
			addAppendixDescription(appendix);
			saveSharedPreference();// 每添加一个附件，更新本地草稿
		} else {
			ToastUtil.makeText(this, "您所选的附件总大小已超过10M，请重新选择", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Recomputes the total from scratch on each call, summing the lengths of all listed files plus
	 * the candidate. With 6 MB already attached, a 4 MB file makes exactly 10485760 bytes, which
	 * is not below the limit, so it is rejected. A null candidate checks only the current list.
	 */
	public boolean checkSumAppSize(AppendixInfo appendix) {
		sumSize = 0;
		for (AppendixInfo appendixInfo : appendixList) {
			sumSize += appendixInfo.getFile().length();
		}
		if (appendix != null) {
			sumSize += appendix.getFile().length();
		}
		if (sumSize < ALLOW_SUM_SIZE) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Shows the file name with a text field; the description is stored on the attachment only when
	 * the user confirms, and cancelling leaves it unset.
	 */
	private void addAppendixDescription(final AppendixInfo appendix) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final EditText edittext = new EditText(context);
		Dialog da = builder.setIcon(R.drawable.icon).setTitle(getResources().getString(R.string.notice_add_appendix_disc))
				.setMessage(appendix.getFile().getName()).setView(edittext)
				.setPositiveButton(getResources().getString(R.string.common_confirm), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						appendix.setFileDescrption(edittext.getText().toString());
					}
				}).setNegativeButton(getResources().getString(R.string.common_cancel), null).create();

		da.show();
		TypeFaceUtil.changeDialogFont(context, da);
	}

	/**
	 * Serialises receivers (ids comma-joined, names with a trailing ";"), the trimmed title and
	 * content, and the attachment list into the draft stored under the current user's id.
	 */
	private void saveSharedPreference() {

		AnnouncementInfo noticeInfo = new AnnouncementInfo();

		// 选取人员的ID
		if ((selectedIds == null) || (selectedIds.length == 0)) {
			noticeInfo.setSelectUserIds("");
		} else {
			String receivers = Arrays.toString(selectedIds).replaceAll("[^d0-9,]", "");
			noticeInfo.setSelectUserIds(receivers);
		}

		// 选取人员的名称
		if ((selectednames == null) || (selectednames.length == 0)) {
			noticeInfo.setSelectUserNames("");
		} else {
			StringBuffer names = new StringBuffer();
			for (String s : selectednames) {
				names.append(s + ";");
			}
			noticeInfo.setSelectUserNames(names.toString());
		}

		// 根据用户ID来存标题
		String title = titleEditText.getText().toString().trim();
		noticeInfo.setTitle(title);

		// 根据用户ID来存内容
		String content = contentEditText.getText().toString().trim();
		noticeInfo.setContent(content);

		// 保存草稿
		SystemPreference.setNoticeDraftByUserId(context, GlobalUtil.getUserInfo(context).getId(), noticeInfo, appendixList);

	}

	private void restoreSharedPreference() {
		AnnouncementInfo noticeInfo = new AnnouncementInfo();
		// Fills noticeInfo and adds the saved attachments to appendixList in place.
		SystemPreference.getNoticeDraftByUserId(context, GlobalUtil.getUserInfo(context).getId(), noticeInfo, appendixList);
		titleEditText.setText(noticeInfo.getTitle());
		contentEditText.setText(noticeInfo.getContent());
		// Receivers and attachments come back too, so the draft can be published as it was.
		if (noticeInfo.getSelectUserIds() != null && noticeInfo.getSelectUserIds().length() > 0) {
			// Reverses saveSharedPreference's formats: "12,34" splits into two ids, and "a;b;"
			// into ["a", "b"] because split drops trailing empty strings.
			selectedIds = noticeInfo.getSelectUserIds().split(",");
			selectednames = noticeInfo.getSelectUserNames().split(";");
			buttonAddReceiver.setText("" + selectedIds.length);
		}
		if (appendixList.size() > 0) {
			buttonAddApp.setText("" + appendixList.size());
		}
		// Cleared so the draft is not reloaded again until another save sets the flag.
		needRestoreDraft = false;
	}

	/**
	 * 图片剪辑的方法
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪切
		intent.putExtra("crop", "true");
		// aspectX aspectY是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY是剪裁图片的宽高
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CODE_PHOTO_CUT);
	}

	/*
	 * display all appendix list
	 */
	private void showAppendixes() {

		linearLayoutAppendix = new LinearLayout(context);
		linearLayoutAppendix.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		linearLayoutAppendix.setLayoutParams(params);

		int i = 0;
		for (final AppendixInfo appendix : appendixList) {
			RelativeLayout relativelayout = (RelativeLayout) inflater.inflate(R.layout.appendix_item, null);
			TextView textViewName = (TextView) relativelayout.findViewById(R.id.textview_fileName);
			TextView textViewFilePath = (TextView) relativelayout.findViewById(R.id.textview_filePath);
			ImageView view = (ImageView) relativelayout.findViewById(R.id.imageview_filetype);
			TextView textViewFileDes = (TextView) relativelayout.findViewById(R.id.textview_fileDes);
			ImageView imageViewDelete = (ImageView) relativelayout.findViewById(R.id.imagebutton_delete);
			textViewName.setText(appendix.getFile().getName());
			textViewFilePath.setText(FileUtil.getFileLength(appendix.getFile().length()));
			textViewFileDes.setText(appendix.getFileDescrption());
			// The tag is the row's position, used as the index into both appendixList and the
			// layout.
			imageViewDelete.setTag(i);
			imageViewDelete.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// After removing by index, the dialog is dismissed and rebuilt so every
					// remaining row gets a fresh, contiguous index tag.
					appendixList.remove(Integer.parseInt(v.getTag().toString()));
					linearLayoutAppendix.removeViewAt(Integer.parseInt(v.getTag().toString()));
					buttonAddApp.setText("" + appendixList.size());
					appendixAlertDialog.dismiss();
					showAppendixes();
				}

			});
			relativelayout.setTag(appendix);
			relativelayout.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					// Tapping a row opens the attached file with OpenFile.
					OpenFile.open(context, appendix.getFile());

				}
			});
			linearLayoutAppendix.addView(relativelayout);
			i++;
		}

		appendixAlertDialog = new AlertDialog.Builder(context).setIcon(R.drawable.icon).setTitle("附件:" + appendixList.size())
				.setView(linearLayoutAppendix).setPositiveButton(getResources().getString(R.string.common_add), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						// 添加附件
						appendix(null);

					}
				}).setNegativeButton(getResources().getString(R.string.common_close), null).create();
		appendixAlertDialog.show();
		TypeFaceUtil.changeDialogFont(context, appendixAlertDialog);
	}

	/**
	 * show all selected users
	 */
	private void showSelectUsers() {
		Dialog da = new AlertDialog.Builder(context).setIcon(R.drawable.icon).setTitle("选择的部门及人员")
				.setItems(selectednames, null).setPositiveButton(getResources().getString(R.string.common_modify), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						selectorUser(null);
					}
				}).setNegativeButton(getResources().getString(R.string.common_close), null).create();

		da.show();
		TypeFaceUtil.changeDialogFont(context, da);
	}

	/**
	 * Runs on the UI thread and receives both progress updates and the final publish outcome.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MESSAGE_UPDATE_PROGRESS:
			case MESSAGE_DONE_PROGRESS:
				if ((progressDialog != null) && progressDialog.isShowing()) {
					// Shows the percentage stored under the "persent" key; Bundle.getInt yields 0
					// when that key is missing.
					progressDialog.setMessage(getResources().getString(R.string.common_commiting) + msg.getData().getInt("persent") + "%");
				}
				break;
			case MESSAGE_SENDNOTICE_DONE:
				if ((progressDialog != null) && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				String message = msg.getData().getString("message");
				String result = msg.getData().getString("result");
				String alertMessage;
				// Only the exact string "true" counts as success; any other value, including null,
				// takes the failure branch.
				if ("true".equals(result)) {
					alertMessage = context.getResources().getString(R.string.announcement_sendsuccess);
					// After a successful send the fields are emptied, so draftSaveAlert in
					// onDestroy finds nothing to save; the list screen, if its instance exists, is
					// told to refresh with message 100.
					needRestoreDraft = false;
					titleEditText.setText("");
					contentEditText.setText("");

					if (AnnouncementListActivity.getInstance() != null) {
						AnnouncementListActivity.getInstance().myMessageHander.sendEmptyMessage(100);
					}

				} else {
					alertMessage = "发布失败，" + message;
					// On failure the draft is saved and flagged, so reopening this screen restores
					// it; because the flag is set, onDestroy does not save it again.
					saveSharedPreference();
					needRestoreDraft = true;
				}

				Dialog da = new AlertDialog.Builder(context).setIcon(R.drawable.icon)
						.setTitle(getResources().getString(R.string.common_tip_title)).setMessage(alertMessage)
						.setPositiveButton(getResources().getString(R.string.common_confirm), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Either way, confirming the result closes the screen.
								finish();
							}
						}).create();

				da.show();
				TypeFaceUtil.changeDialogFont(context, da);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Saves the draft before the activity is torn down.
		draftSaveAlert();
		Log.i("onDestory", "onDestory");
		super.onDestroy();
	}

	/**
	 * Skips saving when both raw (untrimmed) fields are empty, and also when a draft is already
	 * pending; otherwise saves and sets the flag for the next onCreate.
	 */
	private void draftSaveAlert() {
		// 保存草稿
		// 判断是否满足草稿保存的条件
		if ("".equals(titleEditText.getText().toString()) && "".equals(contentEditText.getText().toString())) {
			Log.i("", titleEditText.getText().toString());
			Log.i("", contentEditText.getText().toString());
		} else if (!needRestoreDraft) {
			saveSharedPreference();
			needRestoreDraft = true;
		}

	}

	@Override
	protected void onPause() {
		// Only logs; draft saving happens in onDestroy, not here.
		Log.i("onPause", "onPause");
		super.onPause();
	}

	@Override
	protected void onResume() {
		Log.i("onPause", "onresume");
		super.onResume();
	}
}
