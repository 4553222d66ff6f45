/*
 * Caches the system parameter table as a static list of SysParam entries and offers typed lookups
 * over it. load fills the list through BasicInfoUtil.downLoadBasicInfo, from the server or from
 * the sysparambuffer.json cache, and shows I/O failures in a popup on MainActivity.Instance.
 * getSysParam is the linear lookup that every other accessor uses. Most switch methods treat a
 * parameter's double value as on when it is above zero. Each lookup returns its default when load
 * has not run.
 */
package com.lorbebex.basicinfo;

import com.lorbebex.comm.CommUtil;
import com.lorbebex.model.SysParam;
import com.lorbebex.zypadturn.MainActivity;
import com.lorbebex.zypadturn.Popup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SysParamList
{
    private static List<SysParam> mList =null;   //  系统参数列表
    /**
     * Cache for isMustCard: -1 means not yet computed, 0 off, 1 on.
     */
    private static int mMustCard = -1;

    public static boolean load(boolean useBuffer)
    {
        boolean retb = false;
        if (mList == null)
            mList = new ArrayList<SysParam>();
        // Cleared before downloading, so a failure leaves the parameters empty or only partly
        // filled.
        mList.clear();

        try
        {
            // A JSON error returns false silently, while an IOException is also shown to the user;
            // other runtime exceptions propagate to the caller.
            retb = loadFromServer(useBuffer);
        }
        catch (JSONException eqxx) {
        }
        catch (IOException eqx)
        {
            Popup.showMessage(MainActivity.Instance, eqx.toString(), Popup.ICON_ERROR);
        }
        return retb;
    }

    private static boolean loadFromServer(boolean useBuffer)
            throws JSONException,IOException
    {
        SysParam sp;
        JSONArray ars = BasicInfoUtil.downLoadBasicInfo(CommUtil.PADCMD_DOWNLOAD_SYS_PARAM,"SysParamList","sysparambuffer.json",useBuffer);
        if (ars != null)
        {
            JSONObject item;
            for (int i = 0, n = ars.length(); i < n; i++)
            {
                item = ars.getJSONObject(i);
                sp = new SysParam();
                // ParamKey, DoubleValue and StringValue are all required, so every parameter
                // carries both a number and a string.
                sp.setParamKey( item.getString("ParamKey") );
                sp.setDouble( item.getDouble("DoubleValue") );
                sp.setString( item.getString("StringValue") );
                mList.add(sp);
            }
        }
        else
            return false;
        return true;
    }



    public static List<SysParam> getSysParamList() { return mList; }
    //-------------------------------------------------
    //功能 : 根据Key寻找SysParam
    //参数 : Key(sp141, sp142 )
    //返回值 : null 或 SysParam
    public static SysParam getSysParam(String paramKey)
    {
        SysParam sp;
        int n;
        if (mList != null)
        {
            n = mList.size();
            for (int i = 0; i < n; i++)
            {
                sp = mList.get(i);
                // The first match wins, so if a key was loaded twice, only its first copy is
                // found.
                if (sp.getParamKey().equals(paramKey))
                    return sp;
            }
            return null;
        }
        return null;
    }


    //-------------------------------------------------------
    //功能：  查得SysParam的String值
    //参数 :  paramKey ,       参数Key
    //返回 :  被搜寻的String值
    public static String getSysParamS(String paramKey)
    {
        SysParam sys = getSysParam(paramKey);
        if (sys != null)
            return sys.getString();
        return "";
    }


    //-------------------------------------------------------
    //功能：  查询SysParam的Double值
    //参数 :  paramKey ,       参数Key（含"f"时去掉末位字符）
    //返回 :  被搜寻的Double值
    public static double getSysParamD(String paramKey)
    {
        String k = paramKey;
        // Any key containing "f" loses its last character, e.g. "SP141f" looks up "SP141"; a
        // missing key gives 0.
        if (k.contains("f")) {
            k = paramKey.substring(0, paramKey.length() - 1);
        }
        SysParam sys = getSysParam(k);
        if (sys != null)
            return sys.getDouble();
        return 0d;
    }

    public static boolean isMustCard()
    {
        String astate;

        // Computed on the first call only. A later load does not recompute it, and a call made
        // before load fixes it at off.
        if (mMustCard == -1)
        {
            mMustCard = 0;
            SysParam sp = SysParamList.getSysParam("SP180");
            if (sp != null && sp.getString().length() >= 6)
            {
                // The sixth character of SP180 decides, e.g. "000001" turns it on; a string
                // shorter than six characters leaves it off.
                astate = sp.getString().substring(5, 6);
                if ( astate.equals("1"))
                   mMustCard = 1;
            }
        }
        return mMustCard == 1 ? true : false ;
    }

    public static boolean isOpenKey()
    {
        SysParam sys = getSysParam("SP151");
        return (sys != null ) && (sys.getDouble() > 0);
    }

    public static  boolean displayTechName()
    {
        SysParam sys = getSysParam("SP270");
        // Inverted switch: it returns true unless SP270 is above zero, including when SP270 is
        // missing.
        return !( sys != null  && sys.getDouble() > 0 ) ;

    }

    public static boolean isOpenLevel()
    {
        SysParam sys;

        sys = getSysParam("SP150");
        if (sys != null && sys.getDouble() > 0)
            return true;
        return false;
    }

    public static boolean isDefaultTechType()    // 按照配置表单SP193 进行选择
    {
        SysParam sys = getSysParam("SP193");
        return sys != null && sys.getDouble() > 0;
    }

    public static boolean isOpenOneKeyOnClock()
    {
        SysParam sys = getSysParam("SP272");
        return ( sys != null ) && (  sys.getDouble() > 0 );
    }

    public static List<String> getAidTech()
    {
        SysParam sp = getSysParam("SP195");
        if (sp != null )
           {
               if ( !sp.getString().isEmpty())
               {
                   List<String> si = null;
                   si = new ArrayList<String>();
                   // Splits a comma-separated list, e.g. "a,b" gives [a, b]. String.split drops
                   // trailing empty items, so "a,b," gives the same result. An empty or missing
                   // SP195 gives null.
                   String[] ads = sp.getString().split(",");
                   for (int i = 0; i < ads.length; i++) {
                       si.add(ads[i]);
                   }
                   return si;
               }
            else
                return null;
        }
        return null;

    }

    public static String getWorkDateTime()
    {
        SysParam sys;

        // Reads the string side of SP150, whose double side isOpenLevel uses. It returns the first
        // two characters, so the string needs at least two, and "05" is the default.
        sys = getSysParam("SP150");
        if (sys != null && !sys.getString().isEmpty())
            return sys.getString().substring(0, 2);
        else
            return "05";
    }

    public static String getRoomMustDev() {
        SysParam sys = getSysParam("SP167");
        // An empty or missing SP167 yields "2".
        if (sys != null && !sys.getString().isEmpty()) {
            return sys.getString();
        } else
            return "2";
    }


    public static boolean IsKaoQin()
    {
        SysParam sys;

        sys = getSysParam("SP170");
        return (sys != null && sys.getDouble () > 0);

    }

    public static boolean isAutoRentRoom()
        {

            SysParam sys = getSysParam("SP274");
            if (sys != null)
                {
                    String s = sys.getString();
                    // An empty or non-numeric SP274 string counts as off.
                    try {
                        // Unlike most of the switches, SP274 is read from its string value and
                        // parsed as an int.
                        int x = Integer.valueOf(s).intValue();
                        if (x > 0) return true;
                    } catch (NumberFormatException e) {
                    }
                }
            return false;

        }
}
