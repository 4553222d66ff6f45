/*
 * Holds all general parameters as Key/Id/Value records in one static list, loaded through
 * BasicInfoUtil.downLoadBasicInfo. Lookups scan that list by a two-character Key. The named
 * getters for room groups, services, item types, goods types and tech types are fixed-key filters
 * over it. Lookups that touch the list need load to have run first. getNoticeList builds its entry
 * locally and does not depend on the loaded data.
 */
package com.lorbebex.basicinfo;

import com.lorbebex.comm.CommUtil;
import com.lorbebex.model.GenParam;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用参数列表管理工具类（静态）
 */
public class GenParamList {
	/**
	 * Null until the first load; cleared and refilled by each load.
	 */
	private static List<GenParam> mList = null;

	/**
	 * 从文件或网络中读取通用参数列表并缓存到本地
	 * @param useBuffer true = 若本地有缓冲文件，则不从网上下载
	 * <BR>false = 从网上下载
	 * @return false：上传时发生异常
	 */
	public static boolean load(boolean useBuffer) {
		if (mList == null)
			mList = new ArrayList<GenParam>();
		// Cleared before downloading, so a failed load never mixes old and new parameters.
		mList.clear();
		try {
			// A malformed entry throws JSONException, which surfaces here as false, with the
			// entries parsed before it kept in the list.
			return loadFromServer(useBuffer);
		} catch (JSONException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 从网络中读取本地通用参数列表并加入内存列表中
	 * @return false：上传时发生异常
	 */
	private static boolean loadFromServer(boolean useBuffer) throws JSONException, IOException {
		final JSONArray arr = BasicInfoUtil.downLoadBasicInfo(CommUtil.PADCMD_DOWNLOAD_GEN_PARAM,
				"GenParamList", "genparambuffer.json", useBuffer);
		// A null array, from no reply, a non-success Ret or an unusable cache, returns false and
		// leaves the list empty.
		if (arr != null) {
			final int len = arr.length();
			GenParam gp;
			JSONObject joItem;
			for (int i = 0; i < len; ++i) {
				joItem = arr.getJSONObject(i);
				gp = new GenParam();
				gp.setKey(joItem.getString("Key"));
				gp.setId(joItem.getString("Id"));
				gp.setValue(joItem.getString("Value"));
				mList.add(gp);
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获得全部通用参数列表
	 * @return 通用参数列表
	 */
	public static List<GenParam> getGenParamList() {
		return mList;
	}

	/**
	 * 按某个关键字获得这类通用参数列表
	 * @param key 关键字字符串，其值表示为2位字母或数字
	 * @return 对象列表
	 */
	public static List<GenParam> getGenParamListByKey(String key) {
		// Builds a fresh list on each call, so callers may change it without touching mList,
		// though the GenParam objects are shared.
		final List<GenParam> list = new ArrayList<GenParam>();
		final int size = mList.size();
		for (int i = 0; i < size; ++i) {
			GenParam item = mList.get(i);
			if (item.getKey().equals(key))
				list.add(item);
		}
		return list;
	}

	/**
	 * 根据关键字和Id值获得通用参数的Value
	 * @param key 关键字字符串，其值表示为2位字母或数字
	 * @param Id 要找到的对象的Id值
	 * @return 目前总是返回空字符串
	 */
	public static String getGenParamValue(String key, String Id) {
		// TODO 待完成。
		return "";
	}

	/**
	 * 根据关键字和Id值获得通用参数对象
	 * @param key 关键字字符串，其值表示为2位字母或数字
	 * @param idValueStr 要找到的对象的Id值或Value值
	 * @return 通用参数对象,当没找到时返回null
	 */
	public static GenParam getGenParamByIdValue(String key, String idValueStr) {
		GenParam item;
		final int size = mList.size();
		for (int i = 0; i < size; ++i) {
			item = mList.get(i);
			// Key must match exactly, but only the stored Id, Value and toString are upper-cased,
			// so idValueStr must already be upper case: for Id "ab", "AB" matches and "ab" never
			// does.
			if (item.getKey().equals(key) && 
				(item.getId().toUpperCase().equals(idValueStr) || 
				 item.getValue().toUpperCase().equals(idValueStr) ||
				 item.toString().toUpperCase().equals(idValueStr))) {
				return item;
			}
		}
		return null;
	}

	/**
	 * 获得通用参数的房间分组列表
	 * @return 分组列表
	 */
	public static List<GenParam> getRoomGroupList() {
		return getGenParamListByKey("B4");
	}

	/**
	 * 获得通用参数的开单类型列表
	 * @return 类型列表
	 */
	public static List<GenParam> getServiceList() {
		return getGenParamListByKey("L2");
	}

	/**
	 * 获得通用参数的其它项目类型列表
	 * @return 类型列表
	 */
	public static List<GenParam> getItemTypeList() {
		return getGenParamListByKey("AJ");
	}

	/**
	 * 获得通用参数的商品类型列表
	 * @return 类型列表
	 */
	public static List<GenParam> getGoodsTypeList() {
		return getGenParamListByKey("AL");
	}

	/**
	 * 获得通用参数的技师类型列表
	 * @return 按技师类型分组列表
	 */
	public static List<GenParam> getTechTypeList() {
		return getGenParamListByKey("R2");
	}
	
	/**
	 * 获得指定技师类型编号的类型名称
	 * @param ttcode 技师类型编号
	 * @return 成功时返回类型名称，失败时返回空字符串
	 */
	public static String getTechTypeName(String ttcode) {
		// Searches only the R2 subset and compares Id case-sensitively; an unknown code gives "".
		for (GenParam gp : getTechTypeList()) {
			if (gp.getId().equals(ttcode)) {
				return gp.getValue();
			}
		}
		return "";
	}

	/**
	 * 获得通知类通用参数对象列表
	 * @return 通知类通用参数对象列表
	 */
	public static List<GenParam> getNoticeList() {
		List<GenParam> list = new ArrayList<GenParam>();
		// Built anew on each call, so callers always get a new one-element list that does not
		// depend on load.
		GenParam gp = new GenParam("", "5000", "紧急通知");
		list.add(gp);
		return list;
	}
}
