/*
 * Mutable holder for one request: the URL, HTTP method, target file, XmlType and an optional
 * request body string, filled in by setters before it is passed to a routine such as
 * startXmlDownload.
 */
package com.gardanex.hbookstore;

import java.io.File;

public class DownloadParam {
	private String downloadUrl;
	private String requestMethod;
	private File saveFile;
	private XmlType xmlType;
	/**
	 * Defaults to an empty string rather than null when no body is set.
	 */
	private String requestXml = "";
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	public String getRequestMethod() {
		return requestMethod;
	}
	public void setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
	}
	public void setSaveFile(File saveFile) {
		this.saveFile = saveFile;
	}
	public File getSaveFile() {
		return saveFile;
	}
	public void setXmlType(XmlType xmlType) {
		this.xmlType = xmlType;
	}
	public XmlType getXmlType() {
		return xmlType;
	}
	public void setRequestXml(String requestXml) {
		this.requestXml = requestXml;
	}
	public String getRequestXml() {
		return requestXml;
	}
}
