/*
 * Serializable record for one comparison task: identity fields, the comparison result text and
 * status, two progress flags, the JPG image bytes and a phone number. It holds no logic; each
 * field is read and written through a plain getter and setter.
 */
package com.dalvavex.szt.struct;

import java.io.Serializable;

/**
 * 比对任务结构
 */
public class PersonTask implements Serializable {
	/**
	 * Fixed so that serialized instances stay readable as long as the field set stays compatible.
	 */
	private static final long serialVersionUID = -6727632914900429249L;
	private String strTaskGuid;
    private String strPersonId;   //身份证号
    private String strPersonName;  //姓名
    /**
     * Starts as "" rather than null, unlike the identity fields.
     */
    private String strCompareResult = "";  //比对结果
    /**
     * -123 marks a task whose status was never set.
     */
    private int    iCompareSucess = -123;  //比对状态，默认-123
    private boolean bBodySuccess = false; //比对是否成功
    private boolean bCompareFinish = false; //比对是否完成
    
    private byte[] JpgBuffer;//JPG内容 
    private String phone;//手机号
    public String getStrTaskGuid() {
        return strTaskGuid;
    }
    public void setStrTaskGuid(String strTaskGuid) {
        this.strTaskGuid = strTaskGuid;
    }
    public String getStrPersonId() {
        return strPersonId;
    }
    public void setStrPersonId(String strPersonId) {
        this.strPersonId = strPersonId;
    }
    public String getStrPersonName() {
        return strPersonName;
    }
    public void setStrPersonName(String strPersonName) {
        this.strPersonName = strPersonName;
    }
    public String getStrCompareResult() {
        return strCompareResult;
    }
    public void setStrCompareResult(String strCompareResult) {
        this.strCompareResult = strCompareResult;
    }
    public int getiCompareSucess() {
        return iCompareSucess;
    }
    public void setiCompareSucess(int iCompareSucess) {
        this.iCompareSucess = iCompareSucess;
    }
	public boolean isbBodySuccess() {
		return bBodySuccess;
	}
	public void setbBodySuccess(boolean bBodySuccess) {
		this.bBodySuccess = bBodySuccess;
	}
	public boolean isbCompareFinish() {
		return bCompareFinish;
	}
	public void setbCompareFinish(boolean bCompareFinish) {
		this.bCompareFinish = bCompareFinish;
	}
	public byte[] getJpgBuffer() {
		return JpgBuffer;
	}
	/**
	 * Stores the caller's array itself, and getJpgBuffer hands back that same array, so later
	 * changes by either side are shared.
	 */
	public void setJpgBuffer(byte[] jpgBuffer) {
		JpgBuffer = jpgBuffer;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
}
