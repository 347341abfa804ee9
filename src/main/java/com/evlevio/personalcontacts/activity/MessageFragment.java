package com.evlevio.personalcontacts.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.ToastUtil;
import com.evlevio.enterprisecontact.util.db.UserInfoDao;
import com.evlevio.personalcontacts.adapter.SmsThreadAdapter;
import com.evlevio.personalcontacts.entity.SmsThreadDataBean;
import com.evlevio.personalcontacts.sms.EditMsgActivity;
import com.evlevio.personalcontacts.sms.SmsChatMsgActivity;
import com.evlevio.personalcontacts.utils.SmsLoader;
import com.evlevio.personalcontacts.utils.SmsUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends Fragment {
	public static final String TAG = "com.telecom.Telephony.MessageFragment";
	private ListView listView;
	private SmsThreadAdapter adapter;
	/**
	 * Set while a reload or read-mark thread runs, so SmsObserver.onChange skips starting another
	 * reload. It is volatile because worker threads write it and the observer's thread reads it.
	 */
	private volatile boolean isQuery  = false;
	/**
	 * Cleared in onDestroy; getYunName checks it before each bean, so its lookup loop stops early.
	 */
	private boolean isQueryyun = true;
	/**
	 * Static, so it holds whichever lookup thread getYunName or getYunNameOne started last, across
	 * all instances of this fragment.
	 */
	private static Thread thread;
	private ImageButton btn_newsms;
	private ImageButton btn_back;
	private SmsObserver observer;
	private Activity mActivity;
	private GlobalUtil mAPP = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A Handler built here binds to the looper of the thread running onCreate, and onChange is
		// delivered there.
		observer = new SmsObserver(new Handler());
		System.out.println("********************imyonDestroyonCreate");
		mActivity= getActivity();
		mAPP = (GlobalUtil) mActivity.getApplication();
		// 得到内容解析者
        ContentResolver resolver = getActivity().getContentResolver();
        // 通过内容解析者的方法注册内容观察者
        resolver.registerContentObserver( Uri.parse("content://sms") , true, observer);
		// Runs after the observer is registered, on its own thread, and replaces
		// GlobalUtil.smsThreadData when loading ends.
		initData();
		System.out.println("Fragment :: onCreate"); 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("MessageFragment :: onCreateView"); 
		View view = inflater.inflate(R.layout.sms_main_layout,
				container, false);
		btn_newsms = (ImageButton) view.findViewById(R.id.btn_newsms);
		listView = (ListView) view.findViewById(R.id.lvSms);
		registerForContextMenu(listView);
        // Built on the list object current at this moment; a later replacement of
        // GlobalUtil.smsThreadData reaches the adapter only through handler calls to changeData.
        adapter = new SmsThreadAdapter(getActivity(),
        		GlobalUtil.smsThreadData);
        listView.setAdapter(adapter);
        btn_back = (ImageButton) view.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(keyBoardListener);
        initListViewListener();
		return view;
	}

	private void initListViewListener() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				final SmsThreadDataBean bean = (SmsThreadDataBean) adapter.getItem(position);
				Intent intent = new Intent(getActivity(),
						SmsChatMsgActivity.class);
				// Only the list position is passed, not the thread id.
				intent.putExtra("position", position);
				startActivity(intent);
				// An unread thread is marked read in memory and through SmsUtil.updateRead on a
				// worker. isQuery stays true through the 5 s sleep, so observer changes in that
				// window start no reload, and message 3 then refreshes the list.
				if(bean.read==0)
				{new Thread(){


					@Override
					public void run() {
						isQuery = true;
						bean.read=1;
						bean.unreadCount=0;
						SmsUtil.updateRead(bean.threadId);
					
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						handler.sendEmptyMessage(3);
						isQuery = false;
					};
				}.start();}
			}
		});
		btn_newsms.setOnClickListener(new View.OnClickListener(){


			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
				EditMsgActivity.class);
				startActivity(intent);
				
			}
			
		});
	}
	/**
	 * The only caller of changeData, and it runs on the looper of the thread that built the
	 * fragment. Message 1 shows a list carried in msg.obj. Message 2 shows the shared list, toasts
	 * when it is empty and starts a full name lookup. Messages 3 and 4 refresh the list and look
	 * up only its first thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter.changeData((List<SmsThreadDataBean>)msg.obj);
				break;
			case 2:			
				try{
					System.out.println("=================================");
					adapter.changeData(GlobalUtil.smsThreadData);
					if(GlobalUtil.smsThreadData.size()==0){
					ToastUtil.makeText(MessageFragment.this
							.getActivity(), "当前没有短信",
							1000).show();}
					getYunName();
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				// Clearing isQuery here lets later SMS changes start reloads once this load has
				// been shown.
				isQuery = false;
				break;
			case 3:
				adapter.changeData(GlobalUtil.smsThreadData);
				// 继续执行 case 4
			case 4:
			
				// Also reached from case 3; the lookup covers only index 0, not the whole list.
				adapter.changeData(GlobalUtil.smsThreadData);
				try {
					getYunNameOne();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Group 0 with item ids 1 and 2 is what onContextItemSelected switches on.
		menu.add(0, 1, 1, "删除");
		menu.add(0, 2, 2, "打电话");
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int position = menuInfo.position;
		SmsThreadDataBean bean = (SmsThreadDataBean) listView.getAdapter().getItem(
				position);
		switch (item.getGroupId()) {
		case 0:
			if (1 == item.getItemId()) {
				int threadId = bean.threadId;
				// Deletes every message with this thread_id from the SMS provider. count is the
				// number of rows removed; a count of zero leaves the list unchanged.
				int count = getActivity().getContentResolver()
						.delete(Uri.parse("content://sms"),
								"thread_id=" + threadId, null);
				if (count > 0) {
					// 在数据集中去除已经删除的项
					GlobalUtil.smsThreadData.remove(position);
					// 更新适配器数据
					handler.sendEmptyMessage(3);
					ToastUtil.makeText(getActivity(), "成功删除", 3000).show();
				}
			} else if (2 == item.getItemId()) {
				// 响应打电话事件
				Intent callIntent = new Intent("android.intent.action.CALL", Uri.fromParts("tel", bean.address, null));
				// ACTION_CALL dials at once and needs the CALL_PHONE permission.
				startActivity(callIntent);
			}
			break;

		default:
			break;
		}
		return super.onContextItemSelected(item);
	}
	private void getYunName() throws Exception {
		
				// Iterates a copy, so removals from the shared list on the main thread don't
				// disturb this loop. The beans themselves are shared, so fields set here show on
				// the next changeData.
				final List<SmsThreadDataBean> snapshot = new ArrayList<SmsThreadDataBean>(GlobalUtil.smsThreadData);
				thread = new Thread() {
			public void run() {    
				for(SmsThreadDataBean mbean:snapshot)
				{
					if(!isQueryyun){break;}
				// Only beans with id -1 are looked up by phone number, and the first matching
				// record is used.
				if(mbean.id==-1)
				{UserInfoDao uid = UserInfoDao.getInstance(mActivity);
				List<UserInfo> luserInfo = uid.getRecordByPhoneNumber(mbean.address);   
				if(luserInfo.size()>0){ 
					mbean.contactName = luserInfo.get(0).getUserName();
					mbean.isyun=1;
					mbean.yunid=luserInfo.get(0).getId();
			                     // 头像地址
				        Resources r = mActivity.getResources();
					
				
					String requestUrl = r.getString(R.string.server_home) + r.getString(R.string.get_notice_appendix_url);
				 	// 拼凑服务器端URL 
			 	    requestUrl = requestUrl + "?attid=" + luserInfo.get(0).getId() + "&type=portrait&resize=false&width=0";
					
					// Example: for record id 42 the URL is server_home plus
					// get_notice_appendix_url followed by
					// ?attid=42&type=portrait&resize=false&width=0.
					mbean.photo_thumb_uri=requestUrl;
				    // Posts message 3 for each matched bean, so the list redraws as each name
				    // arrives; each message 3 also starts getYunNameOne.
				    handler.sendEmptyMessage(3);}}}
			}
		};
		thread.start();
		}
	private  void getYunNameOne() throws Exception {
		
		// Does the same lookup as getYunName, but only for index 0 of the live list, without
		// setting yunid and without posting a refresh. Its result shows on the next changeData.
		thread = new Thread() {
	public void run() {    
		if(GlobalUtil.smsThreadData.isEmpty()){return;}
		SmsThreadDataBean mbean= GlobalUtil.smsThreadData.get(0);
		if(mbean.id==-1)
		{UserInfoDao uid = UserInfoDao.getInstance(mActivity);
		List<UserInfo> luserInfo = uid.getRecordByPhoneNumber(mbean.address);   
		if(luserInfo.size()>0){ 
			mbean.contactName = luserInfo.get(0).getUserName();
			mbean.isyun=1;
	                     // 头像地址
		        Resources r = mActivity.getResources();
			
		
			String requestUrl = r.getString(R.string.server_home) + r.getString(R.string.get_notice_appendix_url);
		 	// 拼凑服务器端URL 
	 	    requestUrl = requestUrl + "?attid=" + luserInfo.get(0).getId() + "&type=portrait&resize=false&width=0";
			
			mbean.photo_thumb_uri=requestUrl;
		  
	}}
	}
};
thread.start();
}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops getYunName's loop before its next bean.
		isQueryyun =false;
		SmsLoader.quit();
		if(thread!=null)
		{synchronized(thread)  {
            thread.notify();
        }}
		System.out.println("********************imyonDestroy");
		// Runs after super.onDestroy, and it relies on getActivity() still returning the host.
		getActivity().getContentResolver().unregisterContentObserver(observer);
	}
	private final class SmsObserver extends ContentObserver {
		public SmsObserver(Handler handler) {
			super(handler);
		}
		/**
		 * 短信数据变化时调用此方法
		 * 
		 * @param selfChange
		 */
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Skips when a reload or read-mark is already in progress, so repeated changes don't
			// pile up reloads.
			if(!isQuery)
			{
				isQuery = true;
				new Thread() {
					public void run() {
						isQuery = true;
						// initData1 starts yet another thread; isQuery stays true until that
						// thread has posted message 4.
						initData1();
					}
				}.start();
			}
		}
	}

	private void initData() {
		new Thread() {
			public void run() {
				// Replaces the shared list reference with a fresh load. SmsUtil is given handler,
				// and case 2 is what pushes this list to the adapter.
				GlobalUtil.smsThreadData=SmsUtil.getSmsThreadListData(handler);	
			}
		}.start();
	}
	private void initData1() {
		new Thread() {
			public void run() {
				SmsUtil.getSmsThreadData(handler);
				// Message 4 refreshes the adapter from the shared list and starts a lookup for the
				// first thread.
				handler.sendEmptyMessage(4);
				isQuery = false;
			}
		}.start();
	}
	private View.OnClickListener keyBoardListener =new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_back:
				// Back is sent to the application's handler as message 6 and nothing is finished
				// here.
				mAPP.getHandler().sendEmptyMessage(6);
				break;
			default:
				break;
			}
		}
	
	};
	private BroadcastReceiver reReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

		
		}
	};

}
