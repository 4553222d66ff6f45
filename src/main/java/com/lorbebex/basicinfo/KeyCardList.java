/*
 * Holds key cards in a static list loaded through BasicInfoUtil.downLoadBasicInfo. refreshState
 * then overlays live states, taken from a separate server request. load must run before
 * refreshState, Free and getKeyCardById, which use the list without a null check. getKeyCardList
 * returns the same list, or null before the first load.
 */
package com.lorbebex.basicinfo;

import com.lorbebex.comm.CommUtil;
import com.lorbebex.comm.ConnectionPool;
import com.lorbebex.model.KeyCard;
import com.lorbebex.model.KeyCardState;
import com.lorbebex.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 钥匙牌列表管理类
 */
public class KeyCardList {
	private static List<KeyCard> mKeyCardList = null;
	private static List<KeyCardState> mKeyCardStateList = null;

	/**
	 * 从服务器上载资料到本地
	 * @param  useBuffer true：使用本地缓冲区钥匙牌资料，false：不使用
	 * @return false：上载时发生错误
	 */	
	public static boolean load(boolean useBuffer) {
		if (mKeyCardList == null) {
			mKeyCardList = new ArrayList<KeyCard>();
		}
		// Cleared first, so a failed load leaves only the cards parsed before the failure.
		mKeyCardList.clear();
		try {
			final JSONArray arr = BasicInfoUtil.downLoadBasicInfo(CommUtil.PADCMD_DOWNLOAD_KEYCARD,
					"KeyCardList", "keycardbuffer.json", useBuffer);
			if (arr == null) return false;
			JSONObject jsonKeyCard;
			KeyCard item;
			final int len = arr.length();
			for (int i = 0; i < len; ++i) {
				jsonKeyCard = arr.getJSONObject(i);
				item = new KeyCard();
				item.setId(jsonKeyCard.getString("Id"));
				item.setName(jsonKeyCard.getString("Name"));
				// KeyNo and KeyCard are filled from the same Id and Name fields as the two setters
				// above.
				item.setKeyNo(jsonKeyCard.getString("Id"));
				item.setKeyCard(jsonKeyCard.getString("Name"));
				item.setState(jsonKeyCard.getInt("State"));
				item.setBeginTime(jsonKeyCard.getString("BeginTime"));
				item.setCurrRoom(jsonKeyCard.getString("CurrRoom"));
				mKeyCardList.add(item);
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 刷新钥匙牌状态到本地
	 * @return false：刷新时发生错误
	 */
	public static boolean refreshState() {
		try {
			final JSONObject json = new JSONObject();
			json.put("Cmd", CommUtil.PADCMD_LOAD_KEY_CARD_STATE);
			final String ret = ConnectionPool.sendRequest(json.toString(), null);
			// A null reply makes this constructor throw, which is caught, and the method returns
			// false.
			final JSONObject jsonRet = new JSONObject(ret);
			// Any non-null Ret counts as success here; its value is not compared with a success
			// code.
			if (!jsonRet.isNull("Ret")) {
				JSONArray jsonArray = null;
				int arrSize = 0;
				if (!jsonRet.isNull("KeyCardStateList")) {
					jsonArray = jsonRet.getJSONArray("KeyCardStateList");
					arrSize = jsonArray.length();
				}

				JSONObject jsonItem;
				final int keyCardSize = mKeyCardList.size();
				for (int r = 0; r < keyCardSize; ++r) {
					final KeyCard key = mKeyCardList.get(r);
					// Every card is reset first, so cards absent from the reply end in STATE_FREE.
					key.setState(KeyCard.STATE_FREE);
					for (int a = 0; a < arrSize; ++a) {
						jsonItem = jsonArray.getJSONObject(a);
						// Only entries whose Flag is "Key" apply. The first matching Id wins, and
						// a missing State falls back to STATE_FREE.
						if (jsonItem.getString("Flag").equals("Key")
								&& jsonItem.getString("Id").equals(key.getId())) {
							key.setState(Util.jsonGetInt(jsonItem, "State", KeyCard.STATE_FREE));
							break;
						}
					}
				}
				return true;
			}
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * 释放钥匙牌资料缓冲区
	 * @return true：释放成功
	 */	
	public static boolean Free() {
		// Throws NullPointerException if called before the first load.
		mKeyCardList.clear();
		if (mKeyCardStateList != null) {
			mKeyCardStateList.clear();
		}
		return true;
	}
	
	/**
	 * 获得指定ID的钥匙牌信息
	 * @param id 钥匙牌ID
	 * @return 成功时返回钥匙牌对象，失败时返回空
	 */	
	public static KeyCard getKeyCardById(String id){
		final int n = mKeyCardList.size();
		for(int i=0;i<n;i++) {
			final KeyCard item = mKeyCardList.get(i);
			if(item.getId().equals(id)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * 返回钥匙牌列表
	 * @return 钥匙牌列表
	 */	
	public static List<KeyCard> getKeyCardList() {
		return mKeyCardList;
	}

	/**
	 * 返回钥匙牌状态列表
	 * @return 钥匙牌状态列表
	 */	
	public static List<KeyCardState> getKeyCardStateList() {
		return mKeyCardStateList;
	}
}
