/*
 * Result of a service call: an int code, a message and the data text. create fills code and msg
 * from an OpsResponseCode and leaves data null. toString prints all three fields, with data in
 * full.
 */
package com.talrebex.ops.dto;

/**
 * 保全接口响应结果。data 为服务端返回的 JSON 文本或普通文本
 */
public class OpsResponse {

	private int code;

	private String msg;

	private String data;

	/**
	 * 由响应代码构建响应对象，code 与 msg 取自该代码
	 */
	public static OpsResponse create(OpsResponseCode opsResponseCode) {
		OpsResponse opsResponse = new OpsResponse();
		opsResponse.setCode(opsResponseCode.getCode());
		opsResponse.setMsg(opsResponseCode.getMsg());
		return opsResponse;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "OpsResponse [code=" + code + ", msg=" + msg + ", data=" + data + "]";
	}

}
