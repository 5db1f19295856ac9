/*
 * Serializable value holder for a signing request's three string fields. Each constructor fills a
 * leading prefix of identNo, keyWord and fileName and leaves the rest null, and the setters can
 * fill or replace any of them later.
 */
package com.talrebex.ops.dto;

import java.io.Serializable;

public class OpsSign implements Serializable{
	/**
	 * A fixed serialVersionUID keeps streams written before a compatible change to the fields
	 * readable.
	 */
	private static final long serialVersionUID = -7391580938633830217L;
	
	private String identNo;	//法人 或自然人标识
	private String keyWord;	//关键字符
	private String fileName;	//欲添加水印的保全或文件的名称
	
	public OpsSign(){}
	
	public OpsSign(String identNo){
		this.identNo = identNo;
	}
	
	public OpsSign(String identNo,String keyWord){
		this.identNo = identNo;
		this.keyWord = keyWord;
	}
	
	public OpsSign(String identNo,String keyWord,String fileName){
		this.identNo = identNo;
		this.keyWord = keyWord;
		this.fileName = fileName;
	}
	
	
	public String getIdentNo() {
		return identNo;
	}
	public void setIdentNo(String identNo) {
		this.identNo = identNo;
	}
	public String getKeyWord() {
		return keyWord;
	}
	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public String toString() {
		return "OpsSign [identNo=" + identNo + ", keyWord=" + keyWord
				+ ", fileName=" + fileName + "]";
	}

}
