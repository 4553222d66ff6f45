/*
 * Fetches one named JSON array of basic data, caching it in a local file together with a
 * server-issued BufferFlag. The cached flag and the UseBuffer wish go to the server, and its reply
 * picks the source. When the reply says UseBuffer true, the cached array is returned. Otherwise
 * the fresh array is returned and written back to the file with its new flag.
 */
package com.lorbebex.basicinfo;

import com.lorbebex.comm.CommUtil;
import com.lorbebex.comm.ConnectionPool;
import com.lorbebex.util.Util;
import com.lorbebex.zypadturn.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资料载入工具，支持静态资料本地缓冲
 */
public class BasicInfoUtil {

	/**
	 * 加载资料时调用的通用函数。本函数可实现本地资料的缓冲，即：复用本地文件中缓存的资料。
	 * @param request 向服务器发起的请求编号
	 * @param recvKey 服务器传回的数据JSON表内容标识字符串
	 * @param fileName 本地资料缓冲文件名
	 * @param useBuffer 是否使用本地缓冲资料
	 * @return 成功时返回表格，失败时返回空
	 */
	public static JSONArray downLoadBasicInfo(int request, String recvKey, String fileName, boolean useBuffer) {
		JSONArray jsonRetArray = null;
		JSONObject jsonRequest = new JSONObject();
		JSONObject jsonBuffer = null;
		String bufferFlag = "";
		
		String itemBuffer = Util.readFile(MainActivity.Instance, fileName);
		try {
			if (itemBuffer.isEmpty()) {
				// 若文件不能存取，则认为比对失败
				jsonBuffer = new JSONObject();
			} else {
				try {
					//本地有该文件，需要进行比对
					jsonBuffer = new JSONObject(itemBuffer);	// 本地化缓存
					// A cache that parses but lacks recvKey is dropped and UseBuffer is forced
					// false, so the server is asked for full data; the flag sent is then "", read
					// from the empty object.
					if (!jsonBuffer.has(recvKey)) {
						jsonBuffer = new JSONObject();
						useBuffer = false;
					}
					bufferFlag = Util.jsonGetString(jsonBuffer, "BufferFlag", "");
				} catch (Exception e) {
					//本地化缓存无法解析，构建新的
					jsonBuffer = new JSONObject();
				}
			}

			jsonRequest.put("Cmd", request);
			jsonRequest.put("UseBuffer", useBuffer);
			jsonRequest.put("BufferFlag", bufferFlag);

			String ret = ConnectionPool.sendRequest(jsonRequest.toString(), null);
			if (ret == null) {
				return null;
			}
			JSONObject jsonRet = new JSONObject(ret);
			if (jsonRet.isNull("Ret")) return null;
			if (jsonRet.getInt("Ret") != CommUtil.PADRET_TRUE) return null;
			// If the server says UseBuffer while the cache is empty or unparsable, getJSONArray
			// throws, the exception is swallowed, and null is returned.
			if (Util.jsonGetBoolean(jsonRet, "UseBuffer", false)) {
				jsonRetArray = jsonBuffer.getJSONArray(recvKey);
			} else {
				jsonRetArray = jsonRet.getJSONArray(recvKey);
				// "FLAG" is stored when the reply carries no BufferFlag, so the next request still
				// sends a non-empty flag.
				bufferFlag = Util.jsonGetString(jsonRet, "BufferFlag", "FLAG");
				jsonBuffer.put("BufferFlag", bufferFlag);
				jsonBuffer.put(recvKey, jsonRetArray);
				Util.saveFile(MainActivity.Instance, fileName, jsonBuffer.toString());
			}
		} catch (Exception e) {
		}
		return jsonRetArray;
	}
}
