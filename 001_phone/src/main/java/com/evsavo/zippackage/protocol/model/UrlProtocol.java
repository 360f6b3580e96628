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
	private Map<String, String> params;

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

	public Map<String, String> getParams() {
		return params;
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
	public String getJsonParams() {
		String jsonParams = null;
		// params must be set first. An empty map gives "{}".
		if (params.size() == 0) {
			return "{}";
		}
		// Each entry is written as "key":"value", followed by a comma, in the map's iteration
		// order. The last comma is then cut, so a to "1" and b to "" give {"a":"1","b":""}.
		StringBuffer jsonParamsBuffer = new StringBuffer("{");
		Iterator<Map.Entry<String, String>> paramsIterator = params.entrySet().iterator();
		while (paramsIterator.hasNext()) {
			Map.Entry<String, String> e = paramsIterator.next();
			jsonParamsBuffer.append("\"").append(e.getKey()).append("\":").append("\"").append(e.getValue()).append("\",");
		}
		jsonParams = jsonParamsBuffer.toString().substring(0, jsonParamsBuffer.toString().lastIndexOf(","));
		jsonParams += "}";

		return jsonParams;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

}
