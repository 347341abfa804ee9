/*
 * Sends, deletes and downloads notice replies through the server, at URLs built from the app's
 * string resources. Each call returns an HttpResponseInfo whose ResultInfo holds "true" or "false"
 * and a message, even when an exception was caught. sendReply and getReplyList read the JSON
 * response as a stream and save the returned replies to the local database in one transaction
 * through ReplyInfoDao. deleteReply parses the whole response string and writes nothing locally.
 * One shared instance keeps the Context from the first getInstance call.
 */
package com.evlevio.enterprisecontact.util.serverinterface;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.model.HttpResponseInfo;
import com.evlevio.enterprisecontact.model.ReplyInfo;
import com.evlevio.enterprisecontact.model.ResultInfo;
import com.evlevio.enterprisecontact.preference.SystemPreference;
import com.evlevio.enterprisecontact.util.HttpUtil;
import com.evlevio.enterprisecontact.util.db.DBUtil;
import com.evlevio.enterprisecontact.util.db.ReplyInfoDao;
import com.evlevio.enterprisecontact.util.json.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 公告回复接口
 * </p>
 */
public class ReplyInterface {
	private static final String TAG = "公告回复接口";
	private static final String lock = "";
	/**
	 * volatile makes the double-checked locking in getInstance work: another thread never sees a
	 * reference to a half-built object.
	 */
	private static volatile ReplyInterface instance = null;
	private Context context;

	private ReplyInterface(Context context) {
		this.context = context;
	}

	/**
	 * Once the instance exists, the context argument of later calls is ignored and the first
	 * caller's Context stays in use.
	 */
	public static ReplyInterface getInstance(Context context) {
		if (ReplyInterface.instance == null) {
			synchronized (ReplyInterface.lock) {
				if (ReplyInterface.instance == null) {
					ReplyInterface.instance = new ReplyInterface(context);
				}
			}
		}
		return ReplyInterface.instance;
	}

	/**
	 * 发送回复
	 * 
	 * @param replyInfo
	 * @param handler
	 * @return
	 */
	public HttpResponseInfo sendReply(ReplyInfo replyInfo, Handler handler) {
		// The ResultInfo is attached before any network work so that every return path has a
		// result object to fill in.
		HttpResponseInfo hrInfo = new HttpResponseInfo();
		ResultInfo rsInfo = new ResultInfo();
		hrInfo.setResultInfo(rsInfo);
		Resources r = context.getResources();

		String requestUrl = r.getString(R.string.server_home)
				+ r.getString(R.string.send_notice_reply_url);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();

		parameters.add(new BasicNameValuePair("noticeId", replyInfo
				.getNoticeId()));
		parameters.add(new BasicNameValuePair("replayUserId", replyInfo
				.getReplyUserId()));
		parameters.add(new BasicNameValuePair("replayContent", replyInfo
				.getReplyContent()));
		parameters.add(new BasicNameValuePair("viewScope", replyInfo.getViewScope()
				+ ""));

		// The referenced-reply id is sent only when it is non-null and non-empty, so a plain reply
		// sends just the four parameters above.
		if (replyInfo.getReferReplyId() != null
				&& !"".equals(replyInfo.getReferReplyId()))
			parameters.add(new BasicNameValuePair("referReplayId", replyInfo
					.getReferReplyId()));

		try {
			List<ReplyInfo> replyList = null;
			InputStream in = HttpUtil.getInstance().getHttpResponseDataStream(
					requestUrl, parameters, context);
			Log.d("请求地址", "" + requestUrl);
			if (in != null) {
				JsonReader reader = new JsonReader(new InputStreamReader(in));
				reader.beginObject();
				// Keys may arrive in any order. A "result" other than "true" returns at once,
				// which leaves the stream unread and skips the database save. Unknown keys are
				// skipped so the reader stays in step with the JSON.
				while (reader.hasNext()) {
					String name = reader.nextName();
					Log.d("name", name);
					if (name.equals("result")) {
						String result = reader.nextString();
						Log.d(TAG, "result" + result);
						if ("true".equals(result))
							continue;
						else {
							hrInfo.getResultInfo().setResult("false");
							hrInfo.getResultInfo().setMessage("回复失败");
							return hrInfo;
						}
					} else if (name.equals("notice_replay_info")) {
						// Only this key sets the result to "true", so a response with
						// "result":"true" and no reply list leaves the result unset by this loop.
						replyList = ReplyInfo.getListFromJson(reader);
						hrInfo.setContent(replyList);
						hrInfo.getResultInfo().setResult("true");
						hrInfo.getResultInfo().setMessage("回复成功");
					} else {
						reader.skipValue();
					}
				}
				// The transaction groups the inserts of every returned reply.
				// setTransactionSuccessful is reached only if no exception escapes the loop.
				DBUtil dbUtil = DBUtil.getInstance(context);
				boolean success = false;
				try {
					dbUtil.beginTransaction();
					// With no reply list in the response, the transaction still runs and is marked
					// successful with no rows written.
					if (replyList != null) {
						for (int i = 0; i < replyList.size(); i++) {
							ReplyInfo aInfo = replyList.get(i);
							Log.d("ReplyInfo", "");
							// 设置接收用户
							aInfo.setReceiveUserId(replyInfo.getReplyUserId());
							// 设置已读状态
							aInfo.setReadStat(1);
							// Each stored reply is received by the sender and marked read (1), so
							// the user's own replies do not show up as unread.
							ReplyInfoDao.getInstance(context)
									.replaceOrInsertRecord(aInfo);
						}
					}
					dbUtil.setTransactionSuccessful();
					success = true;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dbUtil.endTransaction();
				}
				// A failed save turns the result to "false" even when the server accepted the
				// reply, and the parsed list stays in the content.
				if (!success) {
					hrInfo.getResultInfo().setResult("false");
					hrInfo.getResultInfo().setMessage("数据保存错误");
				}
			} else {
				hrInfo.getResultInfo().setResult("false");
				hrInfo.getResultInfo().setMessage("服务器响应数据为空");
			}
		} catch (IOException ste) {
			Log.e(TAG, "ste" + ste.getMessage());
			ste.printStackTrace();
			hrInfo.getResultInfo().setResult("false");
			hrInfo.getResultInfo().setMessage("网络连接失败");
		} catch (Exception e) {
			e.printStackTrace();
			hrInfo.getResultInfo().setResult("false");
			hrInfo.getResultInfo().setMessage("连接服务器失败");
		}
		return hrInfo;
	}

