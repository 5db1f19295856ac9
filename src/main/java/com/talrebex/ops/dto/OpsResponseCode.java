/*
 * Maps numeric response codes to message strings as enum constants, grouped by number range, and
 * looks up a constant from an int code. Both valueOf overloads scan the constants in declaration
 * order and return the first whose current code equals the argument, or null when none does. The
 * code and msg fields are mutable and belong to the enum singletons. A setMsg or setCode call,
 * including the one made by valueOf(int, String), therefore changes what every later lookup and
 * getter in the same class loader sees.
 */
package com.talrebex.ops.dto;

public enum OpsResponseCode {

	_100000(100000, "成功"), _100001(100001, "系统维护中"),
	_100002(100002, "系统忙，请稍候再试"), _100003(100003, "接口协议错误"), _100004(100004, "数据异常"),
	_100005(100005, "未知错误"), _100006(100006, "保全信息异常"), _100007(100007, "查询信息异常"),

	// 接入环节
	_110001(110001, "请求的HTTPMETHOD不支持"), _110002(110002, "请求内容不能为空"),
	_110003(110003, "请求内容长度超过限制"), _110004(110004, "客户接入Key不正确"),
	_110005(110005, "请求内容异常"), _110006(110006, "请求返回内容格式暂不支持"),
	_110007(110007, "请求返回内容格式不正确"), _110008(110008, "客户密钥不正确"),
	_110010(110010, "IP受限，禁止访问"), _110011(110011, "接口维护中"),
	_110012(110012, "请求时间不能为空"), _110013(110013, "请求时间格式不正确"),
	_110014(110014, "请求时间无效"), _110015(110015, "暂不支持该服务"),
	_110016(110016, "接口未定义"), _110017(110017, "签名不能为空"), _110018(110018, "签名不正确"),
	_110019(110019, "签名不匹配"), _110020(110020, "请求内容长度不能为空"),
	_110021(110021, "请求内容长度格式不正确"), _110022(110022, "请求内容长度不匹"),
	_110027(110027, "该接口暂不可用"), _110028(110028, "该接口已不可用"),
	_110029(110029, "该接口暂不开放"),

	_110030(110030, "参数不能为空"), _110031(110031, "参数不正确"),
	_110032(110032, "参数输入有误"), _110033(110033, "该参数尚未启用"),
	_110034(110034, "权限不足，禁止访问"),

	_110035(110035, "JSON转换出错"), _110039(110039, "非法操作，禁止访问"),
	_110040(110040, "系统设置错误"),

	_110042(110042, "暂无记录"), _110043(110043, "记录不存在"),
	_110044(110044, "记录获取失败"), _110045(110045, "记录异常"),

	_110046(110046, "请求过于频繁"),
	_110054(110054, "系统已上线，请访问正式接口地址"),
	_110059(110059, "加密方式不正确或暂不支持"),
	_110060(110060, "正在处理，请稍候"), _110061(110061, "二进制图片解析失败"),
	_110062(110062, "接入accessKey为空"), _110063(110063, "保全点key不正确"),
	_110064(110064, "步骤号未传递"), _110065(110065, "保全附件不存在"),
	_110066(110066, "附件续传需要传入保全号"),

	_100067(100067, "文件上传出错"), _100068(100068, "字符转码出错"),
	_100069(100069, "文件存储出错"), _100070(100070, "每页记录数为空"),
	_100071(100071, "当前页为空"), _100072(100072, "存证网key不正确"),
	_100073(100073, "生成pdf文件失败"), _100074(100074, "合并pdf文件失败"),
	_100075(100075, "合并水印pdf文件失败"), _100076(100076, "pdf转成swf文件失败"),
	_100077(100077, "生成word,pdf文件失败"), _100078(100078, "接入环节号不正确"),
	_100079(100079, "接入保全号不正确"),

