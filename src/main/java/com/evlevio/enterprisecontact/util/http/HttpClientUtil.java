package com.evlevio.enterprisecontact.util.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 异步HTTP请求工具，所有请求共用一个AsyncHttpClient
 */
public class HttpClientUtil {
	private static AsyncHttpClient client = new AsyncHttpClient();

	static {
		client.setTimeout(15000);
	}

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(url, params, responseHandler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(url, params, responseHandler);
	}
}
