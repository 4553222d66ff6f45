/*
 * Holds service items from BasicInfoUtil.downLoadBasicInfo in a static list. Lookups scan it by
 * Id, by DevItemId, or by a string that may equal DevItemId, Name or toString. Load returns false
 * quietly on JSON errors but shows other exceptions to the user through Popup. getItemList creates
 * the list on demand, so it never returns null. free does not create it, so free needs a prior
 * load or getItemList call.
 */
package com.lorbebex.basicinfo;

import com.lorbebex.comm.CommUtil;
import com.lorbebex.model.Item;
import com.lorbebex.zypadturn.MainActivity;
import com.lorbebex.zypadturn.Popup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemList {
	private static List<Item> mItemList = null;

	/**
	 * 从服务器上载项目资料到本地
	 * @param useBuffer true：使用本地缓冲区项目资料，false：不使用
	 * @return false：上载时发生错误
	 */
	public static boolean load(boolean useBuffer) {
		// Becomes true only after every entry parses. Any exception leaves it false, with the
		// entries read so far still in the list.
		boolean res = false;
		if (mItemList==null) {
			mItemList = new ArrayList<Item>();
		}
		mItemList.clear();
		try{
			JSONArray arr = BasicInfoUtil.downLoadBasicInfo(CommUtil.PADCMD_DOWNLOAD_ITEM, "ItemList", "itembuffer.json", useBuffer);
			if(arr!=null) {
				JSONObject json = new JSONObject();
				int len = arr.length();
				for(int i=0; i<len; i++) {
					json = arr.getJSONObject(i);
					Item item = new Item();
					item.setId(json.getString("Id"));
					item.setDevItemId(json.getString("DevItemId"));
					item.setName(json.getString("Name"));
					item.setType(json.getString("Type"));
					// TechType, Time and StdPrice are required like the rest; a missing one throws
					// and load returns false.
					item.setTechType(json.getString("TechType"));
					item.setTime(json.getInt("Time"));
					item.setStdPrice(json.getDouble("StdPrice"));
					mItemList.add(item);
				}
				res = true;
			} 
		} catch (JSONException e) {

		} catch (Exception e) {
			// When run from LoadBasicInfo.loadByThread, this popup call is made on the worker
			// thread.
			Popup.showMessage(MainActivity.Instance, e.toString(), Popup.ICON_ERROR);
		}
		return res ;
	}

	/**
	 * 释放Item项目对象列表
	 * @return true：释放成功
	 */
	public static boolean	free(){
		mItemList.clear();
		return true;
	}

	/**
	 * 通过设备项目ID获得项目对象
	 * @param id 设备项目ID
	 * @return 成功时返回项目对象，失败时返回空
	 */
	public static Item	getItemByDevItemId(String id){
		if (mItemList!=null) {
			final int n = mItemList.size();
			for(int i=0; i<n; i++) {
				final Item item = mItemList.get(i);
				if(item.getDevItemId().equals(id))
					return item;
			}
			return null;	
		} else {
			return null;
		}
	}

	/**
	 * 根据协议编号或名字或对象的String本身的表示得到项目
	 * @param idNameStr 项目协议ID或名字或对象的toString后的字符串
	 * @return 成功时返回项目对象,失败时返回null
	 */
	public static Item getItemByDevItemIdNameString(String idNameStr) {
		if (mItemList != null) {
			final int n = mItemList.size();
			for (int i=0; i<n; i++) {
				final Item item = mItemList.get(i);
				// The first item matching any of the three strings wins, in list order; all
				// comparisons are case-sensitive.
				if (item.getDevItemId().equals(idNameStr) || 
						item.getName().equals(idNameStr) ||
						item.toString().equals(idNameStr)) {
					return item;
				}
			}
			return null;
		} else {
			return null;
		}
	}
	
	/**
	 * 根据项目ID号，得到项目对象
	 * @param id 项目ID号
	 * @return 成功时返回项目对象，失败时返回null
	 */
	public static Item getItemById(String id) {
		if (mItemList!=null) {
			final int n = mItemList.size();
			for (int i=0; i<n; i++) {
				final Item item = mItemList.get(i);
				if(item.getId().equals(id))
					return item;
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * 得到项目对象列表
	 * @return 项目对象列表
	 */
	public static List<Item> getItemList() {
		if (mItemList==null) {
			mItemList = new ArrayList<Item>();
		}
		return mItemList;
	}
}
