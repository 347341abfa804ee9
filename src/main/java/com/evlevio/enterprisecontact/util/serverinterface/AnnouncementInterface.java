/*
 * Wraps the server's notice endpoints and turns each reply into an HttpResponseInfo whose
 * ResultInfo holds a "true"/"false" string and a message. Each request method builds its URL from
 * server_home plus an endpoint string resource and sends form pairs, or a multipart body for
 * sendnotice, through the HttpUtil singleton. Most methods read a small JSON object with result
 * and message fields. The list fetches stream-parse the body with JsonReader instead, and
 * getNoticeList also saves received notices, sent notices and attachments locally in one
 * transaction. Deleting marks local rows first, then a background thread tells the server and
 * removes the rows.
 */
package com.evlevio.enterprisecontact.util.serverinterface;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evlevio.enterprisecontact.R;
import com.evlevio.enterprisecontact.model.AnnouncementInfo;
import com.evlevio.enterprisecontact.model.AnnouncementNew;
import com.evlevio.enterprisecontact.model.AnnouncementReadInfo;
import com.evlevio.enterprisecontact.model.AppendixInfo;
import com.evlevio.enterprisecontact.model.HttpResponseInfo;
import com.evlevio.enterprisecontact.model.ResultInfo;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.HttpUtil;
import com.evlevio.enterprisecontact.util.NetWorkCheck;
import com.evlevio.enterprisecontact.util.db.AppendixInfoDao;
import com.evlevio.enterprisecontact.util.db.DBUtil;
import com.evlevio.enterprisecontact.util.db.NoticeInfoDao;
import com.evlevio.enterprisecontact.util.http.CustomMultipartEntity;
import com.evlevio.enterprisecontact.util.json.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton; every request method reads resources and DAOs through the one stored
 * Context.
 */
public class AnnouncementInterface {
	/**
	 * Holds the Context from the first getInstance call only; context arguments passed to later
	 * calls are ignored.
	 */
	private Context context;
	/**
	 * volatile so a thread passing the unlocked null check sees a fully built instance, which the
	 * double-checked locking in getInstance needs.
	 */
	private static volatile AnnouncementInterface instance = null;
	/**
	 * Monitor for the locked half of getInstance.
	 */
	private static final String lock = "";
	private static final String TAG = "版本信息接口";

	/**
	 * 私有构造方法
	 */
	private AnnouncementInterface(Context context){
		// Resources, DAOs, GlobalUtil and NetWorkCheck are all reached through this context later,
		// so it must stay usable for as long as the singleton is.
		this.context = context;
	}

