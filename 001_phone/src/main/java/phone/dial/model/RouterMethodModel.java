/*
 * Pairs a router name and a method name with a java.lang.reflect.Method. Nothing here checks that
 * the Method matches the two names.
 */
package phone.dial.model;

import java.lang.reflect.Method;

public class RouterMethodModel {

	private String routerName;

	private String methodName;

	/**
	 * Null when the object is built with the no-argument constructor, until setRouterMethod is
	 * called.
	 */
	private Method routerMethod;

	public RouterMethodModel() {

	}

	public RouterMethodModel(String routerName, String methodName,
			Method routerMethod) {
		this.routerName = routerName;
		this.methodName = methodName;
		this.routerMethod = routerMethod;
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

	public Method getRouterMethod() {
		return routerMethod;
	}

	public void setRouterMethod(Method routerMethod) {
		this.routerMethod = routerMethod;
	}

	@Override
	public String toString() {
		return "RouterMethodModel [routerName=" + routerName + ", methodName="
				+ methodName + ", routerMethod=" + routerMethod + "]";
	}
}
