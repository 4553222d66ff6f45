/*
 * Lazily builds a single DefaultHttpClient on the first call, under the class lock, and hands
 * every caller that same instance.
 */
package com.lorbebex.comm;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 进程内共用的HTTP客户端(登录解析服务器用)
 */
public class CustomerHttpClient {
	private static HttpClient mHttpClient = null;

	public static synchronized HttpClient getHttpClient() {
		if (mHttpClient == null) {
			mHttpClient = new DefaultHttpClient();
		}
		return mHttpClient;
	}
}
