/*
 * Dial-pad screen combining a call-log list, a keypad that slides in and out, and a small filter
 * menu behind a settings button. Dialed characters build up in a StringBuilder that is copied into
 * the EditText after every keypad click; each key also plays a DTMF tone and vibrates when the
 * user's settings allow. The call log loads on a background thread into the shared
 * GlobalUtil.callLogListData, after which this fragment's Handler refreshes the adapter and starts
 * a second thread that fills in names and pictures for unknown numbers from the local user
 * database. The fragment registers its own handler with the application as handler2 and sends
 * keypad-state codes to the application's main handler.
 */
package com.evlevio.personalcontacts.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.preference.SystemPreference;
import com.evlevio.enterprisecontact.util.FileUtil;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.ToastUtil;
import com.evlevio.enterprisecontact.util.db.UserInfoDao;
import com.evlevio.personalcontacts.adapter.CallLogAdapter;
import com.evlevio.personalcontacts.calllog.CallTypeHelper;
import com.evlevio.personalcontacts.entity.CallLogDataBean;
import com.evlevio.personalcontacts.utils.CallLogLoader;
import com.evlevio.personalcontacts.utils.CallLogUtil;

import java.util.List;

/**
 * 拨号键盘
 */
public class DialFragment extends Fragment {

	private Activity mActivity;
	/**
	 * Length of each key tone in milliseconds, passed to startTone.
	 */
	private static final int TONE_LENGTH_MS = 150;
    private static final int MOVE_DISTANCE = 80;
	
	private LinearLayout mSettingLinearLayout;
	private RelativeLayout mMainLinearLayout;
	private LinearLayout keyBoardLayout;
	private ListView listView;
	private ListView mListView;
	private EditText ediDial;
	private ImageButton btnDelNumber;
	private ImageButton btnHiderKeyBoard;
	private CallLogAdapter mCallLogAdapter;
	private CallTypeHelper mCallTypeHelper;
	
	/**
	 * True while the settings panel is visible; slideOut and slideIn flip it, and the btn_settings
	 * click reads it to toggle.
	 */
	private boolean mSlided = false;
	private boolean mSollering = false;
	private float mPositionX;
	private Vibrator vibrator;
	/**
	 * Holds the dialed number and is the source of truth: ediDial is overwritten from it after
	 * every keypad click, so text typed straight into the field is lost on the next click.
	 */
	private StringBuilder sb = new StringBuilder();
	
	/**
	 * Created lazily in onResume and released in onDestroy; may stay null if construction fails.
	 */
	private ToneGenerator toneGenerator;
	/**
	 * Read from the system DTMF setting on each resume; when false, playTone returns at once.
	 */
	private boolean mDTMFToneEnabled;
	/**
	 * Guards creation of toneGenerator in onResume against its use in playTone.
	 */
	private Object mToneGeneratorLock = new Object();
	private GlobalUtil mAPP = null;
	/**
	 * True on first creation and after a pause with the keypad open; onActivityCreated reads it to
	 * reopen the keypad, then clears it.
	 */
	private boolean showKeyboard=false;
	private int mfirstVisibleItem,mvisibleItemCount;
	
