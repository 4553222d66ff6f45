/*
 * Loads glm24 rows through BasicInfoUtil.downLoadBasicInfo into a static list. In the same pass it
 * records each row's glx03c-glx05c pair in a set. The set answers getRoomsByTech. The list answers
 * getGlm24ByTech and getGlm24ByTechRoom, which keep only rows whose glx14i is 0. getRoomsByTech
 * uses the set without a null check, so load must run first.
 */
package com.lorbebex.basicinfo;

import android.util.Log;

import com.lorbebex.comm.CommUtil;
import com.lorbebex.model.Glm24;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Glm24List {
	private static List<Glm24> mGlm24List = null;
	/**
	 * Holds "glx03c-glx05c" strings. Being a set, it keeps each pair once however many rows share
	 * it.
	 */
	private static Set<String> roomSet = null;

	/**
	 * 从服务器上载资料到本地
	 * @param useBuffer true：使用本地缓冲区资料，false：不使用
	 * @return false：上载时发生错误
	 */	
	public static boolean load(boolean useBuffer) {
		if (mGlm24List==null) {
			mGlm24List = new ArrayList<Glm24>();
		} 
		
		if (roomSet==null) {
			roomSet = new HashSet<String>();
		}
		// Both collections are cleared before the download, so a failed load leaves them empty or
		// partly filled.
		roomSet.clear();
		mGlm24List.clear();
		JSONArray arr = BasicInfoUtil.downLoadBasicInfo(CommUtil.PADCMD_DOWNLOAD_GLM24, "Glm24List", "glm24buffer.json", useBuffer);
		if (arr==null) {
			return false;
		} else {
			try {
				int len = arr.length();
				JSONObject json;
				Glm24 glm24;
				for(int i=0; i<len; i++) {
					json = arr.getJSONObject(i);
					glm24 = new Glm24();
					glm24.setGlx02d(json.getString("glx02d"));
					glm24.setGlx03c(json.getString("glx03c"));
					glm24.setGlx05c(json.getString("glx05c"));
					// 记录“技师-房间”组合
					roomSet.add(json.getString("glx03c") + "-" + json.getString("glx05c"));
					glm24.setGlx07c(json.getString("glx07c"));
					glm24.setGlx09c(json.getString("glx09c"));
					glm24.setGlx12c(json.getString("glx12c"));
					glm24.setGlx14i(json.getInt("glx14i"));
					glm24.setGlx18i(json.getInt("glx18i"));
					glm24.setGlx20i(json.getInt("glx20i"));
					glm24.setGlx21f(json.getDouble("glx21f"));
					glm24.setGlx22c(json.getString("glx22c"));
					glm24.setGfa03c(json.getString("gfa03c"));
					mGlm24List.add(glm24);
				}
			} catch (JSONException e) {
				Log.v("Glm24JSONException", e.toString());
				return false;
			} catch (Exception e) {
				return false;
			}
			// An entry that fails to parse gives false above; the list then holds only the entries
			// before it.
			return true;
		}
	}
	/**
	 * 通过技师编码与房间编码获得Glm24商品列表
	 * @param techNo 技工编码
	 * @param roomNo 房间编码
	 * @return 成功时返回Glm24列表，失败时返回空
	 */
	public static List<Glm24> getGlm24ByTech(String techNo, String roomNo) {
		// Null only before the first load; afterwards no match gives an empty list.
		if (mGlm24List==null) {
			return null;
		} 
		List<Glm24> lrGlm24s = new ArrayList<Glm24>();
		Glm24 glm24;
		final int n = mGlm24List.size();
		for(int i=0; i<n; i++) {
			glm24 = mGlm24List.get(i);
			if(glm24.getGlx03c().equals(techNo) && 
					(glm24.getGlx14i() == 0) && 
					(glm24.getGlx05c().equals(roomNo))) {
				lrGlm24s.add(glm24);
			}
		}
		return lrGlm24s;
	}
	
	public static List<Glm24> getGlm24List() {
		return mGlm24List;
	}
	
	public static List<String> getRoomsByTech(String techNo) {
		List<String> reList = new ArrayList<String>();
		// HashSet iteration has no defined order, so the returned rooms come in no particular
		// order.
		Iterator<String> it = roomSet.iterator();
		String tech;
		while (it.hasNext()) {
			String tr = it.next();
			// Splitting on "-" expects neither part to contain a dash. For example, "T1-R2" gives
			// tech "T1" and room "R2".
			tech = tr.split("-")[0];
			if (tech.equals(techNo)) reList.add(tr.split("-")[1]);
		}
		return reList;
	}
	
	/**
	 * 通过技师编码，房间编码，钥匙牌与商品编码返回商品数量
	 * @param techNo 技师编码
	 * @param roomNo 房间编码
	 * @param keyCard 钥匙牌，为空时按"000"处理
	 * @param goodsNo 商品编码
	 * @return 数量合计
	 */
	public static int getGlm24ByTechRoom(String techNo, String roomNo, String keyCard, String goodsNo) {
		double count = 0;
		// An empty keyCard becomes "000" before matching glx09c, and a null keyCard throws here.
		if (keyCard.isEmpty())
			keyCard="000";
		// Before any load this returns 0.
		if (mGlm24List==null) {
			return (int)count;
		} 
		Glm24 glm24;
		final int n = mGlm24List.size();
		for(int i=0; i<n; i++) {
			glm24 = mGlm24List.get(i);
			if(glm24.getGlx03c().equals(techNo) && 
					(glm24.getGlx14i() == 0) && 
					(glm24.getGlx05c().equals(roomNo)) &&
					(glm24.getGlx09c().equals(keyCard)) &&
					(glm24.getGlx07c().equals(goodsNo))) {
				// The glx21f values are summed first and only the total's fraction is dropped, e.g.
				// 1.5 + 2.5 gives 4.
				count += glm24.getGlx21f();
			}
		}
		return (int)count;
	}
}
