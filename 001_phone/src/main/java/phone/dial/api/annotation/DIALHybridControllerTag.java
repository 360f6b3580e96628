/*
 * Runtime annotation that HybridBridgeApp reads while walking a controller class and its
 * superclasses.
 */
package phone.dial.api.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 框架控制器注解描述器
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface DIALHybridControllerTag {
	/**
	 * BASE ends that superclass walk at this class.
	 */
	DIALHybridControllerType type() default DIALHybridControllerType.CUSTOM;
}
