/*
 * Singleton that sends form-encoded POST requests to the server and turns the JSON replies into
 * model objects or plain results. Contact sync streams a possibly large reply through JsonReader
 * and hands records to UpdateContactService in batches whenever the running count passes 500.
 * Password change and sign-out fetch a whole string through HttpUtil. The favorite-group call
 * instead goes through getJsonDataString, which reads the stream from getJsonDataStream, which in
 * turn builds a fresh Apache client from getHttpClient, with a proxy when the device is not on
 * Wi-Fi.
 */
package com.evlevio.enterprisecontact.util.json;

import android.content.Context;
import android.net.Proxy;
import android.util.Log;

import com.evlevio.enterprisecontact.model.DepartmentInfo;
import com.evlevio.enterprisecontact.model.EnterpriseInfo;
import com.evlevio.enterprisecontact.model.FavoriteGroupInfo;
import com.evlevio.enterprisecontact.model.FavoriteUserInfo;
import com.evlevio.enterprisecontact.model.UpdateContactInfo;
import com.evlevio.enterprisecontact.model.UpdatePasswordInfo;
import com.evlevio.enterprisecontact.model.UserInfo;
import com.evlevio.enterprisecontact.util.GlobalUtil;
import com.evlevio.enterprisecontact.util.HttpUtil;
import com.evlevio.enterprisecontact.util.NetWorkCheck;
import com.evlevio.enterprisecontact.util.db.UpdateContactService;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	private static final String TAG="JSON中心";
	/**
	 * Compared with NetWorkCheck.checkNetWorkType; any other value makes getJsonDataStream read
	 * the system proxy host and port.
	 */
	private static final int NET_TYPE_WIFI=1;
	/**
	 * volatile so that the unlocked first check in getInstance sees a fully constructed object
	 * once another thread has published it.
	 */
	private static volatile JsonUtil instance = null;
	private static final String lock="";
	/**
	 * Double-checked locking: the outer check avoids taking the lock after creation, and the inner
	 * check stops two threads that both saw null from each building an instance.
	 */
	public static JsonUtil getInstance(){
		if(instance==null){
			synchronized (lock) {
				if(instance==null){
					instance = new JsonUtil();
				}
			}
		}
		return instance;
	}
	private JsonUtil(){
	}
	/**
	 * Replaced on every getHttpClient call, so it only ever holds the most recently built client.
	 */
	private HttpClient httpClient;
	private HttpParams httpParams;
	
	
	/**
	 * 更新企业通讯录
	 * @param requestUrl
	 * @param parameters
	 * @return UpdateContactInfo
	 * 
	 */
	public UpdateContactInfo getUpdateContactInfo(String requestUrl, List<NameValuePair> parameters,Context c,int updateType){
		// The result starts as false, so every early return or exception path reports failure
		// unless the final setResult(true) is reached.
		UpdateContactInfo update=new UpdateContactInfo(updateType);
		update.getDepartmentList().clear();
		update.getUserList().clear();
		update.getFavoriteList().clear();
		// These lists are static on UpdateContactInfo and shared by every instance, so they
		// are emptied here rather than through the new object.
		UpdateContactInfo.getEnterpriseList().clear();
		UpdateContactInfo.getFavoriteGroupList().clear();
		UpdateContactInfo.getFavoriteUserList().clear();
		update.setResult(false);
		String url=requestUrl;
		// The caller's list is modified in place: passing the same list twice adds these three
		// pairs twice. A null list sends no extra fields.
		if(parameters!=null){
			parameters.add(new BasicNameValuePair("publictel", "1"));
			parameters.add(new BasicNameValuePair("clientVersionName",GlobalUtil.getVersioninfo().getVersionName()));
			parameters.add(new BasicNameValuePair("clientVersionCode",GlobalUtil.getVersioninfo().getVersionCode()+""));
		}
		Log.d(TAG, url);
		InputStream in=null;
		try {
			// Runs before the request, so it happens even when the download then fails.
			UpdateContactService.getInstance(c).clearTempTableData();
			in=HttpUtil.getInstance().getHttpResponseDataStream(url,parameters,c);
			if(in!=null){
				Log.d("响应数据", "===");
				// The reader uses the platform default charset and pulls tokens one at a time, so
				// the reply is never held as one string.
				JsonReader reader = new JsonReader(new InputStreamReader(in));
				reader.beginObject();
				while (reader.hasNext()) {
					String name = reader.nextName();
					Log.d("name", name);
					// Only the exact string "true" lets parsing continue; anything else returns at
					// once, though the finally block still closes the stream. If "result" arrives
					// after the arrays, those records have already been read and possibly saved.
					if (name.equals("result")) {
						String result=reader.nextString();
						Log.d(TAG, "result"+result);
						if("true".equals(result)){
							//更新数据
						}else{
							Log.d(TAG, "更新失败,获取数据失败");
							update.setResult(false);
							update.setMessage("更新失败,获取数据失败");
							return update;
						}
					} else if (name.equals("enterprise_info")) {
						//企业
						reader.beginArray();
						while (reader.hasNext()) {
							// Enterprise records go into the static list and are never counted
							// toward the 500 batch threshold.
							EnterpriseInfo enterpriseInfo=EnterpriseInfo.readEnterpriseInfo(reader);
							UpdateContactInfo.getEnterpriseList().add(enterpriseInfo);
						}
						reader.endArray();
					} else if (name.equals("department_info")) {
						//部门
						reader.beginArray();
						while (reader.hasNext()) {
							DepartmentInfo departmentInfo=DepartmentInfo.readDepartment(reader);
							update.getDepartmentList().add(departmentInfo);
							// The count is cumulative across categories: after 480 departments,
							// the 21st user makes 501 and triggers a save. The favorite-group and
							// favorite-user checks below add their own lists to this sum.
							if((update.getDepartmentList().size() + update.getUserList().size())>500){
								Log.d("更新", "部门超过500更新到临时表");
								UpdateContactService.getInstance(c).saveUpdateDataToTempTable(update);
							}
						}
						reader.endArray();
					} else if (name.equals("user_info")) {
						//用户
						reader.beginArray();
						while (reader.hasNext()) {
							UserInfo userInfo=UserInfo.readUser(reader);
							update.getUserList().add(userInfo);
							if((update.getDepartmentList().size() + update.getUserList().size())>500){
								Log.d("用户超过300更新", (update.getDepartmentList().size() + "--"+update.getUserList().size()));
								Log.d("更新", "用户超过500更新到临时表");
								UpdateContactService.getInstance(c).saveUpdateDataToTempTable(update);
							}
						}
						reader.endArray();
					} else if (name.equals("favoriteGroupInfo")) {
						//收藏分组
						reader.beginArray();
						while (reader.hasNext()) {
							FavoriteGroupInfo favoriteGroupInfo=FavoriteGroupInfo.readFavoriteGroupInfo(reader);
							UpdateContactInfo.getFavoriteGroupList().add(favoriteGroupInfo);
							// Adds the static favorite-group list to the department and user
							// counts before comparing with 500.
							if((update.getDepartmentList().size() + update.getUserList().size()+UpdateContactInfo.getFavoriteGroupList().size())>500){
								Log.d("分组超500更新", (UpdateContactInfo.getFavoriteGroupList().size() + "--"+update.getUserList().size()));
								Log.d("更新", "分组超超过500更新到临时表");
								UpdateContactService.getInstance(c).saveUpdateDataToTempTable(update);
							}
						}
						reader.endArray();
					} else if (name.equals("favoriteUserInfo")) {
						//收藏用户
						reader.beginArray();
						while (reader.hasNext()) {
							FavoriteUserInfo favoriteUserInfo=FavoriteUserInfo.readFavoriteUserInfo(reader);
							UpdateContactInfo.getFavoriteUserList().add(favoriteUserInfo);
							// Sums all four lists, so favorite users can push the total past 500
							// even if each list alone is small.
							if((update.getDepartmentList().size() + update.getUserList().size()+UpdateContactInfo.getFavoriteGroupList().size()+UpdateContactInfo.getFavoriteUserList().size())>500){
								Log.d("收藏用户超500更新", (UpdateContactInfo.getFavoriteUserList().size() + "--"+update.getUserList().size()));
								Log.d("更新", "收藏用户超过500更新到临时表");
								UpdateContactService.getInstance(c).saveUpdateDataToTempTable(update);
							}
						}
						reader.endArray();
					} else {
						// Unknown keys are skipped whole, so extra fields in the reply do not
						// break parsing.
						reader.skipValue();
					}
				}
				reader.endObject();
				// Saves whatever records remain after the last threshold save. The timestamp read
				// after it is only logged.
				UpdateContactService.getInstance(c).saveUpdateDataToTempTable(update);
				String tem=update.getTimeStamp(c);
				Log.d("读取一下时间戳", tem+"");
				update.setResult(true);
			}else{
				update.setResult(false);
				update.setMessage("更新失败,响应数据为空");
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			update.setResult(false);
			update.setMessage("更新失败,连接服务器超时");
		} catch (IOException e) {
			e.printStackTrace();
			update.setResult(false);
			update.setMessage("更新失败,IO异常");
		} catch (Exception e) {
			e.printStackTrace();
			update.setResult(false);
			update.setMessage("更新失败,获取数据失败");
		} finally {
			// Closing here also covers the early return on a non-"true" result.
			if(in!=null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return update;
	}
	
	
	/**
	 * 修改密码
	 * @param requestUrl
	 * @param parameters
	 * @return
	 */
	public UpdatePasswordInfo updatePassword(String requestUrl, List<NameValuePair> parameters,Context c){
		// If the request or parsing fails, this default object is what the caller gets back.
		UpdatePasswordInfo u=new UpdatePasswordInfo();
		JSONObject jSONObject=new JSONObject();
		try {
			String responseData=HttpUtil.getInstance().getHttpResponseDataString(requestUrl, parameters,c);
			Log.d("请求地址", ""+requestUrl);
			Log.d("响应数据", ""+responseData);
			Log.d(TAG, responseData);
			// If the constructor throws, jSONObject is still the empty object from above, so the
			// "Weak" lookup can only succeed when parsing worked and
			// initUpdatePasswordInfoFromJSON threw the JSONException.
			jSONObject=new JSONObject(responseData);
			u=UpdatePasswordInfo.initUpdatePasswordInfoFromJSON(jSONObject);
		} catch (JSONException e) {
			Log.e(TAG, "ste"+e.getMessage());
			try {
				if(jSONObject.has("Weak")){
					u.setMessage(jSONObject.getString("Weak"));
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			// Only a timeout sets an explicit "false" result. Other exceptions leave the default
			// object unchanged.
			u.setResult("false");
			u.setMessage("连接服务器超时");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return u;
	}
	
	
	/**
	 * 收藏分组
	 * @param requestUrl
	 * @param parameters
	 * @param c
	 * @param command
	 * @return
	 */
	public boolean favoriteGroupInfo(String requestUrl, List<NameValuePair> parameters,Context c,String command){
		boolean b=false;
		try {
			// parameters must be non-null; a null list throws here, is caught below, and yields
			// false.
			parameters.add(new BasicNameValuePair("command", command));
			// Uses this class's own Apache client path rather than HttpUtil. A failed request
			// returns "", which makes new JSONObject throw and the method return false.
			String responseData=getJsonDataString(requestUrl, parameters,c);
			Log.d("请求地址", ""+requestUrl);
			Log.d("响应数据", ""+responseData);
			Log.d(TAG, responseData);
			JSONObject json=new JSONObject(responseData);
			String result=json.getString("result");
			if("true".equals(result)){
				b=true;
			}
		} catch (SocketTimeoutException e) {
			Log.e(TAG, "ste"+e.getMessage());
		} catch (JSONException e) {
			Log.e(TAG, "ste"+e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}
	
	/**
	 * 获取json数据流
	 * @param url
	 * @param parameters
	 * @param c
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public InputStream getJsonDataStream(String url, List<NameValuePair> parameters,Context c )throws ClientProtocolException, IOException {
		InputStream in=null;
		String host=null;
		int port=0;
		// Proxy.getHost can return null, in which case getHttpClient sets no proxy even off Wi-Fi.
		if (NetWorkCheck.checkNetWorkType(c) != NET_TYPE_WIFI) {
			host = Proxy.getHost(c);
			port = Proxy.getPort(c);
		}
		Log.d("json", "[createHttpClient] proxyHost = " + host);
		Log.d("json", "[createHttpClient] proxyPort = " + port);
		//=====================
				final HttpClient client =getHttpClient(host, port);
				

				HttpPost request = new HttpPost(url);
				// With a null or empty list the POST is sent with no body.
				if (parameters != null && parameters.size() > 0) {
					for (NameValuePair n : parameters) {
						Log.d("参数", n.getName());
					}
					UrlEncodedFormEntity formEntiry = new UrlEncodedFormEntity(
							parameters, HTTP.UTF_8);
					request.setEntity(formEntiry);
				}
				request.addHeader(
						"Accept",
						"application/xml,application/ xhtml+xml,text/html;q=0.9,text/ xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5 plain;q=0.8,image/png,*/*;q=0.5 Accept-Charset:utf-8, iso-8859-1, utf-16,*;q=0.7");
				// Asking for gzip is why the reply below may need a GZIPInputStream.
				request.addHeader("Accept-Encoding", "gzip");
				request.addHeader("Accept-Language", "zh-CN, en-US");

				Log.d("clientclient","" + client);
				
				
				//=================
				HttpResponse response = null;
				try {
					try {
						// A refused connection is retried exactly once after about a second; a
						// second failure drops to the outer catch.
						response = client.execute(request);
					} catch (HttpHostConnectException e) {
						e.printStackTrace();
						try {
							// 休息一秒后重新连接一次
							Thread.sleep(1000);
						} catch (Exception e1) {
						}
						response = client.execute(request);
					}
					int code = response.getStatusLine().getStatusCode();
					// A non-200 status is only printed; its body is still returned to the caller
					// as if it were data.
					if (code != 200) {
						System.out.println("code" + code);
					}
					Log.d("response",""+response);
					Header[] h=response.getAllHeaders();
					for(int i=0;i<h.length;i++){
						Log.d("header--", h[i].getName()+":"+h[i].getValue());
					}
					boolean isCompressed = false;
					// 判断是否GZIP格式
					HttpEntity entity = response.getEntity();
					// Gzip is detected either from the entity's own content encoding or from the
					// response header, because either may carry it.
					if (response.getEntity().getContentEncoding() != null
							&& response.getEntity().getContentEncoding()
									.getName().equalsIgnoreCase("gzip")
							|| response.getFirstHeader("Content-Encoding") != null
							&& "gzip".equalsIgnoreCase(response
									.getFirstHeader("Content-Encoding")
									.getValue())) {
						Log.d("数据采用gzip压缩", ".....");
						isCompressed = true;
					}
					if (entity != null) {
						if (isCompressed) {
						    // GZIP数据流
							in = new GZIPInputStream(entity.getContent());
						} else {
							  in = entity.getContent();
						}
					}
				} catch (Exception e) {
					Log.d("Exception",""+e.getMessage());
					e.printStackTrace();
				}
				// On success the connection stays open until the caller closes the stream; the
				// wrapper ties that close to shutting down the client, even if super.close throws.
				if (in == null) {
					client.getConnectionManager().shutdown();
				} else {
					in = new FilterInputStream(in) {
						@Override
						public void close() throws IOException {
							try {
								super.close();
							} finally {
								client.getConnectionManager().shutdown();
							}
						}
					};
				}
		return in;
	}
	
	/**
	 * Plain GET that buffers the whole body in 1024-byte chunks and decodes it with the platform
	 * default charset. The finally blocks close the stream and disconnect in that order, even when
	 * reading fails.
	 */
	public static String readParse(String urlPath) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int len = 0;
		URL url = new URL(urlPath);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			InputStream inStream = conn.getInputStream();
			try {
				while ((len = inStream.read(data)) != -1) {
					outStream.write(data, 0, len);
				}
			} finally {
				inStream.close();
			}
		} finally {
			conn.disconnect();
		}
		return new String(outStream.toByteArray());
	}
	
	/**
	 * 获取json数据字符串,post方式
	 * @param url
	 * @param parameters
	 * @param c
	 * @return
	 * @throws IOException
	 */
	public String getJsonDataString(String url, List<NameValuePair> parameters,Context c) throws IOException{
		// Returns an empty string when getJsonDataStream gives null.
		StringBuffer stringBuffer=new StringBuffer();
		InputStream in = getJsonDataStream(url, parameters, c);
		if(in!=null){
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(in), 8192);
			String line = null;
			try {
				// readLine drops line breaks, so lines are joined with no separator, which JSON
				// parsing tolerates.
				while ((line = bufferedReader.readLine()) != null) {
					stringBuffer.append(line);
				}
			} finally {
				// Close connection
				bufferedReader.close();
			}
		}
		return stringBuffer.toString();
	}
	
	
	/**
	 * HttpClient
	 * 
	 */
	public synchronized HttpClient getHttpClient(String proxyHost, int proxyPort) {
		
		//创建 HTTP 请求的参数对象
		httpParams = new BasicHttpParams();
		httpParams.setParameter("charset", "UTF-8");
		// 设置连接超时时间
		// 设置读取超时
		HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
		// 20000 ms for both connecting and reading; a read that stalls longer surfaces to callers
		// as SocketTimeoutException.
		HttpConnectionParams.setSoTimeout(httpParams, 20000);
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);

		// A proxy is set only when a host is known; the port is used as given.
		if (proxyHost != null) {
			Log.d("json", "设置代理");
			//设置HTTP default proxy，因为以http方式访问的web，所以设置成HttpHost
			HttpHost proxy = new HttpHost(proxyHost, proxyPort);
			//将proxy 设置route 的默认参数
			httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		} else {
			Log.d("json", "未设置代理");
		}
		// Enable redirects
		HttpClientParams.setRedirecting(httpParams, true);
		
		String userAgent = "Mozilla/5.0 (compatible; MSIE 8.0; Windows NT 5.1; Trident/4.0; SLCC1;.NET CLR 3.0.4506.2152; .NET CLR.NET CLR 3.0.4506.2152; .NET CLR 3.5.30729; .NET CLR 1.1.4322)";
		HttpProtocolParams.setUserAgent(httpParams, userAgent);
		//HttpClient 接口的实作类
		httpClient = new DefaultHttpClient(httpParams);// 创建会话对象

		return httpClient;
	}
	public String signOut(String requestUrl, List<NameValuePair> parameters,Context c){
		// Returns the server's "result" value as-is, or "false" when the request fails, the reply
		// is not JSON, or the key is missing.
		JSONObject jSONObject=new JSONObject();
		String result="false";
		try {
			String responseData=HttpUtil.getInstance().getHttpResponseDataString(requestUrl, parameters,c);
			Log.d("请求地址", ""+requestUrl);
			Log.d("响应数据", ""+responseData);
			Log.d(TAG, responseData);
			jSONObject=new JSONObject(responseData);
			result=jSONObject.getString("result");
		} catch (JSONException e) {
			Log.e(TAG, "ste"+e.getMessage());
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
