/*
 * Shows one image full screen. When the "filePath" extra is non-blank, the file is decoded into a
 * bitmap that this activity owns and recycles in onDestroy. Otherwise the user id extra is looked
 * up, and that user's picture is loaded by FileUtil.setUserImage.
 */
package com.evlevio.enterprisecontact.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.util.FileUtil;
import com.evlevio.enterprisecontact.util.db.UserInfoDao;
import com.evlevio.enterprisecontact.view.ChattingImageView;

import tool.debug.MemDebug;

public class ChattingImageActivity extends Activity
{
	/** 图片绝对地址 */
	public static final String EXTRA_KEY_FILEPATH = "filePath";
	public static final String EXTRA_KEY_USERID = "userId";
	
    private ChattingImageView imageView;
    private String filePath;
    private Bitmap bitmap;
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.chatting_image_view);
		
		imageView = (ChattingImageView) findViewById(R.id.chattingImageView);
		filePath = getIntent().getStringExtra(EXTRA_KEY_FILEPATH);
		
		// A missing or whitespace-only path falls through to the user-id branch, which leaves
		// bitmap null.
		if(filePath != null && filePath.trim().length() > 0)
		{
			Log.i("查看图片地址: ", filePath);
			bitmap = FileUtil.readNativePicToBitmap(filePath);
			imageView.setImageBitmap(bitmap);
		}
		else
		{
			String userId = getIntent().getStringExtra(EXTRA_KEY_USERID);
			UserInfo u = UserInfoDao.getInstance(this).getRecordById(userId);
			// For an unknown user id nothing is set, and the view stays empty.
			if(u != null)
			{
				FileUtil.setUserImage(this, imageView, userId, u.getPicture(), false, 0);
			}
		}
		
		MemDebug.logHeap(getClass());
	}
	
	@Override
	protected void onDestroy()
	{
		// Only the bitmap decoded from the file path is released here, before the activity is torn
		// down.
		FileUtil.recycle(bitmap);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * It is public with a single View parameter, the form that a layout's onClick attribute
	 * requires.
	 */
	public void chat_back(View view)
	{
		this.finish();
	}
}
