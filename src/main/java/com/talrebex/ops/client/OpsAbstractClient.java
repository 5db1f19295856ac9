/*
 * Base client that talks to the preservation API over a pooled Apache HttpClient and stores
 * attachments in Aliyun OSS using temporary STS credentials. getOpsStsToken fetches the
 * credentials, and initYunClient builds the OSSClient from them. The token, its fetch time and the
 * OSSClient are static, so every instance shares them. saveUseSts uploads each attachment, which
 * can come from a URL, a local file or a stream, and then posts the save request carrying the
 * resulting upload infos. Callers must run initHttpClient before any request and initYunClient
 * before saveUseSts, because the later steps read httpClient, invokeTime and opsStsToken.
 */
package com.talrebex.ops.client;

import com.aliyun.oss.ClientException;
import com.aliyun.oss.OSSClient;
import com.aliyun.oss.OSSException;
import com.aliyun.oss.model.AbortMultipartUploadRequest;
import com.aliyun.oss.model.CompleteMultipartUploadRequest;
import com.aliyun.oss.model.InitiateMultipartUploadRequest;
import com.aliyun.oss.model.InitiateMultipartUploadResult;
import com.aliyun.oss.model.ListPartsRequest;
import com.aliyun.oss.model.PartETag;
import com.aliyun.oss.model.PartListing;
import com.aliyun.oss.model.PartSummary;
import com.aliyun.oss.model.UploadPartRequest;
import com.aliyun.oss.model.UploadPartResult;
import com.talrebex.ops.constants.OpsConstants;
import com.talrebex.ops.dto.OpsFile;
import com.talrebex.ops.dto.OpsParames;
import com.talrebex.ops.dto.OpsRequest;
import com.talrebex.ops.dto.OpsResponse;
import com.talrebex.ops.dto.OpsResponseCode;
import com.talrebex.ops.dto.OpsStsTokenResponse;
import com.talrebex.ops.dto.OpsUploadInfo;
import com.talrebex.ops.enums.EncryptionAlgorithm;
import com.talrebex.ops.exception.OpsException;
import com.talrebex.ops.utils.HttpPostUtils;
import com.talrebex.ops.utils.HttpUtilsCommon;
import com.talrebex.ops.utils.JsonUtils;
import com.talrebex.ops.utils.OpsFileUtils;
import com.talrebex.ops.utils.ShortUUIDGenerator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpHost;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.SocketConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

/**
 * 保全上传、下载前端服务初始化接口
 */
public abstract class OpsAbstractClient {

    /**
     * The log category is OpsClient rather than this abstract class, so messages from these shared
     * methods appear under that name.
     */
    protected static final Log logger = LogFactory.getLog(OpsClient.class);

    /**
     * 保全接口工厂HTTP对象
     */
    protected CloseableHttpClient httpClient;

    /**
     * 保全接口工厂用户名
     */
    protected String accessKey;

    /**
     * 保全接口工厂密码
     */
    protected String secret;

    /**
     * 保全接口工厂 接口调用URL地址
     */
    protected static String apiAddress = "http://openapi.service.example/";

    /**
     * 加密算法
     */
    protected EncryptionAlgorithm encryptionAlgorithm;

    /**
     * OPS 配置类
     */
    protected OpsClientConfiguration conf;

    /**
     * 保全接口工厂STS TOKEN
     */
    protected static OpsStsTokenResponse opsStsToken;

    /**
     * 调用sts的时间
     */
    protected static volatile Date invokeTime;

    /**
     * sts不合法
     */
    public static final String OSS_TOKEN_NOT_VALID = "403";

    /**
     * 重试次数
     */
    protected int retry = 3;

    /**
     * 阿里OSS对象
     */
    protected static OSSClient ossClient;

    /**
     * 是否直接上传云端
     */
    protected boolean clientUpload = true;

