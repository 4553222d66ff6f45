/*
 * Holds a key, id and value triple as Strings that start empty rather than null.
 */
package com.lorbebex.model;

public class GenParam extends ZYModel
{
    private String mId = "";
    private String mKey = "";
    private String mValue = "";

    public GenParam() { }

    /**
     * The arguments come in the order key, id, value, not in field order; for example, new
     * GenParam("k", "7", "v") has toString "7-v".
     */
    public GenParam(String key, String id, String value)
    {
        mId = id;
        mKey = key;
        mValue = value;
    }

    public String getId() { return mId; }
    public void setId(String value) { mId = value; }

    public String getKey() { return mKey; }
    public void setKey(String value) { mKey = value; }

    public String getValue() { return mValue; }
    public void setValue(String value) { mValue = value; }

    @Override
    public String toString()
    {
        return mId + "-" + mValue;
    }
}
