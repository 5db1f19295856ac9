/*
 * Describes one attachment by its source: a File, a path on disk, an InputStream, or a URL with
 * request method and parameters, each with a name or suffix. Each constructor fills only the
 * fields for one source and leaves the rest null, so code that reads an OpsFile has to test which
 * source is set. url, urlMethod and urlParams can be set only through setters. The object keeps
 * the stream reference itself, not the stream's bytes.
 */
package com.talrebex.ops.dto;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

/**
 * 保全存证文件：本地文件、文件路径、输入流或网络地址之一
 */
public class OpsFile {

	private File file;	//文件对象
	private String fileFullPath;	//文件全路径
	private String fileName;	//文件名称
	private InputStream inputStream;	//文件输入流
	private String urlFileSuffix;	//文件后缀名
	private String url;	//网络文件地址
	private String urlMethod;	//网络文件请求方式 GET 或 POST
	private Map<String, String> urlParams;	//网络文件请求参数
	private String encryptionAlgorithm;	//文件加密算法

	public OpsFile() {
	}

	/**
	 * Besides the stream and name, this sets urlFileSuffix, and it is the only constructor that
	 * does.
	 */
	public OpsFile(InputStream inputStream, String fileName, String urlFileSuffix) {
		this.inputStream = inputStream;
		this.fileName = fileName;
		this.urlFileSuffix = urlFileSuffix;
	}

	public OpsFile(String fileFullPath, String fileName) {
		this.fileFullPath = fileFullPath;
		this.fileName = fileName;
	}

	/**
	 * Same as the two-argument path form, but it also records the file's algorithm as a plain
	 * string rather than an EncryptionAlgorithm value.
	 */
	public OpsFile(String fileFullPath, String fileName, String encryptionAlgorithm) {
		this.fileFullPath = fileFullPath;
		this.fileName = fileName;
		this.encryptionAlgorithm = encryptionAlgorithm;
	}

	public OpsFile(File file, String fileName) {
		this.file = file;
		this.fileName = fileName;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public String getFileFullPath() {
		return fileFullPath;
	}

	public void setFileFullPath(String fileFullPath) {
		this.fileFullPath = fileFullPath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public String getUrlFileSuffix() {
		return urlFileSuffix;
	}

	public void setUrlFileSuffix(String urlFileSuffix) {
		this.urlFileSuffix = urlFileSuffix;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrlMethod() {
		return urlMethod;
	}

	public void setUrlMethod(String urlMethod) {
		this.urlMethod = urlMethod;
	}

	public Map<String, String> getUrlParams() {
		return urlParams;
	}

	public void setUrlParams(Map<String, String> urlParams) {
		this.urlParams = urlParams;
	}

	public String getEncryptionAlgorithm() {
		return encryptionAlgorithm;
	}

	public void setEncryptionAlgorithm(String encryptionAlgorithm) {
		this.encryptionAlgorithm = encryptionAlgorithm;
	}

}
