/*
 * Holds static staff data: a staff list filled from the server or from the staffbuffer.json cache,
 * plus a separate technician-state list. Load builds the Staff objects. refreshState then queries
 * the server through ConnectionPool and overwrites each loaded Staff's live state, display flag,
 * technique types and scores, so it needs Load to have run. GetStaffById and GetStaffList read the
 * same shared list and Free empties it. TechState works apart from Load: it always downloads fresh
 * data and rebuilds its own list.
 */
package com.lorbebex.basicinfo;

import com.lorbebex.comm.CommUtil;
import com.lorbebex.comm.ConnectionPool;
import com.lorbebex.model.Staff;
import com.lorbebex.model.TechStatePojo;
import com.lorbebex.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffList
{
    private static List<Staff> mStaffList = null;//  员工资料列表
    private static List<TechStatePojo> mTechStateList = null;//  技师状态列表

    //---------------------------------
    //功能：  从服务器端或缓存取得

    public static boolean Load(boolean useBuffer)
    {
        // 载入员工资料

        if (mStaffList == null)
            mStaffList = new ArrayList<Staff>();
        // Cleared before downloading, so a failure leaves the list empty, or holding only the
        // staff parsed before the error.
        mStaffList.clear();

        JSONArray arry ;
        int ss;

        try
        {
            arry = BasicInfoUtil.downLoadBasicInfo( CommUtil.PADCMD_DOWNLOAD_STAFF, "StaffList", "staffbuffer.json", useBuffer);
            if (arry == null)
                return false;

            ss = arry.length();
            for (int i = 0; i < ss; i++)
            {
                JSONObject ar = arry.getJSONObject(i);
                Staff ebd = new Staff();
                // Every field except Level is required; a missing one throws, ends the loop, and
                // load returns false with only the earlier staff added.
                ebd.setId(ar.getString("Id"));
                ebd.setDepartmentNo(ar.getString("DepartmentNo"));
                ebd.setCardNo(ar.getString("CardNo"));
                ebd.setName(ar.getString("Name"));
                ebd.setGender(ar.getInt("Gender"));
                ebd.setRoomNo(ar.getString("RoomNo"));
                if (!ar.isNull("Level"))      //  有Level 才把资料填入
                    ebd.setLevel(ar.getInt("Level"));
                mStaffList.add(ebd);
            }
        }
        catch (JSONException eqx)
        {
            return false;
        }
        catch (Exception eqxx)
        {
            return false;
        }
        return true;
    }


    public static boolean refreshState()
    {
        JSONArray recvdata;
        try
        {
            //向服务器查询技师状态
            JSONObject sn = new JSONObject();
            sn.put("Cmd", CommUtil.PADCMD_LOAD_TECH_STATE);
            String env = ConnectionPool.sendRequest(sn.toString(),null);
            if (env == null)
                return false;

            JSONObject retjson = new JSONObject(env);
            // The reply must carry Ret equal to CommUtil.PADRET_TRUE; anything else returns false
            // and leaves the staff unchanged.
            if (retjson.isNull("Ret") || retjson.getInt("Ret") != CommUtil.PADRET_TRUE)
                return false;

            recvdata = null;
            int ss = 0;
            // If TechStateList is absent, ss stays 0, so every staff ends as STATE_NOWORK and
            // hidden.
            if ( !retjson.isNull("TechStateList") )
            {
                recvdata = retjson.getJSONArray("TechStateList");
                ss = recvdata.length();
            }

            //设定Staff状况
            JSONObject keyjson;
            Staff sf;
            int n = mStaffList.size();
            boolean isfind;
            for (int i = 0; i < n; i++)
            {
                sf = mStaffList.get(i);
                // Each staff starts as STATE_NOWORK and not found. A matching reply entry replaces
                // the state, and defaults to STATE_FREED when the entry has no State.
                sf.setState(Staff.STATE_NOWORK);

                isfind = false;
                for (int j = 0; j < ss; j++)
                {
                    keyjson = recvdata.getJSONObject(j);
                    if ( keyjson.getString("Id").equals(sf.getId()))
                    {
                        isfind = true;
                        sf.setCosumerType(Util.jsonGetInt(keyjson, "CosumerType", 0));
                        sf.setIsStay(Util.jsonGetInt(keyjson, "IsStay", 0));
                        sf.setOtherState(Util.jsonGetInt(keyjson, "OtherState", 0));
                        sf.setState(Util.jsonGetInt(keyjson, "State", Staff.STATE_FREED));
                        sf.setRemainTime(Util.jsonGetInt(keyjson, "RemainTime", 0));
                        // A matched entry without RoomNo sets the room number to the empty string,
                        // replacing the value from Load.
                        sf.setRoomNo(Util.jsonGetString(keyjson, "RoomNo", ""));
                        // Types and scores are replaced only when TechTypeList is present, and
                        // ScoreList is paired with it by index. For example, types [A, B] with
                        // scores [3, 5] give A→3 and B→5; a ScoreList shorter than the type list
                        // throws, and refreshState returns false.
                        if ( keyjson.has("TechTypeList") ) {
                            JSONArray techtypelistjson = keyjson.getJSONArray("TechTypeList");
                            sf.getTechTypeList().clear();
                            sf.getScoreMap().clear();
                            for (int m=0; m<techtypelistjson.length(); m++) {
                                sf.getTechTypeList().add(techtypelistjson.getString(m));
                                if (keyjson.has("ScoreList")) {
                                    JSONArray scorelistjson = keyjson.getJSONArray("ScoreList");
                                    sf.getScoreMap().put(techtypelistjson.getString(m), scorelistjson.getInt(m));
                                }
                            }
                            // The scan stops only after a match that carries TechTypeList. A match
                            // without it keeps scanning, so a later entry with the same Id sets
                            // the fields again.
                            break;
                        }
                    }
                }
                // A staff is displayed only when the reply listed its Id.
                sf.setDisplay(isfind);
            }
        }
        catch (Exception eqx)
        {
            return false;
        }
        return true;
    }


    //-------------------------------
    //功能:   释放资料
    public static boolean Free()
    {
        // Requires a prior Load, because the list is null until then.
        mStaffList.clear();
        return true;
    }


    //---------------------------
    //功能:   根据员工Id ，寻找相关的Staff
    //参数 ： Id              员工卡号
    //返回：   null 或 员工资料

    public static Staff GetStaffById(String id)
    {
        Staff bi;
        // Linear search for the first staff with this Id, returning null if there is none; like
        // Free, it needs the list from Load.
        for (int i = 0, n = mStaffList.size(); i < n; i++)
        {
            bi = mStaffList.get(i);
            if (bi.getId().equals(id))
                return bi;
        }
        return null;
    }

    /**
     * Returns the live shared list, not a copy.
     */
    public static List<Staff> GetStaffList() { return mStaffList; }


    public static List<TechStatePojo> TechState()
    {
        JSONArray array = null;
        try {
            // Always bypasses the cache. A null download returns null and leaves the previous list
            // in mTechStateList.
            array = BasicInfoUtil.downLoadBasicInfo( CommUtil.PADCMD_DOWNLOAD_QUERY_TECHSTATE, "TechStateList", "techstatebuffer.json", false);
            if (array == null)
                return null;
            // A new list is built on each successful download, so a list returned earlier is not
            // modified.
            mTechStateList  = new ArrayList<TechStatePojo>();
            JSONObject jsonObject = new JSONObject();
            TechStatePojo pojo;
            for (int i = 0; i< array.length(); i++){
                jsonObject = array.getJSONObject(i);
                pojo = new TechStatePojo();
                // Ids are 1-based positions in the reply, e.g. the third row gets Id 3.
                pojo.setId(i+1);
                // Every key is required; keys ending in c are read as strings and keys ending in i
                // as ints, and a missing or mistyped key stops parsing.
                pojo.setGlz01c(jsonObject.getString("glz01c"));
                pojo.setGlz02c(jsonObject.getString("glz02c"));
                pojo.setGlz03i(jsonObject.getInt("glz03i"));
                pojo.setGlz04c(jsonObject.getString("glz04c"));

                pojo.setGlz05i(jsonObject.getInt("glz05i"));
                pojo.setGlz06i(jsonObject.getInt("glz06i"));
                pojo.setGlz07i(jsonObject.getInt("glz07i"));

                pojo.setGlz08c(jsonObject.getString("glz08c"));
                pojo.setGlz09c(jsonObject.getString("glz09c"));
                pojo.setGlz10c(jsonObject.getString("glz10c"));

                pojo.setGlz11i(jsonObject.getInt("glz11i"));

                pojo.setGlz12c(jsonObject.getString("glz12c"));
                pojo.setGlz13i(jsonObject.getInt("glz13i"));
                pojo.setGlz14i(jsonObject.getInt("glz14i"));
                pojo.setGlz15i(jsonObject.getInt("glz15i"));

                pojo.setGlz16i(jsonObject.getInt("glz16i"));
                pojo.setGlz17i(jsonObject.getInt("glz17i"));
                pojo.setGlz18i(jsonObject.getInt("glz18i"));
                pojo.setGlz19i(jsonObject.getInt("glz19i"));

                mTechStateList .add(pojo);
            }
        }catch (Exception e){
            // The exception is only printed. The method still returns the list with the rows
            // parsed before the failure, or the previous list if the download itself threw.
            e.printStackTrace();
        }
        return mTechStateList;
    }

}