    /**
     * 初始化阿里云客户端
     *
     * @throws com.talrebex.ops.exception.OpsException
     */
    protected void initYunClient() throws OpsException {
        // On the first call, the outer check skips the lock once a token exists. The inner check,
        // made under the class lock, stops concurrent first callers from each fetching a token.
        if (opsStsToken == null) {
            synchronized (OpsAbstractClient.class) {
                if (opsStsToken == null) {
                    // This assignment goes through this but writes the static field, so the new
                    // token replaces the one every instance sees.
                    this.opsStsToken = getOpsStsToken();
                    initYunClientByStorePosition();
                }
            }
        } else {
            // Once a token exists, every call takes the lock and refetches only when the last
            // fetch is more than 30,000 ms old. For example, a call 31 s after the fetch
            // refreshes, and a call at 20 s reuses the token.
            synchronized (OpsAbstractClient.class) {
                //距上次获取超过30秒则重新获取Token
                if (System.currentTimeMillis() - invokeTime.getTime() > 30000L) {
                    this.opsStsToken = getOpsStsToken();
                    initYunClientByStorePosition();
                }
            }
        }
    }

    /**
     * 根据存储位置初始化YunClient
     */
    private void initYunClientByStorePosition() {
        // The timestamp is set here for each rebuild, and both the 30-second check in
        // initYunClient and the 40-minute check in checkAndUpdateToken measure from it.
        this.invokeTime = new Date();
        // ALIYUN and every other store position build the same OSSClient, against
        // OpsConstants.OSS_ENDPOINT, with the token's key id, key secret and security token.
        switch (opsStsToken.getStorePosition()) {
            case ALIYUN: {
                // The previous shared client is shut down before it is replaced.
                if (this.ossClient != null) {
                    this.ossClient.shutdown();
                }
                this.ossClient = new OSSClient(OpsConstants.OSS_ENDPOINT,
                        opsStsToken.getAccessKeyId(), opsStsToken.getAccessKeySecret(), opsStsToken.getSecurityToken());
                break;
            }
            default: {
                if (this.ossClient != null) {
                    this.ossClient.shutdown();
                }
                this.ossClient = new OSSClient(OpsConstants.OSS_ENDPOINT,
                        opsStsToken.getAccessKeyId(), opsStsToken.getAccessKeySecret(), opsStsToken.getSecurityToken());
                break;
            }
        }
    }

    /**
     * 获取sts token
     */
    protected OpsStsTokenResponse getOpsStsToken() {

        // The token request is signed with this instance's accessKey and secret and carries no
        // request body. It runs on httpClient, so initHttpClient must have run first.
        HttpPost httpPost = HttpPostUtils.createHttpPost("open/preserve/sts",
                apiAddress, accessKey, secret);
        try {
            String resultStr = HttpPostUtils.execute(httpClient, httpPost);
            // An empty result and any unexpected exception below both end as error 1000050.
            if (resultStr == null) {
                throw new OpsException(OpsResponseCode._1000050);
            }
            // The envelope's data field holds the token as a nested JSON string, so it is parsed
            // in a second step.
            OpsResponse opsResponse = JsonUtils.jsonToBean(resultStr, OpsResponse.class);
            String objectJson = opsResponse.getData();
            OpsStsTokenResponse bpsStsTokenResponse = JsonUtils.jsonToBean(
                    objectJson, OpsStsTokenResponse.class);
            // A token counts as valid only when it parsed to a non-null object and the envelope
            // code equals _100000. Otherwise the server's own code and message are thrown.
            if (bpsStsTokenResponse == null
                    || opsResponse.getCode() != OpsResponseCode._100000.getCode()) {
                throw new OpsException(opsResponse.getCode(),opsResponse.getMsg());
            }
            return bpsStsTokenResponse;
        } catch (OpsException e) {
            // An OpsException is rethrown unchanged so that the server's code is not overwritten
            // by the generic 1000050 in the next catch.
            throw e;
        } catch (Exception e) {
            throw new OpsException(OpsResponseCode._1000050);
        }
    }

    /**
     * 保全详情上传
     *
     * @param ops
     *
     * @return
     */
    abstract OpsResponse save(OpsRequest ops);

    /**
     * 申请用户证书(个人)
     *
     * @param ops
     *
     * @return
     */
    abstract OpsResponse awardCaForPersonal(OpsRequest ops);

