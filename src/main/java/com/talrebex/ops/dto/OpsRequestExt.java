/*
 * Serializable carrier for the list of attachments already uploaded to OSS; the list is null until
 * set and is stored as given.
 */
package com.talrebex.ops.dto;

import java.io.Serializable;
import java.util.List;

/**
 * OpsRequest 的扩展字段：已上传到云端的附件信息
 */
public class OpsRequestExt implements Serializable {

	private static final long serialVersionUID = -2905463718512384095L;

	//类型 array<OpsUploadInfo>, 可选, 已上传至OSS的附件信息列表
	private List<OpsUploadInfo> uploadInfoList;

	public List<OpsUploadInfo> getUploadInfoList() {
		return uploadInfoList;
	}

	public void setUploadInfoList(List<OpsUploadInfo> uploadInfoList) {
		this.uploadInfoList = uploadInfoList;
	}

}