	/**
	 * 根据回复id删除回复
	 * 
	 * @param replyInfo
	 * @param handler
	 * @return
	 */
	public HttpResponseInfo deleteReply(ReplyInfo replyInfo, Handler handler) {
		// Deletion sends only the reply id and the replying user's id, so other fields of
		// replyInfo may be empty.
		HttpResponseInfo hrInfo = new HttpResponseInfo();
		ResultInfo rsInfo = new ResultInfo();
		hrInfo.setResultInfo(rsInfo);
		Resources r = context.getResources();
		String requestUrl = r.getString(R.string.server_home)
				+ r.getString(R.string.delete_notice_reply_url);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();

		// 根据id删除
		parameters.add(new BasicNameValuePair("noticeReplayId", replyInfo
				.getId()));
		parameters.add(new BasicNameValuePair("replayUserId", replyInfo
				.getReplyUserId()));

		try {
			String responseData = HttpUtil.getInstance()
					.getHttpResponseDataString(requestUrl, parameters, context);
			Log.d("请求地址", "" + requestUrl);
			Log.d("响应数据", "" + responseData);
			Log.d(TAG, responseData);
			// A null or blank response ends the call early with a "false" result, before any JSON
			// parsing.
			if (responseData == null || responseData.trim().length() == 0) {
				hrInfo.getResultInfo().setResult("false");
				hrInfo.getResultInfo().setMessage("服务器响应数据为空");
				return hrInfo;
			} else {
				JSONObject jSONObject = new JSONObject(responseData);
				// optString yields an empty string when "message" is missing, while getString
				// throws a JSONException when "result" is missing. That exception leads to the
				// data-read-error message below.
				String message = jSONObject.optString("message");
				String result = jSONObject.getString("result");
				// The server's non-blank message is preferred. For example, {"result":"false"}
				// gives result "false" and the default unknown-error text.
				if ("true".equals(result)) {
					hrInfo.getResultInfo().setResult("true");
					if (message != null && message.trim().length() > 0) {
						hrInfo.getResultInfo().setMessage(message);
					} else {
						hrInfo.getResultInfo().setMessage("删除成功");
					}
				} else {
					hrInfo.getResultInfo().setResult("false");
					if (message != null && message.trim().length() > 0) {
						hrInfo.getResultInfo().setMessage(message);
					} else {
						hrInfo.getResultInfo().setMessage("未知错误");
					}
				}
			}
		} catch (JSONException ste) {
			Log.e(TAG, "ste" + ste.getMessage());
			ste.printStackTrace();
			hrInfo.getResultInfo().setResult("false");
			hrInfo.getResultInfo().setMessage("数据读取异常");
		} catch (IOException ste) {
			Log.e(TAG, "ste" + ste.getMessage());
			ste.printStackTrace();
			hrInfo.getResultInfo().setResult("false");
			hrInfo.getResultInfo().setMessage("网络连接失败");
		} catch (Exception e) {
			e.printStackTrace();
			hrInfo.getResultInfo().setResult("false");
			hrInfo.getResultInfo().setMessage("连接服务器失败");
		}
		return hrInfo;
	}

