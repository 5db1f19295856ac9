/*
 * Mutable holder for a file path with an int flag, a block count and a long byte count; the
 * numbers default to zero and the path to null until the setters run.
 */
package com.talrebex.ops.dto;

public class OpsFileInfo {

	private int isFile = 0;
	// 文件路径
	private String filePath;
	// 块数 默认0
	private int blockNum = 0;
	// 默认为0
	private long sikByte = 0;

	public int getIsFile() {
		return isFile;
	}

	public void setIsFile(int isFile) {
		this.isFile = isFile;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getBlockNum() {
		return blockNum;
	}

	public void setBlockNum(int blockNum) {
		this.blockNum = blockNum;
	}

	public long getSikByte() {
		return sikByte;
	}

	public void setSikByte(long sikByte) {
		this.sikByte = sikByte;
	}

	@Override
	public String toString() {
		// The printed label is AospFileInfo, not the class name, so logs show this object under
		// that name.
		return "AospFileInfo [isFile=" + isFile + ", filePath=" + filePath + ", blockNum=" + blockNum + ", sikByte="
				+ sikByte + "]";
	}

}
