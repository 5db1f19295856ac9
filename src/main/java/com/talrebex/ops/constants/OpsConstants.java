package com.talrebex.ops.constants;

import java.nio.charset.Charset;

/**
 * Field names and fixed values shared across the SDK. As interface fields they are all implicitly
 * public static final.
 */
public interface OpsConstants {

	// Configuration

	public static final String OPS_SDK_VERSION_KEY = "sdkVersion";

	public static final String OPS_SDK_VERSION_NO = "java_1.1.0";

	// SDK Param Constants

	public static final String REQ_LENGTH_ATTACH = "reqAttachLength";

	/**
	 * CHARSET below is built from this name, so the two always agree.
	 */
	public static final String CHARSET_NAME = "UTF-8";

	/**
	 * Every JVM must support UTF-8, so forName cannot fail here when the class loads.
	 */
	public static final Charset CHARSET = Charset.forName(CHARSET_NAME);
	//string, 必填, 签名算法(如：MD5,SHA-256,RSA)
	public static final String ENCRYPTION_ALGORITHM = "encryptionAlgorithm";
	//string, 必填, 客户端mac地址,若是web方式则传入user agent
	public static final String CLIENT_MAC = "clientMac";
	//string, 必填  签名 
	public static final String SIGN = "sign";
	//string, 必填 accessKey 
	public static final String ACCESS_KEY = "accessKey";
	//string, 必填  请求时间，格式yyyyMMddHHmmss,例如20150719101314
	public static final String REQ_TIME = "reqTime";
	//number	必填  业务合作方id
	public static final String PARTNER_ID = "partnerId";
	//number  必填 产品id
	public static final String PRODUCT_ID = "productId";
	//String 必填业务项唯一标识符
	public static final String ITEM_ID = "itemId";
	//string  必填  (accessKey+reqTime)的md5值
	public static final String FLOW_ID = "flowId";

	public static final String STORE_POSITION = "storePosition";
	//number 必填产品key类型标志。 1 正式环境  2 沙盒
	public static final String KEY_TYPE = "keyType";
	//string, 可选 接入方请求流水号, 用于业务防重

	public static final String FLOW_NO = "flowNo";
	//string, 必填, (itemId+flowId+时间戳）的md5值
	public static final String MD5 = "md5";

	public static final String REQ_LENGTH = "reqLength";
	//日期时间的默认格式字符串
	public static final String DATE_FORMAT = "yyyyMMddHHmmss";

	public static final String BIGFILE = "bigFile";
	//itemKey
	public static final String ITEM_KEY = "itemKey";

	/**
	 * Same name as the isCaInterface field of OpsRequest.
	 */
	public static final String IS_CA_INTERFACE = "isCaInterface";
	//文件名
	public static final String FILE_NAME = "fileName";
	//文件流
	public static final String FILE_STREAM = "fileStream";
	// 是否为试用
	public static final int DATA_TYPE_ON_TRIAL = 2;
	//是否为正式
	public static final int DATA_TYPE_TRUE = 1;	
	// 个人用户类型
	public static final Integer OPS_USER_TYPE_PERSON = 1;
	// 企业用户类型
	public static final Integer OPS_USER_TYPE_ENTERPRISE = 2;
	// 阿里云package前缀元数据
	public static final String KEY_PATH_PREFIX = "preserve";
	//沙盒类型
	public static final String SANDBOX_PATH_PREFIX = "sandbox";
	// 产品类型
	public static final String PRODUCT_PATH_PREFIX = "product";
	//阿里云oss地址
	public static final String OSS_ENDPOINT = "http://oss.aliyuncs.com";

	/**
	 * The size limits below are in bytes: 20 MB is 20,971,520 and 50 MB is 52,428,800. The L
	 * suffix is needed because an int expression cannot be boxed to Long.
	 */
	public static final String OPS_API_ADDRESS_DOMAIN = "http://openapi.talrebex.com/";
	// 超过20M的文件需要分成多个进行上传bigFile
	public static final Integer MUTIPART_FILE_SIZE_LOW_BOUND = 1024 * 1024 * 20;
	// 上传文件上限50M
	public static final Long FILE_UPLOAD_SIZE_LIMIT = 1024 * 1024 * 50L;
	
}
