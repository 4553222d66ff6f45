/*
 * Holds goods records from BasicInfoUtil.downLoadBasicInfo in a static list. It offers linear
 * lookups by Id, by DevGoodsId, or by a string that may equal DevGoodsId, Name or toString. Every
 * lookup returns null, without throwing, when nothing has been loaded yet. getGoodsList returns
 * that same list, null before the first load.
 */
package com.lorbebex.basicinfo;

import android.util.Log;

import com.lorbebex.comm.CommUtil;
import com.lorbebex.model.Goods;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsList {
	private static List<Goods> mGoodsList = null;

	/**
	 * 从服务器上载资料到本地
	 * @param useBuffer true：使用本地缓冲区商品资料，false：不使用
	 * @return false：上载时发生错误
	 */	
	public static boolean load(boolean useBuffer) {
		if (mGoodsList==null) {
			mGoodsList = new ArrayList<Goods>();
		}
		// Cleared before downloading so entries from a previous load never remain.
		mGoodsList.clear();
		JSONArray arr = BasicInfoUtil.downLoadBasicInfo(CommUtil.PADCMD_DOWNLOAD_GOODS, "GoodsList", "goodsbuffer.json", useBuffer);
		if (arr==null) {
			return false;
		} else {
			try {
				int len = arr.length();
				JSONObject json;
				Goods goods;
				// All five fields are required. A missing one throws JSONException, which is
				// logged, and load returns false.
				for(int i=0; i<len; i++) {
					json = arr.getJSONObject(i);
					goods = new Goods();
					goods.setId(json.getString("Id"));
					goods.setDevGoodsId(json.getString("DevGoodsId"));
					goods.setName(json.getString("Name"));
					goods.setType(json.getString("Type"));
					goods.setStdPrice(json.getDouble("StdPrice"));
					mGoodsList.add(goods);
				}
			} catch (JSONException e) {
				Log.v("GoodsJSONException", e.toString());
				return false;
			} catch (Exception e) {
				return false;
			} 
			// A parse failure gives false above; the list then keeps only the entries read before
			// the bad one.
			return true;
		}
	}

	/**
	 * 通过设备商品ID获得Goods商品对象
	 * @param id 设备商品ID
	 * @return 成功时返回Goods商品对象，失败时返回空
	 */
	public static Goods getGoodsByDevGoodsId(String id) {
		if (mGoodsList!=null) {
			final int n = mGoodsList.size();
			for(int i=0; i<n; i++) {
				final Goods item = mGoodsList.get(i);
				// Exact, case-sensitive match; with duplicate DevGoodsIds the first in load order
				// wins.
				if(item.getDevGoodsId().equals(id))
					return item;
			}
			return null;
		} else {
			return null;
		}
	}
	
	/**
	 * 通过ID获得Goods商品对象
	 * @param id 商品ID
	 * @return 成功时返回Goods商品对象，失败时返回空
	 */
	public static Goods getGoodsById(String id) {
		if (mGoodsList!=null) {
			final int n = mGoodsList.size();
			for(int i=0; i<n; i++) {
				final Goods item = mGoodsList.get(i);
				if(item.getId().equals(id))
					return item;
			}
			return null;
		} else {
			return null;
		}
	}
	
	/**
	 * 获得Goods对象列表
	 * @return 对象列表
	 */
	public static List<Goods> getGoodsList() {
		return mGoodsList;
	}
	
	/**
	 * 根据goodDevId协议编号或者项目名字Name或对象的String本身的表示得到
	 * @param idNameStr 项目协议ID或名字Name或对象的toString后的字符串
	 * @return 成功时返回项目对象,失败时返回null
	 */
	public static Goods getItemByDevItemIdNameString(String idNameStr) {
		if (mGoodsList != null) {
			final int n = mGoodsList.size();
			for (int i=0; i<n; i++) {
				final Goods goods = mGoodsList.get(i);
				// The three tests are tried per item in list order. An earlier item whose Name
				// equals a later item's DevGoodsId is therefore returned first.
				if (goods.getDevGoodsId().equals(idNameStr) || 
						goods.getName().equals(idNameStr) ||
						goods.toString().equals(idNameStr)) {
					return goods;
				}
			}
			return null;
		} else {
			return null;
		}
	}
	
}
