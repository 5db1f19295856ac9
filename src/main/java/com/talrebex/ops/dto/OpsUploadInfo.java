/*
 * Serializable description of one attachment already stored in OSS, as listed in OpsRequestExt:
 * its name, type, size and path. Every field stays null until set. OpsClientTest expects the
 * detail query's text never to contain attachPath.
 */
package com.talrebex.ops.dto;

import java.io.Serializable;

/**
 * 已上传至OSS的附件信息
 */
public class OpsUploadInfo implements Serializable {

	private static final long serialVersionUID = 4620391562877153540L;

	private String attachName;	//附件名称
	private String attachType;	//附件类型
	private Long attachSize;	//附件大小
	private String attachPath;	//附件在OSS中的路径

	public String getAttachName() {
		return attachName;
	}

	public void setAttachName(String attachName) {
		this.attachName = attachName;
	}

	public String getAttachType() {
		return attachType;
	}

	public void setAttachType(String attachType) {
		this.attachType = attachType;
	}

	public Long getAttachSize() {
		return attachSize;
	}

	public void setAttachSize(Long attachSize) {
		this.attachSize = attachSize;
	}

	public String getAttachPath() {
		return attachPath;
	}

	public void setAttachPath(String attachPath) {
		this.attachPath = attachPath;
	}

}
