/*
 * Keeps a process-wide static list of rooms and each room's current usage state. load fills the
 * list through BasicInfoUtil.downLoadBasicInfo, from the server or from the roomkeybuffer.json
 * cache, and keeps only entries flagged "Room". refreshState then asks the server through
 * ConnectionPool for current states and writes them onto the loaded Room objects, so it depends on
 * an earlier load. getRoomById and getRoomList read that same shared list, and free empties it.
 */
package com.lorbebex.basicinfo;

import com.lorbebex.comm.CommUtil;
import com.lorbebex.comm.ConnectionPool;
import com.lorbebex.model.KeyCard;
import com.lorbebex.model.Room;
import com.lorbebex.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomKeyList {
    /**
     * Null until the first load, so before then free throws and getRoomList returns null.
     */
    private static List<Room>     mRoomList = null;         //  房间列表
    private static List<KeyCard>  mKeyCardList = null;      //  房卡资料列表
    
    
    //---------------------------------
    // 功能：  从服务器端或缓存取得
    public static boolean load(boolean useBuffer)
    {
        Room room;
        JSONArray arry ;
        int ss;

        if (mRoomList == null)
            mRoomList = new ArrayList<Room>();
        // The list is emptied before the download, so a failed or partly parsed download leaves no
        // rooms, or only those parsed before the error.
        mRoomList.clear();
        
        if ( mKeyCardList == null )
            mKeyCardList = new ArrayList<KeyCard>();
        
        try
        {
            arry = BasicInfoUtil.downLoadBasicInfo( CommUtil.PADCMD_DOWNLOAD_ROOM_KEY, "RoomKeyList", "roomkeybuffer.json", useBuffer);
            if (arry == null)
                return false;
            ss = arry.length();
            for (int i = 0; i < ss; i++)
            {
                JSONObject ar = arry.getJSONObject(i);
                String flag = ar.getString("Flag");
                // Entries with any other Flag are skipped, and an entry without Flag throws, so
                // load returns false.
                if (flag.equals("Room"))
                {
                    room = new Room();
                    if ( ar.has("Id") )
                        room.setId(ar.getString("Id"));
                    if ( ar.has("Name") )
                        room.setName(ar.getString("Name"));
                    if ( ar.has("GroupId") )
                        room.setGroupId(ar.getString("GroupId"));
                    if ( ar.has("BedCount") )
                        room.setBedCount(ar.getInt("BedCount"));
                    // PicType is read without a has() check, so an entry lacking it throws and
                    // stops the loop; rooms added before it stay in the list and load returns
                    // false.
                    room.setPicType(ar.getString("PicType")) ;
                    mRoomList.add(room);
                }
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

    //-------------------------------
    //功能:   释放资料
    public static boolean free()
    {
        mRoomList.clear();
        return true;
    }


    //----------------------------------------------------
    //功能 : Client向Server询问，  各个房间目前的使用状况
    //参数 :  无
    //返回 :  是否顺利取得状况

    public static boolean refreshState()
    {
        JSONArray recvdata;
        try
        {
            //向服务器查询房间状态
            JSONObject sn = new JSONObject();
            sn.put("Cmd", CommUtil.PADCMD_LOAD_ROOM_KEY_STATE);
            String env = ConnectionPool.sendRequest(sn.toString(),null);
            if (env == null)
                return false;

            JSONObject retjson = new JSONObject(env);
            // Only the presence of Ret is checked, not its value, so any reply that carries Ret
            // counts as success.
            if (retjson.isNull("Ret"))
                return false;

            recvdata = null;
            int ss = 0;
            // Without RoomKeyStateList, ss stays 0 and the loop below marks every room free.
            if ( !retjson.isNull("RoomKeyStateList") )
            {
                recvdata = retjson.getJSONArray("RoomKeyStateList");
                ss = recvdata.length();
            }

            //设定Room状况
            JSONObject keyjson;
            Room rm;
            int n = mRoomList.size();
            for (int i = 0; i < n; i++)
            {
                rm = mRoomList.get(i);
                // Each room is reset to free and is overwritten only by a matching entry. For
                // example, with rooms 101, 102 and 103 and one reply entry for 102, rooms 101 and
                // 103 end free and 102 takes the reply's State and UseBed.
                rm.setState(Room.RSTATE_FREE);
                for (int j = 0; j < ss; j++)
                {
                    keyjson = recvdata.getJSONObject(j);
                    if ( keyjson.getString("Flag").equals("Room") &&
                         keyjson.getString("Id").equals(rm.getId()))
                    {
                        // A missing State falls back to free and a missing UseBed to 0; the break
                        // makes the first matching entry win.
                        rm.setState(Util.jsonGetInt(keyjson, "State", Room.RSTATE_FREE));
                        rm.setUseBed(Util.jsonGetInt(keyjson, "UseBed", 0));
                        break;
                    }
                }
            }
        }
        catch (Exception eqx)
        {
            // Any exception, including a room list that is still null before load, ends the pass:
            // rooms already updated keep their new state and the rest keep their old one.
            return false;
        }
        return true;
    }
    public static void setRoomState( )
    {
    }

    //---------------------------------
    //功能  ：  根据房间Id寻找 Room
    //参数  ：  房间编号
    //返回 ：   成功返回Room的实体 否则 null

    public static Room getRoomById(String roomid)
    {
        int n;
        if (mRoomList != null)
        {
            n = mRoomList.size();
            for (int i = 0; i < n; i++)
            {
                Room rm = mRoomList.get(i);
                // Linear scan that returns the first room whose Id equals roomid, or null when
                // nothing matches.
                if (rm.getId().equals(roomid))
                    return rm;
            }
            return null;
        }
        else
            return null;
    }

    /**
     * Returns the shared list itself, so later load, refreshState or free calls change what the
     * caller holds.
     */
    public static List<Room> getRoomList() { return mRoomList; }
}
