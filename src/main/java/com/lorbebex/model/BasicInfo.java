/*
 * Abstract base that holds an id, a name and two picture URL strings for its subclasses, each read
 * and written through a plain getter and setter with no checks.
 */
package com.lorbebex.model;

public abstract class BasicInfo extends ZYModel
{
    private String mId;
    private String mName;
    private String mBigPicURL;
    private String mSmallPicURL;

    public String getId() { return mId; }
    public void   setId(String value) { mId = value; }

    public String getName() { return mName; }
    public void   setName(String value) { mName = value; }

    public String getBigPicURL() { return mBigPicURL; }
    public void   setBigPicURL(String value) { mBigPicURL = value; }

    public String getSmallPicURL() { return mSmallPicURL; }
    public void   setSmallPicURL(String value) { mSmallPicURL = value; }

    @Override
    public String toString()
    {
        // Joins id and name with a hyphen; for example, id "12" and name "Lobby" give "12-Lobby",
        // and an unset field prints as "null".
        return getId() + "-" + getName();
    }
}
