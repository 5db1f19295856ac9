/*
 * Client facade that turns each service call into an HTTP POST built from the address, access key,
 * secret and algorithm, and returns the decoded result. Query calls take OpsParames and go through
 * createHttpPost and the inherited execute. Calls that may carry attachments take an OpsRequest
 * and go through executeWithFiles, while save first checks the inherited clientUpload flag and may
 * use saveUseSts instead. Download is the only call that returns the raw HttpResponse. The pooled
 * httpClient and credentials set in the constructor serve every call until close.
 */
package com.talrebex.ops.client;

import com.talrebex.ops.dto.OpsParames;
import com.talrebex.ops.dto.OpsRequest;
import com.talrebex.ops.dto.OpsResponse;
import com.talrebex.ops.dto.OpsResponseCode;
import com.talrebex.ops.enums.EncryptionAlgorithm;
import com.talrebex.ops.exception.OpsException;
import com.talrebex.ops.utils.HttpPostUtils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

/**
 * 保全接口客户端
 */
public class OpsClient extends OpsAbstractClient implements OPS {

    /**
     * @param apiAddress          接口调用URL地址，以 / 结尾
     * @param accessKey           保全接口工厂用户名
     * @param secret              保全接口工厂密码
     * @param encryptionAlgorithm 加密算法
     * @param conf                OPS 配置类
     */
    public OpsClient(String apiAddress, String accessKey, String secret,
                     EncryptionAlgorithm encryptionAlgorithm, OpsClientConfiguration conf) {
        // apiAddress is assigned through the class, so it is static: building a new client also
        // changes the address that clients built earlier use.
        OpsAbstractClient.apiAddress = apiAddress;
        this.accessKey = accessKey;
        this.secret = secret;
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.conf = conf;
        // The HTTP client must exist before initYunClient runs.
        initHttpClient();
        // saveUseSts 需要先获取sts token
        initYunClient();
    }

    public OpsResponse save(OpsRequest ops) {
        // With clientUpload set, files take the STS path; OpsRulesTest clears the flag to post
        // them in the body, where a file over 50 MB throws OpsException 1000053 instead of
        // returning a code.
        if (clientUpload) {
            return saveUseSts(ops);
        }
        return executeWithFiles(save, ops);
    }

    public OpsResponse getPreserveDataList(OpsParames ops) {
        return execute(ops, createHttpPost(getPreserveDataList, ops));
    }

    public OpsResponse getPreserveDetail(OpsParames ops) {
        return execute(ops, createHttpPost(getPreserveDetail, ops));
    }

    public OpsResponse getPreserveEmail(OpsParames ops) {
        return execute(ops, createHttpPost(getPreserveEmail, ops));
    }

    public OpsResponse getPreserveHtml(OpsParames ops) {
        return execute(ops, createHttpPost(getPreserveHtml, ops));
    }

    public OpsResponse getPreserveCount(OpsParames ops) {
        return execute(ops, createHttpPost(getPreserveCount, ops));
    }

    public HttpResponse getPreserveDownload(OpsParames ops) {
        try {
            // The response comes back unread, so the caller must consume or release its entity; an
            // IOException becomes OpsException with code 100002, whereas execute, as OpsRulesTest
            // shows for count, reports a refused connection as code 100002 inside the OpsResponse.
            return HttpPostUtils.executeDownload(httpClient, createHttpPost(getPreserveDownload, ops));
        } catch (IOException e) {
            throw new OpsException(OpsResponseCode._100002.getCode(), e);
        }
    }

    public OpsResponse caSeal(OpsRequest ops) {
        return executeWithFiles(caSeal, ops);
    }

    public OpsResponse obtainPersonSeal(OpsRequest ops) {
        return executeWithFiles(obtainPersonSeal, ops);
    }

    public OpsResponse awardCaForCompany(OpsRequest ops) {
        return executeWithFiles(awardCaForCompany, ops);
    }

    public OpsResponse awardCaForPersonal(OpsRequest ops) {
        return executeWithFiles(awardCaForPersonal, ops);
    }

    public OpsResponse awardCaForPersonalWithPic(OpsRequest ops) {
        return executeWithFiles(awardCaForPersonalWithPic, ops);
    }

    /**
     * 查询请求
     */
    private HttpPost createHttpPost(String path, OpsParames ops) {
        return HttpPostUtils.createHttpPost(path, apiAddress, accessKey, secret, encryptionAlgorithm, ops);
    }

    /**
     * 附件随请求体一并提交
     */
    private OpsResponse executeWithFiles(String path, OpsRequest ops) {
        // Unlike the query path, this overload gets the whole OpsRequest with its files and also
        // the httpClient.
        HttpPost httpPost = HttpPostUtils.createHttpPost(path, apiAddress, accessKey, secret,
                encryptionAlgorithm, ops, httpClient);
        return execute(ops, httpPost);
    }

}