    /**
     * 申请用户证书(个人,带附件照)
     *
     * @param ops
     *
     * @return
     */
    abstract OpsResponse awardCaForPersonalWithPic(OpsRequest ops);

    /**
     * 申请用户证书（企业）
     *
     * @param ops
     * @return
     */
    abstract OpsResponse awardCaForCompany(OpsRequest ops);

    /**
     * 调用个人接口获取个人印章
     *
     * @param ops
     * @return
     */
    abstract OpsResponse obtainPersonSeal(OpsRequest ops);

    /**
     * 请求
     */
    protected OpsResponse execute(OpsRequest ops, HttpPost httpPost) {
        OpsResponse opsResponse = null;
        OpsResponseCode opsResponseCode = null;
        try {
            // When HttpPostUtils returns null, no code is set and the method returns null.
            String resultStr = HttpPostUtils.execute(httpClient, httpPost);
            if (resultStr != null) {
                try {
                    // A body that does not parse as an OpsResponse is logged together with the
                    // request and turned into error 110007.
                    opsResponse = JsonUtils.jsonToBean(resultStr,
                            OpsResponse.class);
                } catch (Exception e) {
                    logger.error(e + "," + ops, e);
                    opsResponseCode = OpsResponseCode._110007;
                }
            }
        } catch (ClientProtocolException e) {
            // ClientProtocolException is a subclass of IOException, so it has to be caught first
            // to get its own code, 100003. Every other IOException becomes 100002.
            logger.error(e + "," + ops, e);
            opsResponseCode = OpsResponseCode._100003;
        } catch (IOException e) {
            logger.error(e + "," + ops, e);
            opsResponseCode = OpsResponseCode._100002;
        } finally {
            if (httpPost != null) {
                // The request is aborted on every path, after its body has already been read into
                // resultStr.
                httpPost.abort();
            }
        }
        // None of the codes set above is _100000, so any code that was set replaces the parsed
        // response. For example, an IOException yields OpsResponse.create(_100002).
        if (opsResponseCode != null && !OpsResponseCode._100000.equals(opsResponseCode)) {
            opsResponse = OpsResponse.create(opsResponseCode);
        }
        return opsResponse;
    }

    /**
     * 请求
     */
    protected OpsResponse execute(OpsParames ops, HttpPost httpPost) {
        // This overload maps results the same way as the OpsRequest overload. It differs only in
        // that it logs the OpsParames as the error context.
        OpsResponse opsResponse = null;
        OpsResponseCode opsResponseCode = null;
        try {
            String resultStr = HttpPostUtils.execute(httpClient, httpPost);
            if (resultStr != null) {
                try {
                    opsResponse = JsonUtils.jsonToBean(resultStr,
                            OpsResponse.class);
                } catch (Exception e) {
                    logger.error(e + "," + ops, e);
                    opsResponseCode = OpsResponseCode._110007;
                }
            }
        } catch (ClientProtocolException e) {
            logger.error(e + "," + ops, e);
            opsResponseCode = OpsResponseCode._100003;
        } catch (IOException e) {
            logger.error(e + "," + ops, e);
            opsResponseCode = OpsResponseCode._100002;
        } finally {
            if (httpPost != null) {
                httpPost.abort();
            }
        }
        if (opsResponseCode != null && !OpsResponseCode._100000.equals(opsResponseCode)) {
            opsResponse = OpsResponse.create(opsResponseCode);
        }
        return opsResponse;
    }

    /**
     * close
     */
    public void close() {
        // The client is closed only if initHttpClient created one. A failure while closing is
        // rethrown with code 100005.
        if (this.httpClient != null) {
            try {
                this.httpClient.close();
            } catch (IOException e) {
                throw new OpsException(OpsResponseCode._100005.getCode(), e);
            }
        }
    }

