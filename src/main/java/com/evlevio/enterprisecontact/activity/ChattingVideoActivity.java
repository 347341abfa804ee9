/*
 * Plays the video named by the filePath intent extra with standard media controls, starting as
 * soon as the activity is created. chat_back closes the screen.
 */
package com.evlevio.enterprisecontact.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.evlevio.enterprisecontact.R;

public class ChattingVideoActivity extends Activity {

	VideoView videoView;
	String filePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatting_video_view);
		videoView = (VideoView) findViewById(R.id.videoView);

		filePath = getIntent().getStringExtra("filePath");

		Log.i("播放视频地址:", filePath);
		videoView.setVideoURI(Uri.parse(filePath));
		videoView.setMediaController(new MediaController(this));
		videoView.requestFocus();
		videoView.start();

	}

	/**
	 * Public with a single View parameter, the signature Android needs to call it from a layout's
	 * onClick attribute.
	 */
	public void chat_back(View view) {
		finish();
	}

}
