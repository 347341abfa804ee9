package com.evlevio.enterprisecontact.chatting;

import android.media.MediaRecorder;
import android.util.Log;

import com.evlevio.enterprisecontact.util.FileUtil;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录音：用MediaRecorder把语音录成AMR文件，保存在聊天目录下，并报告当前音量
 */
public class SoundMeter {
	private static final String TAG = "SoundMeter";
	/** getMaxAmplitude的最大值32767，除以该值后约为0~12，对应amp1~amp7 */
	private static final double AMP_DIVIDER = 2700.0;

	private MediaRecorder mRecorder = null;
	private FileOutputStream mOutput = null;

	public SoundMeter() {
	}

	/**
	 * 开始录音
	 * @param name 文件名，保存在FileUtil.getChattingFileSaveDir()下
	 */
	public void start(String name) {
		if (mRecorder != null) {
			return;
		}
		try {
			mOutput = new FileOutputStream(FileUtil.getChattingFileSaveDir() + name);
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mOutput.getFD());
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			Log.e(TAG, "录音启动失败 " + e.getMessage());
			stop();
		}
	}

	/**
	 * 停止录音，未在录音时调用也无妨
	 */
	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				Log.e(TAG, "录音停止失败 " + e.getMessage());
			}
			mRecorder.release();
			mRecorder = null;
		}
		if (mOutput != null) {
			try {
				mOutput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mOutput = null;
		}
	}

	/**
	 * @return 当前音量，约0~12
	 */
	public double getAmplitude() {
		if (mRecorder != null) {
			return mRecorder.getMaxAmplitude() / AMP_DIVIDER;
		}
		return 0;
	}
}
