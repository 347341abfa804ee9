/*
 * Sends create, fetch, update, quit and delete requests for message sessions to the server over
 * HTTP, and mirrors the server's answers into the local session and session-member tables. Each
 * public method builds a name-value parameter list and posts it through HttpUtil to a URL built
 * once in the constructor. It reads the JSON reply and reports the outcome in a new
 * HttpResponseInfo whose ResultInfo carries a "true"/"false" result and a message. Create, update
 * and quit save the session and member rows inside a DBUtil transaction. Caught exceptions come
 * back as failure results.
 */
package com.evlevio.enterprisecontact.util.serverinterface;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.activity.MutiSendMessageActivity;
import com.evlevio.enterprisecontact.model.HttpResponseInfo;
import com.evlevio.enterprisecontact.model.MessageSessionInfo;
import com.evlevio.enterprisecontact.model.MessageSessionUserInfo;
import com.evlevio.enterprisecontact.model.ResultInfo;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.util.DateFormatUtil;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.HttpUtil;
import com.evlevio.enterprisecontact.util.db.DBUtil;
import com.evlevio.enterprisecontact.util.db.FavoriteGroupInfoDao;
import com.evlevio.enterprisecontact.util.db.MessageSessionInfoDao;
import com.evlevio.enterprisecontact.util.db.MessageSessionUserInfoDao;
import com.evlevio.enterprisecontact.util.json.JsonReader;
import com.evlevio.enterprisecontact.util.json.JsonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/***
 * 
 * 会话信息接口
 *
 *
 */
public class SessionInfoInterface {

	private static final String TAG = "会话信息接口"; // log tag名

	private List<NameValuePair> parameters; // 传递的参数

	private Context context; // 上下文

	private FavoriteGroupInfoDao favoriteGroupInfoDao = null;
	private JsonUtil jsonUtil;

	/**
	 * Each URL is homeUrl followed directly by a per-action resource path; quitSession posts to
	 * updateRequestUrl as well, so update and quit differ only in the command and in the local
	 * writes.
	 */
	private String createRequestUrl; // 创建会话
	private String getRequestUrl; // 获取会话
	private String updateRequestUrl; // 更新会话
	private String deleteRequestUrl; //删除会话

	/**
	 * Candidate values for the command parameter of updateSession and quitSession; both methods
	 * forward whatever string they receive without checking it.
	 */
	public static final String COMMAND_GROUP_ADD = "add"; // 添加会话成员
	public static final String COMMAND_GROUP_QUIT = "quit"; // 用户退出

	private String homeUrl; // 服务器路径

	/**
	 * Volatile so that a thread passing the unlocked null check in getInstance sees a fully built
	 * instance rather than a partly initialised one.
	 */
	private static volatile SessionInfoInterface instance = null;

	private static final String lock = "";

	/**
	 * 私有构造函数，单例类
	 * 
	 */
	private SessionInfoInterface(Context context) {

		// The Context passed to the first getInstance call is kept for the life of the singleton
		// and feeds resources, DAOs, HttpUtil and the current-user lookups.
		this.context = context;
		this.favoriteGroupInfoDao = FavoriteGroupInfoDao
				.getInstance(this.context);
		this.jsonUtil = JsonUtil.getInstance();

		// No separator is inserted when joining, so any slash between host and path must come from
		// one of the two resource strings.
		this.homeUrl = context.getResources().getString(R.string.server_home);
		this.createRequestUrl = this.homeUrl
				+ context.getResources().getString(R.string.create_session_url);
		this.getRequestUrl = this.homeUrl
				+ context.getResources().getString(R.string.get_session_url);
		this.updateRequestUrl = this.homeUrl
				+ context.getResources().getString(R.string.update_session_url);
		this.deleteRequestUrl = this.homeUrl
				+ context.getResources().getString(R.string.delete_session_url);

	}

