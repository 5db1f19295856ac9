/*
 * Serializable user for the CA calls: type, name and identNo. OpsClientTest's caRequest builds one
 * per request with OPS_USER_TYPE_PERSON or OPS_USER_TYPE_ENTERPRISE, and the returned certificate
 * echoes its identNo.
 */
package com.talrebex.ops.dto;

import java.io.Serializable;

/**
 * CA接口的用户信息
 */
public class OpsUserInfo implements Serializable {

	private static final long serialVersionUID = -3380925164106752187L;

	private Integer userType;	//用户类型 OpsConstants.OPS_USER_TYPE_PERSON 或 OPS_USER_TYPE_ENTERPRISE
	private String userName;	//用户名称
	private String identNo;	//法人 或自然人标识

	public Integer getUserType() {
		return userType;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getIdentNo() {
		return identNo;
	}

	public void setIdentNo(String identNo) {
		this.identNo = identNo;
	}

}