	_100080(100080, "成功-原记录已保全"),
	_100082(100082, "Multipart上传失败，有Part未上传成功"),
	_100090(100090, "参数itemKey不存在"), _100091(100091, "partenrKey下没有itemKey"),
	_100094(100094, "url请求附件内容异常"),
	_100095(100095, "保全号不存在，请输入正确的保全号"),
	_100096(100096, "获取保全证书失败,请稍后重试"),
	_100097(100097, "解析主体数据失败"),
	
	
	_100099(100099, "保全请求发送成功"),

	_1000001(1000001, "接入产品key已停用"),
    _1000002(1000002, "接入产品状态异常"),
    _1000003(1000003, "黑名单验证失败"),
    _1000004(1000004, "白名单验证失败"),
    _1000005(1000005, "接入产品不存在"),
    _1000006(1000006, "接入业务不存在"),
    _1000007(1000007, "接入业务状态异常"),
    _1000008(1000008, "接入流程不存在"),
    _1000009(1000009, "接入流程状态异常"),
    _1000010(1000010, "访问权限受限，非保全类型接口不可访问"),
    _1000011(1000011, "保全内容已存在"),
    
    //签章返回码
    _1000012(1000012, "产品未开通个人签章功能"),
    _1000013(1000013, "企业未制作平台章"),
    _1000014(1000014, "签章未过期"),
    _1000015(1000015, "制章失败"),
    _1000016(1000016, "只能制作一个印章"),
    _1000017(1000017, "用户签章不存在"),
    _1000018(1000018, "获取印章失败"),
    _1000019(1000019, "接入者信息不存在"),
    _1000020(1000020, "印章图片必须为[.png]格式"),
    _1000021(1000021, "请传入一份签章文件"),
    _1000022(1000022, "签章文件必须为[.pdf]格式"),
    _1000023(1000023, "文件签章失败"),
    _1000024(1000024, "系统找不到指定的文件"),
    _1000025(1000025, "未开通个人签章"),
    _1000026(1000026, "未开通场景签章"),
    
    //OSS上传相关返回码
    _1000050(1000050, "获取STS令牌失败"),
    _1000051(1000051, "上传附件失败"),
    _1000052(1000052, "云储位置异常"),
    _1000053(1000053, "文件上传超出50M限制，请使用客户端上传方式"),
    
    //分布式保全相关错误
    _1000060(1000060, "步骤编号不符合规则"),
    _1000061(1000061, "多步骤保全，非第一步时，必须携带保全号"),
    _1000062(1000062, "保全数据发送到消息队列出错了"),
   ;
	

	/**
	 * Set once per constant by the constructor; valueOf compares against this value, so changing
	 * it through setCode changes which constant a lookup finds.
	 */
	private int code;
	private String msg;

	private OpsResponseCode(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	/**
	 * Overloads the compiler-generated valueOf(String) but takes the numeric code instead of the
	 * constant name; for example valueOf(110018) yields _110018, while a code that no constant
	 * carries, such as 110009, yields null rather than an exception.
	 */
	public static OpsResponseCode valueOf(final int code) {
		OpsResponseCode result = null;
		// getEnumConstants returns the constants in declaration order, so if two constants ever
		// share a code, the one declared first wins.
		final OpsResponseCode[] constants = OpsResponseCode.class
				.getEnumConstants();
		for (final OpsResponseCode constant : constants) {
			if (constant.getCode() == code) {
				result = constant;
				break;
			}
		}
		return result;
	}

	/**
	 * 通过code与提示信息初始化枚举信息
	 */
	public static OpsResponseCode valueOf(final int code, final String msg) {
		OpsResponseCode result = null;
		final OpsResponseCode[] constants = OpsResponseCode.class
				.getEnumConstants();
		for (final OpsResponseCode constant : constants) {
			if (constant.getCode() == code) {
				result = constant;
				break;
			}
		}
		// A null msg leaves the stored message untouched, and an unknown code skips the update and
		// returns null. Otherwise the new text replaces the message on the shared constant itself,
		// so it persists for all later getMsg calls and not just for this result.
		if (null != msg && null != result) {
			result.setMsg(msg);
		}
		return result;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Rewriting a constant's code affects later valueOf lookups for both the old number and the
	 * new one.
	 */
	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}
