/*
 * Shows incoming-caller details (count, department with duty, name and avatar) in a draggable
 * window, inflating whichever layout the ring-dialog theme preference names. The view works with
 * the WindowManager layout params held by the GlobalUtil application object. Dragging moves the
 * window by rewriting those params, and lifting the finger saves the top-left position to the
 * given SharedPreferences. A tap or a 1300 ms hold removes the view from the window manager.
 */
package com.evlevio.enterprisecontact.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.preference.SystemPreference;
import com.evlevio.enterprisecontact.util.FileUtil;
import com.evlevio.enterprisecontact.util.GlobalUtil;

import java.io.File;

/**
 * 来电显示自定义布局
 */
public class FloatView extends RelativeLayout {

	private static final String TAG = "FloatView";

	private TextView ringTipUserCountTextView;

	private TextView ringTipDepartmentNameTextView;

	private TextView ringTipUserNameTextView;

	private ImageView ringTipUserHeadimageView;

	private ImageView ringTipUserHeadimageViewBackGround;

	private Context context;
	
	private int style_layout;

	/**
	 * The field initializers for wm, wmParams and handler run after super(context) and before
	 * getLayout. The application context must therefore be a GlobalUtil, or construction fails
	 * with a ClassCastException.
	 */
	public FloatView(Context context,SharedPreferences msharedPreferences) {
		super(context);
		this.context = context;
		getLayout();
		sharedPreferences = msharedPreferences;
	}

	/**
	 * The preference yields a layout resource id, and each themed layout must contain the ids
	 * looked up here. If one is missing, the later setText calls throw and updateUserInfo swallows
	 * the error.
	 */
	private void getLayout() {
		this.style_layout=SystemPreference.getRingDialogTheme(context);
		LayoutInflater.from(context).inflate(style_layout, this, true);

		ringTipUserCountTextView = (TextView) findViewById(R.id.ringTipUserCountTextView);

		ringTipDepartmentNameTextView = (TextView) findViewById(R.id.ringTipDepartmentNameTextView);

		ringTipUserNameTextView = (TextView) findViewById(R.id.ringTipUserNameTextView);

		ringTipUserHeadimageView = (ImageView) findViewById(R.id.ringTipUserHeadimageView);
	}

	/**
	 * 更新显示的内容
	 * 
	 * @param userCount
	 * @param departmentName
	 * @param name
	 * @param headimageUri
	 * @param identityType
	 * @param UserDuty
	 * @param userId
	 */
	public final void updateUserInfo(String userCount, String departmentName,
			String name, String headimageUri, String identityType,
			String UserDuty, String userId) {
		try {
			String userDuty = "";
			
			// The duty is appended in parentheses only when it is non-empty: department "Sales"
			// with duty "Lead" shows "Sales(Lead)", while an empty duty shows just "Sales".
			if(UserDuty!=null&&!UserDuty.equals(""))
			{
				userDuty ="("+ UserDuty+")";
			}
			ringTipUserCountTextView.setText(userCount);
			ringTipDepartmentNameTextView.setText(departmentName + userDuty);
			ringTipUserNameTextView.setText(name);
			
			// An identityType of "0" loads the avatar through FileUtil, keyed by userId. Any other
			// value treats headimageUri as a contacts Data row id. A null identityType throws here
			// and, like every error in this block, is ignored.
			if(identityType.equals("0")){
				FileUtil.setUserImage(context, ringTipUserHeadimageView, userId, headimageUri, true);
			}else {
				setUserLocalImage(headimageUri);
			}
			
		} catch (Exception e) {
			
		}
	}

