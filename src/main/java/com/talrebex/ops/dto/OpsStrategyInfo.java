/*
 * Serializable position of one signer's seal: the signer's identNo, a page, and x and y
 * coordinates. Boxed types let each field stay null when it is unset; no units or ranges are
 * checked here.
 */
package com.talrebex.ops.dto;

import java.io.Serializable;

/**
 * 签署人印章在文件中的位置
 */
public class OpsStrategyInfo implements Serializable {

	private static final long serialVersionUID = 1566207349107288519L;

	private String identNo;	//法人 或自然人标识
	private Integer page;	//页码
	private Float x;	//横坐标
	private Float y;	//纵坐标

	public String getIdentNo() {
		return identNo;
	}

	public void setIdentNo(String identNo) {
		this.identNo = identNo;
	}

	public Integer getPage() {
		return page;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	public Float getX() {
		return x;
	}

	public void setX(Float x) {
		this.x = x;
	}

	public Float getY() {
		return y;
	}

	public void setY(Float y) {
		this.y = y;
	}

}
