/*
 * Extends BasicInfo with a device goods id, a retrieve code, a type and a double standard price,
 * all stored without checks.
 */
package com.lorbebex.model;

public class Goods extends BasicInfo
{

    private String mDevGoodsId;
    private String mRetrieveCode;
    private String mType;
    private double mStdPrice;

    public String getDevGoodsId() { return mDevGoodsId; }
    public void setDevGoodsId(String value) { mDevGoodsId = value; }

    public String getRetrieveCode() { return mRetrieveCode; }
    public void setRetrieveCode(String mRetrieveCode) { this.mRetrieveCode = mRetrieveCode; }

    public String getType() { return mType; }
    public void setType(String value) { mType = value; }

    public double getStdPrice() { return mStdPrice; }
    public void setStdPrice(double value) { mStdPrice = value; }

    @Override
    public String toString()
    {
        // Unlike BasicInfo.toString, this uses the device goods id instead of getId; for example,
        // "G01" and "Tea" give "G01-Tea", and an unset device id prints as "null".
        return getDevGoodsId() + "-" + getName();
    }
}
