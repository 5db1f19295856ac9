package com.talrebex.ops.dto;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Built with create() and chained calls, since every add and put method returns this. Collection
 * fields start empty, not null, until a setter passes null.
 */
public class OpsRequest extends OpsRequestExt{

	private static final long serialVersionUID = 8203494420622096932L;

	//类型string, 必填, 接入方业务方唯一标识符
	private String itemKey;

	//类型string, 可选, 接入方请求待存证源数据唯一编号
	private String clientDataId;

	//类型 map< String,object>, 可选, 接入方保全数据元数据内容, 在开放平台只做展示用,例如发送人名字等
	private Map<String, Object> preserveDataMap = new TreeMap<String, Object>();

	//类型 array< openApiFile>, 必选, 待存证数据内容文件列表
	private transient List<OpsFile> files = new ArrayList<OpsFile>();

	//类型string, 可选  冗余字段 用于保存流水号，在ouk查询的时候可以做索引使用
	private String recordNo;// 流水号

	//类型string, 可选, 接入方请求流水号, 用于业务防重
	private String flowNo;//防重流水号

	//类型 string , 可选，用户取证完成后会调用此接口 notifyUrl+ 取证操作的key，需要两个参数分别是，codeMsg（必选），flowNo（可选）
	private String notifyUrl;

	private List<OpsUserInfo> userInfos = new ArrayList<OpsUserInfo>();// 用户签名列表

	//类型boolean, 必填单个字段为true的时候，会自动匹对系统已有的投资人身份信息
	private boolean needInvestor = false;

	//类型boolean, 必填单个字段为true的时候，会自动匹对系统已有的被投资人身份信息
	private boolean needLender = false;

	//类型string 可选 且需要 needInvestor  为  true,才会生效
	private String investorIdcard;

	//类型string 可选 且需要 needLender 为 true 才会生效
	private String lenderIdcard;

	//类型 array<String>，可选   签署文件的附加协作签署人
	private List<String> collaboratorIdentNos = new ArrayList<>();
	
	// 专门为特定的合同配置相关签章功能
	private Map<String, List<OpsStrategyInfo>> signPosition = new TreeMap<String, List<OpsStrategyInfo>>();

	// 电子签章接入签章时指定的签名信息list
	private List<OpsSign> signClients = new ArrayList<OpsSign>();

	//类型 boolean， 可选  是否为ca服务接口
	private boolean isCaInterface = false;

	//类型 array<String>， 可选   文件需要抓取的字段信息url列表
	private List<String> captureUrls = new ArrayList<>();

	//类型boolean，可选  是否需要进行数据有效性校验
	private boolean validChecked = false;

	/**
	 * Defaults to false, as do needInvestor, needLender and isCaInterface.
	 */
	public boolean isValidChecked() {
		return validChecked;
	}

	public void setValidChecked(boolean validChecked) {
		this.validChecked = validChecked;
	}

	/**
	 * files is transient, so Java serialization leaves it out. The list is returned as is, and
	 * every addFile overload appends to it.
	 */
	public List<OpsFile> getFiles() {
		return files;
	}

	public boolean isCaInterface() {
		return isCaInterface;
	}

	public void setCaInterface(boolean isCaInterface) {
		this.isCaInterface = isCaInterface;
	}

	/**
	 * The given list becomes the one addFile appends to. Passing null makes later addFile calls
	 * throw NullPointerException.
	 */
	public void setFiles(List<OpsFile> files) {
		this.files = files;
	}

	public String getItemKey() {
		return itemKey;
	}

	public void setItemKey(String itemKey) {
		this.itemKey = itemKey;
	}

	/**
	 * 有些产品会调用 OUP 的查询功能，因此需要保存一个 ID 值以便 OUP 查询使用. 这个 ID 值需要在产品的业务表中能够唯一标识一条记录
	 */
	public String getRecordNo() {
		return recordNo;
	}

	public void setRecordNo(String recordNo) {
		this.recordNo = recordNo;
	}

