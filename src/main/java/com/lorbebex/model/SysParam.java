/*
 * Holds a named system parameter as a key, a String value and a double value, starting as empty
 * strings and 0.0.
 */
package com.lorbebex.model;

public class SysParam extends ZYModel
{
    private String mParamKey = "";
    private String mStrValue = "";
    private double mDoubleValue = 0.0;

    public SysParam() { }

    /**
     * Takes the numeric value as a float and widens it to double, so, for example, 0.1f is stored
     * as about 0.10000000149011612.
     */
    public SysParam(String key, String strValue, float doubleValue)
    {
        mParamKey = key;
        mStrValue = strValue;
        mDoubleValue = doubleValue;
    }

    public String getParamKey() { return mParamKey; }
    public void setParamKey(String value) { mParamKey = value; }

    public String getString() { return mStrValue; }
    public void setString(String value) { mStrValue = value; }

    public double getDouble() { return mDoubleValue; }
    public void setDouble(double value) { mDoubleValue = value; }
}
