/*
 * Declares the client contract for a remote preservation service. The constants hold relative
 * endpoint paths under open/preserve/, and each method shares its name with one of them. Calls
 * that submit data take an OpsRequest, and query calls take OpsParames. Every method returns a
 * parsed OpsResponse except getPreserveDownload, which returns the raw HttpResponse.
 */
package com.talrebex.ops.client;

import com.talrebex.ops.dto.OpsParames;
import com.talrebex.ops.dto.OpsRequest;
import com.talrebex.ops.dto.OpsResponse;

import org.apache.http.HttpResponse;

/**
 * Fields declared in an interface are implicitly public, static and final, so implementations and
 * callers read them as OPS.save and so on. The paths have no leading slash, and
 * OpsAbstractClient's base apiAddress ends with one, so the two join into a full URL.
 */
public interface OPS {

    //保全详情上传
    final static String save = "open/preserve/save";
    /**
     * There are three certificate-issuing paths: personal, personal with an attached photo, and
     * company. Each has a matching method that takes an OpsRequest.
     */
    final static String awardCaForPersonal = "open/preserve/awardCaForPersonal";
    final static String awardCaForPersonalWithPic = "open/preserve/awardCaForPersonalWithPic";
    final static String awardCaForCompany = "open/preserve/awardCaForCompany";
    /**
     * These two paths cover seals: one obtains a personal seal and the other applies a CA seal.
     * Both methods take an OpsRequest.
     */
    final static String obtainPersonSeal = "open/preserve/obtainPersonSeal";
    final static String caSeal = "open/preserve/caSeal";
    //获取保全详情
    final static String getPreserveDataList = "open/preserve/list";
    final static String getPreserveDetail = "open/preserve/detail";
    //获取存证证书
    final static String getPreserveEmail = "open/preserve/email";
    //存证页面
    final static String getPreserveHtml = "open/preserve/html";
    //获取存证包下载连接
    final static String getPreserveDownload = "open/preserve/preserve-download";
    //获取存证数量
    final static String getPreserveCount = "open/preserve/preserve-count";
    //校验证书Hash
    final static String validateHash = "open/preserve/validateHash";

    /**
     * 上传文件名，以及文件文本
     *
     * @param ops
     * @return
     */
    OpsResponse save(OpsRequest ops);

    /**
     * 获取已保全信息列表
     *
     * @return
     */
    OpsResponse getPreserveDataList(OpsParames ops);

    /**
     * 获取已保全信息详情（不含附件文件访问地址）
     *
     * @return
     */
    OpsResponse getPreserveDetail(OpsParames ops);

    /**
     * 获取存证证书（PDF格式）
     *
     * @return
     */
    OpsResponse getPreserveEmail(OpsParames ops);

    /**
     * 获取存证详情页面
     *
     * @return
     */
    OpsResponse getPreserveHtml(OpsParames ops);

    /**
     * 获取存证总数
     *
     * @return
     */
    OpsResponse getPreserveCount(OpsParames ops);

    /**
     * ca盖章
     *
     * @param ops
     *
     * @return
     */
    OpsResponse caSeal(OpsRequest ops);


    /**
     * 调用个人接口获取个人印章
     *
     * @param ops
     *
     * @return
     */
    OpsResponse obtainPersonSeal(OpsRequest ops);

    /**
     * 申请用户证书（企业）
     *
     * @param ops
     *
     * @return
     */
    OpsResponse awardCaForCompany(OpsRequest ops);

    /**
     * 申请用户证书(个人)
     *
     * @param ops
     *
     * @return
     */
    OpsResponse awardCaForPersonal(OpsRequest ops);

    /**
     * 申请用户证书(个人,带附件照)
     *
     * @param ops
     *
     * @return
     */
    OpsResponse awardCaForPersonalWithPic(OpsRequest ops);

    /**
     * 获取存证包
     *
     * @param ops
     *
     * @return
     */
    HttpResponse getPreserveDownload(OpsParames ops);

}