	private void setUserLocalImage(String headimageUri) {
		// An empty id leaves the current image untouched.
		if (!headimageUri.equals("")) {

			String where = ContactsContract.Data._ID + " = ?";

			String[] projection = {
					android.provider.ContactsContract.CommonDataKinds.Photo.PHOTO,

			};

			Cursor cur = context.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI, projection, where,
					new String[] { headimageUri }, null);
			try {
				// If no row matches, getBlob throws at the before-first position. The finally
				// block still closes the cursor, and the exception reaches the catch in
				// updateUserInfo.
				cur.moveToFirst();
				byte[] contactIcon = cur.getBlob(0);
				if (contactIcon != null) {
					Bitmap nPhoto = BitmapFactory.decodeByteArray(contactIcon, 0,
							contactIcon.length);
					ringTipUserHeadimageView.setImageBitmap(nPhoto);
				}
			} finally {
				cur.close();
			}
		}
	}

	/**
	 * The avatar is reset to the default icon first, so a missing or unreadable file leaves that
	 * icon showing. For the default, name4 and name9 themes, the extra background view is also
	 * revealed. The method always returns 0.
	 */
	private int setUserImage1(String fileName) {
			ringTipUserHeadimageView.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_user));
		try {
			if (fileName != null && !"".equals(fileName)) {
				File file = new File(FileUtil.getUserPictureFileSaveDir(),
						fileName);
				Log.i(this.getClass().toString(), "用户已设置头像" + fileName);
				if (FileUtil.InSdcard() && file.exists()) {
					ringTipUserHeadimageView.setImageBitmap(BitmapFactory.decodeFile(
							FileUtil.getUserPictureFileSaveDir()+fileName));			
					// 这些主题还要显示头像背景
					if(style_layout==R.layout.ring_dialog_theme_default||
						style_layout==R.layout.ring_dialog_theme_name4||
						style_layout==R.layout.ring_dialog_theme_name9 ){
						ringTipUserHeadimageViewBackGround = (ImageView) findViewById(R.id.ringTipUserHeadimageViewBackground);
						// 0 is View.VISIBLE.
						ringTipUserHeadimageViewBackGround.setVisibility(0);	
						ringTipUserHeadimageView.setImageBitmap(BitmapFactory.decodeFile(
								FileUtil.getUserPictureFileSaveDir()+fileName));
					}	
					Log.i(this.getClass().toString(), "用户头像存在"
							+ FileUtil.getUserPictureFileSaveDir() + fileName);
				} else {
					ringTipUserHeadimageView.setImageDrawable(this.getResources()
							.getDrawable(R.drawable.icon_user));
					Log.i(this.getClass().toString(), "用户头像文件不存在");
				}
			} else {
				Log.i(this.getClass().toString(), "用户未设置头像");
			}
		} catch (Exception e) {
			Log.i(this.getClass().toString(), "用户头像异常");
		}
		return 0;
	}
	private WindowManager wm = (WindowManager) getContext()
			.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	/**
	 * These are the shared params from the application object. updateViewPosition changes them in
	 * place, so any other holder of this object sees the moved position.
	 */
	private WindowManager.LayoutParams wmParams = ((GlobalUtil) getContext()
			.getApplicationContext()).getMywmParams();
	private float mTouchStartX;
	private float mTouchStartY;
	private float oTouchStartX = 0;
	private float oTouchStartY = 0;
	private float x;
	private float y;
	private float downX;
	private float downY;
	private SharedPreferences sharedPreferences;
	/**
	 * Any message, not only what 3, removes the view. Removal errors, such as a view that is
	 * already detached, are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d("longClick", "remove floatview");
			try {
				wm.removeView(FloatView.this);
			} catch (Exception e) {

			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 获取相对屏幕的坐标，即以屏幕左上角为原点
		x = event.getRawX();
		y = event.getRawY() - 25;// 25是系统状态栏的高度

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: // 捕获手指触摸按下动作
			// 获取相对View的坐标，即以此View左上角为原点
			mTouchStartX = event.getX();
			mTouchStartY = event.getY();
			downX = x;
			downY = y;
			Log.i("startP", "startX" + mTouchStartX + "====startY"
					+ mTouchStartY);
			// Long press: message 3 removes the window after 1300 ms unless a move past the touch
			// slop or ACTION_UP drops it first.
			handler.sendMessageDelayed(handler.obtainMessage(3, 0, 0), 1300);

			break;
		case MotionEvent.ACTION_MOVE: // 捕获手指触摸移动动作
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			// Within the slop the long-press timer keeps running, yet the window still follows the
			// finger below.
			if (Math.abs(x - downX) > slop || Math.abs(y - downY) > slop) {
				handler.removeMessages(3);
			}
			// Copying the start offsets records that a move happened, so on ACTION_UP they match
			// and the window stays. After a plain tap, the o fields still hold 0 from the last
			// reset, and the window is removed unless the touch landed exactly at the view's 0,0.
			oTouchStartX = mTouchStartX;
			oTouchStartY = mTouchStartY;
			updateViewPosition();
			break;
		case MotionEvent.ACTION_UP: // 捕获手指触摸离开动作

			if (mTouchStartX != oTouchStartX || mTouchStartY != oTouchStartY) {
				try {
					wm.removeView(FloatView.this);
				} catch (Exception e) {
					System.out.println("******悬浮窗口假死*****");
				}
			}
			// 同时最后需要保存一下位置
			sharedPreferences.edit()
					.putInt("ringDialogX", (int) (x - mTouchStartX)).commit();
			// The saved values are the window's top-left, using the same formula as
			// updateViewPosition. They are written even when the tap has just removed the window.
			sharedPreferences.edit()
					.putInt("ringDialogY", (int) (y - mTouchStartY)).commit();
			// Clearing both pairs restores the baseline that the next gesture's tap check relies
			// on.
			mTouchStartX = mTouchStartY = 0;
			oTouchStartX = oTouchStartY = 0;
			handler.removeMessages(3);
			break;
		}
		return true;
	}

	/**
	 * 更新浮动窗口位置参数
	 * */
	private void updateViewPosition() {
		// 更新浮动窗口位置参数
		wmParams.x = (int) (x - mTouchStartX);
		// Example: with the finger at raw (300, 525) and the touch 40,60 inside the view, y
		// becomes 500 after the 25 px offset. The window therefore moves to (260, 440).
		wmParams.y = (int) (y - mTouchStartY);

		// 手指移动的时候更新窗口的位置
		try {
			wm.updateViewLayout(this, wmParams);
		} catch (Exception e) {

		}
	}
}
