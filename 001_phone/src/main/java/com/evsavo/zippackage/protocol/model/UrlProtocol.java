package com.evsavo.zippackage.protocol.model;

import java.util.Iterator;
import java.util.Map;

/**
 * 
 * 每个url转化时的实体类
 * 
 */
public class UrlProtocol {

	/**
	 * 每个模块的id
	 */
	private String moduleId;

	/**
	 * 每个文件的本地的/webCacheDir/moudleId/file/fileId的路径，即www服务器上的路径
	 */
	private String path;

	/**
	 * 每个文件请求的参数
	 */
	private Map<String, String> parma;

	/**
	 * 每个文件请求的host
	 */
	private String host;

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Map<String, String> getParma() {
		return parma;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * 每个文件请求的参数-json
	 */
	public String getJsonParma() {
		String jsonParma = null;
		// parma must be set first. An empty map gives "{}".
		if (parma.size() == 0) {
			jsonParma = "{}";
			return jsonParma;
		}
		StringBuffer jsonParmaBuffer = new StringBuffer("{");
		Iterator<Map.Entry<String, String>> parmaIterator = parma.entrySet().iterator();
		while (parmaIterator.hasNext()) {
			Map.Entry<String, String> e = parmaIterator.next();
			// {a=1, b=} becomes {"a":"1","b":""}. Every value is written as a quoted string.
			jsonParmaBuffer.append("\"").append(e.getKey()).append("\":").append("\"").append(e.getValue()).append("\",");
		}
		// Drops the comma after the last pair before the closing brace.
		jsonParma = jsonParmaBuffer.toString().substring(0, jsonParmaBuffer.toString().lastIndexOf(","));
		jsonParma += "}";

		return jsonParma;
	}

	public void setParma(Map<String, String> parma) {
		this.parma = parma;
	}

}