    /**
     * 初始化HTTP Client
     */
    protected void initHttpClient() {
        // The client is built once per instance. Later calls keep the existing client and its
        // settings even if conf has changed since.
        if (this.httpClient == null) {

            // This sets the read timeout to conf's socket timeout and turns on TCP_NODELAY for
            // pooled sockets.
            SocketConfig socketConfig = SocketConfig.custom()
                    .setSoTimeout(conf.getSocketTimeout()).setTcpNoDelay(true)
                    .build();
            PoolingHttpClientConnectionManager connManager = new PoolingHttpClientConnectionManager();
            connManager.setDefaultSocketConfig(socketConfig);
            connManager
                    .setSocketConfig(new HttpHost(apiAddress, 80), socketConfig);
            // The total pool size and the per-route limit both equal maxConnections, so one route
            // can use the whole pool.
            connManager.setMaxTotal(conf.getMaxConnections());
            connManager.setDefaultMaxPerRoute(conf.getMaxConnections());

            // The wait for a free pooled connection uses the same limit as the connect timeout.
            RequestConfig defaultRequestConfig = RequestConfig.custom()
                    .setSocketTimeout(conf.getSocketTimeout())
                    .setConnectTimeout(conf.getConnectionTimeout())
                    .setConnectionRequestTimeout(conf.getConnectionTimeout())
                    .build();
            // Failed requests go to OpsHttpRequestRetryHandler, which retries them after a pause
            // of one second.
            this.httpClient = HttpClients.custom()
                    .setDefaultRequestConfig(defaultRequestConfig)
                    .setConnectionManager(connManager)
                    .setRetryHandler(new OpsHttpRequestRetryHandler(conf))
                    .build();
        }
    }

    public OpsClientConfiguration getConf() {
        return conf;
    }

    /**
     * HTTP请求重试处理：未超过最大重试次数时等待1秒后重试
     */
    class OpsHttpRequestRetryHandler implements HttpRequestRetryHandler {
        private OpsClientConfiguration conf;

        public OpsHttpRequestRetryHandler(OpsClientConfiguration conf) {
            this.conf = conf;
        }

