/*
 * Maps a controller method to the host and path of a dialhybrid prompt URL.
 */
package phone.dial.api.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 框架方法映射注解描述器
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface DIALRouterMethodTag {
	String routerName();
	String methodName();
}
