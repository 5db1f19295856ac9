package com.talrebex.ops.utils;

import com.talrebex.ops.constants.OpsConstants;

/**
 * 文件工具类
 */
public class OpsFileUtils {

	/**
	 * 附件在OSS中的上传目录：preserve/(sandbox|product)/roleSessionName/itemName
	 * @param roleSessionName
	 * @param itemName 项目名称
	 * @param sandbox 是否沙盒环境
	 * @return
	 */
	public static String getFileUploadDir(String roleSessionName, String itemName, boolean sandbox) {
		return OpsConstants.KEY_PATH_PREFIX + "/"
				+ (sandbox ? OpsConstants.SANDBOX_PATH_PREFIX : OpsConstants.PRODUCT_PATH_PREFIX) + "/"
				+ roleSessionName + "/" + itemName;
	}
}