	/**
	 * 获取一个实例
	 * 
	 * @return SessionInfoInterface
	 */
	public static SessionInfoInterface getInstance(Context context) {
		// Double-checked locking: the outer check skips the lock once the instance exists, and the
		// inner check stops two threads that both saw null from each building one. A Context
		// passed on a later call is ignored.
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new SessionInfoInterface(context);
				}
			}
		}

		return instance;
	}

	/***
	 * 创建多人会话
	 * @param sessionInfo 创建会话的信息
	 * @param userIds  会话的子用户信息
	 * @param handler  用于界面交互的handler
	 * @return 返回的创建会话结果
	 */
	public HttpResponseInfo createSessionMulti(MessageSessionInfo sessionInfo,
			String userIds, Handler handler) {
		// Starts with an empty result; each exit path below fills in result and message before
		// returning.
		HttpResponseInfo hrInfo = new HttpResponseInfo();
		ResultInfo rsInfo = new ResultInfo();
		hrInfo.setResultInfo(rsInfo);

		context.getResources();

		// 获取请求参数
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();

		// 会话创建用户id
		parameters.add(new BasicNameValuePair("createUserId", sessionInfo
				.getCreateUserId()));

		// 会话类型
		parameters
				.add(new BasicNameValuePair("sessionType", sessionInfo.getType()));

		// 会话名称
		parameters.add(new BasicNameValuePair("sessionName", sessionInfo
				.getName()));

		// 会话子用户列表

		List<MessageSessionUserInfo> messageSessionUserInfoList = new ArrayList<MessageSessionUserInfo>();

		// One local member row is prepared per id, each marked as invited by the logged-in user,
		// while the raw string is sent to the server unchanged. String.split drops trailing empty
		// strings, so a trailing separator adds no row; empty segments elsewhere are kept.
		String[] ids = userIds.split(MutiSendMessageActivity.SESSION_USER_ID_SP);
		for (String id : ids) {
			MessageSessionUserInfo messageSessionUserInfo = new MessageSessionUserInfo();
			messageSessionUserInfo.setUserId(id);
			messageSessionUserInfo
					.setInviteUserId(GlobalUtil.getUserInfo(context).getId());
			messageSessionUserInfoList.add(messageSessionUserInfo);
		}

		// 非创建人的会话子用户列表
		parameters.add(new BasicNameValuePair("userIds", userIds));

		// An IOException is reported as a network failure; any other exception, including a
		// malformed reply, is reported as a server connection failure.
		try {

			// A null stream means no response body and is reported as empty server data.
			InputStream in = HttpUtil.getInstance().getHttpResponseDataStream(
					createRequestUrl, parameters, context);
			Log.d("请求地址", "" + createRequestUrl);

			if (in != null) {

				// The top-level object is read key by key, so "result" and "msg_session_info" may
				// arrive in either order; unrecognised keys are skipped to keep the reader
				// aligned.
				JsonReader reader = new JsonReader(new InputStreamReader(in));
				reader.beginObject();
				while (reader.hasNext()) {
					String name = reader.nextName();

					Log.d("name", name);

					// A non-"true" result returns at once without reading the rest of the stream.
					// A "true" result only logs; success is recorded only when msg_session_info is
					// parsed. So a reply with a true result but no session object leaves the
					// result as a new ResultInfo has it.
					if (name.equals("result")) {
						String result = reader.nextString();

						Log.d(TAG, "result" + result);
						if (!"true".equals(result)) {
							hrInfo.getResultInfo().setResult("false");
							hrInfo.getResultInfo().setMessage("后台创建会话失败");
							Log.d(TAG, "后台创建会话失败");
							return hrInfo;
						} else {
							Log.d(TAG, "后台创建会话成功");
						}

					} else if (name.equals("msg_session_info")) {

						// 解析会话信息
						MessageSessionInfo.getInfoFromJsonCreateAPI(
								sessionInfo, reader);
						// The parser fills the caller's sessionInfo in place, and that same object
						// becomes the response content, so the caller sees the server's values.
						hrInfo.setContent(sessionInfo);

						hrInfo.getResultInfo().setResult("true");
						hrInfo.getResultInfo().setMessage("后台创建会话成功");

						// setTransactionSuccessful is reached only if both DAO writes finish. If
						// either throws, the flag stays false and endTransaction still runs in
						// finally.
						boolean successsTransa = false;
						DBUtil dbUtil = DBUtil.getInstance(context);
						try {
							// 开始处理本地事物
							dbUtil.beginTransaction();

							 MessageSessionInfoDao.getInstance(context).replaceOrInsertRecord(
									sessionInfo);
							// Member rows were built before the request, when the server id was
							// not yet known, so their session id must be filled in here after
							// parsing and before they are saved.
							for (int i = 0; i < messageSessionUserInfoList
									.size(); i++) {
								messageSessionUserInfoList.get(i).setSessionId(
										sessionInfo.getId()); // 设置服务端返回的会话id
							}
							MessageSessionUserInfoDao.getInstance(context)
									.replaceOrInsertRecord(
											messageSessionUserInfoList);

							// 本地处理数据入库成功
							dbUtil.setTransactionSuccessful();
							// 表示处理成功

							successsTransa = true;

						} catch (Exception e) {
							e.printStackTrace();
							successsTransa = false;
						} finally {
							dbUtil.endTransaction();

						}
						// A local save failure overrides the server's success and returns, even
						// though the server has already created the session.
						if (!successsTransa) {
							// 本地存储失败
							hrInfo.getResultInfo().setResult("false");
							hrInfo.getResultInfo().setMessage("会话数据保存错误");
							Log.d(TAG, "会话数据保存错误");
							return hrInfo;
						} else {
							// 本地成功
							hrInfo.getResultInfo().setResult("true");
							hrInfo.getResultInfo().setMessage("会话数据保存成功");
							Log.d(TAG, "会话数据保存成功");
						}
					} else {
						// Anything other than the two handled keys is skipped whole, including
						// nested objects.
						reader.skipValue();
					}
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

		// Reached after the whole reply is read successfully, or after a null stream or a caught
		// exception.
		return hrInfo;
	}
	
	/**
	 * 创建单人会话
	 * @param sessionInfo 创建会话的信息
	 * @param handler 用于界面交互的handler
	 * @return 返回的创建单人会话结果
	 */
	public HttpResponseInfo createSessionSingle(MessageSessionInfo sessionInfo,
			Handler handler) {
		// Follows the same request, parse and save flow as createSessionMulti; only the session
		// type and the way member ids are gathered differ.
		HttpResponseInfo hrInfo = new HttpResponseInfo();
		ResultInfo rsInfo = new ResultInfo();
		hrInfo.setResultInfo(rsInfo);

		context.getResources();

		// 获取请求参数
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();

		// 会话创建用户id
		parameters.add(new BasicNameValuePair("createUserId", sessionInfo
				.getCreateUserId()));

		// 会话类型 1表示单人会话
		parameters
				.add(new BasicNameValuePair("sessionType", "1"));

		// 会话名称
		parameters.add(new BasicNameValuePair("sessionName", sessionInfo
				.getName()));

		// 非创建人的会话子用户列表
		String userIds = "";
		List<MessageSessionUserInfo> messageSessionUserInfoList = new ArrayList<MessageSessionUserInfo>();

		// Ids are joined with a literal comma and a trailing comma, e.g. users A and B give
		// "A,B,". The local member rows come straight from the user list rather than from
		// splitting this string.
		for (UserInfo userInfo : sessionInfo.getUserInfoList()) {
			userIds = userIds + userInfo.getId() + ",";

			MessageSessionUserInfo messageSessionUserInfo = new MessageSessionUserInfo();
			messageSessionUserInfo.setUserId(userInfo.getId());
			messageSessionUserInfo
					.setInviteUserId(GlobalUtil.getUserInfo(context).getId());
			messageSessionUserInfoList.add(messageSessionUserInfo);

		}

		// The assembled string, trailing comma included, is what the server receives.
		parameters.add(new BasicNameValuePair("userIds", userIds));

		try {

			InputStream in = HttpUtil.getInstance().getHttpResponseDataStream(
					createRequestUrl, parameters, context);

			Log.d("请求地址", "" + createRequestUrl);

			if (in != null) {

				JsonReader reader = new JsonReader(new InputStreamReader(in));
				reader.beginObject();
				while (reader.hasNext()) {
					String name = reader.nextName();

					Log.d("name", name);

					if (name.equals("result")) {
						String result = reader.nextString();

						Log.d(TAG, "result" + result);
						if (!"true".equals(result)) {
							hrInfo.getResultInfo().setResult("false");
							hrInfo.getResultInfo().setMessage("后台创建会话失败");
							Log.d(TAG, "后台创建会话失败");
							return hrInfo;
						} else {
							Log.d(TAG, "后台创建会话成功");
						}

					} else if (name.equals("msg_session_info")) {

						// 解析会话信息
						MessageSessionInfo.getInfoFromJsonCreateAPI(
								sessionInfo, reader);
						hrInfo.setContent(sessionInfo);

						hrInfo.getResultInfo().setResult("true");
						hrInfo.getResultInfo().setMessage("后台创建会话成功");

						boolean successsTransa = false;
						DBUtil dbUtil = DBUtil.getInstance(context);
						try {
							// 开始处理本地事物
							dbUtil.beginTransaction();

							 MessageSessionInfoDao.getInstance(context).replaceOrInsertRecord(
									sessionInfo);
							for (int i = 0; i < messageSessionUserInfoList
									.size(); i++) {
								messageSessionUserInfoList.get(i).setSessionId(
										sessionInfo.getId()); // 设置服务端返回的会话id
							}
							MessageSessionUserInfoDao.getInstance(context)
									.replaceOrInsertRecord(
											messageSessionUserInfoList);

							// 本地处理数据入库成功
							dbUtil.setTransactionSuccessful();
							// 表示处理成功

							successsTransa = true;

						} catch (Exception e) {
							e.printStackTrace();
							successsTransa = false;
						} finally {
							dbUtil.endTransaction();

						}
						if (!successsTransa) {
							// 本地存储失败
							hrInfo.getResultInfo().setResult("false");
							hrInfo.getResultInfo().setMessage("会话数据保存错误");
							Log.d(TAG, "会话数据保存错误");
							return hrInfo;
						} else {
							// 本地成功
							hrInfo.getResultInfo().setResult("true");
							hrInfo.getResultInfo().setMessage("会话数据保存成功");
							Log.d(TAG, "会话数据保存成功");
						}
					} else {
						reader.skipValue();
					}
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
	 * 获取会话信息
	 * 
	 * @param sessionId
	 *            会话id
	 * @param userId
	 *            用户id
	 * @param handler
	 *            用于界面交互的handler
	 * @return 返回的获取会话结果
	 */
	public HttpResponseInfo getSessionInfo(String sessionId, String userId,
			Handler handler) {
		HttpResponseInfo hrInfo = new HttpResponseInfo();
		ResultInfo rsInfo = new ResultInfo();
		hrInfo.setResultInfo(rsInfo);

		context.getResources();

		// 获取请求参数
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("sessionId", sessionId));
		parameters.add(new BasicNameValuePair("userId", userId));

		Log.d("sessionId", "sessionId" + sessionId);
		Log.d("userId", "userId" + userId);

		// Stays null unless the reply contains msg_session_info.
		MessageSessionInfo sessionInfo = null;

		try {

			InputStream in = HttpUtil.getInstance().getHttpResponseDataStream(
					getRequestUrl, parameters, context);

			Log.d("请求地址", "" + getRequestUrl);

			if (in == null) {
				hrInfo.getResultInfo().setResult("false");
				hrInfo.getResultInfo().setMessage("服务器响应数据为空");

			} else {

				JsonReader reader = new JsonReader(new InputStreamReader(in));
				reader.beginObject();
				while (reader.hasNext()) {
					String name = reader.nextName();

					Log.d("name", name);

					// If "message" is read before any true result has been recorded, the method
					// returns at once with the server's message and the result left unset. So a
					// message key that precedes "result" ends parsing early.
					if (name.equals("message")) {
						String message = reader.nextString();
						Log.d(TAG, "message" + message);
						if (!"true".equals(hrInfo.getResultInfo().getResult())) {
							hrInfo.getResultInfo().setMessage(message);
							return hrInfo;
						}

					} else if (name.equals("result")) {
						String result = reader.nextString();

						Log.d(TAG, "result" + result);
						if (!"true".equals(result)) {
							hrInfo.getResultInfo().setResult("false");
							hrInfo.getResultInfo().setMessage("获取会话失败");
							return hrInfo;

						} else {
							// Sets success provisionally; msg_session_info later sets the same
							// values again.
							hrInfo.getResultInfo().setResult("true");
							hrInfo.getResultInfo().setMessage("获取会话成功");

						}

					} else if (name.equals("msg_session_info")) {

						// 获取信息
						sessionInfo = new MessageSessionInfo();
						// Fills a new MessageSessionInfo from the reader using the fetch-API
						// layout, which is separate from the create-API parser used above.
						MessageSessionInfo.getInfoFromJsonGetAPI(sessionInfo,
								reader);

						// Local rows are written only when the parsed session carries member ids.
						// The id comes from the sessionId argument, so the saved row and member
						// rows use the id that was requested.
						if (sessionInfo != null && sessionInfo.getUserIds() != null) {
							try {
								DBUtil.getInstance(context).beginTransaction();
								sessionInfo.setId(sessionId);
								MessageSessionInfoDao.getInstance(context)
										.replaceOrInsertRecord(sessionInfo);

								// Ids are split on a literal comma, not on SESSION_USER_ID_SP.
								// Each member is stored with addRecord and an empty inviter, since
								// the reply names no inviter.
								String[] userIds = sessionInfo.getUserIds()
										.split(",");
								for (int i = 0; i < userIds.length; i++) {
									MessageSessionUserInfo msu = new MessageSessionUserInfo();
									msu.setSessionId(sessionId);
									msu.setUserId(userIds[i]);
									msu.setInviteUserId("");
									MessageSessionUserInfoDao.getInstance(context)
											.addRecord(msu);

								}

								DBUtil.getInstance(context)
										.setTransactionSuccessful();

							} catch (Exception e) {
								// A local save error is only printed; the method still goes on to
								// report success with the fetched session as content.
								e.printStackTrace();
							} finally {
								DBUtil.getInstance(context).endTransaction();
							}

						}

						hrInfo.setContent(sessionInfo);

						hrInfo.getResultInfo().setResult("true");
						hrInfo.getResultInfo().setMessage("获取会话成功");

					} else {
						reader.skipValue();
					}
				}

				// Runs after the loop for every non-null reply that did not return early, writing
				// the session row again outside the transaction.
				MessageSessionInfoDao.getInstance(context).replaceOrInsertRecord(
						sessionInfo);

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

	/***
	 * 更新会话成员
	 * @param sessionInfo  会话信息
	 * @param command  操作命令
	 * @param handler  会话界面交互的handler
	 * @return 会话更新结果
	 */
	public HttpResponseInfo updateSession(MessageSessionInfo sessionInfo,
			String command, Handler handler) {

		HttpResponseInfo hrInfo = new HttpResponseInfo();
		ResultInfo rsInfo = new ResultInfo();
		hrInfo.setResultInfo(rsInfo);

		context.getResources();

		// 获取请求参数
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();

		// 会话操作用户id
		parameters.add(new BasicNameValuePair("opearteUserId",
				GlobalUtil.getUserInfo(context).getId()));

		// 操作命令
		parameters.add(new BasicNameValuePair("command", command));

		// 会话id
		parameters.add(new BasicNameValuePair("sessionId", sessionInfo.getId()));

		// 会话子用户列表
		parameters
				.add(new BasicNameValuePair("userIds", sessionInfo.getUserIds()));

		try {

			InputStream in = HttpUtil.getInstance().getHttpResponseDataStream(
					updateRequestUrl, parameters, context);

			Log.d("请求地址", "" + updateRequestUrl);

			if (in != null) {

				JsonReader reader = new JsonReader(new InputStreamReader(in));
				reader.beginObject();
				while (reader.hasNext()) {
					String name = reader.nextName();
					// Every value is read with nextString and no key is skipped, so a reply whose
					// values are not strings fails here and ends in the generic catch.
					String value = reader.nextString();

					Log.d("name", name);

					if (name.equals("result")) {
						Log.d(TAG, "result " + value);
						// The server's result string is stored as is; anything but "true" returns
						// immediately with no local changes.
						hrInfo.getResultInfo().setResult(value);
						if (!"true".equals(value)) { // 后台返回失败
							return hrInfo;
						}
					} else if (name.equals("message")) {
						// The content is set only when the reply includes a message key.
						hrInfo.setContent(sessionInfo);
						hrInfo.getResultInfo().setMessage(value);
					}

				}

				// The local save runs only after the server has reported success, or if the reply
				// had no "result" key at all.
				boolean successsTransa = false;
				DBUtil dbUtil = DBUtil.getInstance(context);
				try {
					// 开始处理本地事物
					dbUtil.beginTransaction();

					MessageSessionInfoDao.getInstance(context).replaceOrInsertRecord(
							sessionInfo); // 存储会话

					// Ids are split on SESSION_USER_ID_SP, and null or empty entries are skipped
					// so no blank member row is written.
					String[] ids = sessionInfo.getUserIds().split(
							MutiSendMessageActivity.SESSION_USER_ID_SP);

					List<MessageSessionUserInfo> sessionUserInfoList = new ArrayList<MessageSessionUserInfo>();
					for (int i = 0; i < ids.length; i++) {

						if (ids[i] != null && !"".equals(ids[i])) {
							MessageSessionUserInfo sessionUserInfo = new MessageSessionUserInfo();
							sessionUserInfo.setSessionId(sessionInfo.getId());
							sessionUserInfo.setUserId(ids[i]);
							// One now() value is copied into join, quit and timestamp, so all
							// three match; both flags start at "0".
							sessionUserInfo.setJoinTime(DateFormatUtil
									.now());
							sessionUserInfo.setQuitTime(sessionUserInfo.getJoinTime());
							sessionUserInfo.setTimeStamp(sessionUserInfo.getJoinTime());
							sessionUserInfo
									.setInviteUserId(GlobalUtil
											.getUserInfo(context).getId());
							sessionUserInfo
									.setQuiteTag("0");
							sessionUserInfo
									.setDeleteTag("0");

							sessionUserInfoList.add(sessionUserInfo);
						}

					}

					MessageSessionUserInfoDao.getInstance(context)
							.replaceOrInsertRecord(sessionUserInfoList); // 存储会话人员

					// 本地处理数据入库成功
					dbUtil.setTransactionSuccessful();
					// 表示处理成功

					successsTransa = true;

				} catch (Exception e) {
					e.printStackTrace();
					successsTransa = false;
				} finally {
					dbUtil.endTransaction();

				}
				if (!successsTransa) {
					// 本地存储失败
					hrInfo.getResultInfo().setResult("false");
					// As in the create methods, a local failure overrides the server's success.
					hrInfo.getResultInfo().setMessage("数据保存错误");
					return hrInfo;
				}

				// Overwrites any message the server sent with the local save message.
				hrInfo.getResultInfo().setResult("true");
				hrInfo.getResultInfo().setMessage("会话数据保存成功");
				Log.d(TAG, "会话数据保存成功");

				return hrInfo;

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
	 * 用户退出会话
	 * @param sessionInfo 会话信息
	 * @param command  操作命令
	 * @param handler 会话界面交互的handler
	 * @return  会话退出结果
	 */
	public HttpResponseInfo quitSession(MessageSessionInfo sessionInfo,
			String command, Handler handler) {

		// Sends the same parameters to the same endpoint as updateSession. Locally it writes the
		// member rows as updateSession does and then deletes those same rows.
		HttpResponseInfo hrInfo = new HttpResponseInfo();
		ResultInfo rsInfo = new ResultInfo();
		hrInfo.setResultInfo(rsInfo);

		context.getResources();

		// 获取请求参数
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();

		// 会话操作用户id
		parameters.add(new BasicNameValuePair("opearteUserId",
				GlobalUtil.getUserInfo(context).getId()));

		// 操作命令
		parameters.add(new BasicNameValuePair("command", command));

		// 会话id
		parameters.add(new BasicNameValuePair("sessionId", sessionInfo.getId()));

		// 会话子用户列表
		parameters
				.add(new BasicNameValuePair("userIds", sessionInfo.getUserIds()));

		try {

			InputStream in = HttpUtil.getInstance().getHttpResponseDataStream(
					updateRequestUrl, parameters, context);

			Log.d("请求地址", "" + updateRequestUrl);

			if (in != null) {

				JsonReader reader = new JsonReader(new InputStreamReader(in));
				reader.beginObject();
				while (reader.hasNext()) {
					String name = reader.nextName();
					String value = reader.nextString();

					Log.d("name", name);

					if (name.equals("result")) {
						Log.d(TAG, "result " + value);
						hrInfo.getResultInfo().setResult(value);
						if (!"true".equals(value)) { // 后台返回失败
							return hrInfo;
						}
					} else if (name.equals("message")) {
						hrInfo.setContent(sessionInfo);
						hrInfo.getResultInfo().setMessage(value);
					}

				}

				boolean successsTransa = false;
				DBUtil dbUtil = DBUtil.getInstance(context);
				try {
					// 开始处理本地事物
					dbUtil.beginTransaction();

					MessageSessionInfoDao.getInstance(context).replaceOrInsertRecord(
							sessionInfo); // 存储会话

					String[] ids = sessionInfo.getUserIds().split(
							MutiSendMessageActivity.SESSION_USER_ID_SP);

					List<MessageSessionUserInfo> sessionUserInfoList = new ArrayList<MessageSessionUserInfo>();
					for (int i = 0; i < ids.length; i++) {

						if (ids[i] != null && !"".equals(ids[i])) { // 为空时不需要处理

							MessageSessionUserInfo sessionUserInfo = new MessageSessionUserInfo();
							sessionUserInfo.setSessionId(sessionInfo.getId());
							sessionUserInfo.setUserId(ids[i]);
							sessionUserInfo.setJoinTime(DateFormatUtil
									.now());
							sessionUserInfo.setQuitTime(sessionUserInfo.getJoinTime());
							sessionUserInfo.setTimeStamp(sessionUserInfo.getJoinTime());
							sessionUserInfo
									.setInviteUserId(GlobalUtil
											.getUserInfo(context).getId());
							sessionUserInfo
									.setQuiteTag("0");
							sessionUserInfo
									.setDeleteTag("0");

							sessionUserInfoList.add(sessionUserInfo);
						}

					}

					MessageSessionUserInfoDao.getInstance(context)
							.replaceOrInsertRecord(sessionUserInfoList); // 存储会话人员
					// 本地处理数据入库成功
					dbUtil.setTransactionSuccessful();

					// Runs after setTransactionSuccessful but before endTransaction in finally, so
					// it is still inside the transaction block. If it throws, successsTransa stays
					// false and failure is returned even though the success flag was already set.
					MessageSessionUserInfoDao.getInstance(context).deleteRecord(sessionUserInfoList); // 删除会话人员
					// 表示处理成功

					successsTransa = true;

				} catch (Exception e) {
					e.printStackTrace();
					successsTransa = false;
				} finally {
					dbUtil.endTransaction();

				}
				if (!successsTransa) {
					// 本地存储失败
					hrInfo.getResultInfo().setResult("false");
					hrInfo.getResultInfo().setMessage("数据保存错误");
					return hrInfo;
				}

				hrInfo.getResultInfo().setResult("true");
				hrInfo.getResultInfo().setMessage("会话数据保存成功");
				Log.d(TAG, "会话数据保存成功");

				return hrInfo;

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
	 * 删除会话
	 * @param sessionInfo 会话信息
	 * @param handler 会话界面交互的handler
	 * @return 会话删除结果
	 */
	public HttpResponseInfo deleteSession(MessageSessionInfo sessionInfo,
			Handler handler) {

		// Contacts only the server and leaves local session and member rows unchanged.
		HttpResponseInfo hrInfo = new HttpResponseInfo();
		ResultInfo rsInfo = new ResultInfo();
		hrInfo.setResultInfo(rsInfo);

		context.getResources();

		// 获取请求参数
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();

		// 会话操作用户id
		parameters.add(new BasicNameValuePair("userId", GlobalUtil
				.getUserInfo(context).getId()));
		// 会话id
		parameters.add(new BasicNameValuePair("sessionId", sessionInfo.getId()));

		try {

			// The whole reply is read as one string and parsed in a single step, unlike the
			// streaming reads above.
			String responseData = HttpUtil.getInstance()
					.getHttpResponseDataString(deleteRequestUrl, parameters,
							context);

			Log.d("请求地址", "" + deleteRequestUrl);
			Log.d("相应数据", "" + responseData);

			if (null != responseData && responseData.trim().length() != 0) { // 响应数据不为null，并且不全为空格

				// JSONObject.getString throws when "message" or "result" is missing, so a reply
				// lacking either key ends in the generic catch as a connection failure.
				JSONObject jSONObject = new JSONObject(responseData);
				String message = jSONObject.getString("message");
				String result = jSONObject.getString("result");

				// Whatever the result, a non-blank server message is passed through; otherwise a
				// fixed default is used for success or failure.
				if ("true".equals(result)) {

					hrInfo.getResultInfo().setResult("true");

					if (null != message && message.trim().length() > 0) {
						hrInfo.getResultInfo().setMessage(message);
					} else {
						hrInfo.getResultInfo().setMessage("删除成功");
					}

				} else {

					hrInfo.getResultInfo().setResult("false");
					if (null != message && message.trim().length() > 0) {
						hrInfo.getResultInfo().setMessage(message);
					} else {
						hrInfo.getResultInfo().setMessage("未知错误");
					}

				}

			} else {

				// Covers both a null reply and one made only of whitespace.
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
}
