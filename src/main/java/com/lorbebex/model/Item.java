/*
 * Extends BasicInfo with a device item id, prices, a time, a type and a tech type; only the type
 * setter changes its input.
 */
package com.lorbebex.model;

public class Item extends BasicInfo
{

    private String mDevItemId;
    private String mType;
    private double mStdPrice;
    private int mTime;
    private String mTechType;
    private double mVipPrice;

    public String getDevItemId() { return mDevItemId; }
    public void setDevItemId(String value) { mDevItemId = value; }

    public double getVipPrice() { return mVipPrice; }
    /**
     * Takes a float but stores it in a double, so the value keeps only float precision; for
     * example, 9.9f reads back as about 9.899999618530273.
     */
    public void setVipPrice(float value) { mVipPrice = value; }

    public double getStdPrice() { return  mStdPrice; }
    public void setStdPrice(double value) { this.mStdPrice = value; }

    public int getTime() { return mTime; }
    public void setTime(int value) { this.mTime = value; }

    public String getType() { return mType; }
    public void setType(String value) {
        // An empty type is replaced with "INVALID", and a null value throws NullPointerException
        // at isEmpty.
        if (value.isEmpty()) mType = "INVALID";
        else mType = value;
    }

    public String getTechType() { return mTechType; }
    public void setTechType(String value) { mTechType = value; }

    @Override
    public String toString()
    {

        // Uses the device item id, not getId; for example, "A3" and "Foot" give "A3-Foot".
        return getDevItemId() + "-" + getName();

    }
}
