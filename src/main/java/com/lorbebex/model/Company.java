/*
 * Extends BasicInfo with four more String fields, each stored and returned unchanged.
 */
package com.lorbebex.model;


public class Company extends BasicInfo
{
    private String m_AbbrName;
    private String m_Address;
    private String m_TelNo;
    private String m_Introduce;
    public String getAbbrName() { return m_AbbrName; }
    public void   setAbbrName(String value) { m_AbbrName = value; }

    public String getAddress() { return m_Address; }
    /**
     * Writes m_Address, which getAddress reads back; this class has no method named setAddress.
     */
    public void   setAddr(String value) { m_Address = value; }

    public String getTelNo() { return m_TelNo; }
    public void   setTelNo(String value) { m_TelNo = value; }

    public String getIntroduce() { return m_Introduce; }
    public void setIntroduce(String value) { m_Introduce = value; }
}