	public String getFlowNo() {
		return flowNo;
	}

	public void setFlowNo(String flowNo) {
		this.flowNo = flowNo;
	}

	/**
	 * 静态风格的构造器
	 *
	 * @return
	 */
	public static OpsRequest create() {
		return new OpsRequest();
	}

	/**
	 * 保全存证文件的输入流，属于源文件
	 * @param inputStream
	 * @param fileName
	 * @param urlFileSuffix
	 * @return
	 */
	public OpsRequest addFile(InputStream inputStream, String fileName, String urlFileSuffix) {
		OpsFile opsFile = new OpsFile(inputStream, fileName, urlFileSuffix);

		files.add(opsFile);

		return this;
	}

	/**
	 *  保全存证文件路径，属于源文件
	 * @param fileFullPath
	 * @param fileName
	 * @return
	 */
	public OpsRequest addFile(String fileFullPath, String fileName) {
		OpsFile opsFile = new OpsFile(fileFullPath, fileName);

		files.add(opsFile);

		return this;
	}
	/**
	 * 保全存证文件路径，并指定encryptionAlgorithm，属于源文件
	 * @param fileFullPath
	 * @param fileName
	 * @param encryptionAlgorithm
	 * @return
	 */
	public OpsRequest addFile(String fileFullPath, String fileName, String encryptionAlgorithm) {
		OpsFile opsFile = new OpsFile(fileFullPath, fileName, encryptionAlgorithm);

		files.add(opsFile);

		return this;
	}
	/**
	 * 保全存证文件对象，属于源文件
	 * @param file
	 * @param fileName
	 * @return
	 */
	public OpsRequest addFile(File file, String fileName) {
		OpsFile opsFile = new OpsFile(file, fileName);

		files.add(opsFile);

		return this;
	}

	public void setClientDataId(String clientDataId) {
		this.clientDataId = clientDataId;
	}
	/**
	 * 通过URL添加存证文件，请求方式为GET
	 * @param url
	 * @return
	 */
	public OpsRequest addFileByUrl(String url) {

		// Only url and method are set here; the file name and suffix stay unset.
		OpsFile opsFile = new OpsFile();
		opsFile.setUrl(url);
		opsFile.setUrlMethod("GET");
		files.add(opsFile);

		return this;
	}
	/**
	 * 通过URL添加存证文件，请求方式为GET，并指定文件后缀名
	 * @param url  必填该URL
	 * @param urlFileSuffixType  文件的后缀名  
	 * @return
	 */
	public OpsRequest addFileByUrl(String url, String urlFileSuffixType) {
		OpsFile opsFile = new OpsFile();
		opsFile.setUrl(url);
		opsFile.setUrlMethod("GET");
		opsFile.setUrlFileSuffix(urlFileSuffixType);
		files.add(opsFile);
		return this;
	}

	public List<String> getCaptureUrls() {
		return captureUrls;
	}

	public void setCaptureUrls(List<String> captureUrls) {
		this.captureUrls = captureUrls;
	}

	public String getClientDataId() {
		return clientDataId;
	}

	public Map<String, Object> getPreserveDataMap() {
		return preserveDataMap;
	}

