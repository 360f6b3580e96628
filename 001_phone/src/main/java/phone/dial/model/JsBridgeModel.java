/*
 * Holds the four string parts of a bridge call: the router name, the method name, a callback id,
 * and parameters kept as raw JSON text. It does no parsing or checking, so any field may be null.
 */
package phone.dial.model;

public class JsBridgeModel {

	private String routerName;
	
	private String methodName;
	
	private String callBackId;
	
	/**
	 * Kept as unparsed text; turning it into JSON is left to whoever reads it.
	 */
	private String paramJson;
	
	public JsBridgeModel() {
		
	}
	
	/**
	 * Every argument is a String, so passing them in the wrong order still compiles. Order:
	 * router, method, callback id, params.
	 */
	public JsBridgeModel(String routerName, String methodName,
			String callBackId, String paramJson) {
		this.routerName = routerName;
		this.methodName = methodName;
		this.callBackId = callBackId;
		this.paramJson = paramJson;
	}

	public String getRouterName() {
		return routerName;
	}

	public void setRouterName(String routerName) {
		this.routerName = routerName;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getCallBackId() {
		return callBackId;
	}

	public void setCallBackId(String callBackId) {
		this.callBackId = callBackId;
	}

	public String getParamJson() {
		return paramJson;
	}

	public void setParamJson(String paramJson) {
		this.paramJson = paramJson;
	}

	@Override
	public String toString() {
		return "JsBridgeModel [routerName=" + routerName + ", methodName="
				+ methodName + ", callBackId=" + callBackId + ", paramJson="
				+ paramJson + "]";
	}
}
