/*
 * Keeps one static, shared list of staff records. Load fills it from the array that
 * BasicInfoUtil.downLoadBasicInfo returns, taken from the local buffer file or the server.
 * refreshState then overlays each staff's live state, remaining time and tech-type list, using a
 * separate server request. Load must run before refreshState, Free or GetStaffById, which
 * dereference the list without a null check. The getters hand out the same list and Staff objects,
 * so callers see later refreshes in place.
 */
package com.lorbebex.basicinfo;

import com.lorbebex.comm.CommUtil;
import com.lorbebex.comm.ConnectionPool;
import com.lorbebex.model.Staff;
import com.lorbebex.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 带状态的技师列表管理类
 */
public class ALLStaffList {
	/**
	 * Created by the first Load and reused afterwards; it stays null until then.
	 */
	private static List<Staff> mAllStaffList = null;

	/**
	 * 从服务器上载资料到本地
	 * @param  useBuffer true：使用本地缓冲区技师资料，false：不使用
	 * @return false：上载时发生错误
	 */	
	public static boolean Load(boolean useBuffer) {
		if (mAllStaffList==null) {
			mAllStaffList = new ArrayList<Staff>();
		}
		// Cleared before the download, so after a failed load the list is empty or partly filled
		// and never holds entries from an earlier load.
		mAllStaffList.clear();
		try {
			final JSONArray arr = BasicInfoUtil.downLoadBasicInfo(
					CommUtil.PADCMD_DOWNLOAD_ALL_STAFF, "AllStaffList", "allstaffbuffer.json", useBuffer);
			// Returns false when nothing came back; a malformed entry below stops the loop and
			// returns false, leaving the entries parsed so far.
			if (arr==null) return false;

			JSONObject jsonStaff;
			Staff item;
			final int len = arr.length();
			for (int i = 0; i < len; ++i) {
				jsonStaff = arr.getJSONObject(i);
				item = new Staff();
				item.setId(jsonStaff.getString("Id"));
				item.setDepartmentNo(jsonStaff.getString("DepartmentNo"));
				item.setCardNo(jsonStaff.getString("CardNo"));
				item.setName(jsonStaff.getString("Name"));
				item.setGender(jsonStaff.getInt("Gender"));
				// Level is optional: a missing or JSON-null value leaves the Staff's own default.
				// The five fields above are required, and a missing one throws and ends the load.
				if (!jsonStaff.isNull("Level"))
					item.setLevel(jsonStaff.getInt("Level"));
				mAllStaffList.add(item);
			}
		} catch (JSONException e) {
			return false;
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 刷新技师状态到本地
	 * @return false：刷新时发生错误
	 */
	public static boolean refreshState() {
		try {
			final JSONObject json = new JSONObject();
			json.put("Cmd", CommUtil.PADCMD_LOAD_TECH_STATE);
			final String ret = ConnectionPool.sendRequest(json.toString(), null);
			if (ret == null) 
				return false;
			final JSONObject jsonRet = new JSONObject(ret);
			if (!jsonRet.isNull("Ret") && jsonRet.getInt("Ret") == CommUtil.PADRET_TRUE) {
				JSONArray jsonArray = null;
				int arrSize = 0;
				if (!jsonRet.isNull("TechStateList")) {
					jsonArray = jsonRet.getJSONArray("TechStateList");
					arrSize = jsonArray.length();
				}

				JSONObject jsonItem;
				final int listSize = mAllStaffList.size();
				for (int i = 0; i < listSize; ++i) {
					final Staff staff = mAllStaffList.get(i);
					// Every staff is reset first, so any staff absent from TechStateList ends in
					// STATE_NOWORK.
					staff.setState(Staff.STATE_NOWORK);
					for (int j = 0; j < arrSize; ++j) {
						jsonItem = jsonArray.getJSONObject(j);
						// Matching on Id, missing State defaults to STATE_FREED and missing
						// RemainTime to 0. The inner loop breaks only after an entry carrying
						// TechTypeList, so with several entries for one Id and no TechTypeList the
						// last one's values remain.
						if (jsonItem.getString("Id").equals(staff.getId())) {
							staff.setState(Util.jsonGetInt(jsonItem, "State", Staff.STATE_FREED));
							staff.setRemainTime(Util.jsonGetInt(jsonItem, "RemainTime", 0));
							if (jsonItem.has("TechTypeList")) {
								JSONArray arr = jsonItem.getJSONArray("TechTypeList");
								// Cleared before refilling so the list mirrors the server entry
								// instead of growing across refreshes.
								staff.getTechTypeList().clear();
								for (int idxType = 0; idxType < arr.length(); ++idxType) {
									staff.getTechTypeList().add(arr.getString(idxType));
								}
								break;
							}
						}
					}
				}
				// Returns true when Ret is 1 (any other Ret leaves the states as they were); with no
				// TechStateList every staff simply ends in state 0.
				return true;
			}
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * 释放技师资料缓冲区
	 * @return true：释放成功
	 */	
	public static boolean Free() {
		mAllStaffList.clear();
		return true;
	}

	/**
	 * 获得指定ID的技师信息
	 * @param id 技师ID
	 * @return 成功时返回技师对象，失败时返回空
	 */	
	public static Staff GetStaffById(String id){
		// Linear scan in load order, so with duplicate Ids the first record wins.
		final int n = mAllStaffList.size();
		for(int i=0;i<n;i++)
		{
			final Staff item = mAllStaffList.get(i);
			if(item.getId().equals(id))
			{
				return item;
			}
		}
		return null;
	}

	/**
	 * 返回带状态的技师列表
	 * @return 技师列表
	 */	
	public static List<Staff> GetStaffList() {
		return mAllStaffList;
	}
}