	/**
	 * 获取回复列表
	 * 
	 * @param userId
	 *            用户id
	 * @param latestupdateTime
	 *            最新更新时间
	 * @param type
	 * @return
	 */
	public HttpResponseInfo getReplyList(String userId, String latestupdateTime,
			String type) {
		// setReaded becomes true only on the first sync for this user, that is, when the stored
		// "inited" preference is not yet set.
		boolean setReaded = false;
		HttpResponseInfo hrInfo = new HttpResponseInfo();
		ResultInfo rsInfo = new ResultInfo();
		hrInfo.setResultInfo(rsInfo);
		Resources r = context.getResources();

		String requestUrl = r.getString(R.string.server_home)
				+ r.getString(R.string.get_notice_reply_url);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();

		parameters.add(new BasicNameValuePair("userId", userId));
		parameters
				.add(new BasicNameValuePair("latestupdateTime", latestupdateTime));
		// All three values are sent as given. latestupdateTime lets the server limit the list to
		// changes after that time.
		parameters.add(new BasicNameValuePair("type", type));

		try {
			List<ReplyInfo> replyList = null;
			InputStream in = HttpUtil.getInstance().getHttpResponseDataStream(
					requestUrl, parameters, context);
			Log.d("请求地址", "" + requestUrl);
			if (in != null) {
				JsonReader reader = new JsonReader(new InputStreamReader(in));
				reader.beginObject();
				// Same parsing rules as sendReply, but the list arrives under "noticereplayInfos"
				// instead.
				while (reader.hasNext()) {
					String name = reader.nextName();
					Log.d("name", name);
					if (name.equals("result")) {
						String result = reader.nextString();
						Log.d(TAG, "result" + result);
						if ("true".equals(result))
							continue;
						else {
							hrInfo.getResultInfo().setResult("false");
							hrInfo.getResultInfo().setMessage("获取数据失败");
							return hrInfo;
						}
					} else if (name.equals("noticereplayInfos")) {
						replyList = ReplyInfo.getListFromJson(reader);
						hrInfo.setContent(replyList);
						hrInfo.getResultInfo().setResult("true");
						hrInfo.getResultInfo().setMessage("获取成功");
					} else {
						reader.skipValue();
					}
				}
				DBUtil dbUtil = DBUtil.getInstance(context);
				boolean success = false;
				try {
					dbUtil.beginTransaction();
					if (replyList != null) {
						// The preference is checked and set only when a reply list arrived. The
						// first successful download therefore marks the whole backlog as read, and
						// later downloads keep each reply's read state as parsed.
						if (!SystemPreference.getNoticeReplayInited(context,
								userId)) {
							setReaded = true;
							SystemPreference.setNoticeReplayInited(context,
									userId, setReaded);
						}
						for (int i = 0; i < replyList.size(); i++) {
							ReplyInfo aInfo = replyList.get(i);
							Log.d("ReplyInfo", "");
							// 设置接收用户
							aInfo.setReceiveUserId(userId);
							// 设置已读状态
							if (setReaded) {
								aInfo.setReadStat(1);
							}
							ReplyInfoDao.getInstance(context)
									.replaceOrInsertRecord(aInfo);
						}
					}
					dbUtil.setTransactionSuccessful();
					success = true;
				} catch (Exception e) {
				} finally {
					dbUtil.endTransaction();
				}
				if (!success) {
					hrInfo.getResultInfo().setResult("false");
					hrInfo.getResultInfo().setMessage("数据保存错误");
				}
			} else {
				hrInfo.getResultInfo().setResult("false");
				hrInfo.getResultInfo().setMessage("服务器响应数据为空");
			}
		} catch (IOException e) {
			hrInfo.getResultInfo().setResult("false");
			hrInfo.getResultInfo().setMessage("数据读取失败");
		} catch (Exception e) {
			hrInfo.getResultInfo().setResult("false");
			hrInfo.getResultInfo().setMessage("连接服务器失败");
		}
		return hrInfo;
	}
}