        public boolean retryRequest(IOException exception, int executionCount,
                                    HttpContext context) {
            // executionCount is 1 after the first failed attempt. With a maxErrorRetry of 3,
            // failures 1 to 3 are retried and the fourth gives up, for at most four attempts.
            // Every IOException type is retried, POST included. The sleep blocks the calling
            // thread, and an interrupt during it is thrown with code 100005.
            if (executionCount <= conf.getMaxErrorRetry()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    throw new OpsException(OpsResponseCode._100005.getCode(), e);
                }
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 通过sts创建项目
     *
     * @param opsRequest
     * @return
     * @throws OpsException
     */
    protected OpsResponse saveUseSts(OpsRequest opsRequest) {
        // The shared OSS client is refreshed only when the token is more than 40 minutes old.
        checkAndUpdateToken();
        OpsResponse opsResponse = null;
        try {
            // 1 校验flowNo
            HttpPostUtils.validateFlowNo(opsRequest.getFlowNo(), opsRequest.getRecordNo());
            // 2 不再需要再校验参数  因为 后面上传的参数，恒等与本地文件。
            opsRequest.setValidChecked(true);
            // 3 上传附件文件到阿里云oss
            List<OpsUploadInfo> uploadInfoList = null;
            // When the request has no files, uploadInfoList stays null and is still set on the
            // request.
            List<OpsFile> files = opsRequest.getFiles();
            if (files != null && files.size() > 0) {
                uploadInfoList = new ArrayList<>();
                List<OpsFile> uploadedFileList = new ArrayList<>();
                for (OpsFile opsFile : files) {
                    // Files upload one after another, and each starts with a retry count of 0. If
                    // one fails, its exception leaves the loop, the files uploaded before it stay
                    // in OSS, and files is not cleared.
                    uploadInfoList.add(uploadFile(opsFile, opsRequest.getItemKey(), 0));
                    // Uploaded files are collected here and removed only after the loop, because
                    // removing from the list during the for-each would throw
                    // ConcurrentModificationException.
                    uploadedFileList.add(opsFile);
                }
                // 清空已上传文件
                files.removeAll(uploadedFileList);
            }
            opsRequest.setUploadInfoList(uploadInfoList);
            // 4 创建保全项目
            HttpPost httpPost = HttpPostUtils.createHttpPost("open/preserve/save",
                    apiAddress, accessKey, secret, encryptionAlgorithm, opsRequest);
            // The save call is signed and encrypted with encryptionAlgorithm. Transport failures
            // come back from execute as coded responses rather than as exceptions.
            opsResponse = execute(opsRequest, httpPost);
        } catch (OpsException e) {
            // An OpsException from validation or upload, such as _1000051 from uploadFile, is
            // turned into a response built from the exception's code. It is not propagated.
            opsResponse = OpsResponse.create(OpsResponseCode.valueOf(e.getResponseCode()));
        } catch (Exception e) {
            // Any other exception becomes a response with code 100002.
            opsResponse = OpsResponse.create(OpsResponseCode._100002);
        }
        return opsResponse;
    }

    /**
     * 检查token过期否（超过40分钟），如果是，则更新
     */
    private void checkAndUpdateToken() {
        // The limit of 2,400,000 ms equals 40 × 60 × 1000, which is 40 minutes. Because that
        // exceeds 30 s, the initYunClient call always refetches the token.
        if (System.currentTimeMillis() - invokeTime.getTime() > 2400000L) {
            this.initYunClient();
        }
    }

    /**
     * 上传文件到阿里云oss
     *
     * @param opsFile  文件
     * @param itemName 项目名称
     * @param times    出错重试次数
     * @return
     */
    protected OpsUploadInfo uploadFile(OpsFile opsFile, String itemName, int times) {
        try {
            OpsUploadInfo attachInfo = null;
            // A non-empty URL means the content is fetched over HTTP and then stored. Otherwise a
            // local file or a stream is used.
            String url = opsFile.getUrl();
            if (StringUtils.isNotEmpty(url)) {
                attachInfo = uploadUrlFile(opsFile, opsStsToken.getRoleSessionName(), itemName);
            } else {
                attachInfo = uploadGeneralFile(opsFile, opsStsToken.getRoleSessionName(), itemName);
            }
            return attachInfo;
        } catch (OSSException e) {
            // On an OSS service or OSS client error, the client is rebuilt and the upload retried.
            // The rebuild fetches a new token only if the last fetch is over 30 s old. With retry
            // set to 3, attempts run with times at 0, 1 and 2, and the third failure throws
            // 1000051.
            times++;
            if (times < retry) {
                initYunClient();
                return uploadFile(opsFile, itemName, times);
            }
            throw new OpsException(OpsResponseCode._1000051, e);
        } catch (ClientException e) {
            times++;
            if (times < retry) {
                initYunClient();
                return uploadFile(opsFile, itemName, times);
            }
            throw new OpsException(OpsResponseCode._1000051, e);
        } catch (Exception e) {
            // Other failures, such as an IOException or the IllegalStateException from a multipart
            // upload, are retried without rebuilding the OSS client.
            times++;
            if (times < retry) {
                return uploadFile(opsFile, itemName, times);
            }
            throw new OpsException(OpsResponseCode._1000051, e);
        }
    }

    /**
     * 上传本地文件
     *
     * @param opsFile 文件信息
     * @return attachInfo 附件信息
     */
    protected OpsUploadInfo uploadGeneralFile(OpsFile opsFile, String roleSessionName, String itemName) throws IOException {
        // A File object takes precedence over fileFullPath. If neither is set and there is no
        // stream, an empty OpsUploadInfo is returned and nothing is uploaded.
        File file = null;
        if (opsFile.getFile() != null) {
            file = opsFile.getFile();
        } else if (opsFile.getFileFullPath() != null) {
            file = new File(opsFile.getFileFullPath());
        }
        String fileName = null;
        OpsUploadInfo attachInfo = new OpsUploadInfo();
        if (file != null) {
            // The suffix is the text after the last dot. For report.pdf it is pdf. With no dot,
            // lastIndexOf returns -1, so the substring starts at 0 and the whole name, such as
            // README, becomes the suffix.
            String suffix = file.getName().substring(file.getName().lastIndexOf(".") + 1);
            /** 文件名如果不为空则取设置的文件名，为空，取原文件名*/
            if (StringUtils.isNotEmpty(opsFile.getFileName())) {
                fileName = HttpPostUtils.getFixedFileName(opsFile.getFileName(),
                        suffix);
            } else {
                fileName = file.getName();
            }
            attachInfo.setAttachName(fileName);
            /****附件类型******/
            attachInfo.setAttachType(suffix);
            /****附件大小******/
            attachInfo.setAttachSize(file.length());
            // The stored key is the upload directory, a slash, 20 random characters, a dot and the
            // suffix. The display name is kept only in attachName.
            String pathKey = OpsFileUtils.getFileUploadDir(roleSessionName, itemName,
                    this.opsStsToken.isSandboxEnv()) + "/"
                    + ShortUUIDGenerator.getRandomString(20) + "." + suffix;
            attachInfo.setAttachPath(pathKey);
            // A file longer than MUTIPART_FILE_SIZE_LOW_BOUND is uploaded in parallel parts.
            // Smaller files use a single putObject, and doUpload closes the FileInputStream opened
            // here.
            if (file.length() > OpsConstants.MUTIPART_FILE_SIZE_LOW_BOUND) {
                multipartUploadOss(pathKey, file);
            } else {
                doUpload(pathKey, new FileInputStream(file));
            }
        } else if (opsFile.getInputStream() != null) {
            String suffix = opsFile.getUrlFileSuffix();
            /** 文件名如果不为空则取设置的文件名，为空，取原文件名*/
            if (StringUtils.isNotEmpty(opsFile.getFileName())) {
                fileName = HttpPostUtils.getFixedFileName(opsFile.getFileName(), suffix);
            }
            if (StringUtils.isEmpty(fileName)) {
                // With no usable name, a random UUID is used, without any suffix.
                fileName = UUID.randomUUID().toString();
            }
            // The size recorded next comes from InputStream.available(), which counts only the
            // bytes readable without blocking.
            attachInfo.setAttachName(fileName);
            /****附件类型******/
            attachInfo.setAttachType(suffix);
            /****附件大小******/
            attachInfo.setAttachSize((long) opsFile.getInputStream().available());
            String pathKey = OpsFileUtils.getFileUploadDir(roleSessionName, itemName,
                    this.opsStsToken.isSandboxEnv()) + "/"
                    + ShortUUIDGenerator.getRandomString(20) + "." + suffix;
            attachInfo.setAttachPath(pathKey);
            // doUpload consumes the caller's stream and closes it.
            doUpload(pathKey, opsFile.getInputStream());
        }
        return attachInfo;
    }

    /**
     * 上传网络文件
     *
     * @param opsFile  文件信息
     * @param itemName 项目名称
     * @return attachInfo 附件信息
     */
    private OpsUploadInfo uploadUrlFile(OpsFile opsFile, String roleSessionName, String itemName) throws IOException {
        String url = opsFile.getUrl();
        String urlMethod = opsFile.getUrlMethod();
        Map<String, Object> map = null;
        // The method name is compared case-sensitively. With any other value, map stays null, no
        // bytes are uploaded, and attachInfo is still returned.
        if ("GET".equals(urlMethod)) {
            map = HttpUtilsCommon.get(httpClient, url);
        } else if ("POST".equals(urlMethod)) {
            map = HttpUtilsCommon.post(httpClient, url, opsFile.getUrlParams(), "UTF-8");
        }
        try {
            // 设置参数 //
            OpsUploadInfo attachInfo = new OpsUploadInfo();
            String urlFileSuffixType = null;
            if (null != map) {
                // The suffix from the fetch result's fileType is used unless urlFileSuffix is set
                // and not blank, in which case urlFileSuffix wins.
                urlFileSuffixType = (String) map.get("fileType");
            }
            if (StringUtils.isNotBlank(opsFile.getUrlFileSuffix())) {
                urlFileSuffixType = opsFile.getUrlFileSuffix();
            }
            // The attachment name is a random UUID plus the suffix. It is not taken from the URL.
            String fileName = UUID.randomUUID().toString() + "." + urlFileSuffixType;
            String fileKey = OpsFileUtils.getFileUploadDir(roleSessionName, itemName,
                    this.opsStsToken.isSandboxEnv()) + "/"
                    + ShortUUIDGenerator.getRandomString(20) + "." + urlFileSuffixType;
            attachInfo.setAttachType(urlFileSuffixType);
            // The fetch result must hold length as a Long for this cast to succeed.
            if (null != map && null != map.get("length")) {
                attachInfo.setAttachSize((Long) map.get("length"));
            }
            attachInfo.setAttachName(fileName);
            attachInfo.setAttachPath(fileKey);
            if (null != map && null != map.get("bytes")) {
                doUpload(fileKey, new ByteArrayInputStream((byte[]) map.get("bytes")));
            }
            return attachInfo;
        } catch (IllegalStateException e) {
            // Only an IllegalStateException raised after the fetch is mapped to 100094. Exceptions
            // from the fetch itself go to uploadFile's retry.
            throw new OpsException(OpsResponseCode._100094.getCode(), e);
        }
    }

    /**
     * 上传数据到阿里云
     *
     * @param key
     * @param in
     * @throws IOException
     */
    protected void doUpload(String key, InputStream in) throws IOException {
        try {
            // The object goes into the token's bucket under the given key, and the stream is
            // closed even when putObject throws.
            ossClient.putObject(opsStsToken.getBuketName(), key, in);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * 分片上传文件到阿里云
     *
     * @param objectName 文件名称
     * @param localFile  本地文件
     * @throws FileNotFoundException
     */
    private void multipartUploadOss(String objectName, File localFile) throws FileNotFoundException {
        // 初始化
        InitiateMultipartUploadRequest request = new InitiateMultipartUploadRequest(opsStsToken.getBuketName(), objectName);
        // Each call starts a new multipart upload, so the uploadId is fresh.
        InitiateMultipartUploadResult result = ossClient.initiateMultipartUpload(request);
        String uploadId = result.getUploadId();

        //上传是否有失败分块
        int partNumber = 0;
        // The loop below starts at the highest part number listed for this uploadId, or at 0 when
        // none are listed, and skips the parts below it.
        PartListing partListing = ossClient.listParts(new ListPartsRequest(opsStsToken.getBuketName(), objectName, uploadId));
        if (partListing != null) {
            for (PartSummary part : partListing.getParts()) {
                if (partNumber < part.getPartNumber()) {
                    partNumber = part.getPartNumber();
                }
            }
        }
        // Each part is 5,242,880 bytes (5 MiB), and partCount rounds up. For example, a
        // 12,582,912-byte file gives 2 full parts plus a last part of 2,097,152 bytes, which makes
        // 3.
        long partSize = 5242880L;
        long fileLength = localFile.length();
        int partCount = (int) (fileLength / partSize);
        if (fileLength % partSize != 0) {
            partCount++;
        }
        // A multipart upload cannot have more than 10,000 parts. This guard also keeps the
        // part-number subtraction in the comparator below small.
        if (partCount > 10000) {
            throw new RuntimeException("Total parts count should not exceed 10000");
        }

        // 每次分片上传使用独立线程池，上传结束后关闭
        ExecutorService executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        // The list is synchronized because the part tasks add their ETags to it from several
        // threads.
        List<PartETag> partETags = Collections.synchronizedList(new ArrayList<>());
        for (int i = partNumber; i < partCount; i++) {
            // i counts from 0, while part numbers start at 1, so task i uploads part i + 1.
            // Multiplying i by the long partSize gives a long, so offsets beyond 2 GB do not
            // overflow.
            long startPos = i * partSize;
            long curPartSize = (i + 1 == partCount) ? (fileLength - startPos) : partSize;
            // The bucket name is read from the token now, but each task calls the static ossClient
            // when it runs.
            executorService.execute(new OssPartUploader(localFile, startPos, curPartSize, i + 1, uploadId, objectName, partETags, opsStsToken.getBuketName()));
        }

        //异步关闭线程池
        executorService.shutdown();
        // This waits until every part task has ended. An interruption stops the parts still
        // running, keeps the thread's interrupt status and ends the wait.
        while (!executorService.isTerminated()) {
            try {
                executorService.awaitTermination(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                executorService.shutdownNow();
                Thread.currentThread().interrupt();
                break;
            }
        }
        // A part that did not record its ETag fails the whole upload before completion. The
        // started upload is aborted so its parts are released, and the IllegalStateException
        // then reaches the generic retry in uploadFile.
        if (partETags.size() != partCount) {
            // The started upload is aborted whenever the ETag count differs from partCount.
            ossClient.abortMultipartUpload(new AbortMultipartUploadRequest(opsStsToken.getBuketName(), objectName, uploadId));
            throw new IllegalStateException("Upload multiparts fail due to some parts are not finished yet");
        }

        // Tasks finish in any order, and completing the upload needs the ETags sorted by ascending
        // part number.
        Collections.sort(partETags, new Comparator<PartETag>() {
            public int compare(PartETag p1, PartETag p2) {
                return p1.getPartNumber() - p2.getPartNumber();
            }
        });

        CompleteMultipartUploadRequest completeMultipartUploadRequest =
                new CompleteMultipartUploadRequest(opsStsToken.getBuketName(), objectName, uploadId, partETags);
        // OSS assembles the sorted parts into the final object under objectName.
        ossClient.completeMultipartUpload(completeMultipartUploadRequest);
    }

    /**
     * 分片上传任务：读取文件中的一段，作为指定编号的分片上传，并记录其PartETag
     */
    class OssPartUploader implements Runnable {
        /**
         * Each task holds its own byte range, from startPos for partSize bytes, and shares the
         * ETag list with its sibling tasks.
         */
        private File localFile;
        private long startPos;
        private long partSize;
        private int partNumber;
        private String uploadId;
        private String objectName;
        private List<PartETag> partETags;
        private String bucketName;

        public OssPartUploader(File localFile, long startPos, long partSize, int partNumber, String uploadId,
                               String objectName, List<PartETag> partETags, String bucketName) {
            this.localFile = localFile;
            this.startPos = startPos;
            this.partSize = partSize;
            this.partNumber = partNumber;
            this.uploadId = uploadId;
            this.objectName = objectName;
            this.partETags = partETags;
            this.bucketName = bucketName;
        }

        public void run() {
            InputStream in = null;
            try {
                in = new FileInputStream(localFile);
                // FileInputStream.skip moves the file position, so the part starts exactly here
                in.skip(startPos);
                // The part size is set on the request so that only partSize bytes are sent, read
                // from the stream positioned at startPos.
                UploadPartRequest uploadPartRequest = new UploadPartRequest(bucketName, objectName);
                uploadPartRequest.setUploadId(uploadId);
                uploadPartRequest.setInputStream(in);
                uploadPartRequest.setPartSize(partSize);
                uploadPartRequest.setPartNumber(partNumber);
                UploadPartResult uploadPartResult = ossClient.uploadPart(uploadPartRequest);
                // An ETag is recorded only after a successful upload. The count check in
                // multipartUploadOss relies on this.
                partETags.add(uploadPartResult.getPartETag());
            } catch (Exception e) {
                // 未记录PartETag的分片会使整个上传失败
                logger.error(e + "," + objectName + ",part " + partNumber, e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        logger.error(e.getMessage(), e);
                    }
                }
            }
        }
    }

    /**
     * 请求
     */
    protected OpsResponse execute(HttpPost httpPost) {
        // This overload maps results the same way as the others, but it does not log errors. It
        // logs the parsed response at debug level.
        OpsResponse opsResponse = null;
        OpsResponseCode opsResponseCode = null;
        try {
            String resultStr = HttpPostUtils.execute(httpClient,
                    httpPost);
            if (resultStr != null) {
                try {
                    opsResponse = JsonUtils.jsonToBean(resultStr, OpsResponse.class);
                    logger.debug(opsResponse);
                } catch (Exception e) {
                    opsResponseCode = OpsResponseCode._110007;
                }
            }
        } catch (ClientProtocolException e) {
            opsResponseCode = OpsResponseCode._100003;
        } catch (IOException e) {
            opsResponseCode = OpsResponseCode._100002;
        } finally {
            if (httpPost != null) {
                httpPost.abort();
            }
        }
        if (opsResponseCode != null && !OpsResponseCode._100000.equals(opsResponseCode)) {
            opsResponse = OpsResponse.create(opsResponseCode);
        }
        return opsResponse;
    }

}