	/**
	 * One loading flag per filter row 0 to 3; a row clicked while its own flag is set only shows a
	 * toast, and handler message 4 clears all four.
	 */
	private boolean isload = false,isload1 = false, isload2= false,isload3 = false;
	/**
	 * Number taken from the launching intent's data and pre-filled in initView.
	 */
	private String dialNum=null;
	/**
	 * Cleared in onDestroy so the name-lookup thread returns before its next entry.
	 */
	private boolean isQueryyun = true;
	/**
	 * Static so onDestroy can reach the lookup thread and notify on it.
	 */
	private static Thread thread;
	private ImageButton btn_back;
	public static long start;
	public static long end;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		showKeyboard=true;
		this.vibrator = (Vibrator)this.mActivity.getSystemService(Context.VIBRATOR_SERVICE);
		mAPP = (GlobalUtil) mActivity.getApplication(); 
		System.out.println("AppsFragment :: onCreate");
		/***读取近期通话动态列表***/
		initData();
		mCallTypeHelper = new CallTypeHelper(getResources());
		// The list load started just above runs asynchronously, so the adapter is built on
		// whatever list GlobalUtil holds at this moment and is refreshed when message 2 arrives.
		mCallLogAdapter = new CallLogAdapter(mActivity, GlobalUtil.callLogListData, R.layout.call_log_list_item, mCallTypeHelper);
		String dataString=getActivity().getIntent().getDataString();
		// For data "tel:10086", splitting on ":" gives ["tel", "10086"], so dialNum becomes
		// "10086"; the -1 limit keeps a trailing empty piece, so "tel:" yields "", which initView
		// ignores.
		if(dataString!=null&&!dataString.equals(""))
		dialNum=dataString.split(":", -1)[1];
	}

	/**
	 * 初始化近期通话记录列表
	 */
	private void initData() {
		new Thread() {
			public void run() {
				// 所有通话记录
				GlobalUtil.callLogListData = CallLogUtil.getAllloaderCallLogListData(0);
				// Posting to the handler moves the adapter update back onto the main thread.
				handler.sendEmptyMessage(2);
			}
		}.start();
	}
	
	private void initListViewListener() {
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each row passes its own position as the filter type to getAllCallLogListData,
				// which also receives this fragment's handler.
				switch (position) {
				case 0:
					if(!isload)
					{
					// Only the chosen row's flag is set and the others are cleared, so the user
					// can switch to another row mid-load, but clicking the same row again waits
					// until message 4.
					isload=true;
					isload1=false;
					isload2=false;
					isload3=false;
					GlobalUtil.callLogListData = CallLogUtil.getAllCallLogListData(0,handler);
					mCallLogAdapter.changeData(GlobalUtil.callLogListData);
					vibrate();
					}
					else
						ToastUtil.makeText(getActivity(), "数据加载中,请稍候...", Toast.LENGTH_LONG).show();;
					break;
				case 1:
					if(!isload1)
					{
					isload1=true;
					isload=false;
					isload2=false;
					isload3=false;
					GlobalUtil.callLogListData = CallLogUtil.getAllCallLogListData(1,handler);
					mCallLogAdapter.changeData(GlobalUtil.callLogListData);
					vibrate();
					}
					else
						ToastUtil.makeText(getActivity(), "数据加载中,请稍候...", Toast.LENGTH_LONG).show();;
					break;
				case 2:
					if(!isload2)
					{
					isload2=true;
					isload=false;
					isload1=false;
					isload3=false;
					GlobalUtil.callLogListData = CallLogUtil.getAllCallLogListData(2,handler);
					mCallLogAdapter.changeData(GlobalUtil.callLogListData);
					vibrate();
					}
					else
						ToastUtil.makeText(getActivity(), "数据加载中,请稍候...", Toast.LENGTH_LONG).show();;
					break;
				case 3:
					if(!isload3)
					{
					isload3=true;
					isload=false;
					isload1=false;
					isload2=false;
					GlobalUtil.callLogListData = CallLogUtil.getAllCallLogListData(3,handler);
					mCallLogAdapter.changeData(GlobalUtil.callLogListData);
					vibrate();
					}
					else
						ToastUtil.makeText(getActivity(), "数据加载中,请稍候...", Toast.LENGTH_LONG).show();;
					break;
				default:
					break;
				}
			}
		});
		
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The activity is started from the application context rather than an Activity,
				// which Android allows only with FLAG_ACTIVITY_NEW_TASK; the detail screen gets
				// just the row position, so it has to index the same shared call-log list.
				Intent intent = new Intent(GlobalUtil.getContext(), CallLogDetailActivity.class);
				intent.putExtra("position", position);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				GlobalUtil.getContext().startActivity(intent);
			}
		});
		
		mListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll state change, including the start of a drag, hides an open keypad.
				if(keyBoardLayout.getVisibility()==View.VISIBLE){
					keybslideIn();
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mfirstVisibleItem=firstVisibleItem;
				mvisibleItemCount=visibleItemCount;
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The default of 1 means tones play when the setting is missing.
		mDTMFToneEnabled = (Settings.System.getInt(mActivity.getContentResolver(), 
            Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1);
		synchronized (mToneGeneratorLock) {
            // Created once and kept across resumes; if the constructor throws, the field stays
            // null, playTone skips the tone, and the next onResume tries again.
            if (toneGenerator == null) {
                try {
                    toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 
                    		80);
                    // Points the hardware volume keys at the same music stream the key tones use.
                    mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                } catch (RuntimeException e) {
                    toneGenerator = null;
                }
            }
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		System.out.println("AppsFragment :: onCreateView...");
		// Registering this handler with the application lets other components post codes such as
		// 2, 3 and 4 to it.
		mAPP.setHandler2(handler);
		View view = inflater.inflate(R.layout.text_animation, container, false);
		mSettingLinearLayout = (LinearLayout) view.findViewById(R.id.setting);
		mMainLinearLayout = (RelativeLayout) view.findViewById(R.id.main);
		// The settings panel starts hidden.
		slideIn();
		listView = (ListView) view.findViewById(R.id.list);
		mListView = (ListView) view.findViewById(R.id.list1);
		initListViewListener();
		view.findViewById(R.id.btn_settings).setOnClickListener(mOnClickListener);

		String[] mTitles = getResources().getStringArray(R.array.setting_items);
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(mActivity, R.layout.fragment_setting_item, R.id.item, mTitles);
		listView.setAdapter(mAdapter);
		mListView.setAdapter(mCallLogAdapter);
		// initView must run here because onActivityCreated and onPause use keyBoardLayout, which
		// it assigns; the fragment lifecycle calls onCreateView before both.
		this.initView(view);

		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		System.out.println("AppsFragment :: onActivityCreated");
		// A number pre-filled from the intent sends code 1 to the application handler.
		if(!sb.toString().equals(""))
		mAPP.getHandler().sendEmptyMessage(1);
		// Code 3 tells the application handler the keypad is open and code 4 that it is closed,
		// the same codes message 1 sends when toggling.
		if(showKeyboard)
		{
		keyBoardLayout.setVisibility(View.VISIBLE);
		mAPP.getHandler().sendEmptyMessage(3);
		showKeyboard=false;
		}
		else{
			mAPP.getHandler().sendEmptyMessage(4);
		}
	}
	
	@Override
	public void onPause() {

		// Remembered so the keypad reopens when the view is recreated.
		if(keyBoardLayout.getVisibility()==View.VISIBLE){
			showKeyboard=true;
		}
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		vibrator.cancel();
		if(toneGenerator!=null)
		toneGenerator.release();
		// Wakes any thread waiting on the lookup thread's monitor.
		if(thread!=null)
		{
			synchronized (thread) {
				thread.notify();
			}
		}
		// Makes the lookup loop return at its next entry instead of continuing after destruction.
		isQueryyun=false;
		CallLogLoader.quit();
	}
	
	/**
	 * 键盘布局获得控件信息
	 */
	private void initView(View mview){
		mview.findViewById(R.id.call_log_keyboard_0).setOnClickListener(keyBoardListener);
		mview.findViewById(R.id.call_log_keyboard_1).setOnClickListener(keyBoardListener);
		mview.findViewById(R.id.call_log_keyboard_2).setOnClickListener(keyBoardListener);
		mview.findViewById(R.id.call_log_keyboard_3).setOnClickListener(keyBoardListener);
		mview.findViewById(R.id.call_log_keyboard_4).setOnClickListener(keyBoardListener);
		mview.findViewById(R.id.call_log_keyboard_5).setOnClickListener(keyBoardListener);
		mview.findViewById(R.id.call_log_keyboard_6).setOnClickListener(keyBoardListener);
		mview.findViewById(R.id.call_log_keyboard_7).setOnClickListener(keyBoardListener);
		mview.findViewById(R.id.call_log_keyboard_8).setOnClickListener(keyBoardListener);
		mview.findViewById(R.id.call_log_keyboard_9).setOnClickListener(keyBoardListener);
		mview.findViewById(R.id.call_log_keyboard_star).setOnClickListener(keyBoardListener);
		mview.findViewById(R.id.call_log_keyboard_hash).setOnClickListener(keyBoardListener);
		ediDial=(EditText)mview.findViewById(R.id.ediDial);
		
		// The prefill goes into both the field and the buffer so they agree before the first key
		// press.
		if (dialNum!=null&&!dialNum.equals("")) {
            ediDial.setText(dialNum);
            sb.append(dialNum);
          }
		
		btnDelNumber=(ImageButton)mview.findViewById(R.id.call_log_del_number);
		btnDelNumber.setOnClickListener(keyBoardListener);
		btn_back=(ImageButton)mview.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(keyBoardListener);
		keyBoardLayout=(LinearLayout)mview.findViewById(R.id.call_log_keyboard_layout);
		
	}

	private void vibrate() {
		if (SystemPreference.getEnableDialVibrator(mActivity)) {
			vibrator.vibrate(20);
		}
	}
	
	/**
	 * 拨号键盘底部弹出动画
	 */
	private void keybslideOut(){
		Animation animation=AnimationUtils.loadAnimation(mActivity, R.anim.show_keyboard_anim);
		// Visibility is set before the animation starts; keybslideIn does the opposite, setting
		// GONE first and then starting the hide animation.
		keyBoardLayout.setVisibility(View.VISIBLE);
		keyBoardLayout.startAnimation(animation);
		
	}
	/**
	 * 拨号键盘底部缩回动画
	 */
	private void keybslideIn(){
		Animation animation=AnimationUtils.loadAnimation(mActivity, R.anim.hide_keyboard_anim);
		keyBoardLayout.setVisibility(View.GONE);
		keyBoardLayout.startAnimation(animation);
	}
	
	private void getYunName(){
		thread=new Thread()
		{
			@Override
			public void run() {
				// Walks the shared list and changes beans in place, so the adapter shows the new
				// names only when message 3 refreshes it.
				for(CallLogDataBean mbean:GlobalUtil.callLogListData)
				{
					//未知联系人,尝试从本地用户库中按号码查找名字和头像
					if(!isQueryyun)
						return;
					// An entry without a name is skipped, and the scan goes on with later entries.
					if(mbean.contactName==null)
						continue;
					// Only entries carrying the unknown-contact label are looked up; the first
					// matching record supplies the name and, when it has a picture file name, an
					// image loaded from the user picture directory.
					if(mbean.contactName.equals("未知联系人"))
					{
						UserInfoDao uid = UserInfoDao.getInstance(getActivity());
						List<UserInfo> luserInfo = uid.getRecordByPhoneNumber(mbean.number);
						if(luserInfo.size()>0){
							mbean.contactName=luserInfo.get(0).getUserName();
							if(luserInfo.get(0).getPicture()!=null&&!luserInfo.get(0).getPicture().equals("")){
	                            mbean.contactImage=FileUtil.setImage(FileUtil.getUserPictureFileSaveDir() + luserInfo.get(0).getPicture(),1);
							}
							// One refresh is sent per resolved entry.
							handler.sendEmptyMessage(3);
						}
					}
				}
				// Reached only when the loop finishes; an early return through isQueryyun skips
				// this, leaving the loading flags set.
				handler.sendEmptyMessage(4);
			}
		};
		thread.start();
	}
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Dials only when the buffer is not empty; callPhone then clears it.
			case 0:
				// 拨打电话
				if (sb.length() != 0) {
					callPhone(sb.toString());
					vibrate();
				}
				break;
			// Toggles the keypad and reports the new state to the application handler as 3 when
			// shown or 4 when hidden.
			case 1:
				if(keyBoardLayout.getVisibility()!=View.VISIBLE){
		        	keybslideOut();
		        	mAPP.getHandler().sendEmptyMessage(3);
		        }else{
		        	keybslideIn();
		        	mAPP.getHandler().sendEmptyMessage(4);
		        }
				break;
			// Sent after the first load; the adapter is refreshed before the name lookup starts.
			case 2:
				mCallLogAdapter.changeData(GlobalUtil.callLogListData);
				/***为未知联系人查找名字***/
				getYunName();
				// An empty list is still shown; the toast tells the user there are no call
				// records.
				if(GlobalUtil.callLogListData.size()==0)
					  ToastUtil.makeText(mActivity, "当前没有通话记录", Toast.LENGTH_LONG).show();
			    break;
			case 3:
				mCallLogAdapter.changeData(GlobalUtil.callLogListData);
				if(GlobalUtil.callLogListData.size()==0){
				  ToastUtil.makeText(mActivity, "当前没有通话记录", Toast.LENGTH_LONG).show();
				  }
				break;
			case 4:
				// Clears every filter flag so any row can be loaded again.
				isload=isload1=isload2=isload3=false;
				break;
			default:
				break;
			}
		};
	};
	
	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_settings: // 偏好设置
				if (mSlided) {
					slideIn();
				} else {
					slideOut();
				}
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 拨号键盘监听事件
	 */
	private OnClickListener keyBoardListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				// The back button only forwards code 6 to the application handler.
				mAPP.getHandler().sendEmptyMessage(6);
				break;
			// Each digit key appends its character, sends code 1 to the application handler, plays
			// the matching ToneGenerator DTMF code and vibrates.
			case R.id.call_log_keyboard_0:
				sb.append("0");
				mAPP.getHandler().sendEmptyMessage(1);
			    playTone(0);
				vibrate();
				break;
			case R.id.call_log_keyboard_1:
				sb.append("1");
				mAPP.getHandler().sendEmptyMessage(1);
			    playTone(1);
				vibrate();
				break;
			case R.id.call_log_keyboard_2:
				sb.append("2");
				mAPP.getHandler().sendEmptyMessage(1);
			    playTone(2);
				vibrate();
				break;
			case R.id.call_log_keyboard_3:
				sb.append("3");
				mAPP.getHandler().sendEmptyMessage(1);
			    playTone(3);
				vibrate();
				break;
			case R.id.call_log_keyboard_4:
				sb.append("4");
				mAPP.getHandler().sendEmptyMessage(1);
			    playTone(4);
				vibrate();
				break;
			case R.id.call_log_keyboard_5:
				sb.append("5");
				mAPP.getHandler().sendEmptyMessage(1);
			    playTone(5);
				vibrate();
				break;
			case R.id.call_log_keyboard_6:
				sb.append("6");
				mAPP.getHandler().sendEmptyMessage(1);
			    playTone(6);
				vibrate();
				break;
			case R.id.call_log_keyboard_7:
				sb.append("7");
				mAPP.getHandler().sendEmptyMessage(1);
			    playTone(7);
				vibrate();
				break;
			case R.id.call_log_keyboard_8:
				sb.append("8");
				mAPP.getHandler().sendEmptyMessage(1);
			    playTone(8);
				vibrate();
				break;
			case R.id.call_log_keyboard_9:
				sb.append("9");
				mAPP.getHandler().sendEmptyMessage(1);
			    playTone(9);
				vibrate();
				break;
			case R.id.call_log_keyboard_star:
				sb.append("*");
				mAPP.getHandler().sendEmptyMessage(1);
				// Codes 10 and 11 are ToneGenerator.TONE_DTMF_S and TONE_DTMF_P, the star and
				// pound tones.
				playTone(10);
				vibrate();
				break;
			case R.id.call_log_keyboard_hash:
				sb.append("#");
				mAPP.getHandler().sendEmptyMessage(1);
			    playTone(11);
				vibrate();
				break;
			case R.id.call_log_del_number:
				// Deleting on an empty buffer only vibrates; deleting the last character sends
				// code 2 to the application handler.
				if (sb.length() != 0) {
					sb.deleteCharAt(sb.length() - 1);
					if(sb.length() == 0){
						mAPP.getHandler().sendEmptyMessage(2);
					}
				}
				vibrate();
				break;
			default:
				break;
			}
			// Runs after every click, including back, so the field always mirrors the buffer.
			ediDial.setText(sb.toString());
		}
	};
	
	/**
	 * 打电话
	 * @param number 电话号码
	 */
    private void callPhone(String number){
    	// Buffer and field are cleared before the call starts, so returning shows an empty pad.
    	sb.delete(0, sb.length());//清空
		ediDial.setText("");
		mAPP.getHandler().sendEmptyMessage(2);
		
    	// fromParts encodes the number, so * and # stay part of the phone number instead of being
    	// read as URI syntax; ACTION_CALL places the call directly and needs the CALL_PHONE
    	// permission.
    	Uri uri = Uri.fromParts("tel", number, null);
		Intent dialIntent = new Intent(Intent.ACTION_CALL, uri);
		startActivity(dialIntent);
    }
    
    private void slideOut(){
		mSettingLinearLayout.setVisibility(View.VISIBLE);
		mSlided=true;
	}
	
	private void slideIn(){
		mSettingLinearLayout.setVisibility(View.GONE);
		mSlided=false;
	}
	
	/**
	 * tone is a ToneGenerator code from 0 to 11, as chosen in keyBoardListener.
	 */
	private void playTone(int tone) {
		if (!mDTMFToneEnabled) {
            return;
        }
		// 静音或振动模式下不播放按键音.
        AudioManager audioManager =
                (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        // No tone in silent or vibrate ringer mode.
        if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
                || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
            return;
        }

        // Uses the same lock as onResume; if the generator is null, no tone plays.
        synchronized (mToneGeneratorLock) {
            if (toneGenerator != null) {
                toneGenerator.startTone(tone, TONE_LENGTH_MS);
            }
        }
	}
}