	public void setPreserveDataMap(Map<String, Object> preserveDataMap) {
		this.preserveDataMap = preserveDataMap;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public boolean isNeedInvestor() {
		return needInvestor;
	}

	public void setNeedInvestor(boolean needInvestor) {
		this.needInvestor = needInvestor;
	}

	public boolean isNeedLender() {
		return needLender;
	}

	public void setNeedLender(boolean needLender) {
		this.needLender = needLender;
	}

	public String getInvestorIdcard() {
		return investorIdcard;
	}

	public void setInvestorIdcard(String investorIdcard) {
		this.investorIdcard = investorIdcard;
	}

	public String getLenderIdcard() {
		return lenderIdcard;
	}

	public void setLenderIdcard(String lenderIdcard) {
		this.lenderIdcard = lenderIdcard;
	}

	/**
	 * 用户单方签署时的附加协作签署者
	 *
	 * @param collaboratorIdentNo
	 * @return
	 */
	public OpsRequest addCollaboratorIdentNo(String collaboratorIdentNo) {
		// Duplicates are skipped by equals, so adding the same number twice keeps one entry.
		if(!collaboratorIdentNos.contains(collaboratorIdentNo)){
			collaboratorIdentNos.add(collaboratorIdentNo);
		}
		return this;
	}

	public List<String> getCollaboratorIdentNos() {
		return collaboratorIdentNos;
	}

	public void setCollaboratorIdentNos(List<String> collaboratorIdentNos) {
		this.collaboratorIdentNos = collaboratorIdentNos;
	}
	/**
	 * 保全服务添加保全的元数据。该信息仅起查看作用，不做参与存证。存证的数据应该放置在文件中
	 * @param key
	 * @param value
	 * @return
	 */
	public OpsRequest putPreserveData(String key, Object value) {
		// With the default TreeMap, a repeated key overwrites the old value, entries iterate in
		// key order and a null key throws.
		preserveDataMap.put(key, value);
		return this;
	}

	/**
	 * 添加需要抓取的url，已存在的url不会重复添加
	 * @param url
	 * @return
	 */
	public OpsRequest addCaptureUrl(String url) {
		// Same de-duplication as collaborators. The order of first insertion is kept.
		if(!captureUrls.contains(url)) {
			captureUrls.add(url);
		}
		return this;
	}

	/**
	 * 针对特殊的文件定制企业签署和个人签署的相关签章。如果的在业务中策略没有该项设置，则该列表不需要设置
	 * @param fileName
	 * @param aospPositionInfoList
	 * @return
	 */
	public OpsRequest addPosition(String fileName, List<OpsStrategyInfo> aospPositionInfoList) {
		// A second call with the same fileName replaces the earlier list.
		signPosition.put(fileName, aospPositionInfoList);
		return this;
	}

	public Map<String, List<OpsStrategyInfo>> getSignPosition() {
		return signPosition;
	}

	public void setSignPosition(Map<String, List<OpsStrategyInfo>> signPosition) {
		// Unlike the other setters this merges. Keys already present but absent from the argument
		// are kept, shared keys are overwritten, and a null argument throws.
		this.signPosition.putAll(signPosition);
	}

	/**
	 * 在用电子签章接入的时候需要指定的签名信息列表。注意是签名信息列表
	 * @param identNo
	 * @return
	 */
	public OpsRequest addSignClient(String identNo) {
		OpsSign client = new OpsSign(identNo);
		// Unlike collaborators, this does not de-duplicate: the same identNo added twice gives two
		// entries.
		signClients.add(client);
		return this;
	}

	/**
	 * 在用电子签章接入的时候需要指定签名信息列表。注意是签名信息列表
	 * 该方法可以指定签名信息的接口
	 * @param identNo
	 * @param keyWord
	 * @return
	 */
	public OpsRequest addSignClient(String identNo,String keyWord) {
		OpsSign client = new OpsSign(identNo,keyWord);
		signClients.add(client);
		return this;
	}

	/**
	 * 在用电子签章接入的时候需要指定的签名信息列表。注意是签名信息列表
	 * 该方法可以指定签名信息参与签名的附加文件名的接口
	 * @param identNo
	 * @param keyWord
	 * @param fileName
	 * @return
	 */
	public OpsRequest addSignClient(String identNo,String keyWord,String fileName) {
		OpsSign client = new OpsSign(identNo,keyWord,fileName);
		signClients.add(client);
		return this;
	}


	public List<OpsSign> getSignClients() {
		return signClients;
	}

	public void setSignClients(List<OpsSign> signClients) {
		this.signClients = signClients;
	}

	public List<OpsUserInfo> getUserInfos() {
		return userInfos;
	}

	public void setUserInfos(List<OpsUserInfo> userInfos) {
		this.userInfos = userInfos;
	}
}
