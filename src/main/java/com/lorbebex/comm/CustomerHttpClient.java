package com.lorbebex.comm;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 进程内共用的HTTP客户端(登录解析服务器用)
 */
public class CustomerHttpClient {
	private static HttpClient mHttpClient = null;

	public static synchronized HttpClient getHttpClient() {
		if (mHttpClient == null) {
			HttpParams params = new BasicHttpParams();
			// 连接和读取超时10秒
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpConnectionParams.setSoTimeout(params, 10000);
			mHttpClient = new DefaultHttpClient(params);
		}
		return mHttpClient;
	}
}
