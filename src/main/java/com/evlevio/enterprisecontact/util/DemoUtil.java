/*
 * Builds a fixed demo chat session and its text, audio, picture and handwriting messages, so a
 * user sees a sample conversation. getDemoSession writes the session row into the local session
 * table. Its unread count depends on the same viewed-demo preference that sets each message's read
 * status. The audio, picture and handwriting builders first copy their attachment from the
 * sessionfiles assets folder into the chat file directory, and the two image builders also ask
 * FileUtil for a resized copy. Each message uses DEMO_SESSONID as both sender id and session id,
 * with the current user from GlobalUtil as receiver.
 */
package com.evlevio.enterprisecontact.util;

import android.content.Context;
import android.util.Log;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.chatting.ChatMsgEntity;
import com.evlevio.enterprisecontact.model.MessageSessionInfo;
import com.evlevio.enterprisecontact.preference.SystemPreference;
import com.evlevio.enterprisecontact.util.db.MessageInfoDao;
import com.evlevio.enterprisecontact.util.db.MessageSessionInfoDao;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DemoUtil {
	private static final String baseUrl =  "file:///android_asset/"+"sessionfiles/";
	public static final String DEMO_SESSONID = "10000000000000001";
	public static final String DEMO_USER_NAME = "小翼";
	public static final String DEMO_DATE_TIME = "05月30日12:20";
	public static final String DEMO_TEXT = "感谢您一直以来对我们公司云翼通讯录产品的关注与支持。云翼通讯录是为了方便政企用户内部沟通，切实提高用户工作效率而打造的一款通讯录产品，希望您继续关注和使用我们的产品，我们将竭诚的为您服务！在此云翼通讯录项目组全体人员祝您工作顺利！";
	/**
	 * Also saves the session through replaceOrInsertRecord, so each call rewrites the stored row
	 * as well as returning the object.
	 */
	public static MessageSessionInfo getDemoSession(Context context){//欢迎使用云翼通讯录
		MessageSessionInfo msInfo = new MessageSessionInfo();
		msInfo.setId(DEMO_SESSONID);
		msInfo.setName(context.getResources().getString(R.string.chatting_system_message));
		msInfo.setLastMessage("欢迎使用云翼通讯录");
		msInfo.setLastSendTime(DEMO_DATE_TIME);
		msInfo.setType("1");//只是一条信息，属于单点
		// 会话表的创建人和创建时间不可为空
		msInfo.setCreateUserId(DEMO_SESSONID);
		msInfo.setCreateTime("20130530122000");
		// The base count is the unread messages already stored locally for this session and the
		// current user.
		int count = MessageInfoDao.getInstance(context).getUnreadMessageCountByUserIdAndSessionId(DEMO_SESSONID, GlobalUtil.getUserInfo(context).getId());//本地或许是读过的
		// Until the demo is marked viewed, 4 is added on top: with 1 stored unread message, the
		// session shows 5.
		if(!SystemPreference.isChattingDemoViewed(context)){//当前处于若没有读取，则算上源新信息
			count += 4;
		}
		msInfo.setNewMessageCount(count);
		MessageSessionInfoDao.getInstance(context).replaceOrInsertRecord(msInfo);
		return msInfo;
	}
	/**
	 * The text travels in the message itself, so the file path and preview path are left null.
	 */
	public static ChatMsgEntity getDemoSessionMessageText(Context context){//欢迎使用吧
		ChatMsgEntity msg = new ChatMsgEntity();
		msg.setId("10130530113201000");
		msg.setUserId(DEMO_SESSONID);
		msg.setName(DEMO_USER_NAME);
		msg.setCommingMessage(true);
		msg.setSessionId(DEMO_SESSONID);
		msg.setSendDate(DEMO_DATE_TIME);
		msg.setMessageType(1);
		msg.setText(DEMO_TEXT);
		msg.setFileTotalSize(0);
		msg.setDuringTime(0);
		msg.setDeleteTag(0);
		msg.setSendStatus(2);
		//判断该demo message是否已经被用户阅读过
		if(SystemPreference.isChattingDemoViewed(context)){
			msg.setReadStatus(1);
		}else{
			msg.setReadStatus(0);
		}
		msg.setReceiverId(GlobalUtil.getUserInfo(context).getId());
		msg.setFilePath(null);
		msg.setShotCutFilePath(null);
		return msg;
	}
	
	/**
	 * Type 2 marks a voice message, and its file path points at the copy made from assets before
	 * the message is built.
	 */
	public static ChatMsgEntity getDemoSessionMessageAudio(Context context){
		String fileName = "welcom_audio.amr";
		String savePath = FileUtil.getChattingFileSaveDir() + fileName;//将资源文件拷贝到该路径
		copyFile(context,fileName,savePath);
		ChatMsgEntity msg = new ChatMsgEntity();
		msg.setId("10130530113201000");
		msg.setUserId(DEMO_SESSONID);
		msg.setName(DEMO_USER_NAME);
		msg.setCommingMessage(true);
		msg.setSessionId(DEMO_SESSONID);
		msg.setSendDate(DEMO_DATE_TIME);
		msg.setMessageType(2);
		msg.setText("20130529123850753");
		msg.setFileTotalSize(0);
		msg.setDuringTime(25);
		msg.setDeleteTag(0);
		msg.setSendStatus(2);
		if(SystemPreference.isChattingDemoViewed(context)){
			msg.setReadStatus(1);
		}else{
			msg.setReadStatus(0);
		}
		msg.setReceiverId(GlobalUtil.getUserInfo(context).getId());
		msg.setFilePath(savePath);
		msg.setShotCutFilePath(null);
		return msg;
	}
	
	/**
	 *  type :2语音消息，3是图片，非语音或图片就是文字
	 */
	public static ChatMsgEntity getDemoSessionMessagePic(Context context){
		// The attachment is copied before the message is built, and the preview path comes from
		// generateCut.
		String fileName = "welcom_pic.jpg";
		String savePath = FileUtil.getChattingFileSaveDir() + fileName;//将资源文件拷贝到该路径
		copyFile(context,fileName,savePath);
		String cutPath = generateCut(savePath,fileName);
		ChatMsgEntity msg = new ChatMsgEntity();
		msg.setId("10130530113201000");
		msg.setUserId(DEMO_SESSONID);
		msg.setName(DEMO_USER_NAME);
		msg.setCommingMessage(true);
		msg.setSessionId(DEMO_SESSONID);
		msg.setSendDate(DEMO_DATE_TIME);
		msg.setMessageType(3);
		msg.setText("20130529232820956");
		msg.setFileTotalSize(0);
		msg.setDuringTime(0);
		msg.setDeleteTag(0);
		msg.setSendStatus(2);
		if(SystemPreference.isChattingDemoViewed(context)){
			msg.setReadStatus(1);
		}else{
			msg.setReadStatus(0);
		}
		msg.setReceiverId(GlobalUtil.getUserInfo(context).getId());
		msg.setFilePath(savePath);
		msg.setShotCutFilePath(cutPath);
		return msg;
	}
	
	/**
	 * Handwriting is sent as an ordinary image message of type 3, with its attachment prepared the
	 * same way as the picture's.
	 */
	public static ChatMsgEntity getDemoSessionMessageHandwrite(Context context){
		String fileName = "welcom_hand_write.jpg";
		String savePath = FileUtil.getChattingFileSaveDir() + fileName;//将资源文件拷贝到该路径
		copyFile(context,fileName,savePath);
		String cutPath = generateCut(savePath,fileName);
		ChatMsgEntity msg = new ChatMsgEntity();
		msg.setId("10130530113201000");
		msg.setUserId(DEMO_SESSONID);
		msg.setName(DEMO_USER_NAME);
		msg.setCommingMessage(true);
		msg.setSessionId(DEMO_SESSONID);
		msg.setSendDate(DEMO_DATE_TIME);
		msg.setMessageType(3);//手写
		msg.setText("20130529232820956");
		msg.setFileTotalSize(0);
		msg.setDuringTime(0);
		msg.setDeleteTag(0);
		msg.setSendStatus(2);
		if(SystemPreference.isChattingDemoViewed(context)){
			msg.setReadStatus(1);
		}else{
			msg.setReadStatus(0);
		}
		msg.setReceiverId(GlobalUtil.getUserInfo(context).getId());
		msg.setFilePath(savePath);
		msg.setShotCutFilePath(cutPath);
		return msg;
	}
	
	/**
	 * 将demo消息附件复制到指定目录
	 * 
	 * @param resFilePath
	 * @param actFilePath
	 */
	private static void copyFile(Context context, final String resFilePath, final String actFilePath) {
		// Copies only when the target file is absent, so repeated calls reuse the earlier copy; a
		// null target path skips copying altogether.
		if(actFilePath != null
				&& !(new File(actFilePath)).exists()) {
			// The asset is read as a classpath resource under /assets/sessionfiles/ rather than
			// through the asset manager.
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				is = context.getClass().getResourceAsStream("/assets/sessionfiles/"+resFilePath);
				fos = new FileOutputStream(actFilePath);
				byte[] buffer = new byte[1024];
				int count = 0;
				// read returns -1 at end of stream, which ends the loop, and each pass writes only
				// the count of bytes just read.
				while((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();

			} catch (IOException e) {
				e.printStackTrace();
				closeQuietly(fos);
				// Deletes the partial file after a failed copy, so the exists check lets the next
				// call try again.
				new File(actFilePath).delete();
			} finally {
				// Covers the path where an exception skipped the explicit closes in the try block.
				closeQuietly(is);
				closeQuietly(fos);
			}
		}
	}

	/**
	 * Null-safe close that logs and swallows IOException, so cleanup cannot replace the exception
	 * being handled.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Asks FileUtil for a 280 by 200 resize of the saved file and returns the cut_ path built from
	 * the file name. That path is returned even when savePath is null, in which case no resize is
	 * requested.
	 */
	private static String generateCut(String savePath, String fileName){
		String cutSavePath = FileUtil.getChattingFileSaveDir() + "cut_" + fileName;
		if(savePath != null){
			Log.d("todownAttachments", "down success save at:" + savePath);
			//压缩图片
			FileUtil.genResizeImage(new File(savePath), 280, 200);
			Log.d("todownAttachments", "cutPic save at:" + cutSavePath);
		}
		return cutSavePath;
	}
}