	/**
	 * 方法描述：获得AnnouncementInterface实例
	 * 
	 * @param
	 * @return AnnouncementInterface
	 * @see
	 */
	public static AnnouncementInterface getInstance(Context context) {
		// The outer check skips locking once the instance exists; the inner check under the lock
		// stops two threads that both saw null from each building one.
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new AnnouncementInterface(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 查询是否有新公告
	 * @param ownerId
	 * @param lastUpdateTime
	 * @return
	 */
	public HttpResponseInfo hasNewNotice(String ownerId,
			String lastUpdateTime) {
		// Built before the try so every branch and every catch fills the same object, and the
		// method never returns null.
		HttpResponseInfo hrInfo = new HttpResponseInfo();  //设置返回值对象
		ResultInfo rsInfo = new ResultInfo();
		hrInfo.setResultInfo(rsInfo);
		
		Resources res = context.getResources();
		//1设置请求地址
		String reqUrl = res.getString(R.string.server_home)
				+ res.getString(R.string.get_new_notice_url);  
		
		//2设置参数数据
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();  

		paramList.add(new BasicNameValuePair("userId", ownerId));
		paramList.add(new BasicNameValuePair("latestupdateTime", lastUpdateTime));
		
		try {  
			// 3发送请求并获得响应数据
			String responseData = HttpUtil.getInstance()
					.getHttpResponseDataString(reqUrl, paramList,context);  
			Log.d("请求地址",""+reqUrl);
			Log.d("响应数据",""+responseData);
			Log.d(TAG, responseData);
			
			// A null or whitespace-only body is reported as failure without being parsed.
			if (responseData != null && responseData.trim().length() != 0)  
			{  						
				// Compared before any JSON parsing, because the plain word none is not a JSON
				// object and JSONObject would throw on it.
				if("none".equals(responseData))  //服务器响应为"none"，本地无更新
				{
					hrInfo.getResultInfo().setResult("true");
					hrInfo.getResultInfo().setMessage("无新公告");
				}else  //服务器响应为json对象，服务器上有更新
				{
					JSONObject jsonObject = new JSONObject(responseData);
					// optString yields "" for a missing key, so an absent message falls through to
					// the default text instead of raising JSONException as getString does in the
					// other methods.
					String message = jsonObject.optString("message");
					String result = jsonObject.optString("result");
					// Three outcomes: "true" carries a list, "false" carries an error message, and
					// any other value, including a missing result, counts as nothing new.
					if ("true".equals(result)) {
						Log.d("result", "" + result);
						Log.d("message", "" + message);
						hrInfo.getResultInfo().setResult("true");
						if(message != null && message.trim().length() > 0)
						{						
							hrInfo.getResultInfo().setMessage(message);
						}else
						{
							hrInfo.getResultInfo().setMessage("提交成功");
						}

						
						List<AnnouncementNew> users = new ArrayList<AnnouncementNew>();
						// readUsers fills the list passed in from the parsed object, so content
						// becomes a list of AnnouncementNew.
						AnnouncementNew.readUsers(jsonObject, users);
						
						hrInfo.setContent(users);  
					}else if ("false".equals(result)){
						Log.d("result1", "" + result);
						Log.d("message1", "" + message);
						hrInfo.getResultInfo().setResult("false");
						if(message != null && message.trim().length() > 0)
						{	
							hrInfo.getResultInfo().setMessage(message);
						}else
						{
							hrInfo.getResultInfo().setMessage("未知错误");
						}
					}else
					{
						// This branch still reports success, but content is an empty List of
						// String rather than AnnouncementNew, so callers reading items must cope
						// with either element type.
						hrInfo.getResultInfo().setResult("true");
						hrInfo.getResultInfo().setMessage("无新通知");
						List<String> users = new ArrayList<String>();;						
						hrInfo.setContent(users);
					}
				 }
			 }else  
			 {  
				 hrInfo.getResultInfo().setResult("false");
				 hrInfo.getResultInfo().setMessage("服务器响应数据为空");
			 }  
		} catch (JSONException e) {
			Log.e(TAG, "ste" + e.getMessage());
			e.printStackTrace();
			hrInfo.getResultInfo().setResult("false");
			hrInfo.getResultInfo().setMessage("数据读取异常");
		} catch (IOException e) {
			Log.e(TAG, "ste" + e.getMessage());
			e.printStackTrace();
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
	 * 设置通知已阅读
	 * @param ownerId
	 * @param noticeId
	 * @return
	 */
	public HttpResponseInfo setNoticeReaded(String ownerId,String noticeId){
		
		// Same result object pattern as hasNewNotice: created first and filled by exactly one
		// branch or catch.
		HttpResponseInfo hrInfo = new HttpResponseInfo();  //设置返回值对象
		ResultInfo rsInfo = new ResultInfo();
		hrInfo.setResultInfo(rsInfo);
		
		Resources res = context.getResources();
		String reqUrl = res.getString(R.string.server_home)
				+ res.getString(R.string.set_notice_readed_url);  //设置请求地址
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();  

		paramList.add(new BasicNameValuePair("userId", ownerId));
		paramList.add(new BasicNameValuePair("noticeId", noticeId));
		
		String result;  //发送参数数据并接收响应数据
		try {  
			result = HttpUtil.getInstance().getHttpResponseDataString(reqUrl,
					paramList,context);  
			Log.d("请求地址",""+reqUrl);
			Log.d("响应数据",""+result);
			Log.d(TAG, result);
			
			if (result != null && result.trim().length() != 0)  
			{  						
				JSONObject jsonObject = new JSONObject(result);
				// getString throws JSONException when the key is absent, so a reply missing
				// message or result is reported as a data-read error, not as the blank-message
				// default below.
				String message = jsonObject.getString("message");
				String re = jsonObject.getString("result");
				// Only the exact lowercase string "true" counts as success; "TRUE", "1" or
				// anything else takes the failure branch.
				if ("true".equals(re))  
				{  
					hrInfo.getResultInfo().setResult("true");
					if(message != null && message.trim().length() > 0)
					{						
						hrInfo.getResultInfo().setMessage(message);
					}else
					{
						hrInfo.getResultInfo().setMessage("提交成功");
					}
				}   
				else  
				{
					hrInfo.getResultInfo().setResult("false");
					if(message != null && message.trim().length() > 0)
					{	
						hrInfo.getResultInfo().setMessage(message);
					}else
					{
						hrInfo.getResultInfo().setMessage("未知错误");
					}
				}
			} else  
			{  
				hrInfo.getResultInfo().setResult("false");
				hrInfo.getResultInfo().setMessage("服务器响应数据为空");
			}  
		} catch (JSONException e) {
			Log.e(TAG, "ste" + e.getMessage());
			e.printStackTrace();
			hrInfo.getResultInfo().setResult("false");
			hrInfo.getResultInfo().setMessage("数据读取异常");
		} catch (IOException e) {
			Log.e(TAG, "ste" + e.getMessage());
			e.printStackTrace();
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
	 * 获取通知已阅读人
	 * @param noticeId
	 * @return
	 */
	public HttpResponseInfo getNoticeReadInfo(String noticeId){
		
		// Decodes only the status and message; unlike getNoticeReadinfo below, it puts no reader
		// list into content.
		HttpResponseInfo hrInfo = new HttpResponseInfo();  //设置返回值对象
		ResultInfo rsInfo = new ResultInfo();
		hrInfo.setResultInfo(rsInfo);
		
		Resources res = context.getResources();
		String reqUrl = res.getString(R.string.server_home)
				+ res.getString(R.string.get_notice_read_info_url);  //设置请求地址
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();  

		paramList.add(new BasicNameValuePair("noticeId", noticeId));
		
		String result;  //发送参数数据并接收响应数据
		try {  
			result = HttpUtil.getInstance().getHttpResponseDataString(reqUrl,
					paramList,context);  
			Log.d("请求地址",""+reqUrl);
			Log.d("响应数据",""+result);
			Log.d(TAG, result);
			
			if (result != null && result.trim().length() != 0)  
			{  						
				JSONObject jsonObject = new JSONObject(result);
				// A missing message or result key throws here and ends in the JSONException catch.
				String message = jsonObject.getString("message");
				String re = jsonObject.getString("result");
				if ("true".equals(re))  
				{  
					hrInfo.getResultInfo().setResult("true");
					if(message != null && message.trim().length() > 0)
					{						
						hrInfo.getResultInfo().setMessage(message);
					}else
					{
						hrInfo.getResultInfo().setMessage("提交成功");
					}
				}   
				else  
				{
					hrInfo.getResultInfo().setResult("false");
					if(message != null && message.trim().length() > 0)
					{	
						hrInfo.getResultInfo().setMessage(message);
					}else
					{
						hrInfo.getResultInfo().setMessage("未知错误");
					}
				}
			} else  
			{  
				hrInfo.getResultInfo().setResult("false");
				hrInfo.getResultInfo().setMessage("服务器响应数据为空");
			}  
		} catch (JSONException e) {
			Log.e(TAG, "ste" + e.getMessage());
			e.printStackTrace();
			hrInfo.getResultInfo().setResult("false");
			hrInfo.getResultInfo().setMessage("数据读取异常");
		} catch (IOException e) {
			Log.e(TAG, "ste" + e.getMessage());
			e.printStackTrace();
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
	 * 发送通知
	 * @param senderId
	 * @param receiverIds
	 * @param title
	 * @param content
	 * @return
	 */
	public HttpResponseInfo sendnotice(String senderId,String receiverIds,String title,String content,String noticeType,List<AppendixInfo> list,Handler handler)
	{
		// Sends the notice as a multipart form so attachments can travel in the same request, and
		// reports upload progress to the optional handler.
		HttpResponseInfo hrInfo = new HttpResponseInfo();  //设置返回值对象
		ResultInfo rsInfo = new ResultInfo();
		hrInfo.setResultInfo(rsInfo);
		
		Resources res = context.getResources();
		String reqUrl = res.getString(R.string.server_home)
				+ res.getString(R.string.send_notice_url);  //设置请求地址
		
		//文件大小
		long totalSize = 0;
		
		Log.d(TAG, "userId="+senderId);
		Log.d(TAG, "receivers="+receiverIds);
		Log.d(TAG, "title="+title);
		Log.d(TAG, "content="+content);
		
		try {  
			// Starts the progress total as the sum of the attachment file sizes; a null list
			// leaves it at 0.
			if(list !=null){
				for (int i = 0; i < list.size(); i++) {
		        	totalSize = totalSize + list.get(i).getFile().length();
		        } 
			}
			
			
			/**
	         * 上传进度回调
	         */
			// The total becomes the whole entity's length once every part is added.
			final long[] currSize = { totalSize };
	        // currSize is a one-element array so the anonymous listener, which can only capture
	        // effectively final locals, still sees the value replaced after all parts are added.
	        CustomMultipartEntity entity = new CustomMultipartEntity(
	        		HttpMultipartMode.BROWSER_COMPATIBLE,null, Charset.forName("UTF-8"),
	                new CustomMultipartEntity.ProgressListener() {
	                    @Override
	                    public void transferred(long num) {
	                    	// With a null handler the listener does nothing, so progress reporting
	                    	// is optional.
	                    	if(handler !=null){
	                    		// Exact equality decides completion: a count equal to the total
	                    		// sends what 104 with 100, any other count sends what 103 with a
	                    		// computed percent.
	                    		if(num ==currSize[0]){
	                    			 Message message = new Message(); 
	                    			 message.what =104;
	                    			 Bundle bundle = new Bundle();
	                    			 bundle.putInt("persent",100);
	                    			 message.setData(bundle);
	                    			 handler.sendMessage(message);	
	                    		}else{
	                    			//发送进度
	                       			 int persent = (int)((float) num / (float) currSize[0] * 100);
	                       			 // The percentage comes from num / currSize * 100. For
	                       			 // example, num 500 of currSize 2000 gives 25.
	                       			 Message message = new Message(); 
	                       			 // The float result is cut down by the int cast, not rounded:
	                       			 // num 1999 of currSize 2000 gives 99.95 and is sent as 99.
	                       			 message.what =103;
	                       			 Bundle bundle = new Bundle();
	                       			 bundle.putInt("persent",persent);
	                       			 message.setData(bundle);
	                       			 handler.sendMessage(message);	
	                    		}
	                    	}
	                    }
	                });
	        
	        
	        
			// The id parts use StringBody's default charset, while title, content and noticeType
			// below pass UTF-8 explicitly so non-ASCII text is encoded as UTF-8.
			entity.addPart("userId",  //发件人ID
					new StringBody(senderId));  
			entity.addPart("receivers", //收件人ID
					new StringBody(receiverIds)); 
			entity.addPart("title",  //公告标题
					new StringBody(title,Charset.forName("UTF-8")));  
			entity.addPart("content", //通知内容
					new StringBody(content,Charset.forName("UTF-8")));  			
			// The noticeType part is added only when the value is non-null and non-empty;
			// otherwise the form has no such field.
			if (noticeType != null && noticeType.length() > 0) {  
				entity.addPart("noticeType", 
						new StringBody(noticeType,Charset.forName("UTF-8")));  
			} 
			
			// Attachment parts are numbered from 0 in list order; two files give attachmentDesc0,
			// attachmentFile0, attachmentDesc1, attachmentFile1.
			if (list != null) {  //如果有附件
				int count = list.size(); 
				for (int i = 0; i < list.size(); i++) {
					AppendixInfo info = list.get(i);
					entity.addPart("attachmentDesc" + i,  
							new StringBody(info.getFileDescrption(),Charset.forName("UTF-8")));  
					// A relayed attachment is kept under its server name; it goes out under its
					// real one.
					entity.addPart("attachmentFile" + i ,  
							new FileBody(info.getFile(), ContentType.DEFAULT_BINARY,
									info.getFileName() != null ? info.getFileName() : info.getFile().getName()));
				} 
			} 
			// The count lets the receiver know how many numbered pairs to read; a null list sends
			// "0".
			entity.addPart("attachmentCount", 
					new StringBody("" + (list != null ? list.size() : 0))); 
			// Runs after the last addPart so the length covers every part, and before the send
			// call that writes the entity.
			currSize[0] = entity.getContentLength();
			
			//发送并获得响应数据
			String responseData = HttpUtil.getInstance()
					.getHttpResponseDataString(reqUrl, entity,context);  //发送并获得响应数据
			Log.d("请求地址",""+reqUrl);
			Log.d("响应数据",""+responseData);
			Log.d(TAG, responseData);
								
			if (responseData != null && responseData.trim().length() != 0)  
			{  						
				JSONObject jsonObject = new JSONObject(responseData);
				// As in the other JSON replies, a missing message or result key throws and lands
				// in the JSONException catch.
				String message = jsonObject.getString("message");
				String re = jsonObject.getString("result");
				if ("true".equals(re))  
				{  
					hrInfo.getResultInfo().setResult("true");
					if(message != null && message.trim().length() > 0)
					{						
						hrInfo.getResultInfo().setMessage(message);
					}else
					{
						// Default success text used when the server sends a blank message.
						hrInfo.getResultInfo().setMessage("发布成功");
					}
				}   
				else  
				{
					hrInfo.getResultInfo().setResult("false");
					if(message != null && message.trim().length() > 0)
					{	
						hrInfo.getResultInfo().setMessage(message);
					}else
					{
						hrInfo.getResultInfo().setMessage("未知错误");
					}
				}
			 }else  
			 {  
				 hrInfo.getResultInfo().setResult("false");
				 hrInfo.getResultInfo().setMessage("服务器响应数据为空");
			 }  
		} catch (JSONException e) {
			Log.e(TAG, "ste" + e.getMessage());
			e.printStackTrace();
			hrInfo.getResultInfo().setResult("false");
			hrInfo.getResultInfo().setMessage("数据读取异常");
		} catch (IOException e) {
			Log.e(TAG, "ste" + e.getMessage());
			e.printStackTrace();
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
	 * 删除公告
	 * @param ownerId
	 * @return
	 */
	public HttpResponseInfo deleteNotices(String ownerId,String noticeIds)
	{
		// noticeIds is sent as a single noticeId parameter; when called from synDeletedNotices it
		// is the comma-joined string built by the list overload, such as "5,9,".
		HttpResponseInfo hrInfo = new HttpResponseInfo();  //设置返回值对象
		ResultInfo rsInfo = new ResultInfo();
		hrInfo.setResultInfo(rsInfo);
		
		Resources res = context.getResources();
		String reqUrl = res.getString(R.string.server_home)
				+ res.getString(R.string.delete_notice_url);  //设置请求地址
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();  

		paramList.add(new BasicNameValuePair("userId", ownerId));
		paramList.add(new BasicNameValuePair("noticeId", noticeIds));
		
		String result;  //发送参数数据并接收响应数据
		try {  
			result = HttpUtil.getInstance().getHttpResponseDataString(reqUrl,
					paramList,context);  
			Log.d("请求地址",""+reqUrl);
			Log.d("响应数据",""+result);
			Log.d(TAG, result);
			
			if (result != null && result.trim().length() != 0)  
			{  						
				JSONObject jsonObject = new JSONObject(result);
				// A missing key throws JSONException and reports a data-read error.
				String message = jsonObject.getString("message");
				String re = jsonObject.getString("result");
				if ("true".equals(re))  
				{  
					hrInfo.getResultInfo().setResult("true");
					if(message != null && message.trim().length() > 0)
					{						
						hrInfo.getResultInfo().setMessage(message);
					}else
					{
						hrInfo.getResultInfo().setMessage("删除成功");
					}
				}   
				else  
				{
					hrInfo.getResultInfo().setResult("false");
					if(message != null && message.trim().length() > 0)
					{	
						hrInfo.getResultInfo().setMessage(message);
					}else
					{
						hrInfo.getResultInfo().setMessage("未知错误");
					}
				}
			} else  
			{  
				hrInfo.getResultInfo().setResult("false");
				hrInfo.getResultInfo().setMessage("服务器响应数据为空");
			}  
		} catch (JSONException e) {
			Log.e(TAG, "ste" + e.getMessage());
			e.printStackTrace();
			hrInfo.getResultInfo().setResult("false");
			hrInfo.getResultInfo().setMessage("数据读取异常");
		} catch (IOException e) {
			Log.e(TAG, "ste" + e.getMessage());
			e.printStackTrace();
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
	 * 删除公告
	 * @param infoList
	 */
	public void deleteNotices(final List<AnnouncementInfo> infoList){
		
		// Builds a comma list with a trailing comma: if ids 5 and 9 both pass the local update,
		// the string is "5,9,"; an empty list or no passing ids gives "".
		String idsString ="";
		for (AnnouncementInfo  ids : infoList) {
			// Only notices whose local update returns true are added to the sync string; the
			// others are left out of the server call.
			if (NoticeInfoDao.getInstance(context)
                    .updateRecordByIdAndInOrOut(ids)) {
				idsString = idsString+ids.getId()+",";
				
			}
		}
		// Returns as soon as the worker thread starts; the caller gets no result from the server
		// call.
		synDeletedNotices(idsString);
	}
	/**
	 * Runs the server delete and the local row removal on a new thread, so it can be called from
	 * any thread and returns at once.
	 */
	public void synDeletedNotices(final String idString){
    	 Thread t = new Thread(new Runnable() {
 			@Override
 			public void run() {
 				// Offline, nothing is sent and no rows are removed; the rows keep whatever state
 				// the earlier local update left them in.
 				if (NetWorkCheck.checkNetWorkAvailable(context)) {
 					// Uses the logged-in user's id from GlobalUtil, not an id from the caller.
 					HttpResponseInfo rsInfo = deleteNotices(GlobalUtil.getUserInfo(context)
 							.getId(),idString);
 					// The server result is only logged; the local delete below runs whether it was
 					// "true" or "false".
 					String result =  rsInfo.getResultInfo().getResult();
 					Log.i("result", result);
 					 // The 0 matches the InOrOut value getNoticeList gives received notices, so
 					 // only received rows with these ids are removed.
 					 if (!NoticeInfoDao.getInstance(context)
 		                     .deleteRecordByIdsAndInOrOut(idString,0)) {
 						
 		                 Log.d(TAG, "分组未同步");
 		             }
 				}else{
 					Log.d(TAG, "分组未同步");
 				}
             }
         });
         // The thread is neither kept nor joined, so completion is visible only through the log.
         t.start();
    }
	
	/**
	 * Fetches every notice type by fixing type to "all".
	 */
	public HttpResponseInfo getNoticeListAll(String userId,String lastUpdateTime){
		return getNoticeList(userId,lastUpdateTime,"all");
	}

	/**
	 * Streams the list reply, keeps received notices as content, and saves received notices, sent
	 * notices and attachments locally.
	 */
	private HttpResponseInfo getNoticeList(String userId, String lastUpdateTime,
			String type) {

		HttpResponseInfo hrInfo = new HttpResponseInfo();  //设置返回值对象
		ResultInfo rsInfo = new ResultInfo();
		hrInfo.setResultInfo(rsInfo);
		
		Resources res = context.getResources();
		//1设置请求地址
		String reqUrl = res.getString(R.string.server_home)
				+ res.getString(R.string.get_noticelist_url);  
		
		//2设置参数数据
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();  

		paramList.add(new BasicNameValuePair("userId", userId));
		paramList.add(new BasicNameValuePair("latestupdateTime", lastUpdateTime));
		paramList.add(new BasicNameValuePair("type", type));	
		
		//3发送请求
		List<AppendixInfo> list = null;
		try {
			// Returns a stream rather than a string so the JSON can be read incrementally with
			// JsonReader.
			InputStream result = HttpUtil.getInstance()
					.getHttpResponseDataStream(reqUrl, paramList,context);  //发送并获得响应输入流
			
			List<AnnouncementInfo> list1 = null;
			List<AnnouncementInfo> list2 = null;
			
			// A null stream is reported as failure, and no database work is done.
			if(result == null)
			{  
				hrInfo.getResultInfo().setResult("false");
				hrInfo.getResultInfo().setMessage("服务器响应数据为空");
				
			}else
			{  
				
			JsonReader reader = new JsonReader(new InputStreamReader(result));
				// Any exception from hasNext is treated as no data, so an unreadable or empty body
				// becomes a success without content.
				boolean name = false;
				try {
					name=reader.hasNext();
				} catch (Exception e) {
					name=false;
				}
		
				// The no-data branch still falls through to the database block with all lists
				// null, so an empty transaction is begun and committed.
				if(!name){
					Log.d("name", "空啊");
					hrInfo.getResultInfo().setResult("true");
					hrInfo.getResultInfo().setMessage("获取成功");
					
				}else{
		  Log.d("请求地址",""+reqUrl);
		  
		  // Expects one top-level object whose fields may come in any order; each branch must
		  // consume its value so nextName stays aligned.
		  reader.beginObject();
		  while(reader.hasNext()){
			  String   name1 =reader.nextName();
			Log.d("name", name1);
			// A result other than "true" returns immediately, skipping the database block, so
			// lists parsed before this field are dropped as well.
			if(name1.equals("result"))
			{
				String re = reader.nextString();
				Log.d(TAG, "result"+re);
				if("true".equals(re))
				{

				}else
				{
					  hrInfo.getResultInfo().setResult("false");
		  				hrInfo.getResultInfo().setMessage("获取数据失败");
		  				return hrInfo;
				}

			}
			else if (name1.equals("mynoticeInfos")) 
			{
				// Notices this user sent; they are saved locally but not returned as content.
				list2 = AnnouncementInfo.getListFromJson(reader);
			}
			else if (name1.equals("noticeInfos")) 
			{
				// Received notices; this is the only list placed in content.
				list1 = AnnouncementInfo.getListFromJson(reader);
				hrInfo.setContent(list1);  //收到的公告解析完成
			}else if(name1.equals("attachmentFiles")){
				  // The list is replaced by the parsed attachment list; it is created only when
				  // the attachmentFiles field is present.
				  list = new ArrayList<AppendixInfo>();
				  //解析附件信息
				 if(reader !=null){
					 list=AppendixInfo.getListFromJson(reader);
				 }
			}else{
				// Unknown fields are skipped whole so the loop can go on to the next name.
				reader.skipValue();
			}
			 // Rewritten after every field, so the status ends "true" unless the result check
			 // returned early or the save below fails.
			 hrInfo.getResultInfo().setResult("true");
				hrInfo.getResultInfo().setMessage("获取成功");
		    }
				}
		  
		  
			// All inserts share one transaction; setTransactionSuccessful is reached only after
			// every write completes, and endTransaction in finally runs in both cases.
			DBUtil dbUtil = DBUtil.getInstance(context);

			boolean ret = false;
			try {
				dbUtil.beginTransaction();
				
				if (list1 != null) {
                    for (int i = 0; i < list1.size(); i++) {
                        AnnouncementInfo aInfo = list1.get(i);
                        // Received notices are stamped with the requesting user as owner and
                        // InOrOut 0 before being stored.
                        aInfo.setOwnerId(userId);
                        aInfo.setInOrOut(0);
                        NoticeInfoDao.getInstance(context).replaceOrInsertRecord(aInfo);
                    }
                }		
				
				if (list2 != null) {      
                    // Read once, outside the loop; sent notices take the logged-in user's name as
                    // publisher.
                    String publisherName = GlobalUtil.getUserInfo(context).getUserName();
                    for (int i = 0; i < list2.size(); i++) {
                    	AnnouncementInfo aInfo = list2.get(i);
                        aInfo.setOwnerId(userId);
                        aInfo.setPublisherName(publisherName);
                        aInfo.setReceiverId("");
                        // Sent notices get InOrOut 1 and an empty receiver id, which keeps them
                        // apart from received rows with the same owner.
                        aInfo.setInOrOut(1);
                        NoticeInfoDao.getInstance(context).replaceOrInsertRecord(aInfo);
                    }
                }

				if (list != null) {  
					for (AppendixInfo appendixInfo : list) {
						AppendixInfoDao.getInstance(context).replaceOrInsertRecord(appendixInfo);
					}
				}
					
		
				dbUtil.setTransactionSuccessful();
				ret = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbUtil.endTransaction();
			}

		// ret stays false when any write threw, which replaces the earlier success status with a
		// save error.
		if (!ret) {
				hrInfo.getResultInfo().setResult("false");
				hrInfo.getResultInfo().setMessage("数据保存错误");
			}
			}
		} catch (IOException e) {
			Log.e(TAG, "ste" + e.getMessage());
			e.printStackTrace();
			hrInfo.getResultInfo().setResult("false");
			hrInfo.getResultInfo().setMessage("数据读取异常");
		} catch (Exception e) {
			e.printStackTrace();
			hrInfo.getResultInfo().setResult("false");
			hrInfo.getResultInfo().setMessage("连接服务器失败");
		}
		
		return hrInfo;
	
	}
	
	/**
	 * 通知已阅读信息
	 * @param noticeId
	 * @return
	 */
	public HttpResponseInfo getNoticeReadinfo(String noticeId)
	{
		// Stream-parses the list of readers for one notice; content is preset to an empty list so
		// callers get a list even on failure.
		HttpResponseInfo hrInfo = new HttpResponseInfo();  //设置返回值对象
		ResultInfo rsInfo = new ResultInfo();
		hrInfo.setResultInfo(rsInfo);
		
		//通知已阅读人列表对象
		List<AnnouncementReadInfo> tlist=new ArrayList<AnnouncementReadInfo>();
		// Set before the request, so when no noticeReadInfos field arrives, or any failure occurs,
		// content is still this empty list.
		hrInfo.setContent(tlist);
		
		//获取请求路径
		Resources res = context.getResources();
		String reqUrl = res.getString(R.string.server_home)
				+ res.getString(R.string.get_notice_read_info_url);  //设置请求地址
		
		//设置请求参数
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();  
		paramList.add(new BasicNameValuePair("noticeId", noticeId));
			
		//发送请求并获得响应数据
		try {
			InputStream result = HttpUtil.getInstance()
					.getHttpResponseDataStream(reqUrl, paramList,context);  //发送并获得响应输入流
		
			if(result != null)
			{
				//流解析,返回列表对象
				 
				JsonReader reader = new JsonReader(new InputStreamReader(result));
				Log.d("请求地址",""+reqUrl);
				
				// Requires the body to start with an object; anything else throws and ends in a
				// catch.
				reader.beginObject();
				while(reader.hasNext()){
					String   name =reader.nextName();
		        	Log.d("name", name);
					// A non-"true" result returns at once with a failure, whether or not reader
					// data was already parsed.
					if(name.equals("result"))
					{
						String re = reader.nextString();
						Log.d(TAG, "result"+re);
						if("true".equals(re))
						{

						}else
						{
							hrInfo.getResultInfo().setResult("false");
			  				hrInfo.getResultInfo().setMessage("获取数据失败");
			  				return hrInfo;
						}

					}
					else if (name.equals("noticeReadInfos")) 
					{
						// Replaces the preset empty list with the parsed readers.
						List<AnnouncementReadInfo> list = AnnouncementReadInfo.getListFromJson(reader);;
						hrInfo.setContent(list);  //通知已阅读人输入流解析完成
						
						// Status is set to success only here, so a "true" reply without
						// noticeReadInfos leaves the status as new ResultInfo() made it.
						hrInfo.getResultInfo().setResult("true");
						hrInfo.getResultInfo().setMessage("获取成功");
					}
					else
					{
						// Skips fields this method does not use so the next nextName reads
						// correctly.
						reader.skipValue();
					}
				}
			}else  
			{  
				// A null stream is reported as failure while content stays the empty list.
				hrInfo.getResultInfo().setResult("false");
				hrInfo.getResultInfo().setMessage("服务器响应数据为空");
			}  
			
		} catch (IOException e) {
			Log.e(TAG, "ste" + e.getMessage());
			e.printStackTrace();
			hrInfo.getResultInfo().setResult("false");
			hrInfo.getResultInfo().setMessage("数据读取异常");
		} catch (Exception e) {
			e.printStackTrace();
			hrInfo.getResultInfo().setResult("false");
			hrInfo.getResultInfo().setMessage("连接服务器失败");
		}
		return hrInfo;	
		}

	
}
