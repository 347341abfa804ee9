/*
 * Sends HTTP POST requests through Apache HttpClient and returns the response body as a stream or
 * as one string. Each stream method asks NetWorkCheck for the network type and reads the system
 * proxy when that type is not NET_TYPE_WIFI. It then builds a fresh client through getHttpClient,
 * attaches either a multipart entity or a UTF-8 URL-encoded form, and adds Accept headers that ask
 * for gzip. A gzip-encoded response is wrapped in a GZIPInputStream. The string methods drain that
 * stream, and bundleToNameValuePairs turns a Bundle into parameters for the list-based path.
 */
package com.evlevio.enterprisecontact.util;

import android.content.Context;
import android.net.Proxy;
import android.os.Bundle;
import android.util.Log;

import com.evlevio.enterprisecontact.util.http.CustomMultipartEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpUtil {
	private static final String TAG = "HTTP中心";
	/**
	 * Replaced by every getHttpClient call, so it only ever holds the most recently built client.
	 */
	private HttpClient httpClient;
	private HttpParams httpParams;
	private static final String lock="";

	/**
	 * volatile so the unsynchronized first check in getInstance never sees a partly constructed
	 * object.
	 */
	private static volatile HttpUtil instance = null;

	/**
	 * Private, so the shared object can only come from getInstance.
	 */
	private HttpUtil(){
		
	}
	/**
	 * 请求网络数据返回InputStream流
	 * @param url 请求网址
	 * @param multipartContent HttpEntity
	 * @param context 上下文
	 * @return InputStream流
	 * @throws IOException
	 */
	public InputStream getHttpResponseDataStream(String url,CustomMultipartEntity multipartContent,
			Context context) throws IOException{
		InputStream in=null;
		HttpClient client=null;
		String proxyHost=null;
		int proxyPort=0;
		// The network type only decides whether a proxy is looked up.
		int type=NetWorkCheck.checkNetWorkType(context);
		if (type == NET_TYPE_WIFI) {
		}else {
			// On Android these return null and an invalid port when no proxy is configured, and a
			// null host makes getHttpClient skip the proxy.
			proxyHost=Proxy.getHost(context);
			proxyPort=Proxy.getPort(context);
		}
		Log.d("json", "[createHttpClient] proxyHost = " + proxyHost);
		Log.d("json", "[createHttpClient] proxyPort = " + proxyPort);
		// getHttpClient builds a new DefaultHttpClient each time, so no connection pool is shared
		// between calls.
		client=getHttpClient(proxyHost, proxyPort);
		boolean isCompressed = false;
		HttpPost request=new HttpPost(url);
		// A null or zero-length entity leaves the POST without a body.
		if (multipartContent !=null && multipartContent.getContentLength()>0) {
			request.setEntity(multipartContent);
		}
		
		request.addHeader("Accept","application/xml,application/ xhtml+xml,text/html;q=0.9,text/ xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5 plain;q=0.8,image/png,*/*;q=0.5 Accept-Charset:utf-8, iso-8859-1, utf-16,*;q=0.7");
    	// Asking for gzip is why the response is checked for compression below.
    	request.addHeader("Accept-Encoding","gzip");
    	request.addHeader("Accept-Language","zh-CN, en-US");
		Log.d("clientclient", ""+client);
		HttpResponse response=null;

		// Any IOException from execute goes to the caller, and the body is returned whatever the
		// status code is.
		response = client.execute(request);
    	if (response.getStatusLine().getStatusCode() == HttpStatus.
				SC_OK){
		}
    	
    	Log.d("response", ""+response);
    	Header[]  h= response.getAllHeaders();
    	for(int i = 0; i<h.length ; i++){
    		Log.d("header--", h[i].getName()+":"+h[i].getValue());
    	}
		HttpEntity entity = response.getEntity();
		// Gzip is detected from either the entity's encoding or the first Content-Encoding header,
		// ignoring case, so "GZIP" also matches.
		if ((entity!=null && entity.getContentEncoding()!=null && 
				entity.getContentEncoding().getName().
				equalsIgnoreCase("gzip")) ||
    			(response.getFirstHeader("Content-Encoding") !=null && "gzip".equalsIgnoreCase(response.
				getFirstHeader("Content-Encoding").getValue())) ) {
				Log.d("数据采用gzip压缩", ".....");
				isCompressed = true;
		}
		// With no entity the method returns null, and the string methods turn that into "".
		if (entity != null) {
			if (isCompressed) {
				in = new GZIPInputStream(entity.getContent());
			}else {
				in = entity.getContent();
			}
		}
		// The caller owns this stream and must close it to release the connection.
		return in;
	};
	
    /**
     * Any network type other than 1 goes down the proxy branch.
     */
    private static final int NET_TYPE_WIFI = 1;

	/**
	 * Same request, gzip and proxy flow as the multipart version, but the body is a URL-encoded
	 * form built from parameters.
	 */
	public InputStream getHttpResponseDataStream(String url,List<NameValuePair> parameters,
			Context context) throws IOException{
		InputStream in=null;
		HttpClient client=null;
		String proxyHost=null;
		int proxyPort=0;
		int type=NetWorkCheck.checkNetWorkType(context);
		if (type == NET_TYPE_WIFI) {
		}else {
			proxyHost=Proxy.getHost(context);
			proxyPort=Proxy.getPort(context);
		}
		Log.d("json", "[createHttpClient] proxyHost = " + proxyHost);
		Log.d("json", "[createHttpClient] proxyPort = " + proxyPort);
		client=getHttpClient(proxyHost, proxyPort);
		boolean isCompressed = false;
		HttpPost request=new HttpPost(url);
		// A null or empty list sends the POST with no body.
		if (parameters!=null && parameters.size()>0) {
			for(NameValuePair n:parameters){
				  // Only parameter names are logged, not their values.
				  Log.d("参数", n.getName());
			  }

			// Names and values are percent-encoded as UTF-8, for example a space becomes "+".
			UrlEncodedFormEntity formEntiry=new UrlEncodedFormEntity(parameters,"UTF-8");
			request.setEntity(formEntiry);
		}
		request.addHeader("Accept","application/xml,application/ xhtml+xml,text/html;q=0.9,text/ xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5 plain;q=0.8,image/png,*/*;q=0.5 Accept-Charset:utf-8, iso-8859-1, utf-16,*;q=0.7");
    	request.addHeader("Accept-Encoding","gzip");
    	request.addHeader("Accept-Language","zh-CN, en-US");
		Log.d("clientclient", ""+client);
		HttpResponse response=null;
		response = client.execute(request);
    	if (response.getStatusLine().getStatusCode() == HttpStatus.
				SC_OK){}
    	Log.d("response", ""+response);
    	Header[]  h= response.getAllHeaders();
    	for(int i = 0; i<h.length ; i++){
    		Log.d("header--", h[i].getName()+":"+h[i].getValue());
    	}
		HttpEntity entity = response.getEntity();
		if ((entity!=null && entity.getContentEncoding()!=null && 
				entity.getContentEncoding().getName().
				equalsIgnoreCase("gzip")) ||
    			(response.getFirstHeader("Content-Encoding") !=null && "gzip".equalsIgnoreCase(response.
				getFirstHeader("Content-Encoding").getValue())) ) {
				Log.d("数据采用gzip压缩", ".....");
				isCompressed = true;
		}
		if (entity != null) {
			if (isCompressed) {
				in = new GZIPInputStream(entity.getContent());
			}else {
				in = entity.getContent();
			}
		}
		return in;
	};
	
	/**
	 * 请求网络数据返回json字符串
	 * @param url 请求网址
	 * @param parameters 参数
	 * @param context 上下文
	 * @return 响应字符串
	 * @throws IOException 
	 */
	public String getHttpResponseDataString(String url,List<NameValuePair> parameters,Context context)
	throws IOException{
		// readLine drops line terminators, so a body "a\nb" comes back as "ab".
		StringBuffer stringBuffer = new StringBuffer();
		String string;
		InputStream in = getHttpResponseDataStream(url, parameters, context);
		if (in != null) {
			// InputStreamReader uses the platform default charset, which is UTF-8 on Android.
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in),8192);
			try {
				while((string = bufferedReader.readLine()) != null){
					stringBuffer.append(string);
				}
			} finally {
				// Closing the reader also closes the underlying response stream.
				bufferedReader.close();
			}
		}
		return stringBuffer.toString();
	}
	
	
	/**
	 * 
	 * @param url 请求网址
	 * @param multipartContent HttpEntity
	 * @param context 上下文
	 * @return 响应字符串
	 * @throws IOException 
	 */
	public String getHttpResponseDataString(String url,CustomMultipartEntity multipartContent,Context context)
	throws IOException{
		StringBuffer stringBuffer = new StringBuffer();
		String string;
		// Same draining logic as the list-based overload, fed by the multipart request.
		InputStream in = getHttpResponseDataStream(url, multipartContent, context);
		if (in!=null) {
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in),8192);
			try {
				while((string = bufferedReader.readLine()) != null){
					stringBuffer.append(string);
				}
			} finally {
				bufferedReader.close();
			}
		}
		return stringBuffer.toString();	
	}
	
	/**
	 * Double-checked locking: the outer check skips the lock once the instance exists, and the
	 * inner check stops two threads that both saw null from each creating one.
	 */
	public static HttpUtil getInstance(){

		if (instance==null) {
			synchronized(lock){
				if (instance==null) {
					instance=new HttpUtil();
				}
			}
		}
		return instance;
	}
    /**
     * Synchronized because it overwrites the shared httpParams and httpClient fields; each call
     * builds new params and a new client.
     */
    public synchronized HttpClient getHttpClient(String proxyHost, int proxyPort){
		httpParams=new BasicHttpParams();
		//设置缺省字符集
		httpParams.setParameter("charset","UTF-8");
		//设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(httpParams, 100000);
		// Both the connect and the read timeouts are 100000 ms, that is 100 seconds.
		HttpConnectionParams.setSoTimeout(httpParams, 100000);
		// 8 * 1024 gives an 8192-byte socket buffer.
		HttpConnectionParams.setSocketBufferSize(httpParams, 8 * 1024);
		//设置http代理
		if (proxyHost != null) {
			Log.d("http", "设置代理");
			HttpHost httpHost = new HttpHost(proxyHost, proxyPort);
			// The port is used as given, so only the host decides whether a proxy is set.
			httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
		}else {
			Log.d("http","未设置代理");
		}
		//设置重定向
		HttpClientParams.setRedirecting(httpParams, true);
		//设置user-agent
		String userAgent="Mozilla/5.0 (compatible; MSIE 8.0; Windows NT 5.1; " +
		"Trident/4.0; SLCC1;.NET CLR 3.0.4506.2152; " +
        ".NET CLR.NET CLR 3.0.4506.2152; .NET CLR 3.5.30729; .NET CLR 1.1.4322)";
		
		// Every request from this client sends this fixed User-Agent.
		HttpProtocolParams.setUserAgent(httpParams, userAgent);
		
		httpClient = new DefaultHttpClient(httpParams);
		//返回一个客户端对象
		return httpClient;
	}
    
    /**
     * Returns an empty list, never null, for a null or empty bundle.
     */
    public static List<NameValuePair> bundleToNameValuePairs(Bundle bundle){
    	List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>();
    	if(bundle!=null&&!bundle.isEmpty()){
    		Set<String> keys=bundle.keySet();
    		for(String key:keys){
    			// Bundle.getString yields null for a key whose value is not a String, so such a
    			// pair carries a null value.
    			nameValuePairs.add(new BasicNameValuePair(key, bundle.getString(key)));
    		}
    	}
    	return nameValuePairs;
    }
}
